/*
 * Registers the device's Firebase token with the app's server from a background IntentService and
 * records the outcome in the default shared preferences under sentTokenToServer. On newer Android
 * versions, onCreate promotes the service to the foreground. onHandleIntent then fetches the
 * token, hands it to the Facebook SDK, queues the server request, writes the flag and sends a
 * local registrationComplete broadcast. The flag is written before the server answers, and the
 * asynchronous request callbacks correct it afterwards.
 */
package elvora.com.cracknel.gcm;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import elvora.com.cracknel.BuildConfig;
import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On Android O and later a foreground notification needs a channel, so the service creates
        // one and moves itself to the foreground at creation, before onHandleIntent runs.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "notification";   // The id of the channel.
            NotificationChannel mChannel = null;
            NotificationCompat.Builder builder = null;

                CharSequence name = "Channel human readable title";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Creating a channel whose ID already exists does not add a second one, so
                // repeating this each time the service starts still leaves one channel.
                mNotificationManager.createNotificationChannel(mChannel);

            builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("")
                    .setContentText("");

            startForeground(1, builder.build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // The token is read synchronously from Firebase. Any exception from here through
            // subscribeTopics skips the true write below and records false instead.
            String token = FirebaseInstanceId.getInstance().getToken();
            // Facebook APP SDK
            AppEventsLogger.setPushNotificationsRegistrationId(token);
            Log.i(TAG, "GCM Registration Token received");

            // The flag below becomes true once the request is queued; a refused or failed request
            // sets it back to false.
            sendRegistrationToServer(token);

            subscribeTopics(token);

            // Remember whether the generated token has been sent to the server.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        Log.d(TAG, "onHandleIntent: GCM REGISTRATION COMPLETED");

    }
    /**
     * Sends the registration token of the signed-in user to the server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        User user = MyApplication.getInstance().getSignedInUser();
        EndpointAPI api = VolleyRpcSingleton.getInstance().getAPI();
        RpcRequestBuilder requestBuilder = api.setPushDeviceToken(user.getUserId()+"", token, "android", String.valueOf(BuildConfig.VERSION_CODE));

        // The callbacks run after onHandleIntent has returned, so they write through the
        // application context rather than the local preferences object. An unsuccessful
        // GenericResponse or a Volley error resets the flag to false, and a successful reply
        // leaves the true already written.
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(new TypeToken<GenericResponse>() {
        }.getType(), requestBuilder, new Response.Listener<GenericResponse>() {

            @Override
            public void onResponse(GenericResponse response) {
                Log.d(TAG, "onResponse: " + response);
                if (!response.isSuccess()) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                            .putBoolean("sentTokenToServer", false).apply();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse");
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putBoolean("sentTokenToServer", false).apply();

            }
        });
    }
    private void subscribeTopics(String token) throws IOException {
    }

}
