/*
 * A Realm-stored configuration of the school's AXS (Flash Seats) ticketing, handed to AXSHelper.
 */
package com.ixmerex.fan.model.realm;

import io.realm.RealmObject;

public class FlashSeatsConfiguration extends RealmObject {}
