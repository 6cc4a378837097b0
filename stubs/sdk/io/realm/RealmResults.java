/*
 * Stands in for Realm Java's API (io.realm.RealmResults) on the JVM: the detached copies a query
 * found, which can also delete the rows they were copied from.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends ArrayList<E> {

    private final Realm realm;
    private final List<RealmModel> rows;

    RealmResults(Realm realm, List<RealmModel> rows) {
        this.realm = realm;
        this.rows = rows;
    }

    /** Deletes the found rows from the store; only inside a transaction. */
    public boolean deleteAllFromRealm() {
        realm.deleteRows(rows);
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}
