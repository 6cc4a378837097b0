/*
 * OnboardingActivity's create-account steps against the accounts stand-in: email, details and code
 * (with resend), and the errors of each step.
 */
package com.ixmerex.fan.app.onboarding

import android.content.Context
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.StandInServersRule
import com.ixmerex.fan.app.activity.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Runs OnboardingActivity under Robolectric at the TALL_SCREEN qualifiers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class OnboardingCreateAccountTest {
    private val servers = StandInServersRule()
    private val compose = createAndroidComposeRule<OnboardingActivity>()

    @get:Rule
    val rules = onboardingRules(servers, compose)

    /**
     * Clears the field first, so the helper also works when an earlier, partial email is still in
     * it.
     */
    private fun enterEmail(email: String) {
        compose.waitForText("Create your account")
        compose.field(0).performTextClearance()
        compose.field(0).performTextInput(email)
        compose.onNodeWithText("Continue").performClick()
    }

    /**
     * Fills the detail fields in index order (first name, last name, phone, password in the calls
     * below), scrolling each into view. The title with a capital Y tells this step apart from the
     * email step.
     */
    private fun enterDetails(vararg values: String) {
        compose.waitForText("Create Your Account")
        values.forEachIndexed { i, value -> compose.field(i).performScrollTo().performTextInput(value) }
        compose.onNodeWithText("Create Account").performScrollTo().performClick()
    }

    @Test
    fun newUserCreatesAnAccountAndGoesToTeams() {
        val accounts = servers.servers.accounts
        compose.onNodeWithText("Create an account now").performClick()
        // The flag defaults to true, so the check fails both when the flag is unset and when it is
        // still true after leaving the welcome screen.
        assertFalse(compose.activity.getSharedPreferences("first_time_shared_prefs", Context.MODE_PRIVATE)
            .getBoolean("first_time_into_app", true))
        compose.waitForText("Create your account")
        // A partial address must show the validation message and keep Continue disabled.
        compose.field(0).performTextInput("ada@")
        compose.waitForText("Please enter a valid email address.")
        compose.onNodeWithText("Continue").assertIsNotEnabled()
        enterEmail("ada@example.com")
        enterDetails("Ada", "Lovelace", "5551234567", "Secret123")

        compose.waitForText("Verify your email")
        // Outbox size before the resends, so each resend has to add exactly one message.
        val sent = accounts.outbox.size
        compose.onNodeWithText("Resend by email").performClick()
        // Waits for the message and for the spinner to go, so the next tap lands on an idle
        // screen.
        compose.waitFor { accounts.outbox.size == sent + 1 && !compose.spinning() }
        compose.onNodeWithText("Resend by text").performClick()
        compose.waitFor { accounts.outbox.size == sent + 2 && !compose.spinning() }
        assertEquals("sms", accounts.outbox.last().transport)

        // The code is looked up by the phone number given in the details step.
        val code = accounts.lastCode("5551234567")
        // A six-digit code that surely differs from the real one: 000000 unless the real code is
        // 000000, in which case 111111.
        compose.field(0).performTextInput(if (code == "000000") "111111" else "000000")
        compose.waitForText("Something went wrong. Please try again.")
        compose.onNodeWithText("OK").performClick()
        // Clears the wrong code before typing the real one, since performTextInput adds to the
        // field's existing text.
        compose.field(0).performTextClearance()
        compose.field(0).performTextInput(code)
        compose.waitForText("Finish")
        assertTrue(accounts.account("ada@example.com").confirmed)
        // The data service must return the signed-in user with the last name given at sign-up.
        assertEquals("Lovelace", App.dataService().fetchSSOUserData()?.lastName)
    }

    @Test
    fun knownEmailsAndServerRefusalsShowTheirDialogs() {
        val accounts = servers.servers.accounts
        accounts.addAccount("ada@example.com", "Secret123", "Ada", "Lovelace", null)
        // A second existing account that is flagged to require a new password.
        accounts.addAccount("reset@example.com", "Secret123", "Re", "Set", null).mustResetPassword = true
        compose.onNodeWithText("Hi! Let's go").performClick()

        compose.onNodeWithText("Create Account").performClick()
        enterEmail("ada@example.com")
        // A known email is refused at the email step; dismissing the dialog leads to the log-in
        // screen.
        compose.waitForText("An account with this email already exists.")
        compose.onNodeWithText("OK").performClick()
        compose.waitForText("Log In")

        compose.onNodeWithText("Create Account").performClick()
        enterEmail("reset@example.com")
        // The flagged account is sent to the reset flow instead; Cancel there goes back to log-in.
        compose.waitForText("This account needs a new password.")
        compose.onNodeWithText("OK").performClick()
        compose.waitForText("Reset Password")
        compose.onNodeWithText("Cancel").performClick()

        compose.waitForText("Log In")
        compose.onNodeWithText("Create Account").performClick()
        enterEmail("new@example.com")
        compose.waitForText("Create Your Account")
        // With a six-digit phone and this password, the Create Account button stays disabled.
        enterDetails("New", "Fan", "555123", "secret12")
        compose.onNodeWithText("Create Account").assertIsNotEnabled()
        // Replaces the phone and password fields, which lets the button be enabled.
        for ((i, value) in listOf(2 to "5551234567", 3 to "Secret123")) {
            compose.field(i).performTextClearance()
            compose.field(i).performTextInput(value)
        }
        // The account appears only after the email step has passed, so the refusal comes from the
        // account-creation request itself.
        accounts.addAccount("new@example.com", "Other123", "New", "Comer", null)
        compose.onNodeWithText("Create Account").performScrollTo().performClick()
        compose.waitForText("An account with the given email already exists.")
        // After that refusal the details screen stays in place.
        assertTrue(compose.shows("Create Your Account"))
    }
}
