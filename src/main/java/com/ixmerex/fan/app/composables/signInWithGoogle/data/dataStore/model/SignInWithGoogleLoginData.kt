/*
 * Payload carrying the ID token, which cannot be null, unlike GoogleResponse.idToken.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model

data class SignInWithGoogleLoginData (
    val idToken: String
)
