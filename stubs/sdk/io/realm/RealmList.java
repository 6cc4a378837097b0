/*
 * Stands in for Realm Java's API (io.realm.RealmList) on the JVM: a plain list of values or
 * models; a Realm stores a copy of it with its owner.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {}

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }
}
