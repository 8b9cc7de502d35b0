/*
 * A paged list of the signed-in user's favorite profiles, driven by an anonymous
 * PagedListController. The controller asks request for each offset and limit page, and it wraps
 * every profile in a view model with a remove action. Pressing a row's action sends removeFavorite
 * and takes that row out of the list when the answer arrives.
 */
package elvora.com.cracknel.fragments.main;

import android.os.Bundle;
import android.view.View;

import elvora.com.cracknel.R;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.base.PagedListController;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.viewModels.ProfileActionItemViewModel;
import elvora.com.cracknel.viewModels.SmallProfileItemViewModel;

import com.android.volley.Response;

/**
 * The signed-in user's favorites, paged; a row's action removes it (removeFavorite).
 */
public class FavoritesFragment extends AbstractFragment {

    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lists_fragment_list;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        // The controller binds to the list and empty views of this layout. It starts loading at
        // reload, so nothing is fetched until that call.
        new PagedListController<SmallProfile, SmallProfileItemViewModel, SmallProfileItemViewModel.SmallProfileViewHolder>(
                SmallProfile[].class, findViewById(R.id.rvList), findViewById(R.id.tvEmpty), 1) {
            @Override
            protected RpcRequestBuilder<SmallProfile[]> request(EndpointAPI api, int offset, int limit) {
                // Called by the controller for each page, with the offset and limit it computes.
                return api.getFavorites(offset, limit);
            }

            @Override
            protected SmallProfileItemViewModel createViewModel(SmallProfile item) {
                // Each row gets an action labelled with the lists_remove text.
                return new ProfileActionItemViewModel(item, R.string.lists_remove);
            }

            @Override
            public void onActionViewClicked(int position, View view, BaseRVAdapter<SmallProfileItemViewModel.SmallProfileViewHolder, SmallProfileItemViewModel> adapter,
                                            SmallProfileItemViewModel.SmallProfileViewHolder holder) {
                // The view model is captured rather than the position, because rows can shift
                // before the server answers and a stale position would remove the wrong row.
                final SmallProfileItemViewModel viewModel = adapter.getItem(position);
                sendAction(getAPI().removeFavorite(viewModel.getItem().getUserId()), GenericResponse.class, new Response.Listener<GenericResponse<Object>>() {
                    @Override
                    public void onResponse(GenericResponse<Object> response) {
                        // Drops the row from the controller's list without reloading the page.
                        remove(viewModel);
                    }
                });
            }
        }.reload();
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    @Override
    public String getTitle() {
        return getString(R.string.lists_favorites);
    }
}
