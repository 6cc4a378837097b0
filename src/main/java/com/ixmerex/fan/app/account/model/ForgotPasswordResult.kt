/*
 * Holds one recipient and transport pair, both nullable strings.
 */
package com.ixmerex.fan.app.account.model

data class ForgotPasswordResult(
    val recipient: String?,
    val transport: String?,
)
