package com.ixmerex.fan.app.activity

/**
 * The destinations of the login flow (FanXMobileAppLogin). Each route string matches its object
 * name, like OnboardingScreenRoute.
 */
sealed class LoginScreenRoute(val route: String) {
    data object CREATE_ACCOUNT : LoginScreenRoute("CREATE_ACCOUNT")
    data object FORGOT_PASSWORD : LoginScreenRoute("FORGOT_PASSWORD")
    data object GOOGLE_SIGN_IN : LoginScreenRoute("GOOGLE_SIGN_IN")
    data object HOME : LoginScreenRoute("HOME")
    data object LOGIN : LoginScreenRoute("LOGIN")
    data object PRIVACY_POLICY : LoginScreenRoute("PRIVACY_POLICY")
    data object SNAP_MOBILE_APP_ONBOARDING_WEBVIEW : LoginScreenRoute("SNAP_MOBILE_APP_ONBOARDING_WEBVIEW")
    data object TERMS_OF_SERVICE : LoginScreenRoute("TERMS_OF_SERVICE")
}
