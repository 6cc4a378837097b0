/*
 * A Realm-stored school, keyed by id: its names, store name, light-version flag, the time before
 * which onboarding is shown again, the teams logo, and the menus, venues, teams and rewards
 * and ticketing settings that come with it. Storing a school stores these linked records in their own tables.
 */
package com.ixmerex.fan.model.realm;

import com.ixmerex.fan.model.ticketing.Ticketing;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * CustomDesignSchool extends this class without adding fields, so everything below applies to it
 * as well.
 */
public class School extends RealmObject {

    /**
     * Realm keeps id unique within the School table.
     */
    @PrimaryKey
    private String id;
    private String name;
    private String nickname;
    private String appStoreName;
    /**
     * A boxed Boolean with three states: true, false, or null when never set. Unboxing null throws
     * NullPointerException.
     */
    private Boolean lightVersionApp;
    /**
     * A nullable Long, so a school with no reset request holds null rather than 0.
     */
    private Long resetOnboardingRequestDate;
    private Attachment teamsLogoImage;
    /**
     * The two menus are kept differently. menuItems is a bare list, while moreMenuItems is wrapped
     * in MenuItems, whose getAsList turns a missing list into an empty one.
     */
    private RealmList<MenuItem> menuItems;
    private MenuItems moreMenuItems;
    /**
     * Arenas and teams are ordered lists of links to records keyed by their own ids. The getters
     * return the lists themselves, not copies.
     */
    private RealmList<Arena> arenas;
    private RealmList<Team> teams;
    /**
     * A single link that may be null. RewardsConfiguration holds the restricted email suffixes,
     * the student affirmation flag and the introduction title.
     */
    private RewardsConfiguration rewardsConfiguration;
    /**
     * A single link to a Ticketing record, which groups the Ticketmaster, AXS and HomeTown
     * sources.
     */
    private Ticketing ticketing;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAppStoreName() {
        return appStoreName;
    }

    public Boolean getLightVersionApp() {
        return lightVersionApp;
    }

    public Long getResetOnboardingRequestDate() {
        return resetOnboardingRequestDate;
    }

    public Attachment getTeamsLogoImage() {
        return teamsLogoImage;
    }

    public RealmList<MenuItem> getMenuItems() {
        return menuItems;
    }

    public MenuItems getMoreMenuItems() {
        return moreMenuItems;
    }

    public RealmList<Arena> getArenas() {
        return arenas;
    }

    public RealmList<Team> getTeams() {
        return teams;
    }

    public RewardsConfiguration getRewardsConfiguration() {
        return rewardsConfiguration;
    }

    public Ticketing getTicketing() {
        return ticketing;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAppStoreName(String appStoreName) {
        this.appStoreName = appStoreName;
    }

    public void setLightVersionApp(Boolean lightVersionApp) {
        this.lightVersionApp = lightVersionApp;
    }

    public void setResetOnboardingRequestDate(Long resetOnboardingRequestDate) {
        this.resetOnboardingRequestDate = resetOnboardingRequestDate;
    }

    public void setTeamsLogoImage(Attachment teamsLogoImage) {
        this.teamsLogoImage = teamsLogoImage;
    }

    public void setMenuItems(RealmList<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    public void setMoreMenuItems(MenuItems moreMenuItems) {
        this.moreMenuItems = moreMenuItems;
    }

    public void setArenas(RealmList<Arena> arenas) {
        this.arenas = arenas;
    }

    public void setTeams(RealmList<Team> teams) {
        this.teams = teams;
    }

    public void setRewardsConfiguration(RewardsConfiguration rewardsConfiguration) {
        this.rewardsConfiguration = rewardsConfiguration;
    }
}
