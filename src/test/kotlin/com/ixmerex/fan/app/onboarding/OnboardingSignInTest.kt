/*
 * OnboardingActivity's sign-in screen against the accounts stand-in: sign in, its errors, guest,
 * terms and privacy, the welcome dialog and the web sign-in for the vendor's email domain.
 */
package com.ixmerex.fan.app.onboarding

import android.app.AlertDialog
import android.content.Context
import android.webkit.WebView
import android.widget.CheckBox
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.SnapUrls
import com.ixmerex.fan.app.StandInServersRule
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.activity.OnboardingActivity
import com.ixmerex.fan.app.composables.rewards.data.RewardsPersistence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class OnboardingSignInTest {
    /**
     * Not a rule on its own: onboardingRules puts it outside compose, so the servers are up before
     * createAndroidComposeRule launches OnboardingActivity for each test.
     */
    private val servers = StandInServersRule()
    private val compose = createAndroidComposeRule<OnboardingActivity>()

    @get:Rule
    val rules = onboardingRules(servers, compose)

    /**
     * Clears each field before typing, because one test calls this several times on the same
     * screen and performTextInput adds to what is already there. Field 0 is the email and field 1
     * the password, in the order of the screen's text fields.
     */
    private fun typeAndSignIn(email: String, password: String) {
        compose.field(0).performTextClearance()
        compose.field(0).performTextInput(email)
        compose.field(1).performTextClearance()
        compose.field(1).performTextInput(password)
        compose.onNodeWithText("Log In").performClick()
    }

    /**
     * Null until exactly one WebView is in the window, since singleOrNull gives null for none or
     * several. Otherwise it is the URL that Robolectric's shadow saw loaded last.
     */
    private fun webViewUrl() = compose.activity.views().filterIsInstance<WebView>().singleOrNull()
        ?.let { shadowOf(it).lastLoadedUrl }

    @Test
    fun signInKeepsTheUserAndGoesToTeams() {
        servers.servers.accounts.addAccount("ada@example.com", "Secret123", "Ada", "Lovelace", "5551234567")
        // Dismisses the welcome dialog to reach the sign-in form; each test here that uses the
        // form starts with this tap.
        compose.onNodeWithText("Hi! Let's go").performClick()
        typeAndSignIn("ada@example.com", "Secret123")
        compose.waitForText("Finish")
        // The team choices are CheckBox views in the window, not Compose nodes, so this wait walks
        // the views instead of using waitForText.
        compose.waitFor { compose.activity.views().any { it is CheckBox && it.text == "Football" } }
        assertNotNull(SnapAccountManager.getInstance(compose.activity)!!.token)
        assertEquals("Ada", App.dataService().fetchSSOUserData()?.firstName)
    }

    @Test
    fun signInErrorsShowTheirMessagesAndClearTheSpinner() {
        val accounts = servers.servers.accounts
        // Three accounts, one per server reply: a normal one, one marked not migrated and one that
        // must reset its password.
        accounts.addAccount("ada@example.com", "Secret123", "Ada", "Lovelace", null)
        accounts.addAccount("old@example.com", "Secret123", "Old", "Timer", null).migrated = false
        accounts.addAccount("reset@example.com", "Secret123", "Re", "Set", null).mustResetPassword = true
        compose.onNodeWithText("Hi! Let's go").performClick()

        // The first two attempts fail on the input alone, a malformed address and then an empty
        // password. Each shows its own message, and neither raises the general error dialog.
        typeAndSignIn("ada@", "Secret123")
        compose.waitForText("Please enter a valid email address.")
        typeAndSignIn("ada@example.com", "")
        compose.waitForText("Please enter your password.")
        assertFalse(compose.shows("Something went wrong"))

        typeAndSignIn("ada@example.com", "Wrong123")
        compose.waitForText("Something went wrong while signing you in.")
        // Dismissing the error dialog must also end the loading overlay; spinning() looks for an
        // indeterminate progress node.
        compose.onNodeWithText("OK").performClick()
        assertFalse(compose.spinning())

        typeAndSignIn("old@example.com", "Secret123")
        compose.waitForText("Your account needs an update")
        compose.onNodeWithText("Not now").performClick()
        assertFalse(compose.spinning())

        typeAndSignIn("reset@example.com", "Secret123")
        // A password reset is required, so the reset screen opens. The account manager must
        // already hold the email and the latest code the accounts server issued for it.
        compose.waitForText("Confirm Password")
        val manager = SnapAccountManager.getInstance(compose.activity)!!
        assertEquals("reset@example.com", manager.email)
        assertEquals(accounts.lastCode("reset@example.com"), manager.code)
    }

    @Test
    fun guestGoesToTeamsWithTheGuestFlags() {
        compose.onNodeWithText("Hi! Let's go").performClick()
        compose.onNodeWithText("Continue as a guest").performClick()
        compose.waitForText("Finish")
        // Guest state lives in two places: the is_guest_user flag in the snap_sso preferences and
        // RewardsPersistence's guest-clicked flag.
        assertTrue(compose.activity.getSharedPreferences("snap_sso", Context.MODE_PRIVATE).getBoolean("is_guest_user", false))
        assertTrue(RewardsPersistence(compose.activity).getGuestClicked())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text layout, to tap the linked words
    fun termsAndPrivacyOpenInTheWebViewAndCloseBack() {
        compose.onNodeWithText("Hi! Let's go").performClick()
        // Each link text is paired with the path its page URL must end with. The loop taps the
        // link, checks the URL, closes the page and waits for Log In again before the next pair.
        for ((link, url) in listOf("Terms of Service" to "app-terms-conditions/", "Privacy Policy" to "app-privacy-policy/")) {
            // tapText finds the link inside the "By continuing" text through its text layout and
            // taps the link's second character.
            compose.onNodeWithText("By continuing", substring = true).tapText(link)
            compose.waitFor { webViewUrl() != null }
            // The URL doubles as the failure message, so a mismatch shows what was loaded.
            assertTrue(webViewUrl()!!, webViewUrl()!!.endsWith(url))
            compose.onNodeWithContentDescription("Close").performClick()
            compose.waitForText("Log In")
        }
    }

    @Test
    fun welcomeDialogShowsOnce() {
        compose.waitForText("Sign In or Create an Account")
        compose.onNodeWithText("Hi! Let's go").performClick()
        // The welcome dialog shows on the first launch. Once it is dismissed, neither this screen
        // nor the activity recreated below shows it again.
        assertFalse(compose.shows("Sign In or Create an Account"))
        compose.activityRule.scenario.recreate()
        compose.waitForText("Log In")
        assertFalse(compose.shows("Sign In or Create an Account"))
    }

    @Test
    fun vendorEmailOpensTheWebSignIn() {
        compose.onNodeWithText("Hi! Let's go").performClick()
        // Typing an address in SnapUrls.SNAP_EMAIL_DOMAIN is enough, without tapping Log In, to
        // raise a platform AlertDialog. The test finds it through Robolectric's ShadowAlertDialog.
        compose.field(0).performTextInput("fan@" + SnapUrls.SNAP_EMAIL_DOMAIN)
        compose.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(compose.activity.getString(com.ixmerex.fan.app.R.string.dialog_snapraise_redirect_message),
            shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        compose.waitFor { webViewUrl() != null }
        // The email goes into the web sign-in URL as a query parameter, with "@" percent-encoded
        // as %40.
        assertTrue(webViewUrl()!!, webViewUrl()!!.contains("/login?email=fan%40" + SnapUrls.SNAP_EMAIL_DOMAIN))
        compose.onNodeWithContentDescription("Close").performClick()
        compose.waitForText("Log In")
    }
}
