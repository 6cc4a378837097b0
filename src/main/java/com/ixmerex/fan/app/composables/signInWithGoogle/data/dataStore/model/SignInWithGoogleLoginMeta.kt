/*
 * Carries an optional challengeId for an error entry's meta, null by default.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model

data class SignInWithGoogleLoginMeta(

    var challengeId: String? = null,
)
