/*
 * Holds a confirmed account's name, email and phone, its messaging token, counts and public key,
 * its associated school ids, its refresh and access tokens, and its occupation. Every field is nullable, so an
 * absent value arrives as null.
 */
package com.ixmerex.fan.app.account.model

data class ConfirmAccountAttributes(
        val firstName: String?,
        val lastName: String?,
        val email: String?,
        val phoneNumber: String?,
        val messagingToken: String?,
        val messagingChannelCount: Int?,
        val messagesUnreadCount: Int?,
        val messagingPublicKey: String?,
        val associatedSchoolIds: List<String>?,
        val refreshToken: String?,
        val accessToken: String?,
        val occupation: String? = null)
