/*
 * Drives the login activity through the web sign-in path for a vendor-domain email. Typing the
 * email raises a redirect notice, and accepting it opens a WebView on the accounts site; the test
 * then does what that site would do. One test posts the account's credentials to the servers'
 * login endpoint and stores the returned token as the accounts-site cookie. It then presses Done
 * and expects onboarding to start and the account manager to hold the email. The other test leaves
 * the page by its back arrow and expects the intro screen again, with the stored rewards email
 * emptied.
 */
package com.ixmerex.fan.app.login

import android.content.DialogInterface
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.test.core.app.ActivityScenario
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import com.google.gson.JsonParser
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.SnapUrls
import com.ixmerex.fan.app.StandInServersRule
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.activity.LoginActivity
import com.ixmerex.fan.app.activity.OnboardingActivity
import com.ixmerex.fan.app.composables.rewards.data.RewardsPersistence
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LoginWebSignInTest {
    /**
     * Order 0 makes this the outer rule, so the servers are up before the Compose rule starts and
     * stay up until it has finished.
     */
    @get:Rule(order = 0)
    val servers = StandInServersRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() {
        // Stores false under the first-time flag, so the intro screen opens without its welcome
        // dialog over the text fields.
        welcomeDialog(false)
        // Seeds the accounts server with the account whose email opens the web path and whose
        // password siteLogin posts later.
        servers.servers.accounts.addAccount("coach@vendor.example", "Secret123", "Kim", "Cole", "5550005555")
    }

    /** A vendor-domain email, then OK on the redirect notice: the accounts site's login page. */
    private fun openLoginPage(scenario: ActivityScenario<LoginActivity>): WebView {
        compose.typeInto(0, "coach@vendor.example")
        // The redirect notice is the most recent AlertDialog, and its positive button is the OK
        // that leads to the accounts site.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var web: WebView? = null
        // The page may load on a later pass, so each pass searches the activity's view tree for a
        // WebView and ends only once that view has loaded some URL.
        compose.await {
            scenario.onActivity { web = it.window.decorView.findWebView() }
            web?.let { shadowOf(it).lastLoadedUrl } != null
        }
        return web!!
    }

    @Test
    fun aLoginOnTheAccountsPageSignsTheAppIn() {
        launchLogin().use {
            val url = shadowOf(openLoginPage(it)).lastLoadedUrl
            // The login page must carry the typed email, URL-encoded, and the consumer value sma
            // in its query.
            assertTrue(url, url.startsWith("https://accounts.staging.example/login?email=coach%40vendor.example&consumer=sma"))
            // The accounts site signs the user in and keeps the session in its cookie.
            CookieManager.getInstance().setCookie(SnapAccountManager.accountsUrl(), SnapUrls.SNAP_SSO_STAGING_TOKEN + "=" + siteLogin())
            // Done makes the app go on with the session cookie just set; the next activity must be
            // onboarding, with its showTeams extra set to true.
            compose.click("Done")
            assertTrue(compose.awaitStarted().getBooleanExtra(OnboardingActivity.showTeams, false))
        }
        // Checked after use has closed the scenario, so it reads what the account manager keeps
        // beyond the activity.
        assertEquals("coach@vendor.example", accounts().userData.email)
    }

    @Test
    fun closingThePageClearsTheEmailAndReturns() {
        launchLogin().use {
            openLoginPage(it)
            // The toolbar's back arrow: the one button with neither text nor description.
            compose.onNode(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)
                and SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)).performClick()
            // The welcome text showing again means the app came back from the page to the intro
            // screen.
            compose.await { compose.shows(str(R.string.welcome_by_itself)) }
        }
        // The rewards email, read from the Koin graph, must be the empty string after closing.
        assertEquals("", get<RewardsPersistence>(RewardsPersistence::class.java).email)
    }

    /** What the login form of the accounts site does: sign in, answer with the session token. */
    private fun siteLogin(): String {
        val body = """{"email":"coach@vendor.example","password":"Secret123"}""".toRequestBody("application/json".toMediaType())
        // A blocking call to the servers' login endpoint. A null body, or a missing data, login or
        // accessToken field, ends the test with an exception.
        OkHttpClient().newCall(Request.Builder().url(servers.servers.url() + "/api/login").post(body).build()).execute().use {
            return JsonParser.parseString(it.body!!.string()).asJsonObject
                .getAsJsonObject("data").getAsJsonObject("login").get("accessToken").asString
        }
    }
}
