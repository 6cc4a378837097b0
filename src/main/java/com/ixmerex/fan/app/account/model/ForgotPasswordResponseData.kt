/*
 * Forgot-password response data that wraps only a nullable user reset-password result.
 */
package com.ixmerex.fan.app.account.model

data class ForgotPasswordResponseData(
        val userResetPassword: ForgotPasswordUserResetPassword?
)
