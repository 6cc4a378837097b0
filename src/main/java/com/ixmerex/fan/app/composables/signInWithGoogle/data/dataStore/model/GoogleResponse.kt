/*
 * Holds a Google sign-in result as nullable fields. Only phoneNumber and challengeId are var, so
 * they can be reassigned after creation.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model

data class GoogleResponse(
    val idToken: String?,
    val id: String?, //Unique identifier for this account.
    val givenName: String?, //Given name
    val familyName: String?, //Family name
    val displayName: String?, //Display name
    var phoneNumber: String?,
    var challengeId: String?
)
