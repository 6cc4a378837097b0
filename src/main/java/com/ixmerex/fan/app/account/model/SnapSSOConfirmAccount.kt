/*
 * Pairs a nullable Int status with a ConfirmAccountBody. Neither has a default.
 */
package com.ixmerex.fan.app.account.model

data class SnapSSOConfirmAccount(
    val status: Int?,
    val body: ConfirmAccountBody?,
)
