/*
 * Opens the web payment page for one offer, using the given title and URL as arguments.
 */
package elvora.com.cracknel.fragments;

import android.os.Bundle;

import elvora.com.cracknel.models.OffersModel;

/**
 * The web payment page of one offer; the provider's page takes the payment from there.
 */
public class PaymentsWebFragment extends StaticHtmlFragment {

    public static PaymentsWebFragment newInstance(String url, String title, OffersModel offer) {
        PaymentsWebFragment fragment = new PaymentsWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE_KEY, title);
        bundle.putString(URL_KEY, url);
        fragment.setArguments(bundle);
        return fragment;
    }
}
