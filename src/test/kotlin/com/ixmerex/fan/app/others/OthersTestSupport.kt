/*
 * Shared step of the tests of the screens that nothing opens (issue 14): a user signed in the way
 * the sign-in screens do it (tokens, then the user from "sso user info"), against the stand-ins.
 */
package com.ixmerex.fan.app.others

import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.account.callbacks.SnapSSOAuthenticationCallback
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponse
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponseErrors
import com.ixmerex.fan.app.waitFor
import com.ixmerex.fan.service.aws.AwsCallManager
import org.robolectric.RuntimeEnvironment

fun signIn(email: String, password: String): SnapAccountManager {
    val app = RuntimeEnvironment.getApplication()
    val accountManager = SnapAccountManager.getInstance(app)!!
    var token: String? = null
    accountManager.authenticate(email, password, "sma", object : SnapSSOAuthenticationCallback {
        override fun onSuccess(response: SnapSSOAuthenticationResponse?, errors: SnapSSOAuthenticationResponseErrors?) {
            token = response?.data?.login?.accessToken
        }

        override fun onFailure(message: String) = throw AssertionError(message)
    })
    waitFor { token != null }
    accountManager.token = token
    var loaded = false
    AwsCallManager(app).apply { addCall(AwsCallManager.SSO_USER_INFO) }.doCalls(object : AwsCallManager.CallManagerCallback {
        override fun onUpdate(message: String) {}
        override fun onSuccess() { loaded = true }
        override fun onFailure(message: String) = throw AssertionError(message)
    })
    waitFor { loaded }
    accountManager.userData = App.dataService().fetchSSOUserData()
    accountManager.email = email
    return accountManager
}
