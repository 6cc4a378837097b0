/*
 * Success body wrapping one optional data value, null unless set.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model

data class SignInWithGoogleLoginSuccess(

    var data: SignInWithGoogleLoginSuccessData? = null,
)
