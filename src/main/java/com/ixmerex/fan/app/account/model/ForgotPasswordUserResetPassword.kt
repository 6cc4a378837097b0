/*
 * Groups info text, ForgotPasswordResult entries and transport names; every field may be null.
 */
package com.ixmerex.fan.app.account.model

data class ForgotPasswordUserResetPassword(
    val info: String?,
    val result: List<ForgotPasswordResult>?,
    val availableTransport: List<String>?,
)
