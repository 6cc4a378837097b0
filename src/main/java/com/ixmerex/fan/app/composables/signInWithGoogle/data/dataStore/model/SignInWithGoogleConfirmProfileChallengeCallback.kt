/*
 * Outcome of confirming a profile challenge: a confirmed account or an error. Both are nullable,
 * so either may be absent.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model

import com.ixmerex.fan.app.account.model.SnapSSOConfirmAccount

data class SignInWithGoogleConfirmProfileChallengeCallback(
    val success: SnapSSOConfirmAccount?,
    val failure: SignInWithGoogleErrorObject?
)
