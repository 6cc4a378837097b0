/*
 * Checks SnapUserProfileFragment pushed onto NavigationActivity, for a user signed in with signIn
 * against the accounts server of StandInServersRule. Each test marks the welcome as viewed in
 * MyPrefs, seeds one account and signs it in, then launches the activity, navigates to the
 * fragment and waits for the full name. The tests save a new first name, press back after saving
 * and cancel a password reset. The servers rule wraps the Compose rule, so the servers exist
 * before any node is looked up.
 */
package com.ixmerex.fan.app.others

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.StandInServersRule
import com.ixmerex.fan.app.composables.onboarding.ui.SnapUserProfileFragment
import com.ixmerex.fan.app.navigation.NavigationActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The older profile editor, hosted directly in NavigationActivity against the accounts stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SnapUserProfileEditorTest {
    private val servers = StandInServersRule()
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(servers).around(compose)

    /**
     * Exact text match, unlike ProfileTest's await, so the name must be a node's whole text; it
     * fails after 10 s.
     */
    private fun await(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun showsTheSignedInUserAndSavesANewName() {
        val app = RuntimeEnvironment.getApplication()
        // Marked before launch, so NavigationActivity starts with the welcome step already seen.
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
            .putBoolean(app.getString(R.string.pref_key_welcome_viewed), true).commit()
        servers.servers.accounts.addAccount("ann@example.com", "Secret123", "Ann", "Lee", "+15551234567")
        signIn("ann@example.com", "Secret123")
        ActivityScenario.launch(NavigationActivity::class.java).use { scenario ->
            scenario.onActivity { it.navigateToNewScreen(SnapUserProfileFragment(), null) }
            await("Ann Lee")
            compose.onNodeWithText("ann@example.com").assertExists()
            compose.onNodeWithText("+15551234567").assertExists()
            compose.onNodeWithText("Personal Settings").performClick()
            // The first text field is the first name. Matching Save together with a click action
            // picks the button rather than any other node with that text.
            compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Anna")
            compose.onNode(hasText("Save") and hasClickAction()).performClick()
            await("Anna Lee")
            assertEquals("Anna", servers.servers.accounts.account("ann@example.com").firstName)
        }
    }

    /**
     * Same setup as the first test, but the scenario is returned open and each caller closes it
     * with use.
     */
    private fun openEditor(): ActivityScenario<NavigationActivity> {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
            .putBoolean(app.getString(R.string.pref_key_welcome_viewed), true).commit()
        servers.servers.accounts.addAccount("ann@example.com", "Secret123", "Ann", "Lee", "+15551234567")
        signIn("ann@example.com", "Secret123")
        return ActivityScenario.launch(NavigationActivity::class.java).also { scenario ->
            scenario.onActivity { it.navigateToNewScreen(SnapUserProfileFragment(), null) }
            await("Ann Lee")
        }
    }

    @Test
    fun backAfterSavingANameLeavesTheEditor() {
        openEditor().use { scenario ->
            compose.onNodeWithText("Personal Settings").performClick()
            compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Anna")
            compose.onNode(hasText("Save") and hasClickAction()).performClick()
            await("Anna Lee")
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.waitForIdle()
            // One back press after a save leaves no fragment on the back stack.
            scenario.onActivity { assertEquals(0, it.supportFragmentManager.backStackEntryCount) }
        }
    }

    @Test
    fun cancelLeavesAnEmptyPasswordReset() {
        openEditor().use {
            val noText = SemanticsMatcher("no text") { it.config.getOrNull(SemanticsProperties.Text) == null }
            val icons = compose.onAllNodes(hasClickAction() and noText)
            // The overflow menu button is taken as the clickable node without text that lies
            // furthest right.
            icons[icons.fetchSemanticsNodes().indices.maxBy { icons.fetchSemanticsNodes()[it].boundsInRoot.left }].performClick()
            compose.onNodeWithText("Reset Password").performClick()
            compose.onNode(hasText("Cancel") and hasClickAction()).performClick()
            // Cancelling the reset returns to the settings page.
            await("Personal Settings")
        }
    }
}
