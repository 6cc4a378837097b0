/*
 * Stands in for Realm Java's API on the JVM: the accessor interface that Realm generates for the
 * model Inventory (com.ixmerex.fan.model.realm); the model implements it with its
 * realmGet$/realmSet$ methods.
 */
package io.realm;

import com.ixmerex.fan.model.realm.Attachment;
import com.ixmerex.fan.model.realm.Tags;
import com.ixmerex.fan.model.rewards.fragments.Relationship;

/**
 * Declares a getter and a setter for each of fifteen fields, with no code of its own; the model
 * that implements it supplies every body.
 */
public interface com_ixmerex_fan_model_realm_InventoryRealmProxyInterface {
    String realmGet$category();
    Double realmGet$cost();
    Relationship realmGet$deepLinkResource();
    String realmGet$description();
    String realmGet$externalId();
    String realmGet$id();
    Attachment realmGet$image();
    String realmGet$name();
    String realmGet$schoolId();
    String realmGet$type();
    String realmGet$url();
    Boolean realmGet$urlToExternalBrowser();
    long realmGet$_expirationTs();
    Tags realmGet$_tags();
    long realmGet$_ts();
    void realmSet$category(String category);
    void realmSet$cost(Double cost);
    void realmSet$deepLinkResource(Relationship deepLinkResource);
    void realmSet$description(String description);
    void realmSet$externalId(String externalId);
    void realmSet$id(String id);
    void realmSet$image(Attachment image);
    void realmSet$name(String name);
    void realmSet$schoolId(String schoolId);
    void realmSet$type(String type);
    void realmSet$url(String url);
    void realmSet$urlToExternalBrowser(Boolean urlToExternalBrowser);
    void realmSet$_expirationTs(long _expirationTs);
    void realmSet$_tags(Tags _tags);
    void realmSet$_ts(long _ts);
}
