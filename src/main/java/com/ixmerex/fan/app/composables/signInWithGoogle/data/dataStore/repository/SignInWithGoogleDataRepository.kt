/*
 * The server calls of Sign in with Google: verify Google's ID token, start a profile challenge
 * (a code to the mobile number) and confirm it.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.repository

import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.GoogleResponse
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.SignInWithGoogleConfirmProfileChallengeCallback
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.SignInWithGoogleInitChallengeResponse
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.SignInWithGoogleVerificationCallback

interface SignInWithGoogleDataRepository {
    suspend fun confirmProfileChallenge(googleData: GoogleResponse, code: String, skip: Boolean): SignInWithGoogleConfirmProfileChallengeCallback

    suspend fun initProfileChallenge(challengeId: String, phoneNumber: String): SignInWithGoogleInitChallengeResponse

    suspend fun validateSignInWithGoogleToken(token: String): SignInWithGoogleVerificationCallback
}
