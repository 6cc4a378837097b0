/*
 * Unlike SnapSSOConfirmAccount, holds only a nullable Int status and no body.
 */
package com.ixmerex.fan.app.account.model

data class SnapSSOCreateResendConfirmResponse(
    val status: Int?,
)
