/*
 * Tests of Google sign-in on the sign-in screen: a known account signs in, a new one completes its
 * profile and verifies a phone code, the profile form refuses bad input, and a failed credential
 * shows the generic error. setUp has CredentialProviderPlayServicesImpl.chooseAccount hand out one
 * Google subject, email and name, and the server accounts are matched against these.
 */
package com.ixmerex.fan.app.login

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.StandInServersRule
import com.ixmerex.fan.app.activity.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LoginGoogleTest {
    @get:Rule(order = 0)
    val servers = StandInServersRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val accountsServer get() = servers.servers.accounts

    @Before
    fun setUp() {
        welcomeDialog(false)
        CredentialProviderPlayServicesImpl.chooseAccount("google-2", "ann@mail.example", "Ann", "Bee")
    }

    /**
     * Text fields in on-screen order; on the profile step, index 0 is the first name and index 2
     * is the phone number.
     */
    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())[index]

    @Test
    fun aKnownGoogleAccountSignsIn() {
        // The server account carries the same subject that setUp chose, so it is found and signed
        // in.
        accountsServer.addAccount("ann@mail.example", null, "Ann", "Bee", "5550003333").googleSubject = "google-2"
        launchLogin().use {
            compose.click(str(R.string.sign_in_with_google))
            assertTrue(compose.awaitStarted().getBooleanExtra(OnboardingActivity.showTeams, false))
        }
        // A token with the server's "at-" prefix and the Google email are kept after sign-in.
        assertTrue(accounts().token.startsWith("at-"))
        assertEquals("ann@mail.example", accounts().userData.email)
    }

    @Test
    fun aNewGoogleAccountCompletesItsProfileWithACodeAndSignsIn() {
        launchLogin().use {
            compose.click(str(R.string.sign_in_with_google))
            compose.await { compose.shows(str(R.string.complete_your_profile)) }
            // The first name comes prefilled from the chosen credential; only the phone number is
            // typed.
            compose.onNodeWithText("Ann").assertExists()
            compose.typeInto(2, "5550004444")
            compose.click(str(R.string.sma_create_account_continue))
            compose.await { compose.shows(str(R.string.sma_verify_account)) }
            // A wrong code shows the server's answer; the code the text message carried signs in.
            val code = accountsServer.lastCode("5550004444")
            // A code that always differs from the sent one. The server's answer is shown in a
            // dialog, which OK dismisses.
            field(0).performTextReplacement(if (code == "000000") "111111" else "000000")
            compose.await { compose.shows("Bad Request") }
            compose.click(str(R.string.ok))
            // No submit is clicked: entering the right code alone is expected to finish sign-in.
            field(0).performTextReplacement(code)
            assertTrue(compose.awaitStarted().getBooleanExtra(OnboardingActivity.showTeams, false))
        }
        val account = accountsServer.account("ann@mail.example")
        // The new server account has the typed number and the name from the credential.
        assertEquals("5550004444", account.phoneNumber)
        assertEquals("Ann", account.firstName)
        assertEquals("ann@mail.example", accounts().userData.email)
    }

    @Test
    fun anEmptyNameOrAMalformedNumberIsRefused() {
        launchLogin().use {
            compose.click(str(R.string.sign_in_with_google))
            compose.await { compose.shows(str(R.string.complete_your_profile)) }
            val continueButton = compose.onNodeWithText(str(R.string.sma_create_account_continue))
            compose.typeInto(2, "5550004444")
            continueButton.assertIsEnabled()
            // An empty name disables Continue, while a valid number enables it.
            field(0).performTextReplacement("")
            continueButton.assertIsNotEnabled()
            field(0).performTextReplacement("Ann")
            // A three-digit number shows the number error and keeps Continue disabled.
            field(2).performTextReplacement("555")
            assertTrue(compose.shows(str(R.string.sma_create_account_enter_valid_number)))
            continueButton.assertIsNotEnabled()
        }
        // Nothing was sent, because Continue was never usable with bad input.
        assertTrue(accountsServer.outbox.isEmpty())
    }

    @Test
    fun aFailedCredentialShowsTheGenericGoogleError() {
        // Set before launch, so the next credential request fails.
        CredentialProviderPlayServicesImpl.fail("The user closed the prompt.")
        launchLogin().use {
            compose.click(str(R.string.sign_in_with_google))
            compose.await { compose.shows(str(R.string.unable_to_sign_in_with_google)) }
        }
    }
}
