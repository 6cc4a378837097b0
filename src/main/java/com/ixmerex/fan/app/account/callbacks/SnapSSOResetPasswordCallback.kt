/*
 * Receives the reset-password outcome. Success delivers a nullable response together with nullable
 * errors, so both can arrive in the same call. Failure delivers a nullable message.
 */
package com.ixmerex.fan.app.account.callbacks

import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponseErrors
import com.ixmerex.fan.app.account.model.SnapSSOResetPassword

interface SnapSSOResetPasswordCallback {
    fun onSuccess(response: SnapSSOResetPassword?, errors: SnapSSOAuthenticationResponseErrors?)
    fun onFailure(message: String?)
}
