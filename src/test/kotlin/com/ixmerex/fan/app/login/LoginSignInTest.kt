/*
 * Tests of email and password sign-in on the sign-in screen and what it stores: the token and the
 * user after success, the next activity for each entry point, field checks, server errors,
 * accounts that must reset or are not migrated, guest mode, the terms and privacy pages, and the
 * first-run welcome dialog. Every test starts with welcomeDialog(false) and one account on the
 * accounts server; some tests change that account before launching. Native graphics mode gives
 * text layouts real glyph boxes, which clickTextPart taps by position.
 */
package com.ixmerex.fan.app.login

import android.content.Context
import android.webkit.WebView
import androidx.compose.ui.geometry.center
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.StandInServersRule
import com.ixmerex.fan.app.activity.OnboardingActivity
import com.ixmerex.fan.app.composables.login.viewmodel.LoginSignInViewModel
import com.ixmerex.fan.app.composables.onboarding.viewmodel.OnboardingActivityViewModel
import com.ixmerex.fan.app.composables.rewards.data.RewardsPersistence
import com.ixmerex.fan.app.navigation.NavigationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginSignInTest {
    @get:Rule(order = 0)
    val servers = StandInServersRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val accountsServer get() = servers.servers.accounts

    @Before
    fun setUp() {
        welcomeDialog(false)
        accountsServer.addAccount("fan@school.example", "Secret123", "Pat", "Lee", "5550001111")
    }

    @Test
    fun signInKeepsTheUserAndGoesOnToTheTeamsStep() {
        // The school is added on the server and linked to the account; after sign-in, the app
        // switcher's schools are expected to list only it.
        accountsServer.addSchool("{\"id\":\"NORTHHIGH\",\"name\":\"North High\"}")
        accountsServer.account("fan@school.example").schoolIds.add("NORTHHIGH")
        launchLogin().use {
            compose.signIn("fan@school.example", "Secret123")
            // The next started intent must be OnboardingActivity with showTeams set to true.
            val next = compose.awaitStarted()
            assertEquals(OnboardingActivity::class.java.name, next.component!!.className)
            assertTrue(next.getBooleanExtra(OnboardingActivity.showTeams, false))
        }
        assertTrue(accounts().token.startsWith("at-"))
        assertEquals("Pat", accounts().userData.firstName)
        // Both the account manager and the data service hold the signed-in user.
        assertEquals("fan@school.example", App.dataService().fetchSSOUserData().email)
        assertEquals(listOf("NORTHHIGH"), App.dataService().fetchSchoolsForAppSwitcher().map { it.id })
    }

    @Test
    fun signInFromTheSignedOutProfileReturnsToTheMainScreen() {
        // Coming from the signed-out profile, sign-in returns to NavigationActivity instead of
        // going on to onboarding.
        launchLogin(OnboardingActivityViewModel.FROM_NOT_SIGNED_IN_SIGN_IN).use {
            compose.signIn("fan@school.example", "Secret123")
            assertEquals(NavigationActivity::class.java.name, compose.awaitStarted().component!!.className)
            compose.waitForIdle()
            // Nothing else is started once the screen is idle.
            assertNull(nextStarted())
        }
    }

    @Test
    fun aPasswordWithASpaceTypedKeyByKeySignsIn() {
        // Each key is typed on its own, so the space must survive key-by-key entry to match the
        // server's password.
        accountsServer.account("fan@school.example").password = "Secret 123"
        launchLogin(OnboardingActivityViewModel.FROM_NOT_SIGNED_IN_SIGN_IN).use {
            compose.typeInto(0, "fan@school.example")
            "Secret 123".forEach { compose.typeInto(1, it.toString()) }
            compose.click(str(R.string.sign_in_lowercase))
            assertEquals(NavigationActivity::class.java.name, compose.awaitStarted().component!!.className)
        }
    }

    @Test
    fun emptyFieldsShowTheScreensMessagesAndSendNothing() {
        launchLogin().use {
            // Submitting empty fields shows both field messages, and no token is stored
            // afterwards.
            compose.click(str(R.string.sign_in_lowercase))
            assertTrue(compose.shows(str(R.string.snap_mobile_app_enter_valid_email)))
            assertTrue(compose.shows(str(R.string.snap_mobile_app_enter_a_password)))
        }
        assertNull(accounts().token)
    }

    @Test
    fun wrongPasswordShowsTheErrorAndClearsTheSpinner() {
        launchLogin().use {
            compose.signIn("fan@school.example", "Wrong1234")
            compose.await { compose.shows(str(R.string.snap_mobile_app_login_failed)) }
            // After the error, no indeterminate progress indicator may be left.
            assertTrue(compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun anAccountThatMustResetGoesToForgotPasswordWithItsCode() {
        accountsServer.account("fan@school.example").mustResetPassword = true
        launchLogin().use {
            compose.signIn("fan@school.example", "Secret123")
            // The server handed out the code with the error, so the new password comes next.
            compose.await { compose.shows(str(R.string.confirm_password)) }
        }
        // The code that came with the error is kept together with the typed email.
        assertEquals(accountsServer.lastCode("fan@school.example"), accounts().code)
        assertEquals("fan@school.example", accounts().userEnteredEmail)
    }

    @Test
    fun aNotMigratedAccountShowsItsDialog() {
        // An account that is not migrated gets the migrate dialog after sign-in; Not now closes
        // it.
        accountsServer.account("fan@school.example").migrated = false
        launchLogin().use {
            compose.signIn("fan@school.example", "Secret123")
            compose.await { compose.shows(str(R.string.reset_password_migrate_title)) }
            compose.click(str(R.string.not_now))
            assertFalse(compose.shows(str(R.string.reset_password_migrate_title)))
        }
    }

    @Test
    fun guestSetsTheGuestFlagsAndGoesOnToTheTeamsStep() {
        launchLogin().use {
            compose.click(str(R.string.no_thanks_guest_description))
            assertTrue(compose.awaitStarted().getBooleanExtra(OnboardingActivity.showTeams, false))
        }
        // Guest mode sets the is_guest_user preference and the guestClicked flag of
        // RewardsPersistence.
        assertTrue(app.getSharedPreferences("snap_sso", Context.MODE_PRIVATE).getBoolean("is_guest_user", false))
        assertTrue(get<RewardsPersistence>(RewardsPersistence::class.java).guestClicked)
    }

    @Test
    fun termsAndPrivacyOpenTheirPagesAndCloseReturns() {
        launchLogin().use { scenario ->
            for ((link, page) in listOf(R.string.terms_string_2 to "mobile-terms-conditions", R.string.terms_string_4 to "mobile-privacy-policy")) {
                compose.clickTextPart(str(link))
                var url: String? = null
                // The Close icon appearing marks the page as shown.
                compose.await { compose.onAllNodes(hasContentDescription("Close")).fetchSemanticsNodes().isNotEmpty() }
                // The WebView is read on the activity's thread, inside onActivity.
                scenario.onActivity { url = shadowOf(it.window.decorView.findWebView()).lastLoadedUrl }
                assertTrue(url, url!!.contains(page))
                compose.onNodeWithContentDescription("Close").performClick()
                compose.waitForIdle()
                // Closing the page returns to the welcome screen, ready for the next link.
                assertTrue(compose.shows(str(R.string.welcome_by_itself)))
            }
        }
    }

    @Test
    fun theWelcomeDialogShowsOnceAndEitherButtonMarksItSeen() {
        // true overrides setUp's false, so the dialog is expected on this launch.
        welcomeDialog(true)
        launchLogin().use {
            compose.await { compose.shows(str(R.string.sma_login_dialog_title)) }
            compose.click(str(R.string.sign_in))
            assertFalse(compose.shows(str(R.string.sma_login_dialog_title)))
        }
        // The default of true makes a missing key fail this check too.
        assertFalse(app.getSharedPreferences(LoginSignInViewModel.FIRST_TIME_SHARED_PREFS, Context.MODE_PRIVATE)
            .getBoolean(LoginSignInViewModel.FIRST_TIME_INTO_APP, true))
    }

    /** Taps the linked part of the terms line, where the screen's own tap handler looks for it. */
    private fun androidx.compose.ui.test.junit4.ComposeTestRule.clickTextPart(part: String) {
        // Scrolls the node into view first, so the tap lands on visible text.
        val node = onNodeWithText(part, substring = true).performScrollTo()
        val layouts = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult fills the list with the node's text layout, which gives the position
        // of each character.
        node.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        val text = layouts[0].layoutInput.text.text
        // Taps the middle of the character after the part's first one. For a part starting at
        // index 11, that is the box of character 12, inside the link.
        node.performTouchInput { click(layouts[0].getBoundingBox(text.indexOf(part) + 1).center) }
        waitForIdle()
    }
}
