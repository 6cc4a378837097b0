/*
 * Receives the account verification outcome: a nullable confirmation on success, or a nullable
 * message on failure.
 */
package com.ixmerex.fan.app.account.callbacks

import com.ixmerex.fan.app.account.model.SnapSSOConfirmAccount

interface SnapSSOAccountVerificationCallback {
    fun onSuccess(response: SnapSSOConfirmAccount?)
    fun onFailure(message: String?)
}
