/*
 * The rewards tab of NavigationActivity against the accounts stand-in: a signed-in user opts in, a
 * signed-out user signs in or creates an account inside the tab and ends opted in, the rules and
 * the terms open their pages, and the errors: a refused opt-in, a wrong password, a refused
 * sign-up, and an email outside the rewards' suffixes.
 */
package com.ixmerex.fan.app.rewards

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.StandInServersRule
import com.ixmerex.fan.app.account.callbacks.SnapSSOAuthenticationCallback
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponse
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponseErrors
import com.ixmerex.fan.app.fragment.rewards.RewardsRulesAndRegulationsFragment
import com.ixmerex.fan.app.login.accounts
import com.ixmerex.fan.app.login.app
import com.ixmerex.fan.app.login.await
import com.ixmerex.fan.app.login.click
import com.ixmerex.fan.app.login.findWebView
import com.ixmerex.fan.app.login.shows
import com.ixmerex.fan.app.login.signIn
import com.ixmerex.fan.app.login.str
import com.ixmerex.fan.app.login.typeInto
import com.ixmerex.fan.app.login.welcomeDialog
import com.ixmerex.fan.app.navigation.NavigationActivity
import com.ixmerex.fan.model.realm.RealmString
import com.ixmerex.fan.model.realm.RewardsConfiguration
import io.realm.Realm
import io.realm.RealmList
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * Robolectric runs each test on the JVM, and the qualifiers fix the screen width and height in dp,
 * so the tab layout and the scroll positions are the same from run to run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RewardsTest {
    @get:Rule(order = 0)
    val servers = StandInServersRule()

    /**
     * The empty rule launches no activity: each test starts NavigationActivity itself through
     * openRewardsTab.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * This is a getter, so the accounts server is looked up when a test runs, after the rules have
     * applied, and not when the class is built.
     */
    private val accountsServer get() = servers.servers.accounts
    /**
     * This is the label of the opt-in button, read from resources at each use.
     */
    private val joinRewards get() = str(R.string.rewards_opt_in)
    /**
     * This is set only by openRewardsTab, and tearDown closes it only when that happened.
     */
    private lateinit var scenario: ActivityScenario<NavigationActivity>
    /**
     * The activity instance is captured in onActivity, so rewardsResets and the WebView checks can
     * look inside it.
     */
    private lateinit var activity: NavigationActivity

    @Before
    fun setUp() {
        welcomeDialog(false)
        // commit writes synchronously, so the welcome screen already counts as seen when the
        // activity launches.
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
            .putBoolean(str(R.string.pref_key_welcome_viewed), true).commit()
    }

    @After
    fun tearDown() {
        // The scenario is closed only if a test got as far as launching it.
        if (::scenario.isInitialized) scenario.close()
        // This runs what closing the activity left queued on the main looper, before the next test
        // starts.
        ShadowLooper.idleMainLooper()
    }

    /** The launcher on its rewards tab. */
    private fun openRewardsTab() {
        scenario = ActivityScenario.launch(NavigationActivity::class.java).onActivity { activity = it }
        // Several nodes can read "Rewards", and the first one is the one tapped.
        compose.onAllNodesWithText("Rewards")[0].performClick()
        // Every test that opens the tab starts from the opt-in message screen.
        compose.await { compose.shows(str(R.string.rewards_opt_in_message)) }
    }

    /** How often the tab was started over (NavigationActivity.resetRewards). */
    private fun rewardsResets() = (NavigationActivity::class.java.getDeclaredField("rewardsKey\$delegate")
        .apply { isAccessible = true }.get(activity) as MutableIntState).intValue

    private fun signedInAs(email: String) {
        accountsServer.addAccount(email, "Secret123", "Pat", "Lee", "5550001111")
        var token: String? = null
        accounts().authenticate(email, "Secret123", "sma", object : SnapSSOAuthenticationCallback {
            override fun onSuccess(response: SnapSSOAuthenticationResponse?, errors: SnapSSOAuthenticationResponseErrors?) {
                token = response?.data?.login?.accessToken
            }

            // A refused sign-in leaves token null, so the wait below is never satisfied.
            override fun onFailure(message: String?) {}
        })
        // The result comes back through the callback, so the token is stored only after it has
        // arrived.
        compose.await { token != null }
        accounts().token = token
    }

    /** The rewards of the shown school open only to emails ending in [suffix]. */
    private fun rewardsOnlyFor(suffix: String) {
        // The configuration is written into the built-in school inside one transaction, with
        // exactly one allowed suffix.
        val school = App.dataService().fetchBuiltInSchool()
        Realm.getDefaultInstance().executeTransaction {
            school.rewardsConfiguration = RewardsConfiguration().apply {
                id = "rewards"
                enableStudentAffirmation = true
                restrictedEmailSuffixes = RealmList(RealmString().apply { value = suffix })
            }
            it.insertOrUpdate(school)
        }
    }

    /** Create Account on the opt-in screen, then the email step. */
    private fun startSignUp(email: String) {
        // This goes from the opt-in screen to the email step, then past it to the details form
        // titled "Create Your Account".
        compose.click(str(R.string.sso_create_account))
        compose.await { compose.shows(str(R.string.continue_label)) }
        typeInto(0, email)
        compose.click(str(R.string.continue_label))
        compose.await { compose.shows("Create Your Account") }
    }

    private fun enterDetails() {
        // The values go into text fields 0 to 3 in this order, which must match the order of the
        // fields on the form.
        listOf("Ada", "Lovelace", "5551234567", "Secret123").forEachIndexed { i, value -> typeInto(i, value) }
    }

    /**
     * field is the index among the text fields on screen, handed to the shared compose helper.
     */
    private fun typeInto(field: Int, text: String) = compose.typeInto(field, text)

    /**
     * This is true only when the account's rewardsSchoolIds is exactly ["AKTECHLIGHT"]. A
     * duplicate entry or a second school makes it false.
     */
    private fun optedIn(email: String) = accountsServer.account(email).rewardsSchoolIds == listOf("AKTECHLIGHT")

    /**
     * Joining stores the school on the account and starts the tab over exactly once (rewardsResets
     * goes from 0 to 1), after which the join button shows again.
     */
    @Test
    fun signedInUserOptsInAndTheTabStartsOver() {
        signedInAs("fan@school.example")
        openRewardsTab()
        compose.click(joinRewards)
        compose.await { optedIn("fan@school.example") && rewardsResets() == 1 }
        compose.await { compose.shows(joinRewards) }
    }

    /**
     * A signed-out user sees no join button until signing in through the tab's own sign-in link.
     */
    @Test
    fun signedOutUserSignsInInsideTheTabThenOptsIn() {
        accountsServer.addAccount("fan@school.example", "Secret123", "Pat", "Lee", "5550001111")
        openRewardsTab()
        assertFalse(compose.shows(joinRewards))
        compose.click(str(R.string.sign_in_lowercase))
        compose.signIn("fan@school.example", "Secret123")
        compose.await { compose.shows(joinRewards) }
        compose.click(joinRewards)
        compose.await { optedIn("fan@school.example") }
    }

    /**
     * The first toggleable node is the rewards toggle on the sign-up form. It is scrolled into
     * view before the tap, and after the emailed code is typed, the tab returns to the opt-in
     * message.
     */
    @Test
    fun newUserCreatesAnAccountWithTheRewardsToggleAndIsOptedIn() {
        rewardsOnlyFor("school.example")
        openRewardsTab()
        startSignUp("new@school.example")
        enterDetails()
        compose.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        compose.click(str(R.string.create_account))
        compose.await { accountsServer.lastCode("new@school.example") != null && compose.shows(str(R.string.sm_onboarding_validate_your_email)) }
        typeInto(0, accountsServer.lastCode("new@school.example"))
        compose.await { compose.shows(str(R.string.rewards_opt_in_message)) }
        // The opt-in follows the confirmed sign-up after two seconds.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        compose.await { optedIn("new@school.example") }
        assertTrue(accountsServer.account("new@school.example").confirmed)
        assertTrue(accountsServer.account("new@school.example").rewardsOptIn)
    }

    @Test
    fun anEmailOutsideTheRewardsSuffixesCannotTurnTheToggleOn() {
        rewardsOnlyFor("school.example")
        openRewardsTab()
        startSignUp("fan@mail.example")
        compose.await { compose.shows(str(R.string.rewards_restricted_email).replace("%1\$s", "school.example")) }
        // Only the rewards toggle is disabled, while the next toggleable node stays usable.
        compose.onAllNodes(isToggleable())[0].assertIsNotEnabled()
        compose.onAllNodes(isToggleable())[1].assertIsEnabled()
    }

    /**
     * Each link opens a WebView, and its last loaded URL is compared. Close must remove the first
     * WebView before the terms link is tapped, or the second wait would see the old one.
     */
    @Test
    fun rulesAndTermsOpenTheirPages() {
        openRewardsTab()
        compose.click(str(R.string.rewards_rules_and_regulations))
        compose.await { activity.window.decorView.findWebView() != null }
        assertEquals(RewardsRulesAndRegulationsFragment.RULES_AND_REGULATIONS_URL,
            shadowOf(activity.window.decorView.findWebView()!!).lastLoadedUrl)
        compose.onNodeWithContentDescription("Close").performClick()
        compose.await { activity.window.decorView.findWebView() == null }
        compose.click(str(R.string.login_disclaimer_3))
        compose.await { activity.window.decorView.findWebView() != null }
        assertEquals("https://www.vendor.example/disclosures/mobile-app-terms-conditions/",
            shadowOf(activity.window.decorView.findWebView()!!).lastLoadedUrl)
    }

    @Test
    fun aRefusedOptInShowsTheServersMessageAndStaysOnTheScreen() {
        signedInAs("fan@school.example")
        accountsServer.account("fan@school.example").rewardsSchoolIds.add("AKTECHLIGHT")
        openRewardsTab()
        compose.click(joinRewards)
        compose.await { compose.shows("You already joined this school's rewards.") }
        compose.click(str(R.string.ok))
        assertFalse(compose.shows("You already joined this school's rewards."))
        // A refused opt-in leaves the tab as it was: no start-over.
        assertEquals(0, rewardsResets())
    }

    /**
     * The wrong password surfaces the login-failed dialog. After OK, the same tab goes on to the
     * sign-up path.
     */
    @Test
    fun signInAndSignUpErrorsOfTheReusedScreens() {
        accountsServer.addAccount("fan@school.example", "Secret123", "Pat", "Lee", "5550001111")
        openRewardsTab()
        compose.click(str(R.string.sign_in_lowercase))
        compose.signIn("fan@school.example", "Wrong1234")
        compose.await { compose.shows(str(R.string.snap_mobile_app_login_failed)) }
        compose.click(str(R.string.ok))

        compose.click(str(R.string.sso_create_account))
        compose.await { compose.shows(str(R.string.continue_label)) }
        typeInto(0, "late@school.example")
        compose.click(str(R.string.continue_label))
        compose.await { compose.shows("Create Your Account") }
        enterDetails()
        // The account is added just before Create Account, after the email step has passed, so the
        // refusal comes from the sign-up request itself.
        accountsServer.addAccount("late@school.example", "Other123", "Late", "Comer", null)
        compose.click(str(R.string.create_account))
        compose.await { compose.shows("An account with the given email already exists.") }
        compose.click(str(R.string.ok))
        // After OK on the sign-up error, the tab returns to the opt-in message.
        compose.await { compose.shows(str(R.string.rewards_opt_in_message)) }
    }
}
