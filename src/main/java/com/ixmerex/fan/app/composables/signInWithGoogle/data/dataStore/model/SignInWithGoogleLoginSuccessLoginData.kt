/*
 * Optional access token, refresh token and Long exp, each defaulting to null.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model

data class SignInWithGoogleLoginSuccessLoginData(

    var accessToken: String? = null,

    var refreshToken: String? = null,

    var exp: Long? = null
)
