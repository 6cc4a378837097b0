/*
 * Stands in for Realm Java's API (io.realm.internal.RealmObjectProxy) on the JVM: the interface of
 * the proxy subclasses Realm generates for managed objects. No such subclass exists here, so the
 * models' instanceof checks are always false.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
