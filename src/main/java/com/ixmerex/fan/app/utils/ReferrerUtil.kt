/*
 * Runs a one-time install-referrer lookup gated by a boolean preference. When the flag is unset, a
 * client is built from a_2 and started with a callback. On response code 0, the client's b()
 * result goes to SchemaUtil.HandleInstallReferrer and then the flag is set. Any other code also
 * sets the flag.
 */
package com.ixmerex.fan.app.utils

import U.a_2
import U.c
import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.fullstory.FS
import io.sentry.android.core.J0_2

object ReferrerUtil {

    private const val PREF_KEY_FIRST_INSTALL = "first_install_flag"

    fun checkInstallReferrer(context: Context) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The flag defaults to false, so a fresh install, or cleared preferences, goes on to the
        // lookup.
        val isFirstInstall = prefs.getBoolean(PREF_KEY_FIRST_INSTALL, false)
        if (isFirstInstall) {
            FS.log_d("ReferrerUtil", "Referrer already handled, skipping");
            return
        }

        val referrerClient = a_2.c(context).a()

        referrerClient.d(object : c {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    0 -> {
                        try {
                            // If reading or handling throws, the flag stays unset, so the lookup
                            // runs again on the next call.
                            val response = referrerClient.b()
                            SchemaUtil.HandleInstallReferrer(context, response)

                            // Mark handled
                            prefs.edit().putBoolean(PREF_KEY_FIRST_INSTALL, true).apply()
                        } catch (e: Exception) {
                            J0_2.e("ReferrerUtil", "Error retrieving referrer", e)
                        } finally {
                            // Runs on success and on exception alike, after the flag write or the
                            // error call.
                            referrerClient.a()
                        }
                    }
                    else -> {
                        J0_2.f("ReferrerUtil", "Install referrer not available: $responseCode")
                        // Mark as handled even if not available
                        prefs.edit().putBoolean(PREF_KEY_FIRST_INSTALL, true).apply()
                        referrerClient.a()
                    }
                }
            }

            override fun onInstallReferrerServiceDisconnected() {
                FS.log_d("ReferrerUtil", "Install referrer disconnected");
            }
        })
    }
}
