/*
 * Checks the live-score and combo home-screen widgets end to end under Robolectric. Each test
 * loads events into the content server through MediaHost, places a widget under a fixed id and
 * polls with settle until the launcher's view shows the expected text. It then reads back the
 * widget's texts, logo bitmaps and scheduled alarms. The host is built lazily from the rule's
 * servers and closed after every test, so no Glance session carries over into the next one.
 */
package com.ixmerex.fan.app.media

import android.app.AlarmManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ixmerex.fan.app.StandInServersRule
import com.ixmerex.fan.app.composables.mediaplayer.widget.combo.ComboUpdateReceiver
import com.ixmerex.fan.app.composables.mediaplayer.widget.combo.ComboWidgetReceiver
import com.ixmerex.fan.app.composables.mediaplayer.widget.livescores.LiveScoreUpdateReceiver
import com.ixmerex.fan.app.composables.mediaplayer.widget.livescores.LiveScoreWidgetReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBroadcastPendingResult
import stubs.RoutedMediaSession
import stubs.RoutedMediaController
import stubs.RoutedTransportControls
import stubs.PacedAudioTrack

/** The live-score and combo widgets, fed from the content server and refreshed by their alarms. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [RoutedMediaSession::class, RoutedMediaController::class, RoutedTransportControls::class, PacedAudioTrack::class])
class LiveScoreWidgetTest {
    @get:Rule val rule = StandInServersRule()

    /**
     * Lazy, so the host is built inside the test, after the rule has started its servers;
     * closeHost also touches it, so a test that never used it would still build one.
     */
    private val host by lazy { MediaHost(rule.servers).startPlayerService() }
    /**
     * Seconds, because the event's epoch is read in seconds; taking the current time keeps the
     * game on today's date.
     */
    private val now = System.currentTimeMillis() / 1000
    /**
     * A getter, so each read takes the AlarmManager shadow's list as it stands at that moment.
     */
    private val alarms get() = shadowOf(host.context.getSystemService(AlarmManager::class.java))

    @After
    fun closeHost() = host.close()

    /**
     * The attributes string begins with a comma because host.event appends it right after
     * opponentName inside the same JSON object. The home logo keeps the default 8 px red square
     * and the away logo is 10 px blue, so the two can be told apart by bitmap width.
     */
    private fun game(home: Int, away: Int, clock: String) = host.event("e1", "Football vs Rivals", now, ""","homeScore":$home,
        "awayScore":$away,"clock":"$clock","gameState":{"period":"Q2"},"homeTeamLogoImage":{"url":"${host.logo("home.png")}"},
        "awayTeamLogoImage":{"url":"${host.logo("away.png", Color.BLUE, 10)}"},"audio":[{"sourceType":"url","url":"${host.audio("g.wav", 5)}"}]""")

    /**
     * Walks the view tree depth-first and collects the width of each ImageView holding a bitmap.
     * Image views without a bitmap add nothing, so the list can be shorter than the number of
     * images.
     */
    private fun logoWidths(view: View?): List<Int> = when (view) {
        is ImageView -> listOfNotNull((view.drawable as? BitmapDrawable)?.bitmap?.width)
        is ViewGroup -> (0 until view.childCount).flatMap { logoWidths(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun showsTheLiveGameAndAChangedScoreAfterTheNextAlarm() {
        host.loadEvents(game(24, 17, "4:12"))
        host.place(LiveScoreWidgetReceiver(), 41)
        // Waits for the home score to appear before asserting, because the widget draws
        // asynchronously after APPWIDGET_UPDATE.
        host.settle { "24" in host.texts(host.widget(41)) }
        val texts = host.texts(host.widget(41))
        // Expected texts in tree order: home score, home name, period joined to the clock (Q2 and
        // 4:12 become "Q2 - 4:12"), away score, away name.
        assertEquals(listOf("24", "Home", "Q2 - 4:12", "17", "Away"), texts.take(5))
        assertTrue(texts[5].startsWith("Last update: "))
        // Both logos must be drawn at their served sizes, 8 px for home and 10 px for away.
        assertTrue(logoWidths(host.widget(41)).containsAll(listOf(8, 10)))

        // single fails if no alarm, or more than one, carries the live-widget action.
        val alarm = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.action == "com.ixmerex.fan.UPDATE_LIVE_WIDGET" }
        // The score changes to 31 and the clock to 1:05 before the alarm fires, so the next draw
        // can only come from the alarm's refresh.
        host.loadEvents(game(31, 17, "1:05"))
        alarms.fireAlarm(alarm)
        host.settle { host.texts(host.widget(41)).take(3) == listOf("31", "Home", "Q2 - 1:05") }
        // After the refresh, exactly one live-widget alarm must remain, so firing the alarm arms
        // the next one without adding a second.
        host.settle { alarms.scheduledAlarms.count { shadowOf(it.operation).savedIntent.action == "com.ixmerex.fan.UPDATE_LIVE_WIDGET" } == 1 }
    }

    @Test
    fun withNoGameTodayTheWidgetStillDraws() {
        // No events are loaded, yet the layout still has to show its Away label and a last-update
        // line.
        host.place(LiveScoreWidgetReceiver(), 42)
        host.settle { "Away" in host.texts(host.widget(42)) }
        assertTrue(host.texts(host.widget(42)).last().startsWith("Last update: "))
    }

    @Test
    fun comboShowsTheLiveStreamAndTheLiveScoreTogether() {
        host.loadEvents(game(24, 17, "4:12"))
        host.place(ComboWidgetReceiver(), 43)
        host.settle { "24" in host.texts(host.widget(43)) }
        // The combo lists the stream block (status, event name, opponent line) before the same
        // score block the live-score widget shows.
        assertEquals(listOf("Live Stream Available", "Football vs Rivals", "Opponent of Football vs Rivals", "24", "Home", "Q2 - 4:12", "17", "Away"),
            host.texts(host.widget(43)).take(8))
    }

    @Test
    fun aRefreshBroadcastLastsUntilItsWidgetShowsTheNewScore() {
        host.loadEvents(game(24, 17, "4:12"))
        host.place(LiveScoreWidgetReceiver(), 44)
        host.place(ComboWidgetReceiver(), 45)
        host.settle { "24" in host.texts(host.widget(44)) && "24" in host.texts(host.widget(45)) }
        host.loadEvents(game(31, 17, "1:05"))
        // Each update receiver gets its own pending result first, so its goAsync call has one to
        // take; the empty Intent carries no action.
        for ((receiver, id) in listOf(LiveScoreUpdateReceiver() to 44, ComboUpdateReceiver() to 45)) {
            val result = host.pendingResult(receiver)
            receiver.onReceive(host.context, Intent())
            // The broadcast's future is done only once the receiver has finished its pending
            // result.
            host.settle { Shadow.extract<ShadowBroadcastPendingResult>(result).future.isDone }
            // The widget must then show the new home score.
            host.settle { "31" in host.texts(host.widget(id)) }
        }
    }
}
