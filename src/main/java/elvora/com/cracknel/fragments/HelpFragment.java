/*
 * Creates the help page as a StaticHtmlFragment whose title and page URL travel in the fragment's
 * argument bundle under inherited keys.
 */
package elvora.com.cracknel.fragments;

import android.os.Bundle;

/**
 * The help (FAQ) page.
 */
public class HelpFragment extends StaticHtmlFragment {

    public static HelpFragment newInstance(String url, String title) {
        HelpFragment fragment = new HelpFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE_KEY, title);
        bundle.putString(URL_KEY, url);
        fragment.setArguments(bundle);
        return fragment;
    }
}
