/*
 * Stands in for Realm Java's API (io.realm.RealmQuery) on the JVM: a query over one class's stored
 * rows (subclasses included) with equality conditions and a sort, answered with detached copies.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>();
    private Comparator<RealmModel> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * Field names are checked only when the query runs, against stored rows, so with none a wrong
     * name passes; Realm throws IllegalArgumentException here.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.add(new Object[]{fieldName, value});
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        conditions.add(new Object[]{fieldName, value});
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        conditions.add(new Object[]{fieldName, value});
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        conditions.add(new Object[]{fieldName, value});
        return this;
    }

    /** Nulls sort first in ascending order, as in Realm. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Comparator<RealmModel> byField = Comparator.comparing(
                row -> (Comparable) Realm.valueOf(row, fieldName),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sortOrder == Sort.DESCENDING ? byField.reversed() : byField;
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    /**
     * A detached copy; Realm returns a managed object.
     */
    public E findFirst() {
        List<RealmModel> rows = matches();
        return rows.isEmpty() ? null : clazz.cast(Realm.copy(rows.get(0), false));
    }

    /**
     * A snapshot, unlike Realm's live, auto-updating results.
     */
    public RealmResults<E> findAll() {
        List<RealmModel> rows = matches();
        RealmResults<E> results = new RealmResults<>(realm, rows);
        for (RealmModel row : rows) {
            results.add(clazz.cast(Realm.copy(row, false)));
        }
        return results;
    }

    private List<RealmModel> matches() {
        List<RealmModel> rows = realm.rows(clazz);
        rows.removeIf(row -> {
            for (Object[] condition : conditions) {
                if (!same(Realm.valueOf(row, (String) condition[0]), condition[1])) {
                    return true;
                }
            }
            return false;
        });
        if (order != null) {
            rows.sort(order);
        }
        return rows;
    }

    private static boolean same(Object stored, Object wanted) {
        if (stored instanceof Number && wanted instanceof Number) {
            return ((Number) stored).longValue() == ((Number) wanted).longValue();
        }
        return Objects.equals(stored, wanted);
    }
}
