/*
 * Composes the role screen directly, with its view model, the account manager returned by signIn
 * and two callbacks that set back and next. choose seeds and signs in one account, sets the
 * content, taps a role and waits until the next callback has run. One test checks that a student
 * choice sets the local demographic and the occupation, both on the server and in the local user
 * data, and that the back icon calls back. The other saves another school first; after that, a
 * parent choice stores only the FAN tag.
 */
package com.ixmerex.fan.app.others

import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.StandInServersRule
import com.ixmerex.fan.app.composables.onboarding.ui.SnapMobileAppOnboardingTellUsAboutYourselfScreen
import com.ixmerex.fan.app.composables.onboarding.viewmodel.SnapMobileAppOnboardingTellUsAboutYourselfViewModel
import com.ixmerex.fan.app.utils.SubscribedTagsManager
import com.ixmerex.fan.app.waitFor
import com.ixmerex.fan.model.realm.Affiliations
import com.ixmerex.fan.model.realm.School
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The role choice (student, parent or fan), hosted directly against the accounts stand-in. */
@RunWith(RobolectricTestRunner::class)
class TellUsAboutYourselfTest {
    private val servers = StandInServersRule()
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(servers).around(compose)

    private val app = RuntimeEnvironment.getApplication()
    private var next = false
    private var back = false

    private fun choose(role: String) {
        servers.servers.accounts.addAccount("kim@school.example", "Secret123", "Kim", "Ray", "5550002222")
        val accountManager = signIn("kim@school.example", "Secret123")
        compose.setContent {
            SnapMobileAppOnboardingTellUsAboutYourselfScreen(
                SnapMobileAppOnboardingTellUsAboutYourselfViewModel(), LocalContext.current, accountManager, { back = true }, { next = true })
        }
        compose.onNodeWithText(role).performClick()
        // Compose is idled on each check, so the tap's work can finish before next is read.
        waitFor { compose.waitForIdle(); next }
    }

    @Test
    fun theChoiceIsStoredThenTheNextStepRuns() {
        choose("I'm a student")
        assertEquals(setOf(Affiliations.CURRENT_STUDENT), SubscribedTagsManager.GetFollowedDemographics(app).toSet())
        assertEquals("student_or_participant", servers.servers.accounts.account("kim@school.example").occupation)
        waitFor { App.dataService().fetchSSOUserData().occupation == "student_or_participant" }
        // The back icon is the clickable node without text.
        compose.onNode(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)).performClick()
        assertTrue(back)
    }

    @Test
    fun withSwitcherSchoolsOnlyTheTagIsStored() {
        // Saving a second school beforehand changes what a role choice stores.
        App.dataService().saveUserSchools(listOf(School().apply { id = "OTHER"; name = "Other High" }))
        choose("I'm a parent")
        assertEquals(setOf(Affiliations.FAN), SubscribedTagsManager.GetFollowedDemographics(app).toSet())
        // With another school saved, no occupation reaches the server.
        assertNull(servers.servers.accounts.account("kim@school.example").occupation)
    }
}
