/*
 * A Realm-stored set of tags attached to a record such as Inventory. getDetached returns a new
 * plain instance.
 */
package com.ixmerex.fan.model.realm;

import io.realm.RealmObject;

public class Tags extends RealmObject implements Detachable {
    @Override
    public Tags getDetached() {
        return new Tags();
    }
}
