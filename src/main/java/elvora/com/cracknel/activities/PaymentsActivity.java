package elvora.com.cracknel.activities;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import elvora.com.cracknel.R;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.base.FragmentCompat;
import elvora.com.cracknel.fragments.main.payments.PaymentMethodSelectionFragment;

/**
 * Buying coins: starts on the payment method selection; the offer screens are drawn on top and
 * finish this activity when a purchase is done.
 */
public class PaymentsActivity extends DynamicToolbarActivity {
    private static final String TAG = "PaymentsActivity";

    public static void startMeForResult(Fragment from, int requestCode) {
        from.startActivityForResult(new Intent(from.getContext(), PaymentsActivity.class), requestCode);
    }

    @Override
    protected AbstractFragment getInitialFragment() {
        try {
            return FragmentCompat.newInstance(PaymentMethodSelectionFragment.class, getString(R.string.profile_buy_coins));
        } catch (Exception e) {
            Log.e(TAG, "getInitialFragment: ", e);
            return null;
        }
    }

    @Override
    protected String getInitialFragmentTag() {
        return "PaymentMethodSelectionFragment";
    }
}
