/*
 * A Realm-stored link from a record such as Inventory to the resource it opens.
 */
package com.ixmerex.fan.model.rewards.fragments;

import io.realm.RealmObject;

public class Relationship extends RealmObject {}
