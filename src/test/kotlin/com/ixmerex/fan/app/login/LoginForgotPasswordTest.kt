/*
 * Robolectric tests of the forgot-password flow on the sign-in screen, on a fixed phone-sized
 * screen: ask for a code by email, enter it, choose a new password, then sign in. The accounts
 * server of StandInServersRule keeps the accounts and an outbox of sent codes, and the tests read
 * that outbox to type the right code or a wrong one. Rule order 0 starts the servers before the
 * compose rule of order 1, and setUp runs welcomeDialog(false) before each test.
 */
package com.ixmerex.fan.app.login

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextReplacement
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.StandInServersRule
import com.ixmerex.fan.app.activity.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LoginForgotPasswordTest {
    @get:Rule(order = 0)
    val servers = StandInServersRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * A getter rather than a stored value, because the rule starts new servers for each test.
     */
    private val accountsServer get() = servers.servers.accounts

    @Before
    fun setUp() = welcomeDialog(false)

    /** From the intro screen to the code step for this email. */
    private fun askForCode(email: String) {
        compose.click("Forgot Password?")
        compose.typeInto(0, email)
        compose.click(str(R.string.submit))
    }

    private fun newPassword(password: String, confirm: String) {
        // The two fields are index 0 for the new password and index 1 for its confirmation. The
        // step is awaited first because it appears only after the server answers.
        compose.await { compose.shows(str(R.string.confirm_password)) }
        compose.typeInto(0, password)
        compose.typeInto(1, confirm)
        compose.click(str(R.string.submit))
    }

    @Test
    fun aCodeAndANewPasswordResetItAndSignIn() {
        val account = accountsServer.addAccount("fan@school.example", "Secret123", "Pat", "Lee", "5550001111")
        launchLogin().use {
            askForCode("fan@school.example")
            // The masked phone and email show that the code went out on both channels.
            compose.await { compose.shows("We sent the code by text to ***1111 and by email to f***@school.example.") }
            // The outbox size before the resend; the resend must add at least one message.
            val sent = accountsServer.outbox.size
            compose.click("Resend by text")
            compose.await { accountsServer.outbox.size > sent }
            // The code is looked up by phone number, which is the copy carried by the text
            // message.
            compose.typeInto(0, accountsServer.lastCode("5550001111"))
            compose.click(str(R.string.submit))
            newPassword("NewSecret456", "NewSecret456")
            assertTrue(compose.awaitStarted().getBooleanExtra(OnboardingActivity.showTeams, false))
        }
        // The server's account now holds the new password, and the stored user data names the
        // account holder.
        assertEquals("NewSecret456", account.password)
        assertEquals("Pat", accounts().userData.firstName)
    }

    @Test
    fun aMalformedEmailShowsItsErrorAndSendsNothing() {
        launchLogin().use {
            // This address fails the screen's own check, so the outbox stays empty.
            askForCode("fan@")
            assertTrue(compose.shows(str(R.string.invalid_email)))
        }
        assertTrue(accountsServer.outbox.isEmpty())
    }

    @Test
    fun aWrongCodeShowsTheErrorAndClearsTheSpinner() {
        accountsServer.addAccount("fan@school.example", "Secret123", "Pat", "Lee", "5550001111")
        launchLogin().use {
            askForCode("fan@school.example")
            compose.await { compose.shows(str(R.string.please_enter_the_6_digit_verification_code_we_sent_you)) }
            val code = accountsServer.lastCode("fan@school.example")
            // Picks a code that always differs from the one sent: 111111 when the server sent
            // 000000, otherwise 000000.
            compose.typeInto(0, if (code == "000000") "111111" else "000000")
            compose.click(str(R.string.submit))
            // The password step still comes after a wrong code; the rejection arrives only when
            // the new password is submitted.
            newPassword("NewSecret456", "NewSecret456")
            compose.await { compose.shows("Invalid verification code") }
            // After the error, no indeterminate progress indicator may be left on screen.
            assertTrue(compose.onAllNodes(androidx.compose.ui.test.hasProgressBarRangeInfo(androidx.compose.ui.semantics.ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun passwordsThatDoNotMatchOrBreakTheRulesAreRefused() {
        val account = accountsServer.addAccount("fan@school.example", "Secret123", "Pat", "Lee", "5550001111")
        // With this flag, a normal sign-in leads straight to the new-password step.
        account.mustResetPassword = true
        launchLogin().use {
            compose.signIn("fan@school.example", "Secret123")
            // Two refused cases: passwords that differ, and a matching pair that breaks the
            // password rules.
            for ((password, confirm) in listOf("NewSecret456" to "NewSecret457", "newsecret" to "newsecret")) {
                compose.await { compose.shows(str(R.string.confirm_password)) }
                // Replacing the text instead of typing into it clears the previous round's entry.
                compose.onAllNodes(hasSetTextAction())[0].performTextReplacement(password)
                compose.onAllNodes(hasSetTextAction())[1].performTextReplacement(confirm)
                compose.click(str(R.string.submit))
                assertTrue(compose.shows(str(R.string.invalid_password)))
            }
        }
        // Neither attempt reached the server, so the old password is kept.
        assertEquals("Secret123", account.password)
    }

    @Test
    fun aGoogleLinkedAccountGoesOnToTheGoogleProfileStep() {
        // An account with no password, linked to a Google subject.
        val account = accountsServer.addAccount("g@school.example", null, "Gail", "Ray", null)
        account.googleSubject = "google-7"
        launchLogin().use {
            askForCode("g@school.example")
            compose.await { compose.shows(str(R.string.please_enter_the_6_digit_verification_code_we_sent_you)) }
            compose.typeInto(0, accountsServer.lastCode("g@school.example"))
            compose.click(str(R.string.submit))
            newPassword("NewSecret456", "NewSecret456")
            compose.await { compose.shows(str(R.string.complete_your_profile)) }
        }
        // For this account the new password is not stored; the flow goes on to the profile step
        // instead.
        assertNotEquals("NewSecret456", account.password)
    }
}
