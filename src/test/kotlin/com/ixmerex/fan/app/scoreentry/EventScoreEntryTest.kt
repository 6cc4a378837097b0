package com.ixmerex.fan.app.scoreentry

import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.google.gson.JsonObject
import com.ixmerex.fan.app.StandInServersRule
import com.ixmerex.fan.app.composables.event_score_entry.ui.EventScoreEntryScreen
import com.ixmerex.fan.app.composables.event_score_entry.viewmodel.GameScoreEntryViewModel
import com.ixmerex.fan.model.realm.Attachment
import com.ixmerex.fan.model.realm.Game
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventScoreEntryTest {

    @get:Rule
    val rule = StandInServersRule()

    /**
     * Content is set directly with setContent, and no app activity is launched.
     */
    @get:Rule
    val compose = createComposeRule()

    private val events = "schools/AKTECHLIGHT/events"

    /** The school's football team at home against Central High, 3-1, on the stand-in and in the store. */
    private fun storedGame(ourTeam: String = "football"): Game {
        // The server copy carries the teamId passed in, so a test can make the school's team the
        // away side.
        rule.servers.content.load(events, """{"id": "g1", "type": "events",
            "attributes": {"name": "Football vs Central High", "teamId": "$ourTeam", "homeTeamId": "football"}}""")
        val game = Game().apply {
            id = "g1"
            teamId = ourTeam
            homeTeamId = "football"
            awayTeamId = "central"
            homeTeamName = "Football"
            awayTeamName = "Central High"
            // Home leads 3 to 1, so the away field shows "1" and the home field shows "3".
            homeScore = 3
            awayScore = 1
            awayTeamLogoImage = Attachment().apply { url = "${rule.servers.url()}/v1/logos/central.png" }
        }
        Realm.getDefaultInstance().executeTransaction { it.insertOrUpdate(game) }
        // The Realm-managed copy is returned, looked up again by id after the insert.
        return Realm.getDefaultInstance().where(Game::class.java).equalTo("id", "g1").findFirst()!!
    }

    private fun show(game: Game) {
        compose.setContent { EventScoreEntryScreen(game, GameScoreEntryViewModel(game), ColorPainter(Color.LightGray)) }
    }

    /**
     * The index is taken among the nodes that accept text.
     */
    private fun scoreField(index: Int) = compose.onAllNodes(hasSetTextAction())[index] // 0: away, 1: home

    /**
     * This reads the attributes of g1 as the content server holds them after a save.
     */
    private fun stored(): JsonObject = rule.servers.content.find(events, "g1").getAsJsonObject("attributes")

    /**
     * It waits up to 10 seconds for any node that reads the text.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun showsBothTeamsAwayLeftHomeRightWithTheirScores() {
        show(storedGame())
        scoreField(0).assertTextEquals("1")
        scoreField(1).assertTextEquals("3")
        // Order is compared by the left edge of each node's bounds in the root.
        fun left(node: androidx.compose.ui.test.SemanticsNodeInteraction) = node.fetchSemanticsNode().boundsInRoot.left
        assertTrue(left(compose.onNodeWithText("Central High")) < left(compose.onNodeWithText("Football")))
        assertTrue(left(compose.onNodeWithContentDescription("Away team logo")) <
            left(compose.onNodeWithContentDescription("Home team logo")))
    }

    @Test
    fun savedScoreIsStoredOnTheServerAndTheSuccessToastShows() {
        show(storedGame())
        scoreField(0).performTextReplacement("2")
        scoreField(1).performTextReplacement("14")
        compose.onNodeWithText("Game is complete").assertExists()
        // The first toggleable node is tapped to mark the game complete before saving.
        compose.onAllNodes(androidx.compose.ui.test.isToggleable())[0].performClick()
        compose.onNodeWithText("Save").performClick()
        waitForText("Success")
        // The school's team "football" is home, so score takes the home value 14 and opponentScore
        // the away value 2.
        assertEquals(14, stored().get("score").asInt)
        assertEquals(2, stored().get("opponentScore").asInt)
        assertTrue(stored().get("gameStateComplete").asBoolean)
    }

    @Test
    fun theSchoolsScoreIsTheAwayScoreWhenItPlaysAway() {
        // With teamId "central", the school plays away: score is awayScore 1 and opponentScore is
        // homeScore 3.
        show(storedGame(ourTeam = "central"))
        compose.onNodeWithText("Save").performClick()
        waitForText("Success")
        assertEquals(1, stored().get("score").asInt)
        assertEquals(3, stored().get("opponentScore").asInt)
    }

    @Test
    fun refusedOrFailedSaveShowsTheFailureToast() {
        storedGame()
        // Game "unknown" is not on the server, so the save is refused.
        show(Game().apply { id = "unknown"; homeScore = 1; awayScore = 0 })
        compose.onNodeWithText("Save").performClick()
        waitForText("Unable to save the score update.")
        // The first toast must be gone first, or the next wait would see the old one.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Unable to save the score update.").fetchSemanticsNodes().isEmpty() }

        System.setProperty("fan.servers", "http://127.0.0.1:1") // nothing listens: a transport failure
        compose.onNodeWithText("Save").performClick()
        waitForText("Unable to save the score update.")
    }

    @Test
    fun nonNumericInputIsRefusedAndAnEmptyScoreCannotBeSaved() {
        show(storedGame())
        // "4a" is rejected as a whole, so the field keeps "3".
        scoreField(1).performTextReplacement("4a")
        scoreField(1).assertTextEquals("3")
        scoreField(1).performTextReplacement("")
        compose.onNodeWithText("Save").assertIsNotEnabled()
    }
}
