/*
 * Forwards a refreshed Firebase instance ID token to the app's server. When the token changes,
 * onTokenRefresh reads the new token and passes it to sendRegistrationToServer, which queues an
 * RPC through the shared VolleyRpcSingleton; the responses are only logged.
 */
package elvora.com.cracknel.gcm;

import android.util.Log;

import elvora.com.cracknel.BuildConfig;
import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.gson.reflect.TypeToken;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "MyInstanceIDLS";

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(refreshedToken);
    }
    private void sendRegistrationToServer(String token) {
        User user = MyApplication.getInstance().getSignedInUser();
        // With no signed-in user the token is dropped here; nothing is queued or stored.
        if (user != null) {
            EndpointAPI api = VolleyRpcSingleton.getInstance().getAPI();
            // The user ID becomes a string by concatenation, and the platform string and this
            // build's version code are sent along with the token.
            RpcRequestBuilder requestBuilder = api.setPushDeviceToken(user.getUserId()+"", token, "android", String.valueOf(BuildConfig.VERSION_CODE));

            // The request goes through the session-checking queue path, and the TypeToken tells it
            // to parse the reply as a GenericResponse.
            VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(new TypeToken<GenericResponse>() {
            }.getType(), requestBuilder, new Response.Listener<GenericResponse>() {

                @Override
                public void onResponse(GenericResponse response) {
                    Log.d(TAG, "onResponse: " + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "onErrorResponse");

                }
            });
        }
    }

}
