/*
 * A Realm-stored audio stream of a game, act or promotion: the URL the player plays.
 */
package com.ixmerex.fan.model.realm;

import io.realm.RealmObject;

public class Audio extends RealmObject {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
