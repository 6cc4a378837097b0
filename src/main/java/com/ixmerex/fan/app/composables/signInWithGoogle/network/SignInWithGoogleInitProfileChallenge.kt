/*
 * Starts the profile challenge of a Google sign-in: the accounts server sends a code to the
 * mobile number.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.network

import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.SignInWithGoogleInitChallengeResponse
import com.ixmerex.fan.app.network.BaseRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The request carries only the challenge id and the mobile number, and the server's answer is read
 * as a SignInWithGoogleInitChallengeResponse.
 */
class SignInWithGoogleInitProfileChallenge(
    private val challengeId: String,
    private val phoneNumber: String
) : BaseRequest<SignInWithGoogleInitChallengeResponse>() {

    interface Api {
        @POST("api/google/challenge")
        fun start(@Body body: Map<String, String>): Call<SignInWithGoogleInitChallengeResponse>
    }

    /**
     * Both values are sent as given, with no check here; the sign-in view model sends an empty
     * challenge id when its Google data has none.
     */
    override fun createCall() {
        call = createService(Api::class.java, SnapAccountManager.accountsUrl())
            .start(mapOf("challengeId" to challengeId, "phoneNumber" to phoneNumber))
        startService()
    }
}
