/*
 * A Realm-stored configuration of the school's Ticketmaster ticketing, handed to
 * TicketmasterHelper.
 */
package com.ixmerex.fan.model.realm;

import io.realm.RealmObject;

public class TicketmasterPresenceConfiguration extends RealmObject {}
