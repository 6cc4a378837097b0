/*
 * Which optional features a school has switched on: the features behind a menu entry (rewards,
 * affiliations) when the school lists that entry and has not disabled it, and the ticketing
 * sources when the school's ticketing set-up names them.
 */
package com.ixmerex.fan.app.utils

import com.ixmerex.fan.model.realm.MenuItem
import com.ixmerex.fan.model.realm.School

object EnabledFeaturesUtil {

    private fun hasMenuItem(school: School?, key: String): Boolean =
        (school?.menuItems.orEmpty() + school?.moreMenuItems?.asList.orEmpty())
            .any { it.key == key && it.disabled != true }

    @JvmStatic
    fun isAffiliationsEnabled(school: School?): Boolean = hasMenuItem(school, MenuItem.AFFILIATIONS_KEY)

    @JvmStatic
    fun isRewardsEnabled(school: School?): Boolean = hasMenuItem(school, MenuItem.REWARDS_KEY)

    @JvmStatic
    fun isTicketmasterEnabled(school: School?): Boolean =
        !school?.ticketing?.ticketmasterPresenceConfigurations.isNullOrEmpty()

    @JvmStatic
    fun isFlashSeatsEnabled(school: School?): Boolean =
        !school?.ticketing?.flashSeatsConfiguration.isNullOrEmpty()

    @JvmStatic
    fun isHomeTownTicketingEnabled(school: School?): Boolean = school?.ticketing?.homeTownTicketing != null
}
