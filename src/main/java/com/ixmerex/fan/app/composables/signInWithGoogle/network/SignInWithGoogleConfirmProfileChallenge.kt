/*
 * Confirms the profile challenge of a Google sign-in with the code the user received and the
 * profile the user entered; the accounts server answers with the signed-in account.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.network

import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.account.model.SnapSSOConfirmAccount
import com.ixmerex.fan.app.network.BaseRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

class SignInWithGoogleConfirmProfileChallenge(
    private val challengeId: String,
    private val code: String,
    private val skip: Boolean,
    private val phoneNumber: String,
    private val givenName: String,
    private val familyName: String
) : BaseRequest<SnapSSOConfirmAccount>() {

    interface Api {
        @POST("api/google/challenge/confirm")
        fun confirm(@Body body: Map<String, @JvmSuppressWildcards Any>): Call<SnapSSOConfirmAccount>
    }

    override fun createCall() {
        call = createService(Api::class.java, SnapAccountManager.accountsUrl()).confirm(
            mapOf(
                "challengeId" to challengeId, "code" to code, "skip" to skip,
                "phoneNumber" to phoneNumber, "givenName" to givenName, "familyName" to familyName
            )
        )
        startService()
    }
}
