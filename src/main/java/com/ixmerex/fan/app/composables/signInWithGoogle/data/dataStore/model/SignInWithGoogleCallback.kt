/*
 * Generic outcome holder with an untyped success value or a failure carrying a message.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model

data class SignInWithGoogleCallback (
    val success: Any?,
    val failure: SignInWithGoogleErrorObject?
)
