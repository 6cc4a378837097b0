/*
 * The accounts site's page (its login page, for instance) inside the onboarding and login flows.
 * It is the older SnapWebView: the page gets the app's session as its cookie, and on Done the
 * session the page signed in with is taken from its cookie (SnapAccountManager.setTokenFromWebView).
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import androidx.compose.runtime.Composable
import com.ixmerex.fan.app.widget.composeablewidgets.SnapWebView

/**
 * With allowLogin, Done after the page signed the user in calls onLoggedIn; without it Done only
 * closes. profileData is the email the page was opened with. Back in the toolbar closes the page.
 */
@Composable
fun OnboardingWebView(
    url: String,
    allowLogin: Boolean,
    profileData: String?,
    onLoginClose: () -> Unit,
    onLoggedIn: () -> Unit
) {
    SnapWebView(
        baseUrl = url,
        title = "",
        enteredEmail = profileData ?: "",
        showNavigation = true,
        onPreviousStage = onLoginClose,
        onNextStage = if (allowLogin) onLoggedIn else onLoginClose,
        onClose = onLoginClose
    )
}
