/*
 * The Realm-stored ticketing sources of the school: Ticketmaster and AXS (Flash Seats)
 * configurations and HomeTown ticketing; each is absent when the school does not use it.
 */
package com.ixmerex.fan.model.ticketing;

import com.ixmerex.fan.model.realm.FlashSeatsConfiguration;
import com.ixmerex.fan.model.realm.TicketmasterPresenceConfiguration;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Groups the school's three ticketing sources under one record, which School links to.
 */
public class Ticketing extends RealmObject {

    /**
     * A list, so a school can have several Ticketmaster configurations at once.
     */
    private RealmList<TicketmasterPresenceConfiguration> ticketmasterPresenceConfigurations;
    /**
     * Holds a list of FlashSeatsConfiguration records, although the field and its accessors are
     * named in the singular.
     */
    private RealmList<FlashSeatsConfiguration> flashSeatsConfiguration;
    /**
     * A single optional link, so there is at most one HomeTown source; its record holds the
     * all-tickets URL and its label.
     */
    private HomeTownTicketing homeTownTicketing;

    public RealmList<TicketmasterPresenceConfiguration> getTicketmasterPresenceConfigurations() {
        return ticketmasterPresenceConfigurations;
    }

    public RealmList<FlashSeatsConfiguration> getFlashSeatsConfiguration() {
        return flashSeatsConfiguration;
    }

    public HomeTownTicketing getHomeTownTicketing() {
        return homeTownTicketing;
    }

    /**
     * Replaces the whole list reference rather than adding to the current list.
     */
    public void setTicketmasterPresenceConfigurations(
            RealmList<TicketmasterPresenceConfiguration> ticketmasterPresenceConfigurations) {
        this.ticketmasterPresenceConfigurations = ticketmasterPresenceConfigurations;
    }

    public void setFlashSeatsConfiguration(RealmList<FlashSeatsConfiguration> flashSeatsConfiguration) {
        this.flashSeatsConfiguration = flashSeatsConfiguration;
    }

    public void setHomeTownTicketing(HomeTownTicketing homeTownTicketing) {
        this.homeTownTicketing = homeTownTicketing;
    }
}
