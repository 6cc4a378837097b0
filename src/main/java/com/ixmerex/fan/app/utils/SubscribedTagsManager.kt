/*
 * The affiliations (fan, student, ...) this device follows, kept in the default preferences by
 * their names; they feed the notification tags.
 */
package com.ixmerex.fan.app.utils

import android.content.Context
import androidx.preference.PreferenceManager
import com.ixmerex.fan.model.realm.Affiliations

object SubscribedTagsManager {
    private const val FOLLOWED_DEMOGRAPHICS = "followed_demographics"

    @JvmStatic
    fun GetFollowedDemographics(context: Context): MutableCollection<Affiliations> =
        PreferenceManager.getDefaultSharedPreferences(context).getStringSet(FOLLOWED_DEMOGRAPHICS, emptySet())!!
            .mapNotNull { name -> Affiliations.values().firstOrNull { it.name == name } }.toMutableSet()

    @JvmStatic
    fun SaveFollowedDemographics(context: Context, demographics: Collection<Affiliations>) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putStringSet(FOLLOWED_DEMOGRAPHICS, demographics.map { it.name }.toSet()).apply()
    }
}
