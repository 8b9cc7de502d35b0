/*
 * Lazily opens one Realm with the default configuration and hands that same instance to every
 * caller.
 */
package elvora.com.cracknel.database;

import io.realm.Realm;

/**
 * Holds the one Realm used on the UI thread. MyApplication.initDatabase sets its default
 * configuration before the first call; callers never close it.
 */
public class RealmSingleton {

    /**
     * Realm instances are tied to the thread that opened them, so this one must be opened and used
     * on the UI thread.
     */
    private static Realm instance;

    public static Realm getInstance() {
        if (instance == null) {
            instance = Realm.getDefaultInstance();
        }
        return instance;
    }
}
