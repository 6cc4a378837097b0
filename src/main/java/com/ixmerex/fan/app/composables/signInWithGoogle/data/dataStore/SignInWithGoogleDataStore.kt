/*
 * Sign in with Google: asks the device's credential manager for the user's Google ID token
 * (Google's account prompt), has the accounts server verify it, and runs the profile challenge
 * that the server asks for when the account still lacks a name or mobile number.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.manager.SignInWithGoogleDataStoreFlowManager
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.GoogleResponse
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.SignInWithGoogleConfirmProfileChallengeCallback
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.SignInWithGoogleInitChallengeResponse
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.SignInWithGoogleVerificationCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject

class SignInWithGoogleDataStore {

    private val manager: SignInWithGoogleDataStoreFlowManager by inject(SignInWithGoogleDataStoreFlowManager::class.java)

    /**
     * Gets the Google credential and verifies it; callback receives the server's verdict and the
     * Google profile, or an empty verdict and null when no credential was had.
     */
    fun signInWithGoogle(
        context: Context,
        scope: CoroutineScope,
        callback: (SignInWithGoogleVerificationCallback, GoogleResponse?) -> Unit
    ) {
        scope.launch {
            val googleResponse = try {
                val option = GetGoogleIdOption.Builder()
                    .setFilterByAuthorizedAccounts(false)
                    .setServerClientId(context.getString(R.string.default_web_client_id))
                    .build()
                val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
                val credential = GoogleIdTokenCredential.createFrom(
                    CredentialManager.create(context).getCredential(context, request).credential.data
                )
                GoogleResponse(
                    credential.idToken, credential.id, credential.givenName, credential.familyName,
                    credential.displayName, credential.phoneNumber, null
                )
            } catch (e: GetCredentialException) {
                null
            } catch (e: GoogleIdTokenParsingException) {
                null
            }
            if (googleResponse?.idToken == null) {
                callback(SignInWithGoogleVerificationCallback(null, null), null)
            } else {
                callback(manager.validateSignInWithGoogleToken(googleResponse.idToken), googleResponse)
            }
        }
    }

    suspend fun initiateProfileChallenge(challengeId: String, phoneNumber: String): SignInWithGoogleInitChallengeResponse =
        manager.initiateProfileChallenge(challengeId, phoneNumber)

    suspend fun confirmProfileChallenge(googleData: GoogleResponse, code: String, skip: Boolean): SignInWithGoogleConfirmProfileChallengeCallback =
        manager.confirmProfileChallenge(googleData, code, skip)
}
