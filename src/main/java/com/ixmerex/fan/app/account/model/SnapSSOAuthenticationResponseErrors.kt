/*
 * Wraps a list of LoginError values. The list defaults to null, not an empty list.
 */
package com.ixmerex.fan.app.account.model

data class SnapSSOAuthenticationResponseErrors(
    val errors: List<LoginError>? = null,
)
