/*
 * Reports app events to Adjust and, once attribution is known, reports an install with an
 * identifier to the app's backend until the backend confirms it. getInstance configures Adjust and
 * registers the single instance as its attribution and session listener. onAttributionChanged then
 * routes each attribution: the "c4f" network uses the click label as the identifier, and any other
 * network first asks a tracker endpoint for one. Both routes and installEvent end in
 * sendInstallRequest, and they share the in-memory isSending flag and the saved KEY_C4F_ID_SENDED
 * flag. A confirmed success sets the saved flag and stops all later sends.
 */
package elvora.com.cracknel.helpers.eventManagers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.models.GenericResponse;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustEventManager implements IEventManager, OnAttributionChangedListener, OnSessionTrackingSucceededListener {
    /**
     * Preference key for the identifier, whether it came from the click label or from the tracker
     * response; installEvent reads it back to retry a send.
     */
    public static String KEY_C4F_ID = "KEY_C4F_ID";
    public static String KEY_AD_CAMPAIGN = "KEY_AD_CAMPAIGN";
    /**
     * Preference key for a flag that is saved as true only after the backend answers a send with
     * success; each install path checks it first and skips the send when it is set.
     */
    private static String KEY_C4F_ID_SENDED = "KEY_C4F_ID_SENDED";
    private static String TAG = "AdjustEventManager";
    /**
     * Created on the first getInstance call; Adjust holds it as its listener, so later calls
     * return this same object.
     */
    private static AdjustEventManager instance = null;
    private MyApplication application;
    /**
     * Held in memory only, so after a restart it starts false while the saved identifier and sent
     * flag persist.
     */
    private boolean isSending = false;

    /**
     * Only the first call uses the context, to read the app token and build the config; contexts
     * passed later are ignored. Adjust.onCreate runs after both listeners are set so its callbacks
     * reach this instance.
     */
    public static AdjustEventManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdjustEventManager();
            // The application comes from MyApplication rather than from the passed context, and
            // every preference read and write below goes through it.
            instance.application = MyApplication.getInstance();
            String appToken = context.getString(R.string.adjust_id);
            AdjustConfig config = new AdjustConfig(context, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
            config.setOnSessionTrackingSucceededListener(instance);
            config.setOnAttributionChangedListener(instance);
            config.setLogLevel(LogLevel.VERBOSE); // Enable logging.
            Adjust.onCreate(config);
        }

        return instance;
    }

    @Override
    public void installEvent() {
        try {
            if (application != null) {
                boolean isSended = application.getSavedBoolean(KEY_C4F_ID_SENDED, false);
                String c4fId = application.getSavedString(KEY_C4F_ID, "");

                // Retry path for an identifier saved earlier but never confirmed. Before any
                // attribution the saved value is the empty default, so nothing is sent; a send
                // already under way or an already confirmed one also skips.
                if (!isSending && !isSended && !c4fId.isEmpty()) {
                    sendInstallRequest(c4fId);
                }
            }
        } catch (Exception e) {
            isSending = false;
            Log.e(TAG, "ERROR: install exception -> " + e.getMessage());
        }
    }

    /**
     * Handles attribution from the "c4f" network, where the click label itself is the identifier.
     */
    private void installC4fEvent(AdjustAttribution attribution) {
        try {
            // With no label or no application, the whole attribution is logged as JSON and nothing
            // is saved or sent.
            if (attribution == null || attribution.clickLabel == null || application == null) {
                Gson gson = new Gson();
                Log.d(TAG, "Adjust click label missing: " + gson.toJson(attribution));
                return;
            }

            Log.d(TAG, "Adjust click label: " + attribution.clickLabel);

            String c4fId = attribution.clickLabel;
            // Saved before the sent check, so installEvent can later retry with this label even if
            // the send below fails.
            application.saveString(KEY_C4F_ID, c4fId);
            boolean isSended = application.getSavedBoolean(KEY_C4F_ID_SENDED, false);

            if (!isSended && !c4fId.isEmpty()) {
                sendInstallRequest(c4fId);
            }
        } catch (Exception e) {
            isSending = false;
            Log.e(TAG, "ERROR: install exception -> " + e.getMessage());
        }
    }

    /**
     * Handles attribution from any other network: it derives a campaign value, stores it, and asks
     * the tracker for the identifier before sending the install.
     */
    private void installPartnerEvent(AdjustAttribution attribution) {
        try {
            Gson gson = new Gson();
            Log.v(TAG, "Adjust attribution: " + gson.toJson(attribution));

            if (attribution == null || attribution.campaign == null || application == null) {
                return;
            }

            boolean isSended = application.getSavedBoolean(KEY_C4F_ID_SENDED, false);

            // Once the backend has confirmed an install, neither the campaign nor a new tracker
            // request is needed.
            if (!isSended) {
                // Parser choice reads trackerName; a null trackerName throws there and lands in
                // the catch below.
                CampaignParser parser = buildCampaignParser(attribution);
                String campaign = parser.parse(attribution.campaign);
                application.saveString(KEY_AD_CAMPAIGN, campaign);

                // Each value is URL-encoded; any null attribution field is formatted into the query
                // as the text "null".
                String uri = String.format("https://tracker.example/click/api/%s?adid=%s&network=%s&creative=%s&clickLabel=%s",
                        Uri.encode(campaign), Uri.encode(attribution.adid), Uri.encode(attribution.network),
                        Uri.encode(attribution.creative), Uri.encode(attribution.clickLabel));
                // The request runs asynchronously, so its listeners fire after this method has
                // returned.
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, uri, "",
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // getString throws JSONException when "c4fid" is absent, and
                                    // the catch below then logs it without saving anything.
                                    String c4fId = response.getString("c4fid");
                                    application.saveString(KEY_C4F_ID, c4fId);

                                    // Skips when another send is already under way; the identifier
                                    // stays saved for installEvent to retry.
                                    if (!isSending && !c4fId.isEmpty()) {
                                        sendInstallRequest(c4fId);
                                    }
                                } catch (JSONException | GooglePlayServicesNotAvailableException |
                                        IOException | GooglePlayServicesRepairableException e) {
                                    isSending = false;
                                    Log.e(TAG, "Adjust c4f json response error -> " + e.getMessage());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // No send has started on this path, so isSending is left
                                // unchanged.
                                Log.e(TAG, "Adjust c4f error -> " + error.getMessage());
                            }
                        });

                VolleyRpcSingleton.getInstance().getRequestQueue().add(request);
            }
        } catch (Exception e) {
            isSending = false;
            Log.e(TAG, "ERROR: install exception -> " + e.getMessage());
        }
    }

    /**
     * Picks a parser by substring of trackerName in this order: "Adwords" first, then "Facebook"
     * or "Instagram", and otherwise the campaign is kept unchanged.
     */
    private CampaignParser buildCampaignParser(AdjustAttribution attribution) {
        if (attribution.trackerName.contains("Adwords")) {
            return new AdwordsCampaignParser();
        }

        if (attribution.trackerName.contains("Facebook") || attribution.trackerName.contains("Instagram")) {
            return new FacebookCampaignParser();
        }

        return new DefaultCampaignParser();
    }

    /**
     * The declared checked exceptions propagate to the calling method's catch.
     */
    private void sendInstallRequest(String c4fId) throws GooglePlayServicesNotAvailableException, IOException, GooglePlayServicesRepairableException {
        // Marks a send in progress. The request's answer clears it, and the caller's catch clears it
        // if building the request throws.
        isSending = true;

        Resources resources = Resources.getSystem();
        resources.getDisplayMetrics();
        String os = "android";
        String model = "model";
        String hardwareVersion = "hardware_version";
        String softwareVersion = "software_version";
        String manufacturer = "manufacturer";
        String hardwareId = "hardware_id";
        boolean trackingEnabled = false;
        int screenWidth = 620;
        int screenHeight = 480;
        EndpointAPI api = VolleyRpcSingleton.getInstance().getAPI();
        RpcRequestBuilder builder = api.sendInstall(c4fId, os, model, hardwareVersion, softwareVersion, manufacturer, hardwareId, trackingEnabled, screenWidth, screenHeight);
        // A success response saves the sent flag and ends all future sends. A failure response or
        // a network error only clears isSending, so the saved identifier can be retried through
        // installEvent.
        VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(GenericResponse.class, builder, new Response.Listener<GenericResponse>() {
            @Override
            public void onResponse(GenericResponse response) {
                isSending = false;
                if (response.isSuccess() && application != null) {
                    application.saveBoolean(KEY_C4F_ID_SENDED, true);
                } else {
                    Log.e(TAG, "SEND: install failed -> " + response.getId());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isSending = false;
                Log.e(TAG, "ERROR: install not sended -> " + error);
            }
        });
    }

    /**
     * Each tracking method resolves its Adjust event token from string resources and tracks it;
     * the user id and the registration method are not part of what Adjust receives.
     */
    @Override
    public void loginEvent(int userId) {
        String event = instance.application.getResources().getString(R.string.adjust_token_login);
        AdjustEvent adjustEvent = new AdjustEvent(event);
        Adjust.trackEvent(adjustEvent);
    }

    @Override
    public void logoutEvent() {
        String event = instance.application.getResources().getString(R.string.adjust_token_logged_out);
        AdjustEvent adjustEvent = new AdjustEvent(event);
        Adjust.trackEvent(adjustEvent);
    }

    @Override
    public void completedRegistrationEvent(String method, int userId) {
        String event = instance.application.getResources().getString(R.string.adjust_token_registered);
        Adjust.trackEvent(new AdjustEvent(event));
    }

    @Override
    public void addedToCartEvent(String contentId, String contentType, String currency, double price) {

    }

    @Override
    public void purchaseEvent(String contentId, String contentType, String currency, double price) {
        String event = instance.application.getResources().getString(R.string.adjust_token_coins);
        AdjustEvent adjustEvent = new AdjustEvent(event);
        // Adjust records the price as revenue in the given currency, for example 4.99 with "EUR".
        adjustEvent.setRevenue(price, currency);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Adjust calls this whenever attribution is set or changes, which can happen more than once;
     * after a confirmed send, the saved flag keeps a repeat from sending again.
     */
    @Override
    public void onAttributionChanged(AdjustAttribution attribution) {
        Log.v(TAG, "onAttributionChanged");

        if (attribution == null) {
            return;
        }

        // Network "c4f" selects the click-label route, and every other network value goes to the
        // partner route.
        if (attribution.network.equals("c4f")) {
            Log.v(TAG, "onAttributionChanged c4f");
            installC4fEvent(attribution);
        } else {
            Log.v(TAG, "onAttributionChanged partner");
            installPartnerEvent(attribution);
        }
    }

    @Override
    public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
        Log.d(TAG, "Adjust session success: " + sessionSuccessResponseData.toString());
    }

    /**
     * Forwards activity resume and pause to Adjust so it can track sessions, and the other
     * callbacks do nothing; it takes effect only once registered with the Application.
     */
    public static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) { }
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override
        public void onActivityStarted(Activity activity) { }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override
        public void onActivityDestroyed(Activity activity) { }
    }

    /**
     * Turns a raw attribution campaign into the value that is stored under KEY_AD_CAMPAIGN and
     * sent in the tracker URL path.
     */
    private interface CampaignParser {
        public String parse(String campaign);
    }

    private class DefaultCampaignParser implements CampaignParser {
        @Override
        public String parse(String campaign) {
            return campaign;
        }
    }

    private class FacebookCampaignParser implements CampaignParser {
        @Override
        public String parse(String campaign) {
            // The greedy first branch removes everything through the last "(", and the second
            // removes the first ")" onward. For example, "Spring Sale (12345)" becomes "12345",
            // and text without parentheses is unchanged.
            return campaign.replaceAll(".*\\(|\\).*", "");
        }
    }

    private class AdwordsCampaignParser implements CampaignParser {
        @Override
        public String parse(String campaign) {
            // Applies the same rule as the Facebook parser; for example, "Brand (987)" gives
            // "987".
            return campaign.replaceAll(".*\\(|\\).*", "");
        }
    }
}
