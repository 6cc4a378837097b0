/*
 * Wraps an optional message and an optional list of error entries.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model

data class SignInWithGoogleLoginErrorResponse(
    val message: String? = null,
    val errors: List<SignInWithGoogleLoginError>? = null
)
