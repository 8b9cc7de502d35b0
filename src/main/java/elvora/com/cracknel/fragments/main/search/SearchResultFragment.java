/*
 * Shows a paged two-column list of searched profiles and lets the user toggle favorites on them. A
 * PagedListController is created once the root view exists, and it fetches every page through
 * getDataRetriever, so whichever retriever is set at reload time decides the query.
 * setDataRetriever only stores the retriever; a following refresh reloads from the first page.
 * Favorite toggles go out as separate server actions and change the item and the button only after
 * the server answers.
 */
package elvora.com.cracknel.fragments.main.search;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import elvora.com.cracknel.R;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dataRetrievers.SearchProfileDataRetriever;
import elvora.com.cracknel.dialogs.SearchFilterDialogFragment;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.base.PagedListController;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.viewModels.SearchedUserViewModel;

import com.android.volley.Response;

/**
 * Profile search results, paged, in two columns. Searches with the retriever set by the filter
 * dialog, or with the current one. The filter action opens SearchFilterDialogFragment; a result's
 * action view marks or unmarks the profile as a favorite.
 */
public class SearchResultFragment extends AbstractFragment {

    /**
     * Null means the shared SearchProfileDataRetriever instance is used; a non-null value set from
     * outside takes its place for every later page request.
     */
    private SearchProfileDataRetriever dataRetriever = null;
    private PagedListController<SmallProfile, SearchedUserViewModel, SearchedUserViewModel.SearchedUserViewHolder> results;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lists_fragment_list;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        // Built here rather than in onCreate because it needs the list and empty views; until then
        // results is null, so refresh must not run earlier. The 2 passed with the views gives the
        // two-column layout.
        results = new PagedListController<SmallProfile, SearchedUserViewModel, SearchedUserViewModel.SearchedUserViewHolder>(
                SmallProfile[].class, findViewById(R.id.rvList), findViewById(R.id.tvEmpty), 2) {
            @Override
            protected RpcRequestBuilder<SmallProfile[]> request(EndpointAPI api, int offset, int limit) {
                return getDataRetriever().buildRequest(offset, limit);
            }

            @Override
            protected SearchedUserViewModel createViewModel(SmallProfile item) {
                return new SearchedUserViewModel(item);
            }

            @Override
            public void onActionViewClicked(int position, View view, BaseRVAdapter<SearchedUserViewModel.SearchedUserViewHolder, SearchedUserViewModel> adapter,
                                            final SearchedUserViewModel.SearchedUserViewHolder holder) {
                final SmallProfile profile = adapter.getItem(position).getItem();
                // The new state is the inverse of the item's current flag, so a profile that is
                // already a favorite gets removeFavorite and any other profile gets addFavorite.
                final boolean favorite = !profile.isFavorite();
                RpcRequestBuilder request = favorite ? getAPI().addFavorite(profile.getUserId())
                        : getAPI().removeFavorite(profile.getUserId());
                sendAction(request, GenericResponse.class, new Response.Listener<GenericResponse<Object>>() {
                    @Override
                    public void onResponse(GenericResponse<Object> response) {
                        // Flag and animation change only in the success listener; until an answer
                        // arrives the row keeps its old state, so a second tap sends the same
                        // request again.
                        profile.setFavorite(favorite);
                        if (favorite) {
                            holder.animateActionButton();
                        } else {
                            holder.reverseActionButtonAnimation();
                        }
                    }
                });
            }
        };
        // First load, which runs each time the root view is created.
        results.reload();
    }

    protected SearchProfileDataRetriever getDataRetriever() {
        return dataRetriever != null ? dataRetriever : SearchProfileDataRetriever.getInstance();
    }

    public void setDataRetriever(SearchProfileDataRetriever dataRetriever) {
        this.dataRetriever = dataRetriever;
    }

    /**
     * Runs the search again from the first page.
     */
    @Override
    public void refresh() {
        results.reload();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.lists_search_result, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.listsActionFilter) {
            // The dialog receives this fragment, which lets it set the retriever used by the next
            // reload.
            SearchFilterDialogFragment.newInstance(this).show(getFragmentManager(), "SearchFilterDialogFragment");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }
}
