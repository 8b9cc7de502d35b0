/*
 * Owns one BillingClient per instance and reports back through a BillingUpdatesListener. The
 * constructor builds the client with itself as the purchase listener and starts the connection;
 * callers should wait for onBillingClientSetupFinished before querying SKUs or launching a
 * purchase. A purchase flow ends in onPurchasesUpdated, which keeps only PURCHASED items.
 * consumeAsync lets the caller consume one of them so the in-app item can be bought again, and the
 * result is reported per purchase.
 */
package elvora.com.cracknel.fragments.main.payments.google;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the Play billing client for in-app coin offers. Without a store on the device the client
 * never gets ready: SKU queries answer with no details and no purchase is reported.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    /**
     * Needed by launchBillingFlow, which shows the purchase screen from this activity.
     */
    private final Activity activity;
    /**
     * Receives setup, purchase and consume events; SKU query results do not go here.
     */
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;

    public BillingManager(Activity activity, final BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        // enablePendingPurchases must be called on the builder; pending purchases then arrive in
        // the PENDING state and are filtered out in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
                // When setup fails, the result is only logged: the listener hears nothing and no
                // retry is made.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onBillingClientSetupFinished();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is only logged, and the client is not reconnected here.
                Log.d(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * The parameter named listener hides the field, so SKU results go to the caller's
     * SkuDetailsResponseListener; only INAPP SKUs are queried.
     */
    public void querySkuDetailsAsync(SkuDetailsResponseListener listener, List<String> skuList) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * accountId is sent with the flow, so the purchase carries that account id.
     */
    public void initiatePurchaseFlow(SkuDetails skuDetails, String accountId) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails).setObfuscatedAccountId(accountId).build();
        billingClient.launchBillingFlow(activity, params);
    }

    /**
     * purchase is final so the callback can hand the same object back with the response code.
     */
    public void consumeAsync(final Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                listener.onConsumeFinished(purchase, billingResult.getResponseCode());
            }
        });
    }

    /**
     * Called by the billing client when a purchase flow ends. Only bought (not pending) purchases
     * are handed on.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated: " + billingResult.getResponseCode());
        // Other response codes, such as a cancelled flow, and a null purchase list are dropped
        // without calling the listener.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            List<Purchase> bought = new ArrayList<>();
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    bought.add(purchase);
                }
            }
            // The listener may receive an empty list when every purchase in the update was
            // pending.
            listener.onPurchasesUpdated(bought);
        }
    }

    /**
     * The owner's callbacks; each is called from within a billing client callback.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(Purchase purchase, int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }
}
