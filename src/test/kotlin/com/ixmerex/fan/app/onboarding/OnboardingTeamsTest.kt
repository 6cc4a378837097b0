/*
 * OnboardingActivity opened at its TEAMS step (the showTeams extra): the school's teams and the
 * affiliations are chosen and saved, and onboarding ends in NavigationActivity.
 */
package com.ixmerex.fan.app.onboarding

import android.content.Context
import android.content.Intent
import android.widget.CheckBox
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.preference.PreferenceManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.StandInServersRule
import com.ixmerex.fan.app.activity.OnboardingActivity
import com.ixmerex.fan.app.composables.onboarding.viewmodel.OnboardingActivityViewModel
import com.ixmerex.fan.app.model.SegmentManager
import com.ixmerex.fan.app.navigation.NavigationActivity
import com.ixmerex.fan.app.utils.SubscribedTagsManager
import com.ixmerex.fan.model.realm.Affiliations
import com.ixmerex.fan.model.realm.MenuItem
import io.realm.Realm
import io.realm.Sort
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class OnboardingTeamsTest {
    private val servers = StandInServersRule()
    /**
     * An empty rule launches nothing; openAtTeams starts the activity itself so it can pass the
     * showTeams extra.
     */
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules = onboardingRules(servers, compose)

    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Under Robolectric, onActivity runs synchronously on the test thread, so the lateinit
     * activity is already set when it is returned.
     */
    private fun openAtTeams(): OnboardingActivity {
        lateinit var activity: OnboardingActivity
        ActivityScenario.launch<OnboardingActivity>(Intent(context, OnboardingActivity::class.java)
            .putExtra(OnboardingActivity.showTeams, true)).onActivity { activity = it }
        return activity
    }

    /**
     * The choices are CheckBox views, so they are found by walking the window's views rather than
     * through the Compose rule.
     */
    private fun OnboardingActivity.shows(choice: String) = views().any { it is CheckBox && it.text == choice }

    @Test
    fun chosenTeamsAndAffiliationsAreSavedAndOnboardingEnds() {
        val activity = openAtTeams()
        compose.waitFor { activity.shows("Football") }
        // Finish stays disabled until a team is ticked. The first Finish leads to the affiliation
        // choices, and the second ends onboarding.
        compose.onNodeWithText("Finish").assertIsNotEnabled()
        activity.tapView("Football")
        compose.onNodeWithText("Finish").assertIsEnabled().performClick()
        compose.waitFor { activity.shows("I'm a fan") }
        activity.tapView("I'm a fan")
        compose.onNodeWithText("Finish").performClick()

        // Ending means the activity finishes after starting NavigationActivity and writes its
        // MyPrefs flags: welcome viewed, a non-zero last onboarding date and first_load.
        compose.waitFor { activity.isFinishing }
        assertEquals(NavigationActivity::class.java.name, shadowOf(activity).nextStartedActivity.className())
        val prefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        assertTrue(prefs.getBoolean(activity.getString(R.string.pref_key_welcome_viewed), false))
        assertTrue(prefs.getLong("last_onboarding_date", 0) > 0)
        assertTrue(prefs.getBoolean("first_load", false))
        // The chosen team is stored by its id, as a string set in the default preferences. The
        // affiliation is stored as the FAN demographic alone.
        val football = App.dataService().fetchSchool().teams!!.first { it.name == "Football" }.id
        assertEquals(setOf(football), PreferenceManager.getDefaultSharedPreferences(activity)
            .getStringSet(activity.getString(R.string.pref_segment_eventtypes), null))
        assertEquals(listOf(Affiliations.FAN), SubscribedTagsManager.GetFollowedDemographics(activity).toList())
    }

    /** LoginActivity's step check works on what it fetches: the one arena, the school's reset date, fresh segments. */
    @Test
    fun theStepCheckUsesTheFetchedSchoolArenasAndSegments() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val football = App.dataService().fetchSchool().teams!!.first { it.name == "Football" }.id
        prefs.edit().putStringSet(context.getString(R.string.pref_segment_eventtypes), setOf(football)).commit()
        // Each call builds a new view model on the same preferences, runs verifyNextStep and
        // blocks until its callback fires, so the two checks below see separate results.
        fun check() = OnboardingActivityViewModel(SegmentManager(context), prefs).also { model ->
            var done = false
            model.verifyNextStep(context) { done = true }
            compose.waitFor { done }
        }
        // Football was stored beforehand, yet none of the fetched segment items comes back
        // selected. Exactly one arena must exist, as single() fails on zero or several, and its id
        // lands in selectedArena.
        assertTrue(check().eventTypeSegment.value!!.segmentItems.none { it.isSelected })
        assertEquals(App.dataService().fetchAllArenas("name", Sort.ASCENDING).single().id, prefs.getString("selectedArena", null))

        val school = App.dataService().fetchSchool()
        // A reset date one past the stored onboarding date is later than it; for example, it is 1
        // when no date was stored and the default 0 is read. Saved to Realm, it makes the check
        // yield no event type segment.
        school.resetOnboardingRequestDate = prefs.getLong("last_onboarding_date", 0) + 1
        Realm.getDefaultInstance().executeTransaction { it.insertOrUpdate(school) }
        assertNull(check().eventTypeSegment.value)
    }

    @Test
    fun withoutSegmentsToShowOnboardingEndsAtOnce() {
        val school = App.dataService().fetchSchool()
        // Dropping the affiliations menu item from the school is enough for the activity, opened
        // at TEAMS, to finish and start NavigationActivity without any tap.
        school.menuItems!!.removeIf { it.key == MenuItem.AFFILIATIONS_KEY }
        Realm.getDefaultInstance().executeTransaction { it.insertOrUpdate(school) }
        val activity = openAtTeams()
        compose.waitFor { activity.isFinishing }
        assertEquals(NavigationActivity::class.java.name, shadowOf(activity).nextStartedActivity.className())
    }
}
