/*
 * Holds login error text fields and optional LoginMeta; all default to null.
 */
package com.ixmerex.fan.app.account.model

data class LoginError(
        var status: String? = null,
        var code: String? = null,
        var title: String? = null,
        var detail: String? = null,
        var meta: LoginMeta? = null
)
