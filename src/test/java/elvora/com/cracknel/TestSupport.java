/*
 * Helpers that drive the app the way a user does and wait for its asynchronous answers. waitFor
 * pumps the main looper until a condition holds. signIn logs in through the app's RPC call and
 * stores the user. mainScreenFrom walks the login or registration screen to the ProfileActivity it
 * starts. Every wait goes through waitFor, so a step that never completes fails the test after ten
 * seconds.
 */
package elvora.com.cracknel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;

import com.google.gson.reflect.TypeToken;

import java.util.function.BooleanSupplier;

import elvora.com.cracknel.activities.AuthorizeActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.helpers.HashTools;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;

/** Shared by the tests: waiting for the server's answers, and a signed-in user. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (Volley answers on its own threads). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 000 ms. Each round idles the main looper, checks the condition, then
        // sleeps 20 ms so background threads can deliver.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Once the deadline has passed and the condition is still false, the test fails
            // instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in through the app's own login call, as LoginFragment does, and stores the user. */
    public static User signIn(String email, String password) {
        final String hash = HashTools.md5(password);
        // A one-slot array lets the lambda hand the response out; waitFor then polls it for
        // non-null.
        final GenericResponse<User>[] result = new GenericResponse[1];
        VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(
                new TypeToken<GenericResponse<User>>() {
                }.getType(),
                ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).login(email, hash),
                response -> result[0] = (GenericResponse<User>) response, error -> {
                    // An error answer fails the test through this AssertionError.
                    throw new AssertionError(error);
                });
        waitFor(() -> result[0] != null);
        User user = result[0].getData();
        // The stored user carries the hash, the same value the login request sent.
        user.setPassword(hash);
        MyApplication.getInstance().signInUser(user);
        return user;
    }

    /** The main screen as the login screen opens it after a login; the network is up. */
    public static ProfileActivity loggedIn(String email, String password) {
        return mainScreenFrom(R.id.btnWelcomeLogin, R.id.cvSignIn, new int[]{R.id.etEmail, R.id.etPassword}, email, password);
    }

    /** The main screen as the registration screen opens it after a registration; the network is up. */
    public static ProfileActivity registered(String username, String email, String password) {
        return mainScreenFrom(R.id.btnWelcomeRegister, R.id.cvContinue, new int[]{R.id.etUsername, R.id.etEmail, R.id.etPassword},
                username, email, password);
    }

    private static ProfileActivity mainScreenFrom(int screen, int send, int[] fields, String... texts) {
        AuthorizeActivity auth = Robolectric.buildActivity(AuthorizeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        auth.findViewById(screen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Fields and texts are paired by index, so the text arguments must follow the order of the
        // field ids.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) auth.getCurrentFragment().requireView().findViewById(fields[i])).setText(texts[i]);
        }
        auth.getCurrentFragment().requireView().findViewById(send).performClick();
        // The login screen finishing itself ends the sign-in flow.
        waitFor(auth::isFinishing);
        // Sticky, so receivers that ProfileActivity registers later still receive the connectivity
        // change.
        MyApplication.getInstance().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The main screen starts from the intent the login screen sent, as it would in the app.
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class, nextStarted()).setup().get();
        waitFor(() -> a.getCurrentFragment() != null);
        return a;
    }

    /** The intent the activity under test started last, or null. */
    public static Intent nextStarted() {
        // Returns null when no activity start has been recorded.
        return shadowOf(MyApplication.getInstance()).getNextStartedActivity();
    }
}
