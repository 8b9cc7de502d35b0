package elvora.com.cracknel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;

import java.util.function.BooleanSupplier;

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
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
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
        final GenericResponse<User>[] result = new GenericResponse[1];
        VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(
                new TypeToken<GenericResponse<User>>() {
                }.getType(),
                ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).login(email, hash),
                response -> result[0] = (GenericResponse<User>) response, error -> {
                    throw new AssertionError(error);
                });
        waitFor(() -> result[0] != null);
        User user = result[0].getData();
        user.setPassword(hash);
        MyApplication.getInstance().signInUser(user);
        return user;
    }

    /** The intent the activity under test started last, or null. */
    public static Intent nextStarted() {
        return shadowOf(MyApplication.getInstance()).getNextStartedActivity();
    }
}
