/*
 * Writes single typed values, or clears everything, through one SharedPreferences.Editor,
 * committing synchronously after each call.
 */
package com.ixmerex.fan.app

import android.content.SharedPreferences

open class SettingsBaseUtil(private val editor: SharedPreferences.Editor) {

    fun clearAllSettings() {
        editor.clear().commit()
    }

    /**
     * Each setter commits right away, so any other changes pending on the shared editor are
     * written along with it.
     */
    fun setEditPreferenceBoolean(fileKey: String, fileValue: Boolean) {
        editor.putBoolean(fileKey, fileValue)
        editor.commit()
    }

    fun setEditPreferenceInt(fileKey: String, fileValue: Int) {
        editor.putInt(fileKey, fileValue)
        editor.commit()
    }

    fun setEditPreferenceLong(fileKey: String, fileValue: Long) {
        editor.putLong(fileKey, fileValue)
        editor.commit()
    }

    fun setEditPreferenceString(fileKey: String, fileValue: String) {
        editor.putString(fileKey, fileValue)
        editor.commit()
    }
}
