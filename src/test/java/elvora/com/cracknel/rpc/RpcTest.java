/*
 * Tests of the RPC layer and its helpers against the stub server, mostly without screens: what the
 * app does at start, how login is parsed and the session cookie kept, how error codes become texts
 * and how -83 opens CompleteProfileActivity. They also cover how a failed session refresh reaches
 * error listeners, how image URLs are built, and the Validator rules. Requests go through
 * VolleyRpcSingleton, and call turns its callback style into a value the test can assert on.
 */
package elvora.com.cracknel.rpc;

import static elvora.com.cracknel.TestSupport.nextStarted;
import static elvora.com.cracknel.TestSupport.signIn;
import static elvora.com.cracknel.TestSupport.waitFor;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.CompleteProfileActivity;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.helpers.HashTools;
import elvora.com.cracknel.helpers.LanguagesHelper;
import elvora.com.cracknel.helpers.SessionUpdater;
import elvora.com.cracknel.helpers.UnreadableDataHandler;
import elvora.com.cracknel.helpers.Validator;
import elvora.com.cracknel.models.Coin;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;
import stubserver.RpcServerRule;

@RunWith(RobolectricTestRunner.class)
public class RpcTest {
    @Rule
    public RpcServerRule server = new RpcServerRule();
    private final MyApplication app = MyApplication.getInstance();

    private static EndpointAPI api() {
        return VolleyRpcSingleton.getInstance().getAPI();
    }

