/*
 * Stands in for Realm Java's API (io.realm.RealmObject) on the JVM: the base class of the stored
 * models. Objects are never managed here; a Realm keeps its own copies of them.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {}
