/*
 * The Realm-stored live state of a game: the period it is in.
 */
package com.ixmerex.fan.model.realm;

import io.realm.RealmObject;

public class GameState extends RealmObject {

    private String period;

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
