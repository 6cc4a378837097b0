/*
 * Pairs an untyped success value with an optional error response; neither has a default.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model

data class SignInWithGoogleVerificationCallback(
    val success: Any?,
    val failure: SignInWithGoogleLoginErrorResponse?
)
