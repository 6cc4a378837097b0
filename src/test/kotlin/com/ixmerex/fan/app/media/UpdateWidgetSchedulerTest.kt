/*
 * Checks that UpdateWidgetScheduler.scheduleNext arms the audio, live and combo refresh alarms
 * together at one trigger time, and that the delay depends on the local hour. The local hour is
 * set by switching the default time zone, and the zone is restored after each test.
 */
package com.ixmerex.fan.app.media

import android.app.AlarmManager
import androidx.test.core.app.ApplicationProvider
import com.ixmerex.fan.app.composables.mediaplayer.widget.utils.UpdateWidgetScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Instant
import java.time.ZoneOffset
import java.util.TimeZone
import kotlin.math.abs

/** The widgets' refresh alarms: all three re-armed at an interval that depends on the hour. */
@RunWith(RobolectricTestRunner::class)
class UpdateWidgetSchedulerTest {
    /**
     * The default zone at construction, restored after the test so the zone changes do not reach
     * other tests.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /** Arms the alarms as if it were that hour here (by the time zone) and returns their delay. */
    private fun delayAt(hour: Int): Long {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val utcHour = Instant.now().atOffset(ZoneOffset.UTC).hour
        // Picks an offset between -12 and +11 hours that makes the local hour equal the requested
        // one. For example, hour 17 at 03 UTC gives (17 - 3 + 36) % 24 - 12 = -10, and 03 UTC at
        // -10 is 17 the day before.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((hour - utcHour + 36) % 24 - 12)))
        // Taken before scheduling, so the returned delay also covers the time the call itself
        // takes.
        val start = System.currentTimeMillis()
        UpdateWidgetScheduler.scheduleNext(context)
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
        assertEquals(setOf("AUDIO", "LIVE", "COMBO").map { "com.ixmerex.fan.UPDATE_${it}_WIDGET" }.toSet(),
            alarms.map { shadowOf(it.operation).savedIntent.action }.toSet())
        // All three alarms must share one trigger time, so the first alarm's time stands for all
        // of them.
        assertEquals(1, alarms.map { it.triggerAtTime }.distinct().size)
        return alarms.first().triggerAtTime - start
    }

    @Test
    fun intervalFollowsTheHourOfDay() {
        val hour = 3_600_000L
        // Expected intervals by local hour: three hours through 13, one hour from 14 to 16, half
        // an hour from 17 to 19, and three hours again from 20. Each measured delay may miss by
        // under 5 s.
        mapOf(0 to 3 * hour, 13 to 3 * hour, 14 to hour, 16 to hour, 17 to hour / 2, 19 to hour / 2, 20 to 3 * hour, 23 to 3 * hour)
            .forEach { (at, interval) -> assertTrue("at $at h", abs(delayAt(at) - interval) < 5_000) }
    }
}
