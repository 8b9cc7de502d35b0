/*
 * Sets up the Facebook SDK and runs Facebook login for a fragment. init must run before any login:
 * it sets the application id, initialises the SDK, optionally activates app events and creates the
 * single instance, whose CallbackManager collects login results. A login registers the caller's
 * callback on the shared LoginManager and starts the flow. The host must forward onActivityResult
 * to handleActivityResult for that callback to fire.
 */
package elvora.com.cracknel.helpers.authManagers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.helpers.eventManagers.FacebookEventManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Wraps the Facebook SDK login manager and one callback manager. Initialised once from
 * Application.onCreate with the app id LanguagesHelper saved under "KEY_FACEBOOK_ID".
 */
public class FacebookAuthManager {

    private static final String KEY_FACEBOOK_ID = "KEY_FACEBOOK_ID";
    private static FacebookAuthManager instance;

    /**
     * There is one per instance and the instance is a singleton, so every login reports through
     * this manager.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    private FacebookAuthManager() {
    }

    /**
     * activateAppEvents turns on app-event activation through FacebookEventManager.
     */
    public static void init(Context app, boolean activateAppEvents) {
        // Set before sdkInitialize so the SDK starts with the saved id.
        FacebookSdk.setApplicationId(getSavedAppId(app));
        FacebookSdk.sdkInitialize(app.getApplicationContext());
        if (activateAppEvents) {
            FacebookEventManager.activateAppEvent((Application) app.getApplicationContext());
        }
        getInstance();
    }

    public static FacebookAuthManager getInstance() {
        if (instance == null) {
            instance = new FacebookAuthManager();
        }
        return instance;
    }

    // The saved id follows the selected language; before any selection the default id is used.
    private static String getSavedAppId(Context context) {
        return MyApplication.getInstance().getSavedString(KEY_FACEBOOK_ID,
                context.getString(R.string.facebook_app_id));
    }

    /**
     * The callback replaces the previous one; the result arrives through handleActivityResult.
     */
    public void logInWithReadPermissions(Fragment fragment, FacebookCallback<LoginResult> callback,
            String... permissions) {
        // Set again before each login, so an id saved after init is used.
        FacebookSdk.setApplicationId(getSavedAppId(fragment.requireContext()));
        LoginManager.getInstance().registerCallback(callbackManager, callback);
        LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList(permissions));
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the callback manager, which calls the callback registered by the
        // last login.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
