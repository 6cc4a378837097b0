/*
 * The Realm-stored HomeTown ticketing of the school: the page listing all tickets and its label.
 */
package com.ixmerex.fan.model.ticketing;

import io.realm.RealmObject;

public class HomeTownTicketing extends RealmObject {

    private String allTicketsUrl;
    private String label;

    public String getAllTicketsUrl() {
        return allTicketsUrl;
    }

    public String getLabel() {
        return label;
    }

    public void setAllTicketsUrl(String allTicketsUrl) {
        this.allTicketsUrl = allTicketsUrl;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
