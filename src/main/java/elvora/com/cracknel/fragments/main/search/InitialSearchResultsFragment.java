/*
 * Search-tab screen built on SearchResultFragment. It keeps the parent's result list, paging and
 * favorite toggling, but replaces the parent's menu with one whose action starts a new search, and
 * it shows its own title.
 */
package elvora.com.cracknel.fragments.main.search;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.activities.SearchActivity;

/**
 * The search tab: results near the user, with the current filter. Its search action opens
 * SearchActivity; ProfileActivity refreshes this list when that returns.
 */
public class InitialSearchResultsFragment extends SearchResultFragment {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Does not call super, so the parent's filter menu is never inflated on this screen.
        inflater.inflate(R.menu.lists_search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.listsActionSearch) {
            SearchActivity.startMeForResult(getLastActivity(), ProfileActivity.SEARCH_REQUEST_CODE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTitle() {
        return getString(R.string.search_results_near_by);
    }
}
