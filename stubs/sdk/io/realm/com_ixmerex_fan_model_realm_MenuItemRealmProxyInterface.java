/*
 * Stands in for Realm Java's API on the JVM: the accessor interface that Realm generates for the
 * model MenuItem (com.ixmerex.fan.model.realm); the model implements it with its
 * realmGet$/realmSet$ methods.
 */
package io.realm;

import com.ixmerex.fan.model.realm.Attachment;

public interface com_ixmerex_fan_model_realm_MenuItemRealmProxyInterface {
    Boolean realmGet$disabled();
    Attachment realmGet$icon();
    String realmGet$key();
    Integer realmGet$order();
    String realmGet$title();
    void realmSet$disabled(Boolean disabled);
    void realmSet$icon(Attachment icon);
    void realmSet$key(String key);
    void realmSet$order(Integer order);
    void realmSet$title(String title);
}
