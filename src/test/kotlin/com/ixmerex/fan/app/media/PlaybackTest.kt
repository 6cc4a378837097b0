/*
 * Drives live audio playback through three entry points: the audio widget's buttons, intents
 * delivered to MediaPlayerService as start commands, and the media-button actions on the playback
 * notification. MediaHost starts and binds the service. The view model, a Koin single, is fetched
 * lazily and only once it holds a media controller. Assertions read the ExoPlayer inside the
 * service, the posted notifications and the widget's Glance state. Every step is polled with
 * settle, because playback, notifications and widget redraws all land asynchronously on the main
 * looper.
 */
package com.ixmerex.fan.app.media

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.session.MediaControllerCompat
import androidx.media3.common.Player
import com.ixmerex.fan.app.StandInServersRule
import com.ixmerex.fan.app.composables.mediaplayer.data.model.AudioResource
import com.ixmerex.fan.app.composables.mediaplayer.widget.audioplayer.AudioPlayerWidgetReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import kotlin.math.abs
import stubs.RoutedMediaSession
import stubs.RoutedMediaController
import stubs.RoutedTransportControls
import stubs.PacedAudioTrack

/** Playing live audio: from the widget, in the service, and from the notification. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [RoutedMediaSession::class, RoutedMediaController::class, RoutedTransportControls::class, PacedAudioTrack::class])
class PlaybackTest {
    @get:Rule val rule = StandInServersRule()

    /**
     * Built lazily, once the rule's servers are up; closeHost cancels the widget work after each
     * test.
     */
    private val host by lazy { MediaHost(rule.servers).startPlayerService() }
    /**
     * host.viewModel() blocks until the view model's mediaController is set, so the first read can
     * take a moment.
     */
    private val viewModel by lazy { host.viewModel() }
    @After
    fun closeHost() = host.close()

    /**
     * A getter, so each check sees the notifications posted at that moment.
     */
    private val notifications get() = shadowOf(host.context.getSystemService(NotificationManager::class.java)).allNotifications

    /** Hands the service what Android would start it with. */
    private fun command(intent: Intent) = host.service.withIntent(intent).startCommand(0, 1)

    @Test
    fun playFromTheWidgetShowsTheNotificationAndStopEndsIt() {
        val now = System.currentTimeMillis() / 1000
        // The 1800-second silent WAV is long enough that the stream cannot end during the test;
        // the opponent logo is served alongside it.
        host.loadEvents(host.event("e1", "Football vs Rivals", now, ""","opponentLogoImage":{"url":"${host.logo("rivals.png")}"},
            "audio":[{"sourceType":"url","url":"${host.audio("football.wav", 1800)}"}]"""))
        host.place(AudioPlayerWidgetReceiver(), 21)
        host.settle { "Football vs Rivals" in host.texts(host.widget(21)) }

        // buttons lists clickable views in tree order; the first one starts playback.
        host.buttons(host.widget(21))[0].performClick()
        // Playback counts as shown only when the player runs and its single notification offers
        // Pause as the first action.
        host.settle { host.player.isPlaying && notifications.singleOrNull()?.actions?.first()?.title == "Pause" }
        host.settle { viewModel.isPlaying.value }
        // The widget's Glance state must record the playing flag as well.
        assertEquals(true, host.state(21)["isPlaying"])
        val notification = notifications.single()
        assertEquals("Football vs Rivals", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Opponent of Football vs Rivals", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(listOf("Pause", "Stop"), notification.actions.map { it.title })
        assertNotNull(notification.getLargeIcon())

        // The second clickable control stops playback.
        host.buttons(host.widget(21))[1].performClick()
        // Stopping returns the player to idle, removes the notification and clears the widget's
        // isPlaying flag.
        host.settle { host.player.playbackState == Player.STATE_IDLE && notifications.isEmpty() && host.state(21)["isPlaying"] == false }
        assertFalse(viewModel.isPlayerRunning.value)
    }

    @Test
    fun notificationButtonsPauseAndStopThroughTheSession() {
        // Plays straight through the view model, without a widget, so only the notification path
        // is exercised.
        viewModel.setAudioResource(AudioResource("Game", "Live now", host.audio("game.wav", 1800), eventId = "e1"), play = true)
        host.settle { host.player.isPlaying && notifications.isNotEmpty() }

        // Each button is a media button: MediaButtonReceiver starts the service with it.
        fun press(title: String) {
            // Sends the action's PendingIntent; Robolectric records the resulting service start
            // rather than running it.
            notifications.single().actions.single { it.title == title }.actionIntent.send()
            var button: Intent? = null
            host.settle {
                // nextStartedService takes the next recorded start off the queue, so a start
                // without the media-button action is skipped and polling goes on.
                button = shadowOf(host.context).nextStartedService?.takeIf { it.action == Intent.ACTION_MEDIA_BUTTON }
                button != null
            }
            // Hands the recorded media-button intent to the service, since the recorded start
            // alone never reaches it.
            command(button!!)
        }
        press("Pause")
        // Pausing removes the notification as well as stopping the player.
        host.settle { !host.player.isPlaying && notifications.isEmpty() }
        // Resumes with the service's own play action, so the notification returns for the Stop
        // press.
        command(Intent("com.ixmerex.fan.app.action.PLAY"))
        host.settle { host.player.isPlaying && notifications.isNotEmpty() }
        press("Stop")
        host.settle { host.player.playbackState == Player.STATE_IDLE }
    }

    @Test
    fun serviceSeeksJumpsAndReportsPositionAndDuration() {
        // A 600-second file, so the duration reply checked below is 600_000 ms.
        viewModel.setAudioResource(AudioResource("Game", "Replay", host.audio("game.wav", 600), eventId = "e1"), play = true)
        host.settle { host.player.isPlaying }

        // Seeking resumes playback; the jumps are checked paused, where the position holds still.
        command(Intent("com.ixmerex.fan.app.action.SEEK_TO").putExtra("POSITION", 20_000L))
        // Playback keeps running after the seek, so the position is only required to lie within 2
        // s of 20 s; playWhenReady confirms that the seek resumed playback.
        host.settle { abs(host.player.currentPosition - 20_000) < 2_000 && host.player.playWhenReady }
        command(Intent("com.ixmerex.fan.app.action.PAUSE"))
        host.settle { !host.player.playWhenReady }
        // Read while paused, so it stays fixed and the jumps can be compared exactly: forward adds
        // 15_000 ms, and backward takes the same amount off again.
        val paused = host.player.currentPosition
        command(Intent("com.ixmerex.fan.app.action.JUMP_FORWARD"))
        host.settle { host.player.currentPosition == paused + 15_000 }
        command(Intent("com.ixmerex.fan.app.action.JUMP_BACKWARD"))
        host.settle { host.player.currentPosition == paused }

        // A compat controller on the service's session token, so custom commands go through the
        // media session itself.
        val controller = MediaControllerCompat(host.context, host.service.get().sessionToken!!)
        val replies = mutableMapOf<String, Long>()
        // Each reply is stored under its command name, read from the result bundle under that same
        // name as the key.
        fun ask(command: String) = controller.sendCommand(command, null, object : ResultReceiver(null) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
                replies[command] = resultData.getLong(command)
            }
        })
        // Sent without a result receiver, since only the position change is checked.
        controller.sendCommand("com.ixmerex.fan.app.action.JUMP_TO_BEGINNING", null, null)
        host.settle { host.player.currentPosition == 0L }
        ask("com.ixmerex.fan.app.GET_TRACK_DURATION")
        ask("com.ixmerex.fan.app.GET_CURRENT_POSITION")
        host.settle { replies.size == 2 }
        // The position is 0 because the player is still paused where the jump to the beginning
        // left it.
        assertEquals(mapOf("com.ixmerex.fan.app.GET_TRACK_DURATION" to 600_000L, "com.ixmerex.fan.app.GET_CURRENT_POSITION" to 0L), replies)
    }
}
