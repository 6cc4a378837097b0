/*
 * Wraps one LoginData value, which is null when none is given.
 */
package com.ixmerex.fan.app.account.model

data class SnapSSOAuthenticationResponse(
    val data: LoginData? = null,
)
