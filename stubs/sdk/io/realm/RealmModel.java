/*
 * Stands in for Realm Java's API (io.realm.RealmModel) on the JVM: marks a class whose objects a
 * Realm can store.
 */
package io.realm;

public interface RealmModel {}
