/*
 * A Realm-stored record whose only data is one String, dummyField, kept in a plain field behind
 * realmGet$ and realmSet$ accessors. getDetached returns a new plain copy made by the copy
 * constructor.
 */
package com.ixmerex.fan.model.realm;

import io.realm.RealmObject;
import io.realm.com_ixmerex_fan_model_realm_MessagingRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Messaging extends RealmObject implements Detachable,
        com_ixmerex_fan_model_realm_MessagingRealmProxyInterface {

    private String dummyField;

    // Empty constructor, RealmObjects require this
    public Messaging() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Copies dummyField from messaging, null included; a null messaging argument throws
     * NullPointerException.
     */
    public Messaging(final Messaging messaging) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setDummyField(messaging.getDummyField());
    }

    @Override
    public Messaging getDetached() {
        return new Messaging(this);
    }

    public String getDummyField() {
        return realmGet$dummyField();
    }

    public String realmGet$dummyField() {
        return dummyField;
    }

    /**
     * Stores any value, including null, with no checks.
     */
    public void realmSet$dummyField(String dummyField) {
        this.dummyField = dummyField;
    }

    public void setDummyField(String dummyField) {
        realmSet$dummyField(dummyField);
    }
}
