/*
 * Opens search results as the first fragment of a toolbar activity and offers a static starter
 * that launches it for a result. ProfileActivity refreshes its current fragment when that result
 * arrives under SEARCH_REQUEST_CODE.
 */
package elvora.com.cracknel.activities;

import android.app.Activity;
import android.content.Intent;

import elvora.com.cracknel.R;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.base.FragmentCompat;
import elvora.com.cracknel.fragments.main.search.SearchResultFragment;

public class SearchActivity extends DynamicToolbarActivity {


    @Override
    protected AbstractFragment getInitialFragment() {
        // If the fragment cannot be built, the exception is printed and null is returned in place
        // of a fragment.
        try {
            return FragmentCompat.newInstance(SearchResultFragment.class, getString(R.string.search_results));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The caller receives the outcome in onActivityResult under the requestCode it passed in.
     */
    public static void startMeForResult(Activity startFrom, int requestCode) {
        Intent intent = new Intent(startFrom, SearchActivity.class);
        startFrom.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getInitialFragmentTag() {
        return "SearchResultFragment";
    }
}
