/*
 * Reply to a sign-up or a resend of the sign-up code; the code itself goes to the user.
 */
package com.ixmerex.fan.app.account.model

data class SnapSSOUserCreateAccountResponse(
    val status: Int?,
)
