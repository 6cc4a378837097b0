/*
 * Places the audio widget through MediaHost and reads its views back: the texts, the banner image
 * and the four buttons. The first test loads three events, two of them dated today. It checks the
 * first stream shown, the opponent logo as the banner, and that previous and next stop at the ends
 * of the list. The second test leaves only yesterday's event and expects the no-stream text. Each
 * wait goes through host.settle on the widget's texts or saved state.
 */
package com.ixmerex.fan.app.media

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.ixmerex.fan.app.StandInServersRule
import com.ixmerex.fan.app.composables.mediaplayer.widget.audioplayer.AudioPlayerWidgetReceiver
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.RoutedMediaSession
import stubs.RoutedMediaController
import stubs.RoutedTransportControls
import stubs.PacedAudioTrack

/** The audio widget: today's streams of the built-in school, and moving through them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [RoutedMediaSession::class, RoutedMediaController::class, RoutedTransportControls::class, PacedAudioTrack::class])
class AudioWidgetTest {
    @get:Rule val rule = StandInServersRule()

    /**
     * Read once, in seconds, when the test instance is made; events are dated now or 86,400
     * seconds (one day) before.
     */
    private val now = System.currentTimeMillis() / 1000
    private val host by lazy { MediaHost(rule.servers).startPlayerService() }

    @After
    fun closeHost() = host.close()

    @Test
    fun showsTodaysStreamsAndMovesThroughThemWithinBounds() {
        val logo = host.logo("rivals.png")
        rule.servers.content.load("schools/AKTECHLIGHT/teams", """[{"id":"t2","type":"teams","attributes":{"name":"Soccer",
            "sport":"soccer","defaultAudio":{"sourceType":"url","url":"${host.audio("soccer.wav", 5)}"}}}]""")
        // e1 has its own audio and an opponent logo, e2 has no audio but belongs to team t2 with a
        // default, and e3 is dated a day back.
        host.loadEvents(
            host.event("e1", "Football vs Rivals", now, ""","opponentLogoImage":{"url":"$logo"},
                "audio":[{"sourceType":"url","url":"${host.audio("football.wav", 5)}"}]"""),
            host.event("e2", "Soccer vs Lions", now, ""","teamId":"t2""""),
            host.event("e3", "Yesterday's game", now - 86_400, ""","audio":[{"sourceType":"url","url":"x"}]"""),
        )
        // Widget id 11; every later lookup goes through this same id.
        host.place(AudioPlayerWidgetReceiver(), 11)
        host.settle { "Football vs Rivals" in host.texts(host.widget(11)) }
        assertEquals(listOf("Live Stream Available", "Football vs Rivals", "Opponent of Football vs Rivals"), host.texts(host.widget(11)))
        // The banner is the one view whose content description is Banner, and its drawable must be
        // a BitmapDrawable 8 pixels wide.
        val banner = arrayListOf<View>().apply { host.widget(11)!!.findViewsWithText(this, "Banner", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }
            .single().let { (it as ImageView).drawable as BitmapDrawable }
        assertEquals(8, banner.bitmap.width)

        // Buttons: previous, play, stop, next. Today holds two streams (the soccer game plays its
        // team's default audio); yesterday's game is left out.
        fun click(button: Int) = host.buttons(host.widget(11))[button].performClick().also { host.idle(1_000) }
        fun shows(title: String) = host.settle { host.texts(host.widget(11)).getOrNull(1) == title }
        // Trace with the list [Football, Soccer]: next shows Soccer, a second next stays there,
        // previous shows Football, a second previous stays there, and next shows Soccer again. If
        // next wrapped around, the second next would land on Football and previous on Soccer, so
        // the wait for Football would fail.
        click(3)
        shows("Soccer vs Lions")
        click(3)
        click(0)
        shows("Football vs Rivals")
        click(0)
        click(3)
        shows("Soccer vs Lions")
    }

    @Test
    fun withNoStreamTodayShowsTheNoStreamText() {
        host.loadEvents(host.event("e3", "Yesterday's game", now - 86_400, ""","audio":[{"sourceType":"url","url":"x"}]"""))
        host.place(AudioPlayerWidgetReceiver(), 12)
        // Waits for the widget's saved state to record has_live_stream as false, then idles before
        // reading the texts, which must be the no-stream line alone.
        host.settle { host.state(12)["has_live_stream"] == false }
        host.idle(500)
        assertEquals(listOf("No Live Stream Available Today"), host.texts(host.widget(12)))
    }
}
