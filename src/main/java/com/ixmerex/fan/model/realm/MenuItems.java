/*
 * A Realm-stored list of menu entries, such as the school's more menu. getAsList gives the entries,
 * or an empty list when none are set.
 */
package com.ixmerex.fan.model.realm;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Collections;
import java.util.List;

public class MenuItems extends RealmObject {

    private RealmList<MenuItem> items;

    public List<MenuItem> getAsList() {
        return items != null ? items : Collections.<MenuItem>emptyList();
    }

    public RealmList<MenuItem> getItems() {
        return items;
    }

    public void setItems(RealmList<MenuItem> items) {
        this.items = items;
    }
}
