/*
 * Decides whether the signed-in user's server session is still fresh and, when it is not, renews
 * it by logging in again with the stored username and hash. Subclasses supply the callbacks for a
 * renewed or failed session. Freshness is tracked by a timestamp kept in MyApplication's saved
 * longs under KEY_LAST_SESSION_TIME.
 */
package elvora.com.cracknel.helpers;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public abstract class SessionUpdater {
    public static final String KEY_LAST_SESSION_TIME = "KEY_LAST_SESSION_TIME";
    /**
     * Maximum age in milliseconds, compared with the time elapsed since the saved timestamp.
     */
    private long sessionTime;

    public SessionUpdater(long sessionTime) {
        this.sessionTime = sessionTime;
    }


    public boolean isValidSession() {
        long currentTime = System.currentTimeMillis();
        // With no saved time the default is now, so the difference is 0 and the session counts as
        // valid. For example, with sessionTime 600000 and a save 660000 ms ago, 660000 ≥ 600000,
        // so a login starts and false is returned.
        long lastSessionTime = MyApplication.getInstance().getSavedLong(KEY_LAST_SESSION_TIME, currentTime);
        if (MyApplication.getInstance().isUserSignedIn() && currentTime - lastSessionTime >= sessionTime) {
            updateSession();
            return false;

        }
        else {
            // Every valid check, and any check while signed out, saves the current time. The
            // interval therefore runs from the last check, not from the last login.
            MyApplication.getInstance().saveLong(KEY_LAST_SESSION_TIME, currentTime);
            return true;
        }

    }
    private void updateSession() {
        final EndpointAPI api = VolleyRpcSingleton.getInstance().getAPI();
        User user= MyApplication.getInstance().getSignedInUser();
        // This runs only after isUserSignedIn was true in isValidSession. The timestamp changes
        // only on success, so each call made while this request is pending starts another login.
        RpcRequestBuilder loginRequestBuilder = api.login(user.getUsername(), user.getHash());
        Type type = new TypeToken<GenericResponse<User>>(){}.getType();
        VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(type, loginRequestBuilder, new Response.Listener<GenericResponse<User>>() {
            @Override
            public void onResponse(GenericResponse<User> response) {
                // Only a successful response updates the user, refreshes the timestamp and calls
                // afterSessionUpdated. Errors and unsuccessful responses call onFailed.
                if (response.isSuccess()) {
                    MyApplication.getInstance().updateSignedInUser(response.getData());
                    MyApplication.getInstance().saveLong(KEY_LAST_SESSION_TIME, System.currentTimeMillis());
                    afterSessionUpdated();
                } else {
                    onFailed();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onFailed();
            }
        });

    }
    public abstract void afterSessionUpdated();
    public abstract void onFailed();

}
