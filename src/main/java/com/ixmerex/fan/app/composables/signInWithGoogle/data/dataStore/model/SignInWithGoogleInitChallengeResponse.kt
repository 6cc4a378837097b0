/*
 * Result of starting a challenge, holding an untyped success value or an error.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model

data class SignInWithGoogleInitChallengeResponse(
    val success: Any?,
    val failure: SignInWithGoogleErrorObject?
)
