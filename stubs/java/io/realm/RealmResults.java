// Replacement for Realm's query results: a plain list of the matching rows.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A fixed copy; the library's results update live.
 */
public class RealmResults<E> extends ArrayList<E> {
    RealmResults(Collection<E> rows) {
        super(rows);
    }
}
