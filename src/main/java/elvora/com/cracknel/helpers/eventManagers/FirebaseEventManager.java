/*
 * Logs user events to Firebase Analytics under its standard names login, sign_up, add_to_cart and
 * ecommerce_purchase, plus a custom logout event. The FirebaseAnalytics handle is obtained once,
 * on the first getInstance call, and each method reads it through the static instance.
 */
package elvora.com.cracknel.helpers.eventManagers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseEventManager implements IEventManager {
    private FirebaseAnalytics logger;

    private static FirebaseEventManager instance = null;

    public static FirebaseEventManager getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseEventManager();
            instance.logger = FirebaseAnalytics.getInstance(context);
        }

        return instance;
    }

    @Override
    public void installEvent() {

    }

    @Override
    public void loginEvent(int userId) {
        if (instance.logger != null) {
            Bundle parameters = new Bundle();
            parameters.putInt("dc_user_id", userId);
            // The user id is set before logging, so this login event and later events carry it.
            instance.logger.setUserId(String.valueOf(userId));
            instance.logger.logEvent("login", parameters);
        }
    }

    @Override
    public void logoutEvent() {
        if (instance.logger != null) {
            Bundle parameters = new Bundle();
            instance.logger.logEvent("dc_user_logged_out", parameters);
        }
    }

    @Override
    public void completedRegistrationEvent(String method, int userId) {
        if (instance.logger != null) {
            Bundle parameters = new Bundle();
            parameters.putString("sign_up_method", method);
            parameters.putInt("dc_user_id", userId);

            instance.logger.logEvent("sign_up", parameters);
        }
    }

    @Override
    public void addedToCartEvent(String contentId, String contentType, String currency, double price) {
        Bundle parameters = new Bundle();
        parameters.putString("item_id", contentId);
        // The content type is sent as the item name, the category is always "coins", and the
        // quantity is fixed at 1.
        parameters.putString("item_name", contentType);
        parameters.putString("item_category", "coins");
        parameters.putString("currency", currency);
        parameters.putInt("quantity", 1);
        parameters.putDouble("price", price);

        instance.logger.logEvent("add_to_cart", parameters);
    }

    @Override
    public void purchaseEvent(String contentId, String contentType, String currency, double price) {
        Bundle parameters = new Bundle();
        // Only the price and currency are sent; the content id and type are not included.
        parameters.putDouble("value", price);
        parameters.putString("currency", currency);

        instance.logger.logEvent("ecommerce_purchase", parameters);
    }
}
