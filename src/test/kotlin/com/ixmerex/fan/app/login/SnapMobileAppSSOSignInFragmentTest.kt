/*
 * Hosts the sign-in fragment in NavigationActivity and checks four ways of finishing it. These are
 * a password sign-in, the guest choice, a Google account new to the accounts server, and a profile
 * step reached through a challenge id in the arguments. hostFragment owns the sequence every test
 * shares: launch the activity, show the fragment, wait for its first screen, run the test's steps,
 * then wait until the fragment manager no longer holds the fragment. The two Google paths end on a
 * verification screen whose code the test reads back from the accounts server. Tests that sign in
 * also check the account manager's email afterwards.
 */
package com.ixmerex.fan.app.login

import android.content.Context
import android.os.Bundle
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.core.os.bundleOf
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import androidx.test.core.app.ActivityScenario
import com.google.gson.JsonParser
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.StandInServersRule
import com.ixmerex.fan.app.fragment.snap_mobile_app.SnapMobileAppSSOSignInFragment
import com.ixmerex.fan.app.navigation.NavigationActivity
import java.util.Base64
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The older sign-in fragment, hosted in NavigationActivity: signing in or the guest choice takes it off the screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SnapMobileAppSSOSignInFragmentTest {
    @get:Rule(order = 0)
    val servers = StandInServersRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() {
        welcomeDialog(false)
        // Stores true under the welcome-viewed key in MyPrefs, next to the first-time flag set
        // just above.
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
            .putBoolean(str(R.string.pref_key_welcome_viewed), true).commit()
    }

    /**
     * first is the text that proves the fragment's opening screen is up. It is the welcome text by
     * default, or the profile step's title when args jump straight to that step.
     */
    private fun hostFragment(args: Bundle? = null, first: Int = R.string.welcome_by_itself, test: (ActivityScenario<NavigationActivity>) -> Unit) {
        ActivityScenario.launch(NavigationActivity::class.java).use { scenario ->
            scenario.onActivity { it.navigateToNewScreen(SnapMobileAppSSOSignInFragment(), args) }
            // The test body runs only once this text is on screen.
            compose.await { compose.shows(str(first)) }
            test(scenario)
            // Each pass asks the fragment manager, on the main thread, whether any fragment is a
            // SnapMobileAppSSOSignInFragment. The wait ends when none is, and that is the pass
            // condition shared by every test.
            compose.await {
                var shown = true
                scenario.onActivity { nav -> shown = nav.supportFragmentManager.fragments.any { it is SnapMobileAppSSOSignInFragment } }
                !shown
            }
        }
    }

    @Test
    fun signingInRemovesTheFragment() {
        servers.servers.accounts.addAccount("fan@school.example", "Secret123", "Pat", "Lee", "5550001111")
        // The account seeded just above, signed in through the fragment's email and password
        // fields.
        hostFragment { compose.signIn("fan@school.example", "Secret123") }
        assertEquals("fan@school.example", accounts().userData.email)
    }

    @Test
    fun theGuestChoiceRemovesTheFragment() {
        // Tapping the guest text is the only step; hostFragment then checks that the fragment is
        // gone.
        hostFragment { compose.click(str(R.string.no_thanks_guest_description)) }
    }

    @Test
    fun aNewGoogleAccountCompletesItsProfileAndRemovesTheFragment() {
        // Sets up the account the Google sign-in yields in this test: an id, an email and a first
        // and last name.
        CredentialProviderPlayServicesImpl.chooseAccount("google-3", "lou@mail.example", "Lou", "Park")
        hostFragment {
            compose.click(str(R.string.sign_in_with_google))
            compose.await { compose.shows(str(R.string.complete_your_profile)) }
            // Only the third text field, the phone number, is typed on this path, whereas the
            // challenge-id test below fills all three.
            compose.typeInto(2, "5550006666")
            compose.click(str(R.string.sma_create_account_continue))
            compose.await { compose.shows(str(R.string.sma_verify_account)) }
            // The code last issued for that phone number, read from the accounts server. Entering
            // it is the final step, after which hostFragment waits for the fragment to go.
            compose.typeInto(0, servers.servers.accounts.lastCode("5550006666"))
        }
        assertEquals("lou@mail.example", accounts().userData.email)
    }

    @Test
    fun aChallengeIdInTheArgumentsCompletesTheProfileStep() {
        // The claims are a subject and an email in JSON, encoded as URL-safe Base64. They form the
        // middle part of a three-part token whose other parts are fixed.
        val claims = Base64.getUrlEncoder().encodeToString("""{"sub":"google-4","email":"kim@mail.example"}""".toByteArray())
        val body = """{"idToken":"e30.$claims."}""".toRequestBody("application/json".toMediaType())
        // For this token the verify endpoint answers with an error, and the error's meta carries a
        // challengeId; the test takes it from the first entry in errors.
        val challengeId = OkHttpClient().newCall(Request.Builder().url(servers.servers.url() + "/api/google/verify").post(body).build()).execute().use {
            JsonParser.parseString(it.body!!.string()).asJsonObject.getAsJsonArray("errors")[0].asJsonObject
                .getAsJsonObject("meta").get("challengeId").asString
        }
        // TO_GOOGLE_PROFILE together with the challenge id opens the fragment on the profile step,
        // so hostFragment waits for that step's text instead of the welcome.
        val args = bundleOf(SnapMobileAppSSOSignInFragment.TO_GOOGLE_PROFILE to true, SnapMobileAppSSOSignInFragment.CHALLENGE_ID to challengeId)
        hostFragment(args, R.string.complete_your_profile) {
            compose.typeInto(0, "Kim")
            compose.typeInto(1, "Cole")
            compose.typeInto(2, "5550007777")
            compose.click(str(R.string.sma_create_account_continue))
            compose.await { compose.shows(str(R.string.sma_verify_account)) }
            compose.typeInto(0, servers.servers.accounts.lastCode("5550007777"))
        }
        assertEquals("kim@mail.example", accounts().userData.email)
    }
}
