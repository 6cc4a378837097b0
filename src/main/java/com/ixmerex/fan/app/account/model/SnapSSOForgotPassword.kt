/*
 * Wraps an optional forgot-password payload; data is null when the response lacks it.
 */
package com.ixmerex.fan.app.account.model

data class SnapSSOForgotPassword(
        val `data`: ForgotPasswordData?
)
