/*
 * Counts the launches that passed through onboarding or sign-in, kept in the default preferences.
 */
package com.ixmerex.fan.app.utils

import android.content.Context
import androidx.preference.PreferenceManager

object NoLongerSupportedUtils {
    private const val LAUNCH_COUNT = "not_supported_launch_count"

    @JvmStatic
    fun getNotSupportedLaunchCount(context: Context): Int =
        PreferenceManager.getDefaultSharedPreferences(context).getInt(LAUNCH_COUNT, 0)

    @JvmStatic
    fun setNotSupportedLaunchCount(context: Context, count: Int) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(LAUNCH_COUNT, count).apply()
    }
}
