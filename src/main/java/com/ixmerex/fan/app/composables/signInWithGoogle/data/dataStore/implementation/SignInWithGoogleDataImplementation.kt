/*
 * Turns three callback-based network requests for the Google sign-in flow into suspend functions
 * that each return one result object. Each method builds a BaseRequest, attaches a ResponseHandler
 * and starts it with requestData. The coroutine stays suspended until the handler resumes it from
 * onSuccess or onError. Failures on the handler paths are not thrown to the caller. They come back
 * inside the result next to a null response, so callers check the error part instead of catching.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.implementation

import android.content.Context

import com.ixmerex.fan.app.account.model.SnapSSOConfirmAccount
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.GoogleResponse
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.SignInWithGoogleConfirmProfileChallengeCallback
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.SignInWithGoogleErrorObject
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.SignInWithGoogleInitChallengeResponse
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.SignInWithGoogleLoginErrorResponse
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.SignInWithGoogleLoginSuccess
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.SignInWithGoogleVerificationCallback
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.repository.SignInWithGoogleDataRepository
import com.ixmerex.fan.app.composables.signInWithGoogle.network.SignInWithGoogleConfirmProfileChallenge
import com.ixmerex.fan.app.composables.signInWithGoogle.network.SignInWithGoogleInitProfileChallenge
import com.ixmerex.fan.app.composables.signInWithGoogle.network.SignInWithGoogleVerificationRequest
import com.ixmerex.fan.app.network.BaseError
import com.ixmerex.fan.app.network.BaseRequest
import com.ixmerex.fan.app.network.ResponseHandler

import com.google.gson.Gson

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

import retrofit2.HttpException

/**
 * Each repository method below suspends until one of its handler's two callbacks resumes it.
 */
class SignInWithGoogleDataImplementation(val context: Context) :
    SignInWithGoogleDataRepository {

    /**
     * Sends the code the user entered for a profile challenge, along with the Google profile
     * fields. Null fields of googleData are sent as empty strings, so the request is still built
     * when the challenge id, phone number or names are missing. skip is passed through unchanged.
     */
    override suspend fun confirmProfileChallenge(
        googleData: GoogleResponse,
        code: String,
        skip: Boolean
    ) = suspendCancellableCoroutine { continuation ->

        val confirmRequest: BaseRequest<SnapSSOConfirmAccount> =
            SignInWithGoogleConfirmProfileChallenge(
                googleData.challengeId ?: "",
                code,
                skip,
                googleData.phoneNumber ?: "",
                googleData.givenName ?: "",
                googleData.familyName ?: ""
            )
        // Each branch resumes with a callback object. On success it holds the account, which may
        // itself be null, and an error object with a null message. On failure it holds a null
        // account and the message from the BaseError.
        val handler: ResponseHandler<SnapSSOConfirmAccount> =
            object : ResponseHandler<SnapSSOConfirmAccount> {
                override fun onSuccess(response: SnapSSOConfirmAccount?, code: Int) {
                    continuation.resume(
                        SignInWithGoogleConfirmProfileChallengeCallback(
                            response,
                            SignInWithGoogleErrorObject(null)
                        )
                    )
                }

                override fun onError(error: BaseError) {
                    continuation.resume(
                        SignInWithGoogleConfirmProfileChallengeCallback(
                            null,
                            SignInWithGoogleErrorObject(error.message)
                        )
                    )
                }
            }
        // The request starts only after the handler exists, and the suspended caller continues
        // when requestData reports back through it.
        confirmRequest.requestData(handler)
    }

    /**
     * Starts a profile challenge for the given challenge id and phone number, passing both to the
     * request as given.
     */
    override suspend fun initProfileChallenge(
        challengeId: String,
        phoneNumber: String
    ) = suspendCancellableCoroutine { continuation ->
        val initiateProfileChallenge: BaseRequest<SignInWithGoogleInitChallengeResponse> =
            SignInWithGoogleInitProfileChallenge(challengeId, phoneNumber)
        val handler: ResponseHandler<SignInWithGoogleInitChallengeResponse> =
            object : ResponseHandler<SignInWithGoogleInitChallengeResponse> {
                override fun onSuccess(response: SignInWithGoogleInitChallengeResponse?, code: Int) {
                    // The server's response object is wrapped inside a new
                    // SignInWithGoogleInitChallengeResponse along with an empty error object, so
                    // callers read the payload one level down.
                    continuation.resume(
                        SignInWithGoogleInitChallengeResponse(
                            response,
                            SignInWithGoogleErrorObject(null)
                        )
                    )
                }
                override fun onError(error: BaseError) {
                    continuation.resume(
                        SignInWithGoogleInitChallengeResponse(null, SignInWithGoogleErrorObject(error.message))
                    )
                }
            }
        initiateProfileChallenge.requestData(handler)
    }

    /**
     * Verifies a Google token with the backend. Unlike the other two calls, its error part is a
     * SignInWithGoogleLoginErrorResponse model rather than an error object built from a message
     * string.
     */
    override suspend fun validateSignInWithGoogleToken(token: String) =
        suspendCancellableCoroutine { continuation ->
            val verifyRequest: BaseRequest<SignInWithGoogleLoginSuccess> =
                SignInWithGoogleVerificationRequest(token)
            val handler =
                object : ResponseHandler<SignInWithGoogleLoginSuccess> {
                    override fun onSuccess(
                        response: SignInWithGoogleLoginSuccess?,
                        code: Int
                    ) {
                        // On success the error part is a default-constructed
                        // SignInWithGoogleLoginErrorResponse, not null.
                        continuation.resume(
                            SignInWithGoogleVerificationCallback(
                                response,
                                SignInWithGoogleLoginErrorResponse()
                            )
                        )
                    }
                    // Reads the body of the HTTP response carried by the BaseError's throwable and
                    // maps it with Gson onto the error model. If there is no HTTP response (a
                    // transport failure) or no body, Gson receives null and returns null, so the
                    // callback's error part is null.
                    override fun onError(error: BaseError) {
                        // Parse the HTTP error body into the login error model
                        val errorResponse =
                            Gson().fromJson(
                                ((error.throwable as? HttpException)?.response()?.errorBody()
                                    ?.string()),
                                SignInWithGoogleLoginErrorResponse::class.java
                            )
                        continuation.resume(
                            SignInWithGoogleVerificationCallback(
                                null,
                                errorResponse
                            )
                        )
                    }
                }
            verifyRequest.requestData(handler)
        }
}
