/*
 * Receives the forgot-password outcome: a nullable response on success, or a nullable message on
 * failure.
 */
package com.ixmerex.fan.app.account.callbacks

import com.ixmerex.fan.app.account.model.SnapSSOForgotPassword

interface SnapSSOForgotPasswordCallback {
    fun onSuccess(response: SnapSSOForgotPassword?)
    fun onFailure(message: String?)
}
