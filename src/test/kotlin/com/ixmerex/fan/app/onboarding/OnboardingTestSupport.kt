/*
 * Shared steps of the onboarding tests: the rules that host OnboardingActivity against the
 * stand-in servers, and finding, typing and tapping on its Compose screens and the views it hosts.
 */
package com.ixmerex.fan.app.onboarding

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import com.ixmerex.fan.app.StandInServersRule
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.robolectric.shadows.ShadowLooper

/** A phone screen on which the sign-in screen fits without scrolling. */
const val TALL_SCREEN = "w411dp-h891dp"

/** Servers (and a fresh account manager) first, then the activity of [compose]. */
fun onboardingRules(servers: StandInServersRule, compose: TestRule): RuleChain =
    RuleChain.outerRule(servers).around(compose)

fun ComposeTestRule.shows(text: String) =
    onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

/** Runs the main looper and frames until the condition holds (server replies come on other threads). */
fun ComposeTestRule.waitFor(what: String = "condition", condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "$what not met within 10 s" }
        ShadowLooper.idleMainLooper()
        waitForIdle()
        Thread.sleep(20)
    }
}

/** The loading overlay's spinner shows. */
fun ComposeTestRule.spinning() =
    onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isNotEmpty()

fun ComposeTestRule.waitForText(text: String) = waitFor("\"$text\" shows") { shows(text) }

/** The text fields of the screen, in order. */
fun ComposeTestRule.field(index: Int): SemanticsNodeInteraction = onAllNodes(hasSetTextAction())[index]

/** Taps the part [part] of a text with links (ClickableText). */
fun SemanticsNodeInteraction.tapText(part: String) {
    performScrollTo()
    val layouts = mutableListOf<TextLayoutResult>()
    fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layouts)
    val layout = layouts.first()
    val box = layout.getBoundingBox(layout.layoutInput.text.text.indexOf(part) + 1)
    performTouchInput { click(box.center) }
}

/** The views of the activity's window, e.g. the choices of SegmentFragment. */
fun Activity.views(): List<View> {
    val all = mutableListOf<View>()
    fun walk(v: View) {
        all += v
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(window.decorView)
    return all
}

fun Activity.tapView(text: String) = views().first { it is TextView && it.text.toString() == text }.performClick()

fun Intent?.className() = this?.component?.className
