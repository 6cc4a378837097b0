/*
 * Meta section of the password reset payload, holding one nullable state string.
 */
package com.ixmerex.fan.app.account.model

data class ResetPasswordMeta(
    val state: String?,
)
