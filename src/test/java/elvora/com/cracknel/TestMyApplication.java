/*
 * Prepares each Robolectric process start: it brings up the backend, initialises Firebase, shuts
 * the request queue left by the previous test and then runs the normal application start.
 */
package elvora.com.cracknel;

import com.google.firebase.FirebaseApp;

import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import stubserver.RpcServerRule;

/**
 * The app under Robolectric. On a device FirebaseInitProvider (declared in the manifest)
 * initialises Firebase before Application.onCreate; Robolectric installs no providers, so this
 * does the same step first. Each test is a fresh start of the process, so the static request
 * queue of the previous test is not reused, and its answers still on the way are dropped.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        try {
            RpcServerRule.ensureStarted(); // the backend is up when the app starts
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        FirebaseApp.initializeApp(this);
        // Only on a second or later start does getInstance still hold the previous application.
        // Its queue is emptied first and then stopped.
        if (getInstance() != null) { // the previous test's app
            VolleyRpcSingleton.getInstance().getRequestQueue().cancelAll(request -> true);
            VolleyRpcSingleton.getInstance().getRequestQueue().stop();
        }
        VolleyRpcSingleton.onConfigChanged();
        super.onCreate();
    }
}
