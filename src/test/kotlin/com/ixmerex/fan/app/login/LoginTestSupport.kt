package com.ixmerex.fan.app.login

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.activity.LoginActivity
import com.ixmerex.fan.app.composables.login.viewmodel.LoginSignInViewModel
import com.ixmerex.fan.app.waitFor
import org.robolectric.Shadows.shadowOf

val app: Application get() = ApplicationProvider.getApplicationContext()

fun str(id: Int): String = app.getString(id)

/** The intro screen's welcome dialog already seen, unless the test wants it. */
fun welcomeDialog(show: Boolean) {
    app.getSharedPreferences(LoginSignInViewModel.FIRST_TIME_SHARED_PREFS, Context.MODE_PRIVATE).edit()
        .putBoolean(LoginSignInViewModel.FIRST_TIME_INTO_APP, show).commit()
}

fun launchLogin(vararg extras: String): ActivityScenario<LoginActivity> =
    ActivityScenario.launch(Intent(app, LoginActivity::class.java).apply { extras.forEach { putExtra(it, true) } })

fun accounts(): SnapAccountManager = SnapAccountManager.getInstance(app)!!

/** The next activity the app started, or null. */
fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

/** Runs the main looper and Compose until the condition holds (server replies come from other threads). */
fun ComposeTestRule.await(condition: () -> Boolean) = waitFor { waitForIdle(); condition() }

/** Waits for the app to start its next activity. */
fun ComposeTestRule.awaitStarted(): Intent {
    var next: Intent? = null
    await { nextStarted().also { next = it } != null }
    return next!!
}

fun ComposeTestRule.shows(text: String) = onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

fun ComposeTestRule.typeInto(field: Int, text: String) {
    onAllNodes(hasSetTextAction())[field].performTextInput(text)
    waitForIdle()
}

fun ComposeTestRule.click(text: String) {
    onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
    waitForIdle()
}

/** Email and password on the intro screen, then Sign in. */
fun ComposeTestRule.signIn(email: String, password: String) {
    typeInto(0, email)
    typeInto(1, password)
    click(str(R.string.sign_in_lowercase))
}

fun android.view.View.findWebView(): android.webkit.WebView? = when (this) {
    is android.webkit.WebView -> this
    is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findWebView() }
    else -> null
}
