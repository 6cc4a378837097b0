/*
 * Holds the account details returned when a password is reset. Every field is nullable, so a
 * missing value arrives as null.
 */
package com.ixmerex.fan.app.account.model

/**
 * Reached through ResetPasswordBody, then ResetPasswordData.attributes.
 */
data class ResetPasswordAttributes(
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val messagingToken: String?,
    val messagingChannelCount: Int?,
    val messagesUnreadCount: Int?,
    val messagingPublicKey: String?,
    val associatedSchoolIds: List<String>?,
    val refreshToken: String?,
    val accessToken: String?,
)
