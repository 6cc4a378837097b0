/*
 * Receives the account update outcome, and both the success response and the failure message are
 * typed non-null.
 */
package com.ixmerex.fan.app.account.callbacks

import com.ixmerex.fan.app.account.model.SnapSSOUserAccountUpdateResponse

interface SnapSSOUserUpdateAccountCallback {
    fun  onSuccess(response: SnapSSOUserAccountUpdateResponse)
    fun  onFailure(message: String)
}
