/*
 * Shows the signed-in user's conversations through one SimpleRVAdapter that lives as long as the
 * fragment. onRootViewCreated sets up the list and asks for the first page only when the adapter
 * is empty. After that, the endless scroll listener asks for older pages, using the current item
 * count and the id of the last row. Both requests share conversationsListener, which appends rows
 * and sets hasMore from the page length, so paging stops after the first page shorter than
 * PAGE_SIZE. Creating the fragment also clears the message badge and broadcasts that change.
 */
package elvora.com.cracknel.fragments.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.DynamicFragmentActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.adapters.SimpleRVAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.helpers.UnreadableDataHandler;
import elvora.com.cracknel.listeners.EndlessRecyclerOnScrollListener;
import elvora.com.cracknel.models.Conversation;
import elvora.com.cracknel.viewModels.ViewModelsCompat;
import elvora.com.cracknel.viewModels.chat.ConversationViewModel;
import elvora.com.cracknel.viewModels.chat.ConversationViewModel.ConversationViewHolder;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The chat tab: the signed-in user's conversations, newest first. Scrolling to the end loads older
 * ones; a tap opens the conversation with that user.
 */
public class LastThreadsFragment extends AbstractFragment implements SimpleRVAdapter.Listener<ConversationViewModel, ConversationViewHolder> {

    /**
     * Log tag used by errorListener.
     */
    private static final String TAG = "LastThreadsFragment";
    /**
     * Rows asked for per request, and also the test for whether more may follow: a reply of 20
     * rows keeps hasMore true, while a reply of 13 sets it false.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Created with the fragment rather than with its view, so rows outlive a recreated view and
     * the emptiness check in onRootViewCreated can skip a second first-page load.
     */
    private final SimpleRVAdapter<ConversationViewHolder, ConversationViewModel> adapter = new SimpleRVAdapter<>(this);
    /**
     * False once a page came back short, so no further pages are asked for.
     */
    private boolean hasMore = true;

    /**
     * Handles both the first-page and the older-page replies; rows are always appended after those
     * already shown, never replacing them.
     */
    private final Response.Listener<Conversation[]> conversationsListener = new Response.Listener<Conversation[]>() {
        @Override
        public void onResponse(Conversation[] conversations) {
            // When the total is an exact multiple of the page size, one extra request is made; it
            // comes back short or empty (0 != 20), which ends paging.
            hasMore = conversations.length == PAGE_SIZE;
            adapter.addAll(ViewModelsCompat.createViewModels(ConversationViewModel.class, conversations));
        }
    };

    /**
     * Failures are only logged: nothing is shown to the user, no retry is made, and hasMore keeps
     * its value.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(TAG, "onErrorResponse: " + error);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.uibase_fragment_list;
    }

    /**
     * Opening the chat resets the message badge.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The count is zeroed before the broadcast goes out, so it is already 0 when receivers of
        // ACTION_MESSAGE_COUNT_CHANGED react.
        UnreadableDataHandler.setMessageBadgeCount(0);
        LocalBroadcastManager.getInstance(getLastContext()).sendBroadcast(new Intent(ProfileActivity.ACTION_MESSAGE_COUNT_CHANGED));
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        RecyclerView recyclerView = findViewById(R.id.rvList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getLastContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The item count passed to onLoadMore becomes the offset of the older-page request; the
        // page number is not used.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int itemsCount) {
                if (hasMore) {
                    loadOldConversations(itemsCount);
                }
            }
        });
        // When the view is recreated after back navigation, the adapter still holds its rows, so
        // nothing is reloaded.
        if (adapter.getItemCount() == 0) {
            loadConversations();
        }
    }

    private EndpointAPI getAPI() {
        return VolleyRpcSingleton.getInstance().getAPI();
    }

    private void loadConversations() {
        RpcRequestBuilder<Conversation[]> requestBuilder = getAPI().getConversations(PAGE_SIZE, false);
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), Conversation[].class,
                requestBuilder, conversationsListener, errorListener);
    }

    private void loadOldConversations(int offset) {
        // The last row is the oldest one shown, and its id anchors the next page together with the
        // offset; reading it needs at least one row in the adapter.
        int lastConversationId = adapter.getItem(adapter.getItemCount() - 1).getItem().getId();
        RpcRequestBuilder<Conversation[]> requestBuilder = getAPI().getOldConversations(PAGE_SIZE, offset, lastConversationId, false);
        // Uses the same listeners as the first page, so older rows land at the end of the same
        // adapter.
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(Conversation[].class,
                requestBuilder, conversationsListener, errorListener);
    }

    @Override
    public String getTitle() {
        return getString(R.string.chat_conversations_title);
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    /**
     * Hands the tapped row's Conversation model to ConversationFragment; the cast means this
     * fragment must be hosted by a DynamicFragmentActivity.
     */
    @Override
    public void onItemSelected(int position, View view, BaseRVAdapter<ConversationViewHolder, ConversationViewModel> adapter, ConversationViewHolder holder) {
        ((DynamicFragmentActivity) getLastActivity()).drawFragment(
                ConversationFragment.newInstance(adapter.getItem(position).getItem()), "ConversationFragment", true);
    }

    /**
     * Rows here have no action-view behaviour.
     */
    @Override
    public void onActionViewClicked(int position, View view, BaseRVAdapter<ConversationViewHolder, ConversationViewModel> adapter, ConversationViewHolder holder) {
    }

    /**
     * Returning false leaves long clicks unconsumed.
     */
    @Override
    public boolean onItemLongClicked(int position, View view, BaseRVAdapter<ConversationViewHolder, ConversationViewModel> adapter, ConversationViewHolder holder) {
        return false;
    }
}
