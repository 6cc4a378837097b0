/*
 * Pairs a nullable integer status with a nullable reset-password body.
 */
package com.ixmerex.fan.app.account.model

data class SnapSSOResetPassword(
        val status: Int?,
        val body: ResetPasswordBody?
)
