// Replacement for Realm (served Realm needs Android-only native code): an in-memory store per
// configuration name with the Realm 4 calls the app makes. Rows are kept per model class and
// replaced by primary key.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

public class Realm {
    public static final String DEFAULT_REALM_NAME = "default.realm";
    private static final Map<String, Realm> stores = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;
    final Map<Class<?>, List<Object>> tables = new HashMap<>();
    private boolean inTransaction;

    /**
     * The context is ignored; the library's init loads native code here.
     */
    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init and setDefaultConfiguration first");
        }
        Realm realm = stores.get(defaultConfiguration.name);
        if (realm == null) {
            // All callers and threads share this object and nothing closes it, unlike the
            // library's per-thread, reference-counted instances.
            realm = new Realm();
            stores.put(defaultConfiguration.name, realm);
        }
        return realm;
    }

    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
    }

    private void checkTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkTransaction();
        List<Object> rows = table(object.getClass());
        Object key = primaryKey(object);
        for (int i = 0; i < rows.size(); i++) {
            if (key.equals(primaryKey(rows.get(i)))) {
                // The object itself is stored rather than a managed copy, so later edits to it
                // reach queries without a transaction.
                rows.set(i, object);
                return object;
            }
        }
        rows.add(object);
        return object;
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            result.add(copyToRealmOrUpdate(object));
        }
        return result;
    }

    public void deleteAll() {
        checkTransaction();
        tables.clear();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, table(clazz));
    }

    List<Object> table(Class<?> clazz) {
        List<Object> rows = tables.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(clazz, rows);
        }
        return rows;
    }

    private static Object primaryKey(Object object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return RealmQuery.value(object, field.getName());
            }
        }
        throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no primary key");
    }
}
