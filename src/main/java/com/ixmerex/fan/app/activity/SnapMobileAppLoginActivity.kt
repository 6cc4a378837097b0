/*
 * What SnapMobileAppSSOSignInFragment asks of a login activity that hosts it, in the version of the
 * app that had one. No activity of this version is that host: in NavigationActivity the fragment
 * skips these calls and removes itself when the user signs in.
 */
package com.ixmerex.fan.app.activity

interface SnapMobileAppLoginActivity {
    fun endTextOnClick()
    fun showForgotPassword()
    fun showCreateAccount()
    fun showSnapDomainLogin(email: String)
    fun doTermsOfService()
    fun doPrivacyPolicy()
    fun doVerifyAccount()
}
