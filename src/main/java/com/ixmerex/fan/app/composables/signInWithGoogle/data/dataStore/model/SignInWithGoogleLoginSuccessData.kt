/*
 * Login success result made of a type string and login details. Both default to null.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model

data class SignInWithGoogleLoginSuccessData(
    var type: String? = null,
    var login: SignInWithGoogleLoginSuccessLoginData? = null,
)
