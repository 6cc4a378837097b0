/*
 * Optional error message that forms the failure side of the result types.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model

data class SignInWithGoogleErrorObject(
    val message: String?
)
