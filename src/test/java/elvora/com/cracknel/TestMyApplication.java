package elvora.com.cracknel;

import com.google.firebase.FirebaseApp;

/**
 * The app under Robolectric. On a device FirebaseInitProvider (declared in the manifest)
 * initialises Firebase before Application.onCreate; Robolectric installs no providers, so this
 * does the same step first.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
