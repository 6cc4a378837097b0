/*
 * OnboardingActivity's forgot-password steps against the accounts stand-in: a code to the email
 * (resent by text and email), a new password, the automatic sign-in, and the errors on the way.
 */
package com.ixmerex.fan.app.onboarding

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.StandInServersRule
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.activity.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class OnboardingForgotPasswordTest {
    /**
     * Neither field is a rule by itself; the combined rules below apply them.
     */
    private val servers = StandInServersRule()
    private val compose = createAndroidComposeRule<OnboardingActivity>()

    @get:Rule
    val rules = onboardingRules(servers, compose)

    /**
     * A getter, so each use reads the accounts server from the rule's current servers.
     */
    private val accounts get() = servers.servers.accounts

    /**
     * Starts from the welcome screen and goes through log-in to the reset screen before submitting
     * the email.
     */
    private fun askForCode(email: String) {
        compose.onNodeWithText("Hi! Let's go").performClick()
        compose.onNodeWithText("Forgot password?").performClick()
        compose.waitForText("Reset Password")
        compose.field(0).performTextInput(email)
        compose.onNodeWithText("Submit").performClick()
    }

    /**
     * Fills the code screen, then the password screen's two fields (new password, then
     * confirmation), submitting each.
     */
    private fun enterCodeAndPasswords(code: String, password: String, confirm: String) {
        compose.field(0).performTextInput(code)
        compose.onNodeWithText("Submit").performClick()
        compose.waitForText("Confirm Password")
        compose.field(0).performTextInput(password)
        compose.field(1).performTextInput(confirm)
        compose.onNodeWithText("Submit").performClick()
    }

    @Test
    fun resetWithTheCodeSignsInWithTheNewPassword() {
        accounts.addAccount("ada@example.com", "OldPass123", "Ada", "Lovelace", "5551234567")
        askForCode("ada@example.com")
        // The account has a phone number, so the code goes out by text and by email, and both
        // addresses are shown masked.
        compose.waitForText("We sent the code by text to ***4567 and by email to a***@example.com.")
        val sent = accounts.outbox.size
        compose.onNodeWithText("Resend by text").performClick()
        compose.waitFor { accounts.outbox.size == sent + 1 && !compose.spinning() }
        assertEquals("sms", accounts.outbox.last().transport)
        compose.onNodeWithText("Resend by email").performClick()
        compose.waitFor { accounts.outbox.size == sent + 2 && !compose.spinning() }

        // The latest code sent for this email.
        enterCodeAndPasswords(accounts.lastCode("ada@example.com"), "NewPass123", "NewPass123")
        compose.waitForText("Finish")
        assertEquals("NewPass123", accounts.account("ada@example.com").password)
        // A token must exist after the reset, so the app has signed in with the new password.
        assertNotNull(SnapAccountManager.getInstance(compose.activity)!!.token)
        assertEquals("Ada", App.dataService().fetchSSOUserData()?.firstName)
    }

    @Test
    fun forgotPasswordErrorsShowTheirMessages() {
        // This account has no phone number.
        accounts.addAccount("ada@example.com", "OldPass123", "Ada", "Lovelace", null)
        // An invalid address is refused on the screen, and no message is sent.
        askForCode("ada@")
        compose.waitForText("Please enter a valid email address.")
        assertTrue(accounts.outbox.isEmpty())
        compose.field(0).performTextClearance()
        compose.field(0).performTextInput("ada@example.com")
        compose.onNodeWithText("Submit").performClick()
        compose.waitForText("We sent the code")

        val code = accounts.lastCode("ada@example.com")
        // Sends both a wrong code and a confirmation that does not match. The password rule is
        // reported first, so this check runs before the code is used.
        enterCodeAndPasswords(if (code == "000000") "111111" else "000000", "NewPass123", "Other123")
        compose.waitForText("Passwords must have at least 8 characters and must match.")
        compose.field(1).performTextClearance()
        compose.field(1).performTextInput("NewPass123")
        // With matching passwords, the wrong code itself is now refused.
        compose.onNodeWithText("Submit").performClick()
        compose.waitForText("Invalid verification code provided")
        compose.onNodeWithText("OK").performClick()
        // The spinner must be gone once the error dialog is dismissed.
        assertFalse(compose.spinning())
        // The failed reset leaves the old password in place.
        assertEquals("OldPass123", accounts.account("ada@example.com").password)
    }
}
