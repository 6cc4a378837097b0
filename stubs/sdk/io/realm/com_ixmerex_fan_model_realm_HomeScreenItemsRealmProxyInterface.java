/*
 * Stands in for Realm Java's API on the JVM: the accessor interface that Realm generates for the
 * model HomeScreenItems (com.ixmerex.fan.model.realm); the model implements it with its
 * realmGet$/realmSet$ methods.
 */
package io.realm;

import com.ixmerex.fan.model.realm.HomeScreenItem;

/**
 * Declares a getter and a setter for each of seventeen HomeScreenItem slots, with no code of its
 * own; the model that implements it supplies every body.
 */
public interface com_ixmerex_fan_model_realm_HomeScreenItemsRealmProxyInterface {
    HomeScreenItem realmGet$augmentedReality();
    HomeScreenItem realmGet$concessions();
    HomeScreenItem realmGet$cue();
    HomeScreenItem realmGet$events();
    HomeScreenItem realmGet$fundraiser();
    HomeScreenItem realmGet$guide();
    HomeScreenItem realmGet$map();
    HomeScreenItem realmGet$merchandise();
    HomeScreenItem realmGet$news();
    HomeScreenItem realmGet$promotionHigh();
    HomeScreenItem realmGet$promotionLow();
    HomeScreenItem realmGet$promotionLowest();
    HomeScreenItem realmGet$promotionMedium();
    HomeScreenItem realmGet$teams();
    HomeScreenItem realmGet$tickets();
    HomeScreenItem realmGet$tournamentBracket();
    HomeScreenItem realmGet$video();
    void realmSet$augmentedReality(HomeScreenItem augmentedReality);
    void realmSet$concessions(HomeScreenItem concessions);
    void realmSet$cue(HomeScreenItem cue);
    void realmSet$events(HomeScreenItem events);
    void realmSet$fundraiser(HomeScreenItem fundraiser);
    void realmSet$guide(HomeScreenItem guide);
    void realmSet$map(HomeScreenItem map);
    void realmSet$merchandise(HomeScreenItem merchandise);
    void realmSet$news(HomeScreenItem news);
    void realmSet$promotionHigh(HomeScreenItem promotionHigh);
    void realmSet$promotionLow(HomeScreenItem promotionLow);
    void realmSet$promotionLowest(HomeScreenItem promotionLowest);
    void realmSet$promotionMedium(HomeScreenItem promotionMedium);
    void realmSet$teams(HomeScreenItem teams);
    void realmSet$tickets(HomeScreenItem tickets);
    void realmSet$tournamentBracket(HomeScreenItem tournamentBracket);
    void realmSet$video(HomeScreenItem video);
}
