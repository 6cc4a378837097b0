/*
 * A Realm-stored entry of the home screen; HomeScreenItems holds one per named slot.
 */
package com.ixmerex.fan.model.realm;

import io.realm.RealmObject;

public class HomeScreenItem extends RealmObject {}
