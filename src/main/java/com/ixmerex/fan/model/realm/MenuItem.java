/*
 * A Realm-stored menu entry with a string key, a title, an Integer order, a Boolean disabled flag
 * and an Attachment icon, plus string constants for the key values. Getters and setters delegate
 * to realmGet$ and realmSet$ accessors on plain fields. getDetached returns a new plain copy made
 * by the copy constructor.
 */
package com.ixmerex.fan.model.realm;

import io.realm.RealmObject;
import io.realm.com_ixmerex_fan_model_realm_MenuItemRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class MenuItem extends RealmObject implements Detachable, com_ixmerex_fan_model_realm_MenuItemRealmProxyInterface {

    /**
     * Key values are exact strings, so spelling and case matter: MY_TEAMS_KEY contains a space,
     * and TEAMS_KEY holds "teamCard". RAISE_CAMPAIGN is named without the _KEY suffix the others
     * use.
     */
    public static final String HOME_KEY = "home";
    public static final String VIDEOS_KEY = "video";
    public static final String NEWS_KEY = "news";
    public static final String FUND_RAISING_KEY = "fundraiser";
    public static final String MAPS_KEY = "maps";
    public static final String TICKET_INTEGRATIONS_KEY = "ticketIntegrations";
    public static final String TICKETS_KEY = "tickets";
    public static final String CONCESSIONS_KEY = "concessions";
    public static final String MY_TEAMS_KEY = "my teams";
    public static final String MERCHANDISE_KEY = "merchandise";
    public static final String REWARDS_KEY = "rewards";
    public static final String VENUE_NEXT_KEY = "venueNext";
    public static final String GAMEDAY_OFFERS_KEY = "myGamedayOffers";
    public static final String TEAMS_KEY = "teamCard";
    public static final String BLINKUP_KEY = "bLinkup";
    public static final String SCHEDULE_KEY = "schedule";
    public static final String AFFILIATIONS_KEY = "affiliations";
    public static final String CUE_KEY = "cue";
    public static final String BRACKET_KEY = "bracket";
    public static final String FEEDBACK_KEY = "feedback";
    public static final String FAQ_KEY = "faq";
    public static final String RAISE_CAMPAIGN = "raiseCampaign";
    public static final String SETTINGS_KEY = "settings";
    public static final String MORE_KEY = "more";

    private String key;
    private String title;
    /**
     * order and disabled are boxed, so a MenuItem with neither set returns null from getOrder and
     * getDisabled; unboxing these without a check throws NullPointerException.
     */
    private Integer order;
    private Boolean disabled;
    private Attachment icon;

    // Empty constructor, RealmObjects require this
    public MenuItem() {
        // The branch runs only on a RealmObjectProxy subclass; a plain MenuItem constructed here
        // has all five fields null.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Copies all five fields from item; a null item throws NullPointerException. The icon
     * Attachment is passed as the same reference, not detached, so the copy shares it with the
     * source.
     */
    public MenuItem(final MenuItem item) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setTitle(item.getTitle());
        setKey(item.getKey());
        setOrder(item.getOrder());
        setDisabled(item.getDisabled());
        setIcon(item.getIcon());
    }

    /**
     * Always a new instance, so changing the copy's title, key, order or disabled flag leaves this
     * one unchanged.
     */
    @Override
    public MenuItem getDetached() {
        return new MenuItem(this);
    }

    public Boolean getDisabled() {
        return realmGet$disabled();
    }

    public Attachment getIcon() {
        return realmGet$icon();
    }

    public String getKey() {
        return realmGet$key();
    }

    public Integer getOrder() {
        return realmGet$order();
    }

    public String getTitle() {
        return realmGet$title();
    }

    /**
     * The realmGet$ and realmSet$ accessors below read and write the fields directly, and the
     * public getters and setters route through them.
     */
    public Boolean realmGet$disabled() {
        return disabled;
    }

    public Attachment realmGet$icon() {
        return icon;
    }

    public String realmGet$key() {
        return key;
    }

    public Integer realmGet$order() {
        return order;
    }

    public String realmGet$title() {
        return title;
    }

    public void realmSet$disabled(Boolean disabled) {
        this.disabled = disabled;
    }

    public void realmSet$icon(Attachment icon) {
        this.icon = icon;
    }

    public void realmSet$key(String key) {
        this.key = key;
    }

    public void realmSet$order(Integer order) {
        this.order = order;
    }

    public void realmSet$title(String title) {
        this.title = title;
    }

    public void setDisabled(Boolean disabled) {
        realmSet$disabled(disabled);
    }

    public void setIcon(Attachment icon) {
        realmSet$icon(icon);
    }

    public void setKey(String key) {
        realmSet$key(key);
    }

    public void setOrder(Integer order) {
        realmSet$order(order);
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }
}
