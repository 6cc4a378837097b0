/*
 * Marks a Realm-stored record of the app's own data model, such as Inventory.
 */
package com.ixmerex.fan.model.realm;

public interface Model {}
