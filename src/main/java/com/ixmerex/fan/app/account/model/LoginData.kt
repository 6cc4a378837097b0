/*
 * Wraps an optional LoginToken, which defaults to null, so it builds without arguments.
 */
package com.ixmerex.fan.app.account.model

data class LoginData(
    var login: LoginToken? = null
)
