/*
 * Result of starting a profile challenge, with the same untyped success and error shape.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model

data class SignInWithGoogleInitProfileChallengeCallback(
    val success: Any?,
    val failure: SignInWithGoogleErrorObject?
)
