/*
 * Opens the terms of use page, passing its title and URL as fragment arguments.
 */
package elvora.com.cracknel.fragments;

import android.os.Bundle;

/**
 * The terms of use page.
 */
public class AGBFragment extends StaticHtmlFragment {

    public static AGBFragment newInstance(String url, String title) {
        AGBFragment fragment = new AGBFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE_KEY, title);
        bundle.putString(URL_KEY, url);
        fragment.setArguments(bundle);
        return fragment;
    }
}
