/*
 * Covers the player screen in NavigationActivity and the view model's schedule logic. The first
 * test starts a live item and takes the content intent of the single playback notification. It
 * then builds the activity from that intent, with the Compose clock advanced by hand. Along the
 * way it checks the texts shown, Play/Pause, the close that keeps audio playing, the close that
 * stops it, and the error dialog for an unplayable stream. The second test checks how
 * getAudioState sorts start and end times into Live, Upcoming, Past and Today, and which subtitle
 * each state gets. The host is closed after every test.
 */
package com.ixmerex.fan.app.media

import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performSemanticsAction
import androidx.media3.common.Player
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.StandInServersRule
import com.ixmerex.fan.app.composables.mediaplayer.data.model.AudioResource
import com.ixmerex.fan.app.composables.mediaplayer.data.model.AudioState
import com.ixmerex.fan.app.navigation.NavigationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.RoutedMediaSession
import stubs.RoutedMediaController
import stubs.RoutedTransportControls
import stubs.PacedAudioTrack

/** The audio player screen that the playback notification opens, and the schedule texts it shows. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [RoutedMediaSession::class, RoutedMediaController::class, RoutedTransportControls::class, PacedAudioTrack::class])
class AudioPlayerScreenTest {
    @get:Rule val rule = StandInServersRule()
    @get:Rule val compose = createEmptyComposeRule()

    private val host by lazy { MediaHost(rule.servers).startPlayerService() }
    private val viewModel by lazy { host.viewModel() }

    @After
    fun closeHost() = host.close()

    /** A tap as the control's click action (the test clock does not run gestures' timeouts). */
    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun notificationOpensThePlayerShowingTheItemAndItsControls() {
        // Stores the welcome-viewed flag in MyPrefs before the activity is built from the
        // notification.
        host.context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
            .putBoolean(host.context.getString(R.string.pref_key_welcome_viewed), true).commit()
        viewModel.setAudioResource(AudioResource("Football vs Rivals", "Rivals at home", host.audio("game.wav", 1800),
            eventName = "Varsity Football", state = AudioState.Live, eventId = "e1"), play = true)
        val notifications = shadowOf(host.context.getSystemService(NotificationManager::class.java))
        // Waits until playback runs and a notification has been posted; single below fails unless
        // exactly one is posted.
        host.settle { host.player.isPlaying && notifications.allNotifications.isNotEmpty() }
        // The shadow of the notification's PendingIntent gives back the Intent it wraps, and that
        // Intent must carry the action that opens the audio player.
        val open = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        assertEquals(NavigationActivity.ACTION_OPEN_AUDIO_PLAYER, open.action)

        // Compose frames come from the test clock: the buffering spinner animates without end.
        compose.mainClock.autoAdvance = false
        val activity = Robolectric.buildActivity(NavigationActivity::class.java, open).setup()
        // Each call runs five rounds of host.idle(20) followed by one Compose frame, so the
        // service and the UI move forward together.
        fun frames() = repeat(5) { host.idle(20); compose.mainClock.advanceTimeByFrame() }
        frames()
        // The item's title, event name and subtitle must each appear on the player.
        listOf("Football vs Rivals", "Varsity Football", "Rivals at home").forEach { compose.onNodeWithText(it).assertExists() }

        // Play/pause acts on a live item; the first close keeps the audio playing.
        host.settle { viewModel.isPlaying.value }
        compose.onNodeWithContentDescription("Play/Pause").tap()
        host.settle { !host.player.playWhenReady && !viewModel.isPlaying.value }
        compose.onNodeWithContentDescription("Play/Pause").tap()
        host.settle { host.player.playWhenReady }
        // The two Close nodes are told apart only by their index in semantics order.
        compose.onAllNodesWithContentDescription("Close")[0].tap()
        frames()
        compose.onNodeWithText("Varsity Football").assertDoesNotExist()
        assertTrue(host.player.playWhenReady)

        // The other close stops it.
        activity.newIntent(open)
        frames()
        compose.onAllNodesWithContentDescription("Close")[1].tap()
        // Player.STATE_IDLE is the stopped state that the second close must reach.
        host.settle { host.player.playbackState == Player.STATE_IDLE }
        frames()
        compose.onNodeWithText("Varsity Football").assertDoesNotExist()

        // A stream that cannot be played shows the error; its OK closes the player and stops.
        activity.newIntent(open)
        // A URL under the servers' files path that this test never created with host.audio,
        // started with play true.
        viewModel.setAudioResource(AudioResource("Gone", "", rule.servers.url() + "/v1/files/missing.wav", eventId = "e2"), play = true)
        // frames runs inside the condition so that Compose keeps drawing while the wait polls for
        // the Error text.
        host.settle { frames(); compose.onAllNodesWithText("Error").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("OK").tap()
        host.settle { host.player.playbackState == Player.STATE_IDLE }
        frames()
        compose.onNodeWithText("Gone").assertDoesNotExist()
        // The activity was built by hand, so the test itself takes it down through pause, stop and
        // destroy.
        activity.pause().stop().destroy()
    }

    @Test
    fun scheduleTextFollowsTheItemsState() {
        // host.alignClock runs before now is read, and every case below is relative to now, in
        // seconds.
        host.alignClock()
        val now = System.currentTimeMillis() / 1000
        // Started one second ago and ending in 7200 seconds (two hours): Live.
        assertEquals(AudioState.Live, viewModel.getAudioState(now - 1, now + 7200))
        // Start and end both 172,800 seconds (two days) ahead give Upcoming; the same span back
        // gives Past.
        assertEquals(AudioState.Upcoming, viewModel.getAudioState(now + 2 * 86_400, now + 2 * 86_400))
        assertEquals(AudioState.Past, viewModel.getAudioState(now - 2 * 86_400, now - 2 * 86_400))
        // A start one second ago with a null end: Past.
        assertEquals(AudioState.Past, viewModel.getAudioState(now - 1, null))
        // Only before 23:00, so that a start 600 seconds (ten minutes) ahead stays on today's
        // date.
        if (java.time.LocalTime.now().hour < 23) {
            assertEquals(AudioState.Today, viewModel.getAudioState(now + 600, now + 7800))
        }

        fun subtitle(state: AudioState, start: Long): String {
            // Each call sets an item with the subtitle On air and a URL unique to its state. It
            // then returns the subtitle text the view model builds for that item.
            viewModel.setAudioResource(AudioResource("Game", "On air", "url-$state", state = state, audioStartTime = start))
            return viewModel.getAudioSubtitleText()
        }
        assertEquals("On air", subtitle(AudioState.Live, now))
        // The start is 2 * 3600 + 1800 = 9,000 seconds ahead, that is 2 hours 30 minutes, and the
        // expected text counts 2 hours and 29 minutes before the clock time.
        assertTrue(subtitle(AudioState.Today, now + 2 * 3600 + 1800).startsWith("Starts in 2 hours and 29 minutes, at"))
        // Two days ahead, the text names a time and then a date in two-digit, two-digit,
        // four-digit form.
        assertTrue(subtitle(AudioState.Upcoming, now + 2 * 86_400).matches(Regex("Starts at .+ on \\d\\d/\\d\\d/\\d{4}")))
        assertEquals("This broadcast has ended.", subtitle(AudioState.Past, now - 86_400))
    }
}
