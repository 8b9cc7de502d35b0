/*
 * A paged list of the signed-in user's friends. An anonymous PagedListController fetches pages
 * with getFriends and shows each profile as a row.
 */
package elvora.com.cracknel.fragments.main;

import android.os.Bundle;

import elvora.com.cracknel.R;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.base.PagedListController;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.viewModels.ProfileActionItemViewModel;
import elvora.com.cracknel.viewModels.SmallProfileItemViewModel;

/**
 * The signed-in user's friends, paged.
 */
public class FriendsListFragment extends AbstractFragment {

    public static FriendsListFragment newInstance() {
        return new FriendsListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lists_fragment_list;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        // The controller binds to this layout's list and empty views. It begins loading only when
        // reload is called.
        new PagedListController<SmallProfile, SmallProfileItemViewModel, SmallProfileItemViewModel.SmallProfileViewHolder>(
                SmallProfile[].class, findViewById(R.id.rvList), findViewById(R.id.tvEmpty), 1) {
            @Override
            protected RpcRequestBuilder<SmallProfile[]> request(EndpointAPI api, int offset, int limit) {
                // Supplies each page for the offset and limit the controller asks for.
                return api.getFriends(offset, limit);
            }

            @Override
            protected SmallProfileItemViewModel createViewModel(SmallProfile item) {
                // Passes 0 where FavoritesFragment passes a string resource for the row action.
                return new ProfileActionItemViewModel(item, 0);
            }
        }.reload();
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    @Override
    public String getTitle() {
        return getString(R.string.lists_friends);
    }
}
