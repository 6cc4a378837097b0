/*
 * Stands in for Realm Java's API (io.realm.Sort) on the JVM: the order of a sorted query.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
