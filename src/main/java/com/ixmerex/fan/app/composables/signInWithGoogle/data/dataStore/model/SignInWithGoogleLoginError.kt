/*
 * One error entry whose fields, nested meta included, all default to null.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model

data class SignInWithGoogleLoginError(

    var status: String? = null,

    var code: String? = null,

    var title: String? = null,

    var detail: String? = null,

    var meta: SignInWithGoogleLoginMeta? = null,
)