    /**
     * Queues the request and waits until the success listener has delivered one response, then
     * returns it; the error listener throws an AssertionError instead of adding anything.
     */
    private static <T> T call(TypeToken<T> type, RpcRequestBuilder<T> builder) {
        List<T> got = new ArrayList<>();
        VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(type.getType(), builder, got::add, e -> {
            throw new AssertionError(e);
        });
        waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    private static GenericResponse<User> login(String email, String password) {
        // The password is sent as its MD5 hash from HashTools.md5.
        return call(new TypeToken<GenericResponse<User>>() {
        }, api().login(email, HashTools.md5(password)));
    }

    @Test
    public void appStartSavesNetworkCountryAndAppliesLanguage() {
        // The network country is saved asynchronously at start; with the stub it is "de", and the
        // same code is stored as the app language.
        waitFor(() -> MyApplication.getNetworkCountry(app) != null);
        assertEquals("de", MyApplication.getNetworkCountry(app));
        assertEquals("de", app.getSharedPreferences(LanguagesHelper.KEY_LANGUAGE_PREFS, Context.MODE_PRIVATE)
                .getString(LanguagesHelper.KEY_LANGUAGE_CODE, null));
        // the other start steps: install time, Facebook, the local database
        assertTrue(app.getSavedLong(MyApplication.KEY_APP_INSTALL_TIME, -1) > 0);
        assertTrue(com.facebook.FacebookSdk.isInitialized());
        assertNotNull(io.realm.Realm.getDefaultInstance());
    }

    @Test
    public void loginSavesSessionCookieAndParsesUser() {
        // signIn returns the parsed user, so nested parts such as the config's poke cost and the
        // first image's path can be checked.
        User user = signIn("alice@example.com", "secret1");
        assertEquals(1, user.getUserId());
        assertEquals("alice", user.getUsername());
        assertEquals(5, user.getConfig().getPoke_cost());
        assertEquals("/images/u1_1.png", user.getImages()[0].getPath());
        // Badges come from the signed-in user: 2 and 1 for alice, and 0 once signed out.
        UnreadableDataHandler.setInitialBadges();
        assertEquals(2, UnreadableDataHandler.getFeedsBadgeCount());
        assertEquals(1, UnreadableDataHandler.getMessageBadgeCount());
        // The session kept after login is the cookie, starting with "SESSID=".
        assertTrue(VolleyRpcSingleton.getInstance().getSession().startsWith("SESSID="));
        app.signOutUser();
        UnreadableDataHandler.setInitialBadges();
        assertEquals(0, UnreadableDataHandler.getFeedsBadgeCount());
        // no Basic auth now: the cookie alone identifies the user
        assertEquals(50, call(new TypeToken<GenericResponse<Coin>>() {
        }, api().getCoins()).getData().getCoins());
    }

    @Test
    public void serverErrorsGiveTextsAndMinus83OpensCompleteProfile() {
        GenericResponse<User> wrong = login("alice@example.com", "nope");
        // A wrong password and an unknown email map to their own texts, and any unknown code such
        // as -999 falls back to the general error text.
        assertEquals(app.getString(R.string.invalid_password), ErrorsFactory.getMessageByCode(app, wrong.getId()));
        GenericResponse<User> unknown = login("nobody@example.com", "x");
        assertEquals(app.getString(R.string.invalid_username), ErrorsFactory.getMessageByCode(app, unknown.getId()));
        assertEquals(app.getString(R.string.error_general), ErrorsFactory.getMessageByCode(app, -999));
        // These errors start no activity; only the -83 answer below does.
        assertNull(nextStarted());
        GenericResponse<User> eve = login("eve@example.com", "secret5");
        assertFalse(eve.isSuccess());
        assertEquals(-83, eve.getId());
        Intent intent = nextStarted();
        assertEquals(CompleteProfileActivity.class.getName(), intent.getComponent().getClassName());
        // The start comes from outside any activity, which on Android needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void failedSessionRefreshReachesTheErrorListenerAndClosesTheLoader() {
        signIn("alice@example.com", "secret1");
        // A plain activity for the overload that takes one, which also shows a loader dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> got = new ArrayList<>();
        java.lang.reflect.Type coins = new TypeToken<GenericResponse<Coin>>() {
        }.getType();
        // the stored hash no longer signs in: the re-login answers unsuccessfully
        server.backend().db.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("hash", "changed");
        // Dating the last session SESSION_TIME in the past makes the call sign in again before
        // sending the request.
        app.saveLong(SessionUpdater.KEY_LAST_SESSION_TIME, System.currentTimeMillis() - VolleyRpcSingleton.SESSION_TIME);
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(activity, coins, api().getCoins(),
                got::add, got::add);
        waitFor(() -> !got.isEmpty());
        // The caller's error listener gets a VolleyError, and the loader dialog is no longer
        // showing.
        assertTrue(got.get(0) instanceof com.android.volley.VolleyError);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the re-login fails on the network (the server errs): the caller's error listener too
        server.backend().db.remove("users");
        // The overload without an activity must reach the error listener in the same way.
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(coins, api().getCoins(),
                got::add, got::add);
        waitFor(() -> got.size() == 2);
        assertTrue(got.get(1) instanceof com.android.volley.VolleyError);
    }

    @Test
    public void imageUrlsAndValidatorRules() {
        assertNull(UserCompat.getImageDataFullUrl(null));
        assertEquals("https://x/a.png", UserCompat.getImageDataFullUrl("https://x/a.png"));
        assertEquals("http://127.0.0.1:8089/images/a.png", UserCompat.getImageDataFullUrl("/images/a.png"));
        app.saveString("KEY_BASE_URL", "http://h");
        assertEquals("http://h/images/a.png", UserCompat.getImageDataFullUrl("/images/a.png"));

        EditText a = new EditText(app), b = new EditText(app), c = new EditText(app);
        a.setText("x");
        Validator v = Validator.newInstance(app);
        // Only empty fields get the error text; a, which has text, and c, which comes after the
        // empty b, are left without one.
        assertFalse(v.notEmptyValidation(a, b, c));
        assertNull(a.getError());
        assertEquals(app.getString(R.string.validator_field_empty), b.getError().toString());
        assertNull(c.getError());
        b.setText("y");
        c.setText("z");
        assertTrue(v.notEmptyValidation(a, b, c));
        List<String> seen = new ArrayList<>();
        // The extra validators run in order and stop at the first failure, so c's check never runs
        // and seen holds only "x" and "y".
        assertFalse(v.validation(check(a, seen, true), check(b, seen, false), check(c, seen, true)));
        assertEquals(Arrays.asList("x", "y"), seen);
        assertTrue(v.validation(check(a, seen, true), check(c, seen, true)));
    }

    /**
     * An ExtraValidator for the field that records each value it is given and always answers
     * result.
     */
    private static Validator.ExtraValidator check(EditText field, List<String> seen, boolean result) {
        return new Validator.ExtraValidator(field) {
            @Override
            public boolean isValid(String value) {
                seen.add(value);
                return result;
            }
        };
    }
}
