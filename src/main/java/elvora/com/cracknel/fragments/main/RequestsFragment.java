/*
 * Shows pending friend requests through a PagedListController that is built, customised and
 * reloaded in onRootViewCreated and is never kept in a field. The controller provides paging and
 * the helpers sendAction, updateCoins and remove. This class provides the request for each page, a
 * row model with an answer action, and the handler for that action. The handler opens a two-choice
 * dialog, and each choice sends its own request; on success, that row is removed.
 */
package elvora.com.cracknel.fragments.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import elvora.com.cracknel.R;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.base.PagedListController;
import elvora.com.cracknel.models.Coin;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.viewModels.ProfileActionItemViewModel;
import elvora.com.cracknel.viewModels.SmallProfileItemViewModel;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

/**
 * Pending friend requests, paged. A row's action asks accept or reject; accepting updates the
 * coins, and either way the row leaves the list.
 */
public class RequestsFragment extends AbstractFragment {

    /**
     * Factory with no arguments; the fragment needs none.
     */
    public static RequestsFragment newInstance() {
        return new RequestsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lists_fragment_list;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        // No reference to the controller is kept, so after this statement it is reached only
        // through its own callbacks.
        new PagedListController<SmallProfile, SmallProfileItemViewModel, SmallProfileItemViewModel.SmallProfileViewHolder>(
                SmallProfile[].class, findViewById(R.id.rvList), findViewById(R.id.tvEmpty), 1) {
            @Override
            protected RpcRequestBuilder<SmallProfile[]> request(EndpointAPI api, int offset, int limit) {
                // The controller supplies offset and limit; this only picks the
                // pending-friendships endpoint.
                return api.getPendingFriendships(offset, limit);
            }

            @Override
            protected SmallProfileItemViewModel createViewModel(SmallProfile item) {
                // Every row gets the answer label on its action view, which is what triggers
                // onActionViewClicked.
                return new ProfileActionItemViewModel(item, R.string.lists_answer);
            }

            @Override
            public void onActionViewClicked(int position, View view, BaseRVAdapter<SmallProfileItemViewModel.SmallProfileViewHolder, SmallProfileItemViewModel> adapter,
                                            SmallProfileItemViewModel.SmallProfileViewHolder holder) {
                // The view model is captured before the dialog opens, so the row removed later is
                // the one tapped, even if positions shift while the request runs.
                final SmallProfileItemViewModel viewModel = adapter.getItem(position);
                // The user id is read at tap time and sent with whichever choice is made.
                final int userId = viewModel.getItem().getUserId();
                String[] choices = {getString(R.string.lists_accept), getString(R.string.lists_reject)};
                DialogsPack.getListDialog(context, choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into choices: 0 means accept, and any other index
                        // (here 1) means reject.
                        if (which == 0) {
                            // The TypeToken keeps the Coin type argument, so the reply's data is
                            // parsed as a Coin for updateCoins.
                            sendAction(getAPI().acceptFriendRequest(userId), new TypeToken<GenericResponse<Coin>>() {
                            }.getType(), new Response.Listener<GenericResponse<Coin>>() {
                                @Override
                                public void onResponse(GenericResponse<Coin> response) {
                                    updateCoins(response.getData());
                                    // Coins are updated first, then the answered request leaves
                                    // the list.
                                    remove(viewModel);
                                }
                            });
                        } else {
                            // The raw GenericResponse class is enough here because the reply's
                            // data is never read.
                            sendAction(getAPI().rejectFriendRequest(userId), GenericResponse.class, new Response.Listener<GenericResponse<Object>>() {
                                @Override
                                public void onResponse(GenericResponse<Object> response) {
                                    remove(viewModel);
                                }
                            });
                        }
                    }
                }).show();
            }
        }.reload();
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    @Override
    public String getTitle() {
        return getString(R.string.lists_requests);
    }
}
