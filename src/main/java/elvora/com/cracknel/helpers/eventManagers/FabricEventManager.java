/*
 * Attaches the user id to Crashlytics crash reports on login and on completed registration; the
 * other events do nothing here. The Crashlytics and Analytics handles are fetched once, on the
 * first getInstance call.
 */
package elvora.com.cracknel.helpers.eventManagers;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FabricEventManager implements IEventManager {
    private FirebaseCrashlytics crashlytics;
    private FirebaseAnalytics analytics;

    private static FabricEventManager instance = null;

    public static FabricEventManager getInstance(Context context) {
        if (instance == null) {
            instance = new FabricEventManager();

            instance.crashlytics = FirebaseCrashlytics.getInstance();
            instance.analytics = FirebaseAnalytics.getInstance(context);
        }

        return instance;
    }

    @Override
    public void installEvent() {

    }

    @Override
    public void loginEvent(int userId) {
        // The int id is stored as its decimal text, so 42 becomes "42"; logout leaves the last id
        // set.
        instance.crashlytics.setUserId(String.valueOf(userId));
    }

    @Override
    public void logoutEvent() {

    }

    @Override
    public void completedRegistrationEvent(String method, int userId) {
        instance.crashlytics.setUserId(String.valueOf(userId));
    }

    @Override
    public void addedToCartEvent(String contentId, String contentType, String currency, double price) {

    }

    @Override
    public void purchaseEvent(String contentId, String contentType, String currency, double price) {

    }
}
