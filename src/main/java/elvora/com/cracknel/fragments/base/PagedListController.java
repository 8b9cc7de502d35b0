/*
 * Subclasses provide request, which builds the call for one page, and createViewModel, which wraps
 * one returned item. Every response appends its view models to the shared RowsAdapter and resets
 * lastPageFull, which decides whether the scroll listener may ask for more. sendAction and
 * updateCoins serve row actions: the first sends a request and either calls back on success or
 * shows a dialog, and the second spreads a new coin balance to the stored user and to other
 * screens through local broadcasts.
 */
package elvora.com.cracknel.fragments.base;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.adapters.SimpleRVAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.fragments.main.ProfileFragment;
import elvora.com.cracknel.fragments.menu.MenuFragment;
import elvora.com.cracknel.listeners.EndlessRecyclerOnScrollListener;
import elvora.com.cracknel.models.Coin;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.viewModels.GenericViewModel;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives one RecyclerView filled page by page from a remote list call: the first page on reload(),
 * the next one (offset = rows shown) when EndlessRecyclerOnScrollListener reports the end is near
 * and the last page was full. The empty view shows when no rows are left. Row callbacks do nothing
 * here; screens override the ones they need.
 */
public abstract class PagedListController<M, VM extends GenericViewModel<?, ?>, VH extends RecyclerView.ViewHolder>
        implements SimpleRVAdapter.Listener<VM, VH> {

    private static final String TAG = "PagedListController";
    /**
     * Used as the limit of every page and as the size that marks a page as full.
     */
    public static final int PAGE_SIZE = 20;

    protected final Context context;
    /**
     * Created with the controller, so subclasses can read rows from it in request before the first
     * load.
     */
    protected final RowsAdapter adapter = new RowsAdapter();
    private final Class<M[]> type;
    private final View emptyView;
    /**
     * Starts false, so scrolling loads nothing until the first page has come back full.
     */
    private boolean lastPageFull = false;

    public PagedListController(Class<M[]> type, RecyclerView recyclerView, View emptyView, int spanCount) {
        this.type = type;
        this.context = recyclerView.getContext();
        this.emptyView = emptyView;
        // The span count passed in sets the columns; 1 gives a plain list.
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int itemsCount) {
                // A short last page, or one not yet answered, blocks further loads; itemsCount
                // becomes the next offset.
                if (lastPageFull) {
                    load(itemsCount);
                }
            }
        });
    }

    protected abstract RpcRequestBuilder<M[]> request(EndpointAPI api, int offset, int limit);

    protected abstract VM createViewModel(M item);

    public void reload() {
        // Rows are cleared before the new first page is requested, so the old and new results
        // never mix.
        adapter.clear();
        // The empty view stays hidden while the first page is loading, and onResponse decides its
        // state.
        emptyView.setVisibility(View.GONE);
        load(0);
    }

    protected EndpointAPI getAPI() {
        return VolleyRpcSingleton.getInstance().getAPI();
    }

    private void load(int offset) {
        // The request is built by the subclass at the moment of loading, so it can read the rows
        // already shown.
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(context, type, request(getAPI(), offset, PAGE_SIZE),
                new Response.Listener<M[]>() {
                    @Override
                    public void onResponse(M[] items) {
                        List<VM> viewModels = new ArrayList<>();
                        // A null response is treated as an empty page.
                        if (items != null) {
                            for (M item : items) {
                                viewModels.add(createViewModel(item));
                            }
                        }
                        // A page of 20 keeps loading enabled, while a page of 7 or of zero stops
                        // it.
                        lastPageFull = viewModels.size() == PAGE_SIZE;
                        adapter.addAll(viewModels);
                        showEmptyView();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed page is only logged: the rows, the empty view and lastPageFull
                        // stay as they were.
                        Log.d(TAG, "load failed: " + error);
                    }
                });
    }

    public void remove(VM viewModel) {
        adapter.remove(viewModel);
        showEmptyView();
    }

    private void showEmptyView() {
        // Checked after every change, so removing the last row shows the empty view.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends a row action. onSuccess runs for a successful answer; a refused one shows the
     * server's message, or the text of its error id when it has none.
     */
    @SuppressWarnings("unchecked")
    protected <T> void sendAction(RpcRequestBuilder request, Type responseType, final Response.Listener<GenericResponse<T>> onSuccess) {
        // The response type is passed in because it differs between actions.
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(context, responseType, request,
                new Response.Listener<GenericResponse<T>>() {
                    @Override
                    public void onResponse(GenericResponse<T> response) {
                        if (response.isSuccess()) {
                            onSuccess.onResponse(response);
                        } else {
                            // The server's own message wins; only when it is null is the error id
                            // mapped through ErrorsFactory.
                            String message = response.getMessage() != null ? response.getMessage()
                                    : ErrorsFactory.getMessageByCode(context, response.getId());
                            DialogsPack.getSimpleDialog(context, message).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures are only logged; onSuccess is not called and no dialog
                        // opens.
                        Log.d(TAG, "action failed: " + error);
                    }
                });
    }

    /**
     * Stores the new balance on the signed-in user and tells the profile and the menu.
     */
    protected void updateCoins(Coin coin) {
        User user = MyApplication.getInstance().getSignedInUser();
        user.setCoins(coin.getCoins());
        // The updated user is stored before the broadcasts, so receivers that read the signed-in
        // user see the new balance.
        MyApplication.getInstance().updateSignedInUser(user);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(new Intent(ProfileFragment.ACTION_COINS_UPDATED));
        // The menu listens for an action named after MenuFragment's canonical class name.
        broadcastManager.sendBroadcast(new Intent(MenuFragment.class.getCanonicalName()));
    }

    @Override
    public void onItemSelected(int position, View view, BaseRVAdapter<VH, VM> adapter, VH holder) {
    }

    @Override
    public void onActionViewClicked(int position, View view, BaseRVAdapter<VH, VM> adapter, VH holder) {
    }

    @Override
    public boolean onItemLongClicked(int position, View view, BaseRVAdapter<VH, VM> adapter, VH holder) {
        return false;
    }

    protected class RowsAdapter extends SimpleRVAdapter<VH, VM> {
        RowsAdapter() {
            super(PagedListController.this);
        }

        void remove(VM viewModel) {
            // The view model is found by indexOf, that is by equals; one that is not present is
            // ignored.
            int position = items.indexOf(viewModel);
            if (position >= 0) {
                items.remove(position);
                // Only the removed row is animated; the rows after it move up by one.
                notifyItemRemoved(position);
            }
        }
    }
}
