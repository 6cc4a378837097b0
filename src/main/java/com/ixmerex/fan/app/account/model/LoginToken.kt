/*
 * Holds access and refresh tokens and a Long expiration, all nullable.
 */
package com.ixmerex.fan.app.account.model

data class LoginToken(
        var accessToken: String? = null,
        var refreshToken: String? = null,
        var expiration: Long? = null,
)
