/*
 * A Realm-stored team of the school, keyed by id, with its name and the icon of its sport.
 */
package com.ixmerex.fan.model.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Team extends RealmObject {

    @PrimaryKey
    private String id;
    private String name;
    private Attachment sportIconImage;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Attachment getSportIconImage() {
        return sportIconImage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSportIconImage(Attachment sportIconImage) {
        this.sportIconImage = sportIconImage;
    }
}
