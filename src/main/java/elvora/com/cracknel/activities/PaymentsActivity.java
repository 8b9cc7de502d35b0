package elvora.com.cracknel.activities;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import elvora.com.cracknel.R;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.base.FragmentCompat;
import elvora.com.cracknel.fragments.main.ProfileFragment;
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

    /**
     * On leaving, the profile re-reads the coins of the stored user (a redeemed coupon stores the
     * new balance).
     */
    @Override
    public void finish() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ProfileFragment.ACTION_COINS_UPDATED));
        super.finish();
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
