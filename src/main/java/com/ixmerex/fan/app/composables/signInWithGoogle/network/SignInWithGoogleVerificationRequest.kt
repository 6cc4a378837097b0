/*
 * Sends Google's ID token to the accounts server, which signs the user in or asks for a profile
 * challenge.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.network

import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.SignInWithGoogleLoginData
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.SignInWithGoogleLoginSuccess
import com.ixmerex.fan.app.network.BaseRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

class SignInWithGoogleVerificationRequest(private val token: String) : BaseRequest<SignInWithGoogleLoginSuccess>() {

    interface Api {
        @POST("api/google/verify")
        fun verify(@Body body: SignInWithGoogleLoginData): Call<SignInWithGoogleLoginSuccess>
    }

    override fun createCall() {
        call = createService(Api::class.java, SnapAccountManager.accountsUrl()).verify(SignInWithGoogleLoginData(token))
        startService()
    }
}
