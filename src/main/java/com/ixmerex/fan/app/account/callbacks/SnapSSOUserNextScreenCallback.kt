/*
 * Receives the next-screen lookup outcome, and both the success response and the failure message
 * are typed non-null.
 */
package com.ixmerex.fan.app.account.callbacks

import com.ixmerex.fan.app.account.model.SnapSSOUserNextScreenResponse

interface SnapSSOUserNextScreenCallback {
    fun  onSuccess(response: SnapSSOUserNextScreenResponse)
    fun  onFailure(message: String)
}
