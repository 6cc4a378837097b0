/*
 * Receives the create-account outcome, and both the success response and the failure message are
 * typed non-null.
 */
package com.ixmerex.fan.app.account.callbacks

import com.ixmerex.fan.app.account.model.SnapSSOUserCreateAccountResponse

interface SnapSSOUserCreateAccountCallback {
    fun  onSuccess(response: SnapSSOUserCreateAccountResponse)
    fun  onFailure(message: String)
}
