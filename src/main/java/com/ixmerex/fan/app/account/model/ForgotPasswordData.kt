/*
 * Forgot-password payload that pairs a nullable type with nullable nested response data.
 */
package com.ixmerex.fan.app.account.model

data class ForgotPasswordData(
        val type: String?,
        val response: ForgotPasswordResponseData?
)
