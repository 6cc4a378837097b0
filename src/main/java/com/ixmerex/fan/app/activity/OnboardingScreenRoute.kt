/*
 * A closed set of onboarding screen identifiers, each a singleton object holding a route string
 * spelled exactly like its own name; because the class is sealed, a when over these objects can be
 * exhaustive.
 */
package com.ixmerex.fan.app.activity

/**
 * Every route string here is distinct, so a new screen needs its own object with an unused string.
 */
sealed class OnboardingScreenRoute(val route: String) {
    data object CREATE_ACCOUNT : OnboardingScreenRoute("CREATE_ACCOUNT")
    data object CREATE_ACCOUNT_CONFIRM : OnboardingScreenRoute("CREATE_ACCOUNT_CONFIRM")
    data object CREATE_ACCOUNT_ENTER_INFO : OnboardingScreenRoute("CREATE_ACCOUNT_ENTER_INFO")
    data object DEMOGRAPHICS : OnboardingScreenRoute("DEMOGRAPHICS")
    data object FORGOT_PASSWORD : OnboardingScreenRoute("FORGOT_PASSWORD")
    data object HOME : OnboardingScreenRoute("HOME")
    data object LOGIN : OnboardingScreenRoute("LOGIN")
    data object PRIVACY_POLICY : OnboardingScreenRoute("PRIVACY_POLICY")
    data object SNAP_MOBILE_APP_ONBOARDING_WEBVIEW: OnboardingScreenRoute("SNAP_MOBILE_APP_ONBOARDING_WEBVIEW")
    data object TEAMS : OnboardingScreenRoute("TEAMS")
    data object TERMS_OF_SERVICE : OnboardingScreenRoute("TERMS_OF_SERVICE")
}
