/*
 * Groups an id and type with the reset attributes and meta. Every part is nullable.
 */
package com.ixmerex.fan.app.account.model

data class ResetPasswordData(
    val id: String?,
    val type: String?,
    val attributes: ResetPasswordAttributes?,
    val meta: ResetPasswordMeta?
)
