/*
 * Schedules one-shot wake-up alarms that broadcast update actions to three widget receivers, with
 * a delay chosen by the local hour. scheduleNext takes one trigger time from getNextIntervalMillis
 * and registers one broadcast PendingIntent per receiver for that time. Each call sets only the
 * next alarm, and nothing in this object repeats it.
 */
package com.ixmerex.fan.app.composables.mediaplayer.widget.utils

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import com.ixmerex.fan.app.composables.mediaplayer.widget.audioplayer.AudioUpdateReceiver
import com.ixmerex.fan.app.composables.mediaplayer.widget.combo.ComboUpdateReceiver
import com.ixmerex.fan.app.composables.mediaplayer.widget.livescores.LiveScoreUpdateReceiver

import io.sentry.android.core.SentryLogcatAdapter

import java.util.Calendar

object UpdateWidgetScheduler {

    // Refresh interval depends on the current hour of the day
    private fun getNextIntervalMillis(): Long {
        // Uses the device's default time zone, so the chosen band follows local wall-clock time.
        val hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // For example, a call at 15:10 falls in 14..16 and gets 1 hour, and a call at 18:00 falls
        // through to 30 minutes.
        return when {
            hourOfDay in 0..13      -> 3 * 60 * 60 * 1000L // 3 hours
            hourOfDay in 14..16     -> 1 * 60 * 60 * 1000L // 1 hour
            hourOfDay in 20..24     -> 3 * 60 * 60 * 1000L // 3 hours
            else                    -> 30 * 60 * 1000L     // 30 minutes
        }
    }

    @SuppressLint("MissingPermission")
    fun scheduleNext(
        context: Context
    ) {
        // The interval is computed once, so all three widgets share the same trigger time.
        val interval = getNextIntervalMillis()
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val triggerAt = System.currentTimeMillis() + interval

        // Define all widgets to update
        listOf(
            Triple(AudioUpdateReceiver::class.java, 100, "com.ixmerex.fan.UPDATE_AUDIO_WIDGET"),
            Triple(LiveScoreUpdateReceiver::class.java, 101, "com.ixmerex.fan.UPDATE_LIVE_WIDGET"),
            Triple(ComboUpdateReceiver::class.java, 102, "com.ixmerex.fan.UPDATE_COMBO_WIDGET")
        ).forEach { (receiverClass, requestCode, action) ->
            val intent = Intent(context, receiverClass).apply { this.action = action }
            // Distinct request codes keep the three PendingIntents separate, and re-calling with
            // the same code matches the existing intent, so AlarmManager replaces that widget's
            // pending alarm rather than adding one.
            val pi = PendingIntent.getBroadcast(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            try {
                // canScheduleExactAlarms exists only from API 31, so older versions go straight to
                // an exact alarm.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (alarmManager.canScheduleExactAlarms()) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
                    } else {
                        // fallback to inexact alarm
                        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
                    }
                } else {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
                }
            } catch (e: SecurityException) {
                // The failure is only logged, so that widget gets no alarm from this call while
                // the loop continues with the rest.
                SentryLogcatAdapter.d("<><>", "SecurityException scheduling $receiverClass: ${e.message}")
            }
        }
    }

}
