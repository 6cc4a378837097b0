/*
 * Stands in for Realm Java's API on the JVM: the accessor interface that Realm generates for the
 * model Messaging (com.ixmerex.fan.model.realm); the model implements it with its
 * realmGet$/realmSet$ methods.
 */
package io.realm;

public interface com_ixmerex_fan_model_realm_MessagingRealmProxyInterface {
    String realmGet$dummyField();
    void realmSet$dummyField(String dummyField);
}
