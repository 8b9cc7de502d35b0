/*
 * Sets up process-wide services when the app starts and serves as a shared store for preferences,
 * the signed-in user and network state. onCreate records the singleton first, then initialises the
 * Volley RPC layer, requests the network country, and brings up emoji support, the XMPP client,
 * auth, the Realm database, install time and event tracking, in that order. As an observer of the
 * process lifecycle, it reconnects XMPP when the app comes to the foreground and disconnects when
 * it leaves. The signed-in user is serialized to a private file, with a preference flag marking it
 * valid, and cached in memory after first use.
 */
package elvora.com.cracknel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.enums.ActionItems;
import elvora.com.cracknel.helpers.LanguagesHelper;
import elvora.com.cracknel.helpers.authManagers.FacebookAuthManager;
import elvora.com.cracknel.helpers.eventManagers.AdjustEventManager;
import elvora.com.cracknel.helpers.eventManagers.EventManager;
import elvora.com.cracknel.helpers.eventManagers.IEventManager;
import elvora.com.cracknel.models.Config;
import elvora.com.cracknel.models.Location;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.xmpp.XmppClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

import org.jivesoftware.smack.XMPPConnection;

public class MyApplication extends MultiDexApplication implements DefaultLifecycleObserver {

    public static final String KEY_APP_INSTALL_TIME = "KEY_APP_INSTALL_TIME";
    public static final String KEY_NETWORK_COUNTRY = "KEY_NETWORK_COUNTRY";
    public static final String KEY_IS_APP_EVALUATED = "KEY_IS_APP_EVALUATED";
    private static final String KEY_SIGN_IN_USER = "KEY_SIGN_IN_USER";
    private static final String KEY_IS_USER_SIGNED_IN = "KEY_IS_USER_SIGNED_IN";
    private static String TAG = "MyApplication";
    /**
     * Assigned in onCreate; getInstance returns null before that point.
     */
    private static MyApplication instance;
    /**
     * In-memory copy of the user from the private file; null until signInUser runs or
     * getSignedInUser first reads the file.
     */
    private User signedInUser = null;
    private Point size = null;
    /**
     * Only set from outside through setNetworkInfo; nothing here refreshes it.
     */
    private NetworkInfo networkInfo;


    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the init calls, because initNetworkCountry and initXmppClient reach the
        // app through getInstance().
        instance = this;
        // Volley has to be ready before initNetworkCountry, which builds its request through
        // VolleyRpcSingleton.getInstance().
        initVolley();
        initNetworkCountry(getInstance());
        initEmojiCompat();
        initXmppClient();
        initFacebookSdk();
        initDatabase();
        initInstallTime();
        initAdjust();
        initLifecycleListener();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // The reconnect outcome is not acted on; the listener body is empty.
        XmppClient.getInstance().reconnect(new XmppClient.Listener<XMPPConnection>() {
            @Override
            public void onResult(boolean status, XMPPConnection result) {

            }
        });
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        // The process owner sends onStop once no activity of the app is visible.
        XmppClient.getInstance().disconnect();
    }

    private void initLifecycleListener() {
        // ProcessLifecycleOwner reports start and stop for the app as a whole, which drives the
        // XMPP connect and disconnect above.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void initEmojiCompat() {
        EmojiCompat.Config emojiConfig = new BundledEmojiCompatConfig(this);
        EmojiCompat.init(emojiConfig);
    }

    // Stores the install time only on the first launch.
    private void initInstallTime() {
        // -1 marks "never saved", so only the first launch stores a time and later launches keep
        // it.
        long savedInstallTime = getSavedLong(KEY_APP_INSTALL_TIME, -1);
        if (savedInstallTime == -1) {
            saveLong(KEY_APP_INSTALL_TIME, System.currentTimeMillis());
        }
    }

    private void initDatabase() {
        Realm.init(this);
        // With schema version 0 and deleteRealmIfMigrationNeeded, a stored schema that differs is
        // deleted and recreated empty rather than migrated.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name(Realm.DEFAULT_REALM_NAME)
                .schemaVersion(0)
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(config);

    }

    private void initFacebookSdk() {
        FacebookAuthManager.init(this, true);
    }

    private void initXmppClient() {

        Boolean EXTERNAL_API = getResources().getBoolean(R.bool.external_api);
        // The host comes from the saved KEY_XMPP_SERVICE preference when present, otherwise from
        // the string resource, and is passed twice to XmppClient.init; 5222 is the standard XMPP
        // client port.
        String xmppService = getInstance().getSavedString("KEY_XMPP_SERVICE", getResources().getString(R.string.xmpp_service));
        int xmppPort = 5222;
        XmppClient.init(this, xmppService, xmppPort, xmppService);
    }

    private void initAdjust() {
        // Tracking runs only when the resource flag is true; then AdjustEventManager's activity
        // callbacks are registered and the install event is sent through the event manager.
        if (getResources().getBoolean(R.bool.adjust_feature)) {
            IEventManager eventManager = EventManager.getInstance(getInstance());
            registerActivityLifecycleCallbacks(new AdjustEventManager.AdjustLifecycleCallbacks());
            eventManager.installEvent();
        }
    }

    public Point getScreenSize() {
        // Measured once from the default display on first call; later calls return the same Point
        // object.
        if (size == null) {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            size = new Point();
            display.getSize(size);
        }
        return size;
    }

    private void initVolley() {
        // Passes the resource ID of the base URL, not the resolved string.
        VolleyRpcSingleton.init(R.string.base_url, this, EndpointAPI.class);
    }

    public static MyApplication getInstance() {
        return instance;
    }


    /**
     * Every get and save helper below uses this one default preferences file.
     */
    private SharedPreferences getDefaultSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    private SharedPreferences.Editor getDefaultSharedPreferencesEditor() {
        return getDefaultSharedPreferences().edit();
    }

    public int getSavedInteger(String key, int defaultValue) {
        return getDefaultSharedPreferences().getInt(key, defaultValue);
    }

    public long getSavedLong(String key, long defaultValue) {
        return getDefaultSharedPreferences().getLong(key, defaultValue);
    }

    public void saveLong(String key, long value) {
        // commit writes synchronously, so the value is on disk before the method returns.
        getDefaultSharedPreferencesEditor()
                .putLong(key, value)
                .commit();
    }

    public String getSavedString(String key, String defaultValue) {
        return getDefaultSharedPreferences().getString(key, defaultValue);
    }

    public boolean getSavedBoolean(String key, boolean defaultValue) {
        return getDefaultSharedPreferences().getBoolean(key, defaultValue);
    }


    public void saveInteger(String key, int value) {
        getDefaultSharedPreferencesEditor()
                .putInt(key, value)
                .commit();
    }

    public void saveString(String key, String value) {
        getDefaultSharedPreferencesEditor()
                .putString(key, value)
                .commit();
    }

    public void saveBoolean(String key, boolean value) {
        getDefaultSharedPreferencesEditor()
                .putBoolean(key, value)
                .commit();
    }

    public void signInUser(User user) {

        try {
            // MODE_PRIVATE replaces any earlier file. The flag is set only after the object is
            // fully written, so a failure while serializing leaves the flag and cache unchanged;
            // exceptions are printed and swallowed.
            FileOutputStream fos = this.openFileOutput(KEY_SIGN_IN_USER, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(user);
            os.close();
            fos.close();
            saveBoolean(KEY_IS_USER_SIGNED_IN, true);
            signedInUser = user;
            saveConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores action costs with the enum names as preference keys. Example: with 2 free pokes POKE
     * is saved as 0; with 0 free pokes and poke_cost 5 it is saved as 5. Needs signedInUser to be
     * set.
     */
    private void saveConfig() {
        Config config = signedInUser.getConfig();
        saveInteger(ActionItems.ADD_AS_FRIEND.toString(), config.getFriendship_cost());
        int pokeCost = signedInUser.getFreePokes() > 0 ? 0 : config.getPoke_cost();
        saveInteger(ActionItems.POKE.toString(), pokeCost);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the extra dex files before onCreate runs, so classes outside the main dex are
        // available during initialisation.
        MultiDex.install(this);
    }

    public boolean isUserSignedIn() {
        // Checks only the flag, not whether the user file exists.
        return getSavedBoolean(KEY_IS_USER_SIGNED_IN, false);
    }

    public void signOutUser() {

        // Only the flag is cleared; the file and the cached object stay, but getSignedInUser
        // checks the flag first and so returns null.
        saveBoolean(KEY_IS_USER_SIGNED_IN, false);
    }


    public User getSignedInUser() {

        if (isUserSignedIn()) {
            if (signedInUser == null) {
                // try-with-resources closes both streams. Any read failure, such as a missing file
                // or an incompatible class, clears the flag, so later calls return null without
                // reading again.
                try (FileInputStream fis = this.openFileInput(KEY_SIGN_IN_USER);
                     ObjectInputStream is = new ObjectInputStream(fis)) {
                    signedInUser = (User) is.readObject();
                } catch (Exception e) {
                    signOutUser();
                    signedInUser = null;
                    e.printStackTrace();
                }
            }


            return signedInUser;

        }

        return null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "onLowMemory");
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {

    }


    public void updateSignedInUser(User user) {
        // Password and hash are carried over from the cached user, so one must already be signed
        // in. signInUser then rewrites the file and refreshes the stored costs.
        user.setPassword(signedInUser.getPassword());
        user.setHash(signedInUser.getHash());
        signInUser(user);
    }

    public void updatePokeCost() {
        User user = getSignedInUser();
        // Example: 1 free poke becomes 0, and the resulting saveConfig stores the normal poke_cost
        // under POKE. Needs a signed-in user, since getSignedInUser may return null.
        user.setFreePokes(user.getFreePokes() - 1);
        updateSignedInUser(user);
    }

    public boolean isConnectedToNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    public void setNetworkInfo(NetworkInfo info) {
        this.networkInfo = info;
    }

    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }


    public static String getNetworkCountry(Context context) {
        // Returns null until a country has been saved.
        return getInstance().getSavedString(KEY_NETWORK_COUNTRY, null);
    }


    private static void initNetworkCountry(final Context context) {
        // When country selection is hidden by the resource flag, no lookup is made.
        boolean hideCountrySelection = context.getResources().getBoolean(R.bool.hide_country_selection);
        if (!hideCountrySelection) {
            String country = getNetworkCountry(context);
            // The location request is sent only while no country is stored, so it stops once one
            // is saved.
            if (country == null || country.isEmpty()) {
                try {
                    EndpointAPI api = VolleyRpcSingleton.getInstance().getAPI();
                    RpcRequestBuilder request = api.getLocation();
                    VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(context,
                            Location.class,
                            request,
                            new Response.Listener<Location>() {
                                @Override
                                public void onResponse(Location response) {
                                    String countryCode = response.getCountry();
                                    // Locale.US keeps lower-casing independent of the device
                                    // locale; the UI language is then reapplied with the new
                                    // country known.
                                    if (countryCode != null && !countryCode.isEmpty()) {
                                        MyApplication.getInstance().saveString(
                                                MyApplication.KEY_NETWORK_COUNTRY,
                                                response.getCountry().toLowerCase(Locale.US));
                                        LanguagesHelper.changeLanguage(context,
                                                LanguagesHelper.getSelectedLanguage(context, true));
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Errors are only logged; nothing is saved, so the next launch
                                    // tries again.
                                    Log.e(TAG, "initNetworkCountry" + error.getMessage());
                                }
                            });
                } catch (Exception e) {
                    // Catches failures thrown while building or queuing the request, before any
                    // response arrives.
                    Log.e(TAG, "initNetworkCountry" + e.getMessage());
                }
            }
        }
    }
}
