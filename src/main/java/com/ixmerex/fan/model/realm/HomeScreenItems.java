/*
 * A Realm-stored record holding seventeen named HomeScreenItem slots, each reached through a
 * public getter and setter that delegate to a realmGet$ or realmSet$ accessor on a plain field.
 * Routing through the accessors lets a Realm proxy subclass override them, while a plain instance
 * just reads and writes its own fields. getDetached returns a separate plain instance filled by
 * the copy constructor.
 */
package com.ixmerex.fan.model.realm;

import io.realm.RealmObject;
import io.realm.com_ixmerex_fan_model_realm_HomeScreenItemsRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class HomeScreenItems extends RealmObject implements Detachable,
        com_ixmerex_fan_model_realm_HomeScreenItemsRealmProxyInterface {

    /**
     * All seventeen fields are nullable references and start null on a new instance; nothing here
     * requires any of them to be set.
     */
    private HomeScreenItem augmentedReality;
    private HomeScreenItem concessions;
    private HomeScreenItem cue;
    private HomeScreenItem events;
    private HomeScreenItem map;
    private HomeScreenItem merchandise;
    private HomeScreenItem news;
    private HomeScreenItem teams;
    private HomeScreenItem tickets;
    private HomeScreenItem tournamentBracket;
    private HomeScreenItem video;
    private HomeScreenItem guide;
    private HomeScreenItem promotionHigh;
    private HomeScreenItem promotionMedium;
    private HomeScreenItem promotionLow;
    private HomeScreenItem promotionLowest;
    private HomeScreenItem fundraiser;

    // Empty constructor, RealmObjects require this
    public HomeScreenItems() {
        // The cast and realm$injectObjectContext call run only when this object is a
        // RealmObjectProxy subclass; for a plain HomeScreenItems the check is false and the
        // constructor does nothing.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Copies each of the seventeen references through the source's getters and this object's
     * setters; a null items argument throws NullPointerException at the first getter.
     */
    public HomeScreenItems(final HomeScreenItems items) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The nested HomeScreenItem objects are passed on as the getters return them, not
        // detached, so the copy shares them with the source. Inventory, by contrast, runs its
        // Attachment and Tags through ModelUtil.detach.
        setAugmentedReality(items.getAugmentedReality());
        setConcessions(items.getConcessions());
        setCue(items.getCue());
        setEvents(items.getEvents());
        setGuide(items.getGuide());
        setMap(items.getMap());
        setMerchandise(items.getMerchandise());
        setNews(items.getNews());
        setPromotionHigh(items.getPromotionHigh());
        setPromotionMedium(items.getPromotionMedium());
        setPromotionLow(items.getPromotionLow());
        setPromotionLowest(items.getPromotionLowest());
        setTeams(items.getTeams());
        setTickets(items.getTickets());
        setTournamentBracket(items.getTournamentBracket());
        setVideo(items.getVideo());
        // The fundraiser slot is read and written through getFundRaiser and setFundRaiser, whose
        // capitalization differs from the field and from realmGet$fundraiser. A field added to the
        // class needs its own line here as well, or the copy leaves it null.
        setFundRaiser(items.getFundRaiser());
    }

    /**
     * Returns a new HomeScreenItems built by the copy constructor, never this. Reassigning a slot
     * on the result does not reach this object, though the HomeScreenItem references themselves
     * are the same objects.
     */
    @Override
    public HomeScreenItems getDetached() {
        return new HomeScreenItems(this);
    }

    /**
     * Each public getter below returns its realmGet$ accessor, never the field directly, so a
     * proxy override of the accessor decides the value.
     */
    public HomeScreenItem getAugmentedReality() {
        return realmGet$augmentedReality();
    }

    public HomeScreenItem getConcessions() {
        return realmGet$concessions();
    }

    public HomeScreenItem getCue() {
        return realmGet$cue();
    }

    public HomeScreenItem getEvents() {
        return realmGet$events();
    }

    /**
     * Reads the fundraiser field through realmGet$fundraiser despite the FundRaiser spelling in
     * this method's name.
     */
    public HomeScreenItem getFundRaiser() {
        return realmGet$fundraiser();
    }

    public HomeScreenItem getGuide() { return realmGet$guide(); }

    public HomeScreenItem getMap() {
        return realmGet$map();
    }

    public HomeScreenItem getMerchandise() {
        return realmGet$merchandise();
    }

    public HomeScreenItem getNews() {
        return realmGet$news();
    }

    public HomeScreenItem getPromotionHigh() {
        return realmGet$promotionHigh();
    }

    public HomeScreenItem getPromotionLow() {
        return realmGet$promotionLow();
    }

    public HomeScreenItem getPromotionLowest() {
        return realmGet$promotionLowest();
    }

    public HomeScreenItem getPromotionMedium() {
        return realmGet$promotionMedium();
    }

    public HomeScreenItem getTeams() {
        return realmGet$teams();
    }

    public HomeScreenItem getTickets() {
        return realmGet$tickets();
    }

    public HomeScreenItem getTournamentBracket() {
        return realmGet$tournamentBracket();
    }

    public HomeScreenItem getVideo() {
        return realmGet$video();
    }

    /**
     * The realmGet$ accessors below are the only methods that read the fields; they return the
     * stored reference unchanged, null included.
     */
    public HomeScreenItem realmGet$augmentedReality() {
        return augmentedReality;
    }

    public HomeScreenItem realmGet$concessions() {
        return concessions;
    }

    public HomeScreenItem realmGet$cue() {
        return cue;
    }

    public HomeScreenItem realmGet$events() {
        return events;
    }

    public HomeScreenItem realmGet$fundraiser() {
        return fundraiser;
    }

    public HomeScreenItem realmGet$guide() {
        return guide;
    }

    public HomeScreenItem realmGet$map() {
        return map;
    }

    public HomeScreenItem realmGet$merchandise() {
        return merchandise;
    }

    public HomeScreenItem realmGet$news() {
        return news;
    }

    public HomeScreenItem realmGet$promotionHigh() {
        return promotionHigh;
    }

    public HomeScreenItem realmGet$promotionLow() {
        return promotionLow;
    }

    public HomeScreenItem realmGet$promotionLowest() {
        return promotionLowest;
    }

    public HomeScreenItem realmGet$promotionMedium() {
        return promotionMedium;
    }

    public HomeScreenItem realmGet$teams() {
        return teams;
    }

    public HomeScreenItem realmGet$tickets() {
        return tickets;
    }

    public HomeScreenItem realmGet$tournamentBracket()
    {
        return tournamentBracket;
    }

    public HomeScreenItem realmGet$video() {
        return video;
    }

    /**
     * The realmSet$ accessors below are the only methods that write the fields; they store
     * whatever reference is passed, null included, without checks.
     */
    public void realmSet$augmentedReality(HomeScreenItem augmentedReality) {
        this.augmentedReality = augmentedReality;
    }

    public void realmSet$concessions(HomeScreenItem concessions) {
        this.concessions = concessions;
    }

    public void realmSet$cue(HomeScreenItem cue) {
        this.cue = cue;
    }

    public void realmSet$events(HomeScreenItem events) {
        this.events = events;
    }

    public void realmSet$fundraiser(HomeScreenItem fundraiser) {
        this.fundraiser = fundraiser;
    }

    public void realmSet$guide(HomeScreenItem guide) {
        this.guide = guide;
    }

    public void realmSet$map(HomeScreenItem map) {
        this.map = map;
    }

    public void realmSet$merchandise(HomeScreenItem merchandise) {
        this.merchandise = merchandise;
    }

    public void realmSet$news(HomeScreenItem news) {
        this.news = news;
    }

    public void realmSet$promotionHigh(HomeScreenItem promotionHigh) {
        this.promotionHigh = promotionHigh;
    }

    public void realmSet$promotionLow(HomeScreenItem promotionLow) {
        this.promotionLow = promotionLow;
    }

    public void realmSet$promotionLowest(HomeScreenItem promotionLowest) {
        this.promotionLowest = promotionLowest;
    }

    public void realmSet$promotionMedium(HomeScreenItem promotionMedium) {
        this.promotionMedium = promotionMedium;
    }

    public void realmSet$teams(HomeScreenItem teams) {
        this.teams = teams;
    }

    public void realmSet$tickets(HomeScreenItem tickets) {
        this.tickets = tickets;
    }

    public void realmSet$tournamentBracket(HomeScreenItem tournamentBracket)
    {
        this.tournamentBracket = tournamentBracket;
    }

    public void realmSet$video(HomeScreenItem video) {
        this.video = video;
    }

    /**
     * Each public setter below passes its argument straight to the matching realmSet$ accessor, so
     * both paths end in the same field write.
     */
    public void setAugmentedReality(HomeScreenItem augmentedReality) {
        realmSet$augmentedReality(augmentedReality);
    }

    public void setConcessions(HomeScreenItem concessions) {
        realmSet$concessions(concessions);
    }

    public void setCue(HomeScreenItem cue) {
        realmSet$cue(cue);
    }

    public void setEvents(HomeScreenItem events) {
        realmSet$events(events);
    }

    /**
     * Writes through realmSet$fundraiser; the copy constructor relies on this pairing with
     * getFundRaiser to carry the slot across.
     */
    public void setFundRaiser(HomeScreenItem fundraiser) {
        realmSet$fundraiser(fundraiser);
    }

    public void setGuide(HomeScreenItem guide) {
        realmSet$guide(guide);
    }

    public void setMap(HomeScreenItem map) {
        realmSet$map(map);
    }

    public void setMerchandise(HomeScreenItem merchandise) {
        realmSet$merchandise(merchandise);
    }

    public void setNews(HomeScreenItem news) {
        realmSet$news(news);
    }

    public void setPromotionHigh(HomeScreenItem promotionHigh) {
        realmSet$promotionHigh(promotionHigh);
    }

    public void setPromotionLow(HomeScreenItem promotionLow) {
        realmSet$promotionLow(promotionLow);
    }

    public void setPromotionLowest(HomeScreenItem promotionLowest) {
        realmSet$promotionLowest(promotionLowest);
    }

    public void setPromotionMedium(HomeScreenItem promotionMedium) {
        realmSet$promotionMedium(promotionMedium);
    }

    public void setTeams(HomeScreenItem teams) {
        realmSet$teams(teams);
    }

    public void setTickets(HomeScreenItem tickets) {
        realmSet$tickets(tickets);
    }

    public void setTournamentBracket(HomeScreenItem tournamentBracket)
    {
        realmSet$tournamentBracket(tournamentBracket);
    }

    /**
     * Last of the setters; like the others it stores null when given null, which getVideo then
     * returns.
     */
    public void setVideo(HomeScreenItem video) {
        realmSet$video(video);
    }
}
