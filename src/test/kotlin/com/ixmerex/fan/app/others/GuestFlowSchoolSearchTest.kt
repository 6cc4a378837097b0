/*
 * Drives SnapMobileAppGuestFlowSchoolSearchFragment inside a fresh OnboardingActivity, with the
 * state "AK" set and three schools loaded into the content server before each test. search
 * launches the activity, adds the fragment, types the query and taps Search, then hands the
 * fragment's root view to the test's checks while the scenario is still open. The tests cover a
 * case-insensitive match limited to the chosen state, a query under four characters that searches
 * nothing, and a query whose only match lies in another state.
 */
package com.ixmerex.fan.app.others

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.StandInServersRule
import com.ixmerex.fan.app.activity.OnboardingActivity
import com.ixmerex.fan.app.fragment.snap_mobile_app.SnapMobileAppGuestFlowSchoolSearchFragment
import com.ixmerex.fan.app.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The guest's school search, hosted directly in OnboardingActivity against the content stand-in. */
@RunWith(RobolectricTestRunner::class)
class GuestFlowSchoolSearchTest {
    @get:Rule
    val servers = StandInServersRule()

    @Before
    fun setUp() {
        // Two AK schools and one TX school. The TX school's name is the only match for "Valley",
        // so that query finds nothing in AK.
        servers.servers.content.load("schools", """[
            {"id": "s1", "name": "North High", "state": "AK"},
            {"id": "s2", "name": "North Valley", "state": "TX"},
            {"id": "s3", "name": "Northern Prep", "state": "AK"}]""")
    }

    /** Hosts the search with the state "AK" chosen, types the text and taps Search. */
    private fun search(text: String, check: (View) -> Unit) {
        // use closes the scenario once the checks have run. The checks themselves run inside
        // onActivity, on the activity's thread.
        ActivityScenario.launch(OnboardingActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                activity.selectedStateAbbr = "AK"
                activity.supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, SnapMobileAppGuestFlowSchoolSearchFragment()).commitNow()
                val root = activity.supportFragmentManager.fragments.last().requireView()
                root.findViewById<EditText>(R.id.guest_search_entry).setText(text)
                root.findViewById<Button>(R.id.guest_search_button).performClick()
                check(root)
            }
        }
    }

    private fun View.visibilityOf(id: Int) = findViewById<View>(id).visibility

    @Test
    fun listsTheMatchingSchoolsOfTheState() = search("north") { root ->
        waitFor { root.visibilityOf(R.id.progress_bar) == View.GONE }
        // Runs pending main-looper work after the spinner hides, so the RecyclerView's rows exist
        // as child views.
        ShadowLooper.idleMainLooper()
        val list = root.findViewById<RecyclerView>(R.id.guest_search_results)
        val names = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        // "north" matches both AK names case-insensitively; North Valley is left out by its state.
        assertEquals(listOf("North High", "Northern Prep"), names)
        assertEquals(View.GONE, root.visibilityOf(R.id.guest_empty_search_results))
    }

    @Test
    fun fewerThanFourCharactersSearchNothing() = search("Nor") { root ->
        assertEquals(View.GONE, root.visibilityOf(R.id.progress_bar))
        ShadowLooper.idleMainLooper()
        assertEquals(0, root.findViewById<RecyclerView>(R.id.guest_search_results).adapter!!.itemCount)
    }

    @Test
    fun noMatchShowsTheEmptyMessageAndTheNote() = search("Valley") { root ->
        waitFor { root.visibilityOf(R.id.progress_bar) == View.GONE }
        assertEquals(View.VISIBLE, root.visibilityOf(R.id.guest_empty_search_results))
        assertEquals(View.VISIBLE, root.visibilityOf(R.id.search_multiple_note))
        assertEquals(View.GONE, root.visibilityOf(R.id.guest_search_results))
    }
}
