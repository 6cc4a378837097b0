/*
 * Exercises the profile screen that NavigationActivity opens for the goto_profile extra, against
 * the accounts server in StandInServersRule. setUp marks the welcome as viewed and seeds one
 * account. Most tests then sign in through the local signIn, call openProfile and drive the
 * Compose screen through field, button, menu and await. The tests cover showing the user, editing
 * the name, changing email and mobile number with the code the server sends, changing the
 * password, signing out, deleting the account, signing in from the signed-out profile, and the
 * ticketing entry that loadTicketing configures. The launched scenario is kept in a field so
 * tearDown can close it.
 */
package com.ixmerex.fan.app.profile

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.StandInServersRule
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.account.callbacks.SnapSSOAuthenticationCallback
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponse
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponseErrors
import com.ixmerex.fan.app.activity.LoginActivity
import com.ixmerex.fan.app.activity.TicketsAndPassesFragment
import com.ixmerex.fan.app.composables.onboarding.viewmodel.OnboardingActivityViewModel
import com.ixmerex.fan.app.navigation.NavigationActivity
import com.ixmerex.fan.app.overlayBuiltInSchool
import com.ixmerex.fan.app.waitFor
import com.ixmerex.fan.service.aws.AwsCallManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The profile opened by NavigationActivity with goto_profile, against the stand-in accounts server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ProfileTest {

    @get:Rule
    val servers = StandInServersRule()

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads the accounts server of the current rule.
     */
    private val accounts get() = servers.servers.accounts
    private var scenario: ActivityScenario<NavigationActivity>? = null

    @Before
    fun setUp() {
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
            .putBoolean(app.getString(R.string.pref_key_welcome_viewed), true).commit()
        accounts.addAccount("ann@example.com", "Secret123", "Ann", "Lee", "+15551234567")
    }

    @After
    fun tearDown() {
        scenario?.close()
    }

    private val accountManager get() = SnapAccountManager.getInstance(app)!!

    /** Signs in the way the sign-in screen does: tokens, then the user from "sso user info". */
    private fun signIn(email: String = "ann@example.com", password: String = "Secret123"): Boolean {
        var token: String? = null
        accountManager.authenticate(email, password, "sma", object : SnapSSOAuthenticationCallback {
            override fun onSuccess(response: SnapSSOAuthenticationResponse?, errors: SnapSSOAuthenticationResponseErrors?) {
                // A success reply without an access token also counts as refused, so token is
                // non-null after either callback.
                token = response?.data?.login?.accessToken ?: "refused"
            }

            override fun onFailure(message: String) {
                token = "refused"
            }
        })
        waitFor { token != null }
        // The sentinel stops here, so only a token from the reply reaches the account manager.
        if (token == "refused") return false
        accountManager.token = token
        var loaded = false
        AwsCallManager(app).apply { addCall(AwsCallManager.SSO_USER_INFO) }.doCalls(object : AwsCallManager.CallManagerCallback {
            override fun onUpdate(message: String) {}
            override fun onSuccess() { loaded = true }
            override fun onFailure(message: String) { throw AssertionError(message) }
        })
        waitFor { loaded }
        accountManager.userData = App.dataService().fetchSSOUserData()
        return true
    }

    private fun openProfile() {
        // The extra makes NavigationActivity open the profile; the scenario is stored for
        // tearDown.
        scenario = ActivityScenario.launch(Intent(app, NavigationActivity::class.java).putExtra("goto_profile", true))
        compose.waitForIdle()
    }

    /**
     * Substring match, so the text also counts when it is part of a longer text.
     */
    private fun await(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Text fields in screen order, so index 0 is the first field of whichever page is open.
     */
    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())[index]

    private fun button(text: String) = compose.onNode(hasText(text) and hasClickAction())

    /** The toolbar's overflow menu: the right-most button without text. */
    private fun menu(item: String) {
        val noText = SemanticsMatcher("no text") { it.config.getOrNull(SemanticsProperties.Text) == null }
        val icons = compose.onAllNodes(hasClickAction() and noText)
        // fetchSemanticsNodes is read afresh for each index, and maxBy picks the node with the
        // largest left edge.
        icons[icons.fetchSemanticsNodes().indices.maxBy { icons.fetchSemanticsNodes()[it].boundsInRoot.left }].performClick()
        compose.onNodeWithText(item).performClick()
    }

    private fun loadTicketing(json: String) =
        overlayBuiltInSchool(JsonObject().apply { add("ticketing", JsonParser.parseString(json)) })

    @Test
    fun showsTheSignedInUser() {
        assertTrue(signIn())
        openProfile()
        // "AL" is the initials of the seeded first and last names. No ticketing is configured, so
        // ACCESS TICKETS must be absent.
        compose.onNodeWithText("AL").assertExists()
        compose.onNodeWithText("Ann Lee").assertExists()
        compose.onNodeWithText("ann@example.com").assertExists()
        compose.onNodeWithText("+15551234567").assertExists()
        assertTrue(compose.onAllNodesWithText("ACCESS TICKETS").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun editsTheName() {
        signIn()
        openProfile()
        compose.onNodeWithText("Personal Details").performClick()
        // Save stays disabled before any change, and while the first name is empty even with a
        // changed last name.
        button("Save").assertIsNotEnabled()
        field(0).performTextReplacement("")
        field(1).performTextReplacement("Li")
        button("Save").assertIsNotEnabled()
        field(0).performTextReplacement("Anna")
        button("Save").assertIsEnabled().performClick()
        // The new first name joins the changed last name. Both the server record and the locally
        // saved user must carry it.
        await("Anna Li")
        assertEquals("Anna", accounts.account("ann@example.com").firstName)
        assertEquals("Anna", App.dataService().fetchSSOUserData().firstName)
    }

    @Test
    fun backAfterSavingANameLeavesTheProfile() {
        signIn()
        openProfile()
        compose.onNodeWithText("Personal Details").performClick()
        field(0).performTextReplacement("Anna")
        button("Save").performClick()
        await("Anna Lee")
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        scenario!!.onActivity { assertEquals(0, it.supportFragmentManager.backStackEntryCount) }
    }

    @Test
    fun aRefusedNameChangeRestoresTheNames() {
        signIn()
        openProfile()
        compose.onNodeWithText("Personal Details").performClick()
        field(0).performTextReplacement("Anna")
        // An unusable token makes the save fail. After the session-ended message, the first-name
        // field must show "Ann" again and the server record is unchanged.
        accountManager.token = "expired"
        button("Save").performClick()
        await("Your session has ended")
        compose.onNodeWithText("OK").performClick()
        compose.onNode(hasSetTextAction() and hasText("Ann")).assertExists()
        assertEquals("Ann", accounts.account("ann@example.com").firstName)
    }

    @Test
    fun changesTheEmailWithTheCodeSentToIt() {
        signIn()
        openProfile()
        compose.onNodeWithText("Contact Info").performClick()
        field(0).performTextReplacement("not-an-email")
        // The first Update belongs to the email and the second to the mobile number; an invalid
        // address keeps the first disabled.
        compose.onAllNodes(hasText("Update") and hasClickAction())[0].assertIsNotEnabled()
        field(0).performTextReplacement("ann.new@example.com")
        compose.onAllNodes(hasText("Update") and hasClickAction())[0].assertIsEnabled().performClick()
        await("We sent a verification code to ann.new@example.com.")
        // Resending must add a message to the outbox, so the code read next is the latest one
        // sent.
        val sent = accounts.outbox.size
        button("Resend by email").performClick()
        compose.waitUntil(10_000) { accounts.outbox.size > sent }
        val code = accounts.lastCode("ann.new@example.com")
        // A code sure to be wrong: "111111" when the real code is "000000", otherwise "000000".
        field(0).performTextInput(if (code == "000000") "111111" else "000000")
        button("Save").performClick()
        await("Invalid verification code")
        compose.onNodeWithText("OK").performClick()
        field(0).performTextReplacement(code)
        button("Save").performClick()
        await("Personal Details")
        compose.onNodeWithText("ann.new@example.com").assertExists()
        // The account is now found under the new address.
        assertEquals("ann.new@example.com", accounts.account("ann.new@example.com").email)
    }

    @Test
    fun changesTheMobileNumberAndCancelRestores() {
        signIn()
        openProfile()
        compose.onNodeWithText("Contact Info").performClick()
        field(1).performTextReplacement("+1555")
        // Cancel drops the unsaved edit and shows the stored number again.
        button("Cancel").performClick()
        compose.onNodeWithText("+15551234567").assertExists()
        compose.onNodeWithText("Contact Info").performClick()
        // Update stays disabled while the number is unchanged.
        compose.onAllNodes(hasText("Update") and hasClickAction())[1].assertIsNotEnabled()
        field(1).performTextReplacement("+15559876543")
        compose.onAllNodes(hasText("Update") and hasClickAction())[1].assertIsEnabled().performClick()
        await("We sent a verification code to +15559876543.")
        // The code sent to the new number completes the change on the server record.
        field(0).performTextInput(accounts.lastCode("+15559876543"))
        button("Save").performClick()
        await("Personal Details")
        compose.onNodeWithText("+15559876543").assertExists()
        assertEquals("+15559876543", accounts.account("ann@example.com").phoneNumber)
    }

    @Test
    fun changesThePassword() {
        signIn()
        openProfile()
        menu("Reset Password")
        // Field 0 is the current password and field 1 the new one; a wrong current password is
        // refused with its own message.
        field(0).performTextInput("Wrong123")
        field(1).performTextInput("Better456")
        button("Reset Password").performClick()
        await("The current password is not correct.")
        compose.onNodeWithText("OK").performClick()
        field(0).performTextReplacement("Secret123")
        button("Reset Password").performClick()
        await("Personal Details")
        // Once accepted, the page returns to Personal Details and the server holds the new
        // password.
        assertEquals("Better456", accounts.account("ann@example.com").password)
    }

    @Test
    fun signsOut() {
        signIn()
        openProfile()
        button("Sign Out").performClick()
        compose.onNodeWithText("Are you sure you want to sign out?").assertExists()
        button("Confirm").performClick()
        // "Be a #1 fan" is the signed-out profile's prompt. Signing out also removes the locally
        // saved user.
        await("Be a #1 fan")
        assertFalse(accountManager.isSignedIn)
        assertNull(App.dataService().fetchSSOUserData())
    }

    @Test
    fun deletesTheAccount() {
        signIn()
        openProfile()
        menu("Delete Account")
        await("This cannot be undone")
        button("Delete Account").performClick()
        await("Be a #1 fan")
        assertFalse(accountManager.isSignedIn)
        // The server record is gone, so signing in with the old password is refused.
        assertNull(accounts.account("ann@example.com"))
        assertFalse(signIn())
    }

    @Test
    fun signedOutProfileSignsInAndShowsTheUser() {
        openProfile()
        // Without a sign-in, the prompt starts LoginActivity with the not-signed-in flag; the test
        // then plays that screen's part itself.
        compose.onNodeWithText("Be a #1 fan").performClick()
        scenario!!.onActivity {
            val started = shadowOf(it).nextStartedActivity
            assertEquals(LoginActivity::class.java.name, started.component?.className)
            assertTrue(started.getBooleanExtra(OnboardingActivityViewModel.FROM_NOT_SIGNED_IN_SIGN_IN, false))
        }
        // The sign-in screen covers the profile (stopped) while it signs in and resets the main screen.
        scenario!!.moveToState(Lifecycle.State.CREATED)
        signIn()
        // resetAll runs on NavigationActivity.INSTANCE before the activity resumes, and the
        // resumed profile must show the new user.
        scenario!!.onActivity { NavigationActivity.INSTANCE!!.resetAll() }
        scenario!!.moveToState(Lifecycle.State.RESUMED)
        await("Ann Lee")
    }

    @Test
    fun oneHomeTownSourceOpensItsPage() {
        // One home-town source and no sign-in: ACCESS TICKETS opens a WebView on its
        // allTicketsUrl, under its label.
        loadTicketing("""{"homeTownTicketing": {"allTicketsUrl": "https://tickets.example/all", "label": "Buy Tickets"}}""")
        openProfile()
        button("ACCESS TICKETS").performClick()
        await("Buy Tickets")
        scenario!!.onActivity {
            val web = findWebView(it.window.decorView)
            assertNotNull(web)
            assertEquals("https://tickets.example/all", shadowOf(web).lastLoadedUrl)
        }
    }

    @Test
    fun severalSourcesOpenTheTicketsAndPassesList() {
        // Two sources, an empty presence configuration and the home-town one, make ACCESS TICKETS
        // open TicketsAndPassesFragment rather than a single page.
        loadTicketing("""{"ticketmasterPresenceConfigurations": [{}],
            "homeTownTicketing": {"allTicketsUrl": "https://tickets.example/all", "label": "Buy Tickets"}}""")
        signIn()
        openProfile()
        button("ACCESS TICKETS").performClick()
        await("Ticketmaster")
        compose.onNodeWithText("Tickets").assertExists()
        scenario!!.onActivity {
            assertTrue(it.supportFragmentManager.fragments.last() is TicketsAndPassesFragment)
        }
    }

    /**
     * Depth-first search that returns the first WebView under the view, or null when there is
     * none.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }
}
