/*
 * Chooses audio through the player view model that MediaHost connects to its media service, and
 * reads back what the player has loaded. Each test chooses an item, then waits with host.settle
 * until the player's current URI, the view model state or both match. host.idle is used where the
 * point is that nothing changes. An event's audio comes from the game's own list or, when that is
 * empty, from its team's default in the school's teams content. The host is closed after every
 * test.
 */
package com.ixmerex.fan.app.media

import com.ixmerex.fan.app.StandInServersRule
import com.ixmerex.fan.app.composables.mediaplayer.data.AudioOrigin
import com.ixmerex.fan.app.composables.mediaplayer.data.model.AudioResource
import com.ixmerex.fan.app.composables.mediaplayer.viewmodel.AudioPlayerViewModel
import com.ixmerex.fan.model.realm.Audio
import com.ixmerex.fan.model.realm.Game
import io.realm.RealmList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.RoutedMediaSession
import stubs.RoutedMediaController
import stubs.RoutedTransportControls
import stubs.PacedAudioTrack

/** Which audio the player takes for an event, and when a ready item replaces the playing one. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RoutedMediaSession::class, RoutedMediaController::class, RoutedTransportControls::class, PacedAudioTrack::class])
class AudioChoiceTest {
    @get:Rule val rule = StandInServersRule()

    /**
     * Lazy, so MediaHost is built inside the test, after the rule has started the servers. A
     * property initializer would run when JUnit constructs the instance, before any rule applies.
     */
    private val host by lazy { MediaHost(rule.servers).startPlayerService() }
    private val viewModel by lazy { host.viewModel() }
    /**
     * The URI string of the player's current item, or null when there is no item or no local
     * configuration.
     */
    private val loaded get() = host.player.currentMediaItem?.localConfiguration?.uri?.toString()

    @After
    fun closeHost() = host.close()

    /**
     * A game that starts now and ends 7200 seconds (two hours) later, on team t1. Its audio list
     * holds one Audio per URL given, and with no URLs the list is empty.
     */
    private fun game(id: String, vararg audio: String) = Game().apply {
        this.id = id
        name = "Game $id"
        epoch = System.currentTimeMillis() / 1000
        endEpoch = epoch + 7200
        teamId = "t1"
        this.audio = RealmList(*audio.map { url -> Audio().apply { this.url = url } }.toTypedArray())
    }

    @Test
    fun anEventPlaysItsOwnAudioOrElseItsTeamsDefault() {
        val own = host.audio("own.wav", 60)
        val teamDefault = host.audio("team.wav", 60)
        // Team t1's defaultAudio in the school's teams content is the team URL, which applies to
        // g2 below because g2 has no audio of its own.
        rule.servers.content.load("schools/AKTECHLIGHT/teams", """[{"id":"t1","type":"teams","attributes":{"name":"Football",
            "sport":"football","defaultAudio":{"sourceType":"url","url":"$teamDefault"}}}]""")

        viewModel.updateAudioResourceFromOrigin(AudioOrigin.FromGame(game("g1", own)))
        host.settle { loaded == own }
        assertEquals(own, viewModel.currentAudioResource.value?.mediaUrl)

        viewModel.updateAudioResourceFromOrigin(AudioOrigin.FromGame(game("g2")))
        // Both parts are needed, because the loaded URI alone would not show that the view model
        // has moved on to g2.
        host.settle { loaded == teamDefault && viewModel.currentAudioResource.value?.eventId == "g2" }
        // An event's audio is loaded, not started.
        host.idle(500)
        assertFalse(host.player.playWhenReady)
    }

    @Test
    fun anEventChosenBeforeThePlayerConnectsReachesItWhenChosenAgain() {
        val own = host.audio("own.wav", 60)
        // Built and used at once, before its browser connection completes.
        KoinJavaComponent.get<AudioPlayerViewModel>(AudioPlayerViewModel::class.java)
            .updateAudioResourceFromOrigin(AudioOrigin.FromGame(game("g1", own)))
        // The host's view model chooses the same game a second time, and the item must reach the
        // player this time.
        viewModel.updateAudioResourceFromOrigin(AudioOrigin.FromGame(game("g1", own)))
        host.settle { loaded == own }
    }

    @Test
    fun aReadyItemReplacesThePlayingOneUnlessItIsTheSameStream() {
        val first = host.audio("first.wav", 600)
        viewModel.setAudioResource(AudioResource("First", mediaUrl = first), play = true)
        host.settle { host.player.isPlaying }

        // Same stream, with play false. After the idle the title is still First and playback is
        // still wanted, so the playing item was not replaced.
        viewModel.setAudioResource(AudioResource("First again", mediaUrl = first), play = false)
        host.idle(500)
        assertEquals("First", viewModel.currentAudioResource.value?.title)
        assertTrue(host.player.playWhenReady)

        val second = host.audio("second.wav", 600)
        // A different stream with play true must both load and play.
        viewModel.setAudioResource(AudioResource("Second", mediaUrl = second), play = true)
        host.settle { loaded == second && host.player.isPlaying }
    }
}
