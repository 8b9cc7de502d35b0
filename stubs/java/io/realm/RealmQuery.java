// Replacement for Realm's query: filters the in-memory rows by field values read reflectively.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E> {
    private final List<E> rows = new ArrayList<>();

    @SuppressWarnings("unchecked")
    RealmQuery(Class<E> clazz, List<Object> table) {
        // Rows are taken when where() runs, so rows stored afterwards are missed; the library
        // evaluates the query at findAll.
        for (Object row : table) {
            rows.add((E) row);
        }
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        for (int i = rows.size() - 1; i >= 0; i--) {
            Object v = value(rows.get(i), field);
            boolean same = v instanceof Number && value instanceof Number
                    ? ((Number) v).doubleValue() == ((Number) value).doubleValue()
                    : v == null ? value == null : v.equals(value);
            if (!same) {
                rows.remove(i);
            }
        }
        return this;
    }

    public RealmQuery<E> lessThan(String field, long value) {
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (((Number) value(rows.get(i), field)).longValue() >= value) {
                rows.remove(i);
            }
        }
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(rows);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> findAllSorted(final String field, Sort sort) {
        Comparator<E> comparator = (a, b) -> ((Comparable) value(a, field)).compareTo(value(b, field));
        Collections.sort(rows, sort == Sort.DESCENDING ? comparator.reversed() : comparator);
        return new RealmResults<>(rows);
    }

    static Object value(Object row, String name) {
        for (Class<?> c = row.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(row);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + row.getClass().getSimpleName());
    }
}
