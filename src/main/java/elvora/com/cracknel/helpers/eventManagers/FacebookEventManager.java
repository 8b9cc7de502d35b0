/*
 * Logs login, logout, registration, add-to-cart and purchase events through one Facebook
 * AppEventsLogger created on the first getInstance call. Each method does nothing while that
 * logger is null. activateAppEvent is static and independent of the instance, and calls the SDK's
 * app activation directly.
 */
package elvora.com.cracknel.helpers.eventManagers;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookEventManager implements IEventManager {
    private AppEventsLogger logger;

    private static FacebookEventManager instance = null;

    public static FacebookEventManager getInstance(Context context) {
        if (instance == null) {
            instance = new FacebookEventManager();
            instance.logger = AppEventsLogger.newLogger(context);
        }

        return instance;
    }

    public static void activateAppEvent(Application context) {
        AppEventsLogger.activateApp(context);
    }

    @Override
    public void installEvent() {

    }

    @Override
    public void loginEvent(int userId) {
        if (instance.logger != null) {
            Bundle parameters = new Bundle();
            parameters.putInt("dc_user_id", userId);
            instance.logger.logEvent("dc_user_logged_in", parameters);
        }
    }

    @Override
    public void logoutEvent() {
        if (instance.logger != null) {
            instance.logger.logEvent("dc_user_logged_out");
        }
    }

    @Override
    public void completedRegistrationEvent(String method, int userId) {
        if (instance.logger != null) {
            Bundle parameters = new Bundle();
            parameters.putString("fb_registration_method", method);

            // Ids of zero or below are left out, so userId 0 logs the event with only the
            // registration method.
            if (userId > 0) {
                parameters.putInt("dc_user_id", userId);
            }

            instance.logger.logEvent("fb_mobile_complete_registration", parameters);
        }
    }

    @Override
    public void addedToCartEvent(String contentId, String contentType, String currency, double price) {
        if (instance.logger != null) {
            Bundle parameters = new Bundle();
            parameters.putString("fb_content_id", contentId);
            parameters.putString("fb_content_type", contentType);
            parameters.putString("fb_currency", currency);
            // The price is passed as the event's value to sum rather than as a bundle parameter.
            instance.logger.logEvent("fb_mobile_add_to_cart", price, parameters);
        }
    }

    @Override
    public void purchaseEvent(String contentId, String contentType, String currency, double price) {
        if (instance.logger != null) {
            Bundle parameters = new Bundle();
            parameters.putString("fb_content_id", contentId);
            parameters.putString("fb_content_type", contentType);
            parameters.putString("fb_currency", currency);
            // BigDecimal.valueOf uses the double's shortest string form, so 4.99 becomes exactly
            // 4.99.
            BigDecimal priceObject = BigDecimal.valueOf(price);
            // Currency.getInstance throws for a code that is not an ISO 4217 currency, so nothing
            // is logged and the exception reaches the caller.
            Currency currencyObject = Currency.getInstance(currency);
            instance.logger.logPurchase(priceObject, currencyObject, parameters);
        }
    }
}
