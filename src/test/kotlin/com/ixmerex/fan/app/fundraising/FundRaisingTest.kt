/*
 * Tests of the fundraising tab against the servers of StandInServersRule: the campaign list and
 * its empty state, the start route chosen from the signed-in user's occupation, sign-out, and back
 * navigation inside FundRaisingNavigation. Screen tests launch NavigationActivity with the welcome
 * flag set, then read the URL that the on-screen WebView was asked to load. View-model tests sign
 * in through SnapAccountManager and load the user with AwsCallManager before they ask for the
 * route.
 */
package com.ixmerex.fan.app.fundraising

import android.content.Context
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.SnapUrls
import com.ixmerex.fan.app.StandInServersRule
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.account.callbacks.SnapSSOAuthenticationCallback
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponse
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponseErrors
import com.ixmerex.fan.app.composables.fundraising.ui.FundRaisingNavigation
import com.ixmerex.fan.app.composables.fundraising.ui.FundRaisingRoute
import com.ixmerex.fan.app.composables.fundraising.viewmodel.FundRaisingViewModel
import com.ixmerex.fan.app.navigation.NavigationActivity
import com.ixmerex.fan.app.waitFor
import com.ixmerex.fan.service.aws.AwsCallManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FundRaisingTest {

    @get:Rule
    val rule = StandInServersRule()

    @get:Rule
    val compose = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * One campaign in the content server's JSON shape, with a null updatedAt and a logo URL on the
     * running servers' own address.
     */
    private fun campaign(id: String, name: String, slug: String) =
        """{"id": "$id", "type": "campaigns", "meta": {"updatedAt": null},
            "attributes": {"name": "$name", "slug": "$slug", "logo": "${rule.servers.url()}/v1/logos/$id.png"}}"""

    /** The launcher with onboarding done, on its first tab: the fundraiser. */
    private fun launchTab(): ActivityScenario<NavigationActivity> {
        // Without this flag the launcher hands over to onboarding, as StartTest shows, and the tab
        // never appears.
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
            .putBoolean(context.getString(R.string.pref_key_welcome_viewed), true).commit()
        return ActivityScenario.launch(NavigationActivity::class.java)
    }

    /** The toolbar's back icon: the one clickable without a text or a description. */
    private fun clickBack() = compose.onNode(
        hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)
            and SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)
    ).performClick()

    /**
     * Waits up to 10 s until at least one node carries the text; it fails on timeout.
     */
    private fun ComposeTestRule.waitForText(text: String) =
        waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** The URL the web view on screen was asked to load. */
    private fun loadedUrl(): String? {
        // Lets composition settle so that a click's page load reaches the WebView before the view
        // tree is searched.
        compose.waitForIdle()
        // The running launcher must have set INSTANCE; the !! throws if it has not.
        return webViews(NavigationActivity.INSTANCE!!.window.decorView)
    }

    /**
     * Depth-first search of the view tree: the first WebView found gives its last loaded URL, and
     * a tree with none gives null.
     */
    private fun webViews(view: android.view.View): String? = when (view) {
        is WebView -> shadowOf(view).lastLoadedUrl
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webViews(view.getChildAt(it)) }
        else -> null
    }

    /** Signs in through the accounts stand-in and loads the user into the store, as sign-in does. */
    private fun signIn(occupation: String?) {
        val account = rule.servers.accounts.addAccount("pat@example.com", "Secret-123", "Pat", "Lee", "5551234567")
        // The occupation is what FundRaisingViewModel reads to choose the start route.
        account.occupation = occupation
        val manager = SnapAccountManager.getInstance(context)
        var token: String? = null
        // The reply comes back on another thread, so the token is only captured here and awaited
        // below.
        manager.authenticate(account.email, account.password, "sma", object : SnapSSOAuthenticationCallback {
            override fun onSuccess(response: SnapSSOAuthenticationResponse?, errors: SnapSSOAuthenticationResponseErrors?) {
                token = response?.data?.login?.accessToken
            }

            // A failure leaves token null, so the waitFor below throws after its 10 s timeout.
            override fun onFailure(message: String?) {}
        })
        waitFor { token != null }
        // This is the token that AwsCallManager's fetch sends as the Bearer header.
        manager.setToken(token)
        var loaded = false
        // SSO_USER_INFO fetches api/user and saves the profile to the data service, where the view
        // model looks up the occupation.
        AwsCallManager(context).run {
            addCall(AwsCallManager.SSO_USER_INFO)
            doCalls(object : AwsCallManager.CallManagerCallback {
                override fun onUpdate(message: String) {}
                override fun onSuccess() { loaded = true }
                // A failure leaves loaded false, so the test stops at waitFor instead of asserting
                // on stale data.
                override fun onFailure(message: String) {}
            })
        }
        waitFor { loaded }
    }

    @Test
    fun tabListsTheSchoolsCampaignsAndATapOpensTheCampaignsDonatePage() {
        // Two campaigns under this school's path; the tab is expected to list both names.
        rule.servers.content.load("schools/AKTECHLIGHT/campaigns",
            "[${campaign("c1", "Band Trip", "band-trip")}, ${campaign("c2", "New Jerseys", "new-jerseys")}]")
        launchTab().use {
            compose.waitForText("New Jerseys")
            compose.onNodeWithText("Band Trip").assertExists()
            compose.onNodeWithText("New Jerseys").performClick()
            // The donate URL is FUNDRAISING_DONATE followed by the campaign's slug, not by its id
            // or its name.
            assertEquals(SnapUrls.FUNDRAISING_DONATE + "new-jerseys", loadedUrl())
        }
    }

    @Test
    fun tabWithoutCampaignsShowsTheEmptyState() {
        // No campaigns are loaded, so the tab shows the empty state, and Participate opens
        // FUNDRAISER_URL_PROD.
        launchTab().use {
            compose.waitForText("No fundraisers right now")
            compose.onNodeWithText("Participate").performClick()
            assertEquals(SnapUrls.FUNDRAISER_URL_PROD, loadedUrl())
        }
    }

    @Test
    fun roleFollowsTheSignedInUsersOccupation() {
        val viewModel = FundRaisingViewModel()
        // With nobody signed in, the start route is DONATE.
        assertEquals(FundRaisingRoute.DONATE, viewModel.startRoute())
        // Each signIn loads a newly added account's profile, so the route follows the latest
        // occupation: parent gives HOME, student_or_participant gives MANAGE, and other falls back
        // to DONATE.
        signIn("parent")
        assertEquals(FundRaisingRoute.HOME, viewModel.startRoute())
        assertTrue(viewModel.isParentRole())
        signIn("student_or_participant")
        assertEquals(FundRaisingRoute.MANAGE, viewModel.startRoute())
        assertFalse(viewModel.isParentRole())
        signIn("other")
        assertEquals(FundRaisingRoute.DONATE, viewModel.startRoute())
    }

    @Test
    fun signingOutStartsTheTabOverOnTheFansScreen() {
        signIn("parent")
        launchTab().use { scenario ->
            compose.waitForText("Manage")
            // Sign-out runs on the activity's thread. The tab must drop the parent's Manage screen
            // and show the empty state.
            scenario.onActivity { SnapAccountManager.getInstance(it).deleteAndSignOut(it, false, true) }
            compose.waitForText("No fundraisers right now")
            compose.onNodeWithText("Manage").assertDoesNotExist()
        }
    }

    @Test
    fun aParentGoesBackHomeFromDonateAndManage() {
        signIn("parent")
        // The leave callback throws, so the test fails if back ever exits the tab instead of
        // returning to the parent's home.
        compose.setContent { FundRaisingNavigation(FundRaisingViewModel(), fromBottomNav = true) { error("left the tab") } }
        compose.onNodeWithText("Donate").performClick()
        compose.waitForText("No fundraisers right now")
        // Back from donate returns to the parent's home, where Manage can be tapped.
        clickBack()
        compose.onNodeWithText("Manage").performClick()
        compose.onNodeWithText("Take part in a fundraiser").assertExists()
        clickBack()
        compose.onNodeWithText("Manage").assertExists()
    }

    @Test
    fun aNonParentOutsideTheTabLeavesThroughTheCallback() {
        var left = false
        // Nobody is signed in and the screen is outside the bottom navigation, so back from the
        // start screen must call the callback.
        compose.setContent { FundRaisingNavigation(FundRaisingViewModel(), fromBottomNav = false) { left = true } }
        compose.waitForText("No fundraisers right now")
        clickBack()
        assertTrue(left)
    }
}
