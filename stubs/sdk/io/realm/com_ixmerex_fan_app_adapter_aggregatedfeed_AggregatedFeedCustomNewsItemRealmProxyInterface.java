/*
 * Stands in for Realm Java's API on the JVM: the accessor interface that Realm generates for the
 * model AggregatedFeedCustomNewsItem (com.ixmerex.fan.app.adapter.aggregatedfeed); the model
 * implements it with its realmGet$/realmSet$ methods.
 */
package io.realm;

import com.ixmerex.fan.model.realm.Attachment;

/**
 * Declares a getter and a setter for each of eighteen fields, with no code of its own; the model
 * that implements it supplies every body.
 */
public interface com_ixmerex_fan_app_adapter_aggregatedfeed_AggregatedFeedCustomNewsItemRealmProxyInterface {
    long realmGet$_expirationTs();
    long realmGet$_ts();
    String realmGet$byline();
    String realmGet$description();
    long realmGet$epoch();
    String realmGet$fullTextRaw();
    String realmGet$id();
    Attachment realmGet$image();
    String realmGet$link();
    Boolean realmGet$linkToExternalBrowser();
    String realmGet$schoolId();
    String realmGet$sourceId();
    String realmGet$sourceLink();
    String realmGet$sport();
    String realmGet$summary();
    String realmGet$teamId();
    String realmGet$title();
    String realmGet$type();
    void realmSet$_expirationTs(long _expirationTs);
    void realmSet$_ts(long _ts);
    void realmSet$byline(String byline);
    void realmSet$description(String description);
    void realmSet$epoch(long epoch);
    void realmSet$fullTextRaw(String fullTextRaw);
    void realmSet$id(String id);
    void realmSet$image(Attachment image);
    void realmSet$link(String link);
    void realmSet$linkToExternalBrowser(Boolean linkToExternalBrowser);
    void realmSet$schoolId(String schoolId);
    void realmSet$sourceId(String sourceId);
    void realmSet$sourceLink(String sourceLink);
    void realmSet$sport(String sport);
    void realmSet$summary(String summary);
    void realmSet$teamId(String teamId);
    void realmSet$title(String title);
    void realmSet$type(String type);
}
