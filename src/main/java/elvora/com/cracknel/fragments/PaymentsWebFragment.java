package elvora.com.cracknel.fragments;

import android.os.Bundle;
import android.webkit.WebView;

import elvora.com.cracknel.helpers.eventManagers.EventManager;
import elvora.com.cracknel.models.OffersModel;

/**
 * The web payment page of one offer. The payment is confirmed when the page lands on the
 * provider's success page, which sends the purchase event once.
 */
public class PaymentsWebFragment extends StaticHtmlFragment {

    /**
     * Part of the URL of the page shown after a completed payment.
     */
    public static final String PAYMENT_SUCCESS_URL_PART = "billing/success";
    private static final String OFFER_KEY = "OFFER_KEY";

    private boolean purchaseReported = false;

    public static PaymentsWebFragment newInstance(String url, String title, OffersModel offer) {
        PaymentsWebFragment fragment = new PaymentsWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE_KEY, title);
        bundle.putString(URL_KEY, url);
        bundle.putSerializable(OFFER_KEY, offer);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    void onPageLoadingFinished(WebView view, String url) {
        super.onPageLoadingFinished(view, url);
        if (!purchaseReported && url != null && url.contains(PAYMENT_SUCCESS_URL_PART)) {
            purchaseReported = true;
            OffersModel offer = (OffersModel) getArguments().getSerializable(OFFER_KEY);
            // Same content id, type and currency as the cart event sent when the offer was chosen.
            EventManager.getInstance(getContext()).purchaseEvent(offer.getOfferId(), "coins", "EUR", Double.parseDouble(offer.getCost()));
        }
    }
}
