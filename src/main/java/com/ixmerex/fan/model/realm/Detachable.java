/*
 * A model that can hand out a plain copy of itself, detached from the Realm it was read from, so
 * the copy can be kept and changed outside a transaction.
 */
package com.ixmerex.fan.model.realm;

public interface Detachable {

    Object getDetached();
}
