/*
 * Small UI helpers: the kinds of segment the onboarding offers, the notification tags built from
 * what the user follows, and the app's internal web page screen.
 */
package com.ixmerex.fan.app.service

import android.app.Activity
import android.content.Context
import androidx.preference.PreferenceManager
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.utils.SubscribedTagsManager

object UiUtil {

    enum class SegmentType {
        EVENT_TYPES,
        DEMOGRAPHICS
    }

    /** The followed event types (team keys) and affiliations, as push notification tags. */
    @JvmStatic
    fun getNotificationTags(context: Context): Set<String> {
        val eventTypes = PreferenceManager.getDefaultSharedPreferences(context)
            .getStringSet(context.getString(R.string.pref_segment_eventtypes), emptySet())!!
        return eventTypes + SubscribedTagsManager.GetFollowedDemographics(context).map { it.name }
    }

    @JvmStatic
    fun openInternalWebview(activity: Activity, url: String?, showToolbar: Boolean, label: String?) {
        TODO()
    }
}
