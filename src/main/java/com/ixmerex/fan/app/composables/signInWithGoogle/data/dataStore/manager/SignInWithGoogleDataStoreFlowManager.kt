/*
 * Gives callers one entry point for the Google sign-in data calls by forwarding each suspend call
 * to the injected repository. Each result is returned exactly as the repository produced it. The
 * manager adds no state, retries or error handling, so checking the error part of each result
 * stays with the caller.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.manager

import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.GoogleResponse
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.SignInWithGoogleConfirmProfileChallengeCallback
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.SignInWithGoogleInitChallengeResponse
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.SignInWithGoogleVerificationCallback
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.repository.SignInWithGoogleDataRepository

class SignInWithGoogleDataStoreFlowManager(private val signInWithGoogleDataRepository: SignInWithGoogleDataRepository) {

    /**
     * Passes googleData, code and skip unchanged to the repository's confirmProfileChallenge.
     */
    suspend fun confirmProfileChallenge(googleData: GoogleResponse, code: String, skip: Boolean): SignInWithGoogleConfirmProfileChallengeCallback =
       signInWithGoogleDataRepository.confirmProfileChallenge(googleData, code, skip)


    suspend fun initiateProfileChallenge(challengeId: String, phoneNumber: String): SignInWithGoogleInitChallengeResponse =
        signInWithGoogleDataRepository.initProfileChallenge(challengeId, phoneNumber)


    /**
     * Suspends until the repository's token check resumes, then returns its callback unchanged.
     */
    suspend fun validateSignInWithGoogleToken(token: String): SignInWithGoogleVerificationCallback =
        signInWithGoogleDataRepository.validateSignInWithGoogleToken(token)
}
