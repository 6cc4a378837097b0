/*
 * Top-level wrapper of the password reset payload.
 */
package com.ixmerex.fan.app.account.model

/**
 * When data is null, there are no attributes or meta to read.
 */
data class ResetPasswordBody(
    val data: ResetPasswordData?,
)
