/*
 * Sends a verification code by email or text and reports progress to the caller through a callback
 * of (loading, error) pairs. The public send methods only choose the transport and hand off to one
 * private method, which reports loading at once and then picks a backend call from the source
 * fixed at construction. Create-account and forgot-password flows pass the transport on, the
 * edit-profile flow sends the profile fields instead, and the Google flow uses the challenge held
 * in googleData.
 */
package com.ixmerex.fan.app.composables.onboarding.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.account.callbacks.SnapSSOAccountVerificationCallback
import com.ixmerex.fan.app.account.callbacks.SnapSSOForgotPasswordCallback
import com.ixmerex.fan.app.account.callbacks.SnapSSOUserCreateAccountCallback
import com.ixmerex.fan.app.account.model.SnapSSOConfirmAccount
import com.ixmerex.fan.app.account.model.SnapSSOForgotPassword
import com.ixmerex.fan.app.account.model.SnapSSOUserCreateAccountResponse
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.SignInWithGoogleDataStore
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.GoogleResponse
import com.ixmerex.fan.service.EndpointService
import com.ixmerex.fan.service.aws.AwsCallManager
import kotlinx.coroutines.launch

/**
 * The source never changes after construction, so each instance always follows one branch of the
 * send logic.
 */
class VerificationViewModel(
    val accountManager: SnapAccountManager,
    val endpointService: EndpointService,
    val callManager: AwsCallManager,
    val source: Source,
    val googleDataStore: SignInWithGoogleDataStore? = null
): ViewModel() {

    companion object {
        /**
         * The string values are not read in this code; only the enum constant decides which branch
         * runs.
         */
        enum class Source(val source: String) {
            CREATE_ACCOUNT("create_account"),
            FORGOT_PASSWORD("forgot_password"),
            EDIT_PROFILE("edit_password"),
            GOOGLE_LOGIN("google_login")
        }
    }

    /**
     * Only the GOOGLE_LOGIN branch reads this, so set it before sending; if it is null, empty
     * strings are passed as the challenge id and phone number.
     */
    var googleData: GoogleResponse? = null
    /**
     * These are the transport values passed to the account manager; the Google and edit-profile
     * branches never use them.
     */
    private val textConstant = "sms"
    private val emailConstant = "email"

    fun submitSendCodeEmail(
        email: String,
        phone: String = "",
        firstName: String = "",
        lastName: String = "",
        callBack: (Pair<Boolean, Any?>) -> Unit
    ) {
        // Phone and names default to empty because only the EDIT_PROFILE branch sends them.
        submitResetCode(emailConstant, email, phone, firstName, lastName, callBack)
    }

    fun submitSendCodeText(
        email: String,
        phone: String = "",
        firstName: String = "",
        lastName: String = "",
        callBack: (Pair<Boolean, Any?>) -> Unit
    ) {
        submitResetCode(textConstant, email, phone, firstName, lastName, callBack)
    }

    /**
     * Reports loading as (true, null), then (false, null) on success or
     * (false, message or string resource id) on failure.
     */
    private fun submitResetCode(
        transport: String,
        email: String,
        phone: String,
        firstName: String,
        lastName: String,
        callBack: (Pair<Boolean, Any?>) -> Unit
    ) {
        // Loading is reported before the coroutine starts, so the caller sees (true, null) before
        // any result pair.
        callBack(Pair(true, null))
        viewModelScope.launch {
            when (source) {
                Source.CREATE_ACCOUNT -> {
                    accountManager.snapResendCreateAccountCode(email, transport, object :
                        SnapSSOUserCreateAccountCallback {
                        override fun onSuccess(response: SnapSSOUserCreateAccountResponse) {
                            callBack(Pair(false, null))
                        }

                        override fun onFailure(message: String) {
                            // An empty message becomes a string resource id, so the second value
                            // may be a String or an Int.
                            callBack(Pair(false,
                                message.ifEmpty { R.string.unexpected_error }))
                        }

                    })
                }

                Source.FORGOT_PASSWORD -> {
                    accountManager.snapForgotPassword(email, transport, object :
                        SnapSSOForgotPasswordCallback {
                        override fun onSuccess(response: SnapSSOForgotPassword?) {
                            callBack(Pair(false, null))
                        }

                        override fun onFailure(message: String?) {
                            // Both a null and an empty message fall back to the resource id.
                            callBack(Pair(false,
                                message?.ifEmpty { R.string.unexpected_error } ?: R.string.unexpected_error))
                        }
                    })
                }

                Source.EDIT_PROFILE -> {
                    // The transport is not passed here, and the user data is updated with the
                    // given email, phone and names.
                    accountManager.updateUserData(email, phone, firstName, lastName, object :
                        SnapSSOAccountVerificationCallback {
                        override fun onFailure(message: String?) {
                            callBack(Pair(false,
                                message?.ifEmpty { R.string.unexpected_error } ?: R.string.unexpected_error))
                        }

                        override fun onSuccess(response: SnapSSOConfirmAccount?) {
                            callBack(Pair(false, null))
                        }
                    })
                }

                Source.GOOGLE_LOGIN -> {
                    val datastoreResponse = googleDataStore?.initiateProfileChallenge(googleData?.challengeId ?: "", googleData?.phoneNumber ?: "")
                    // With no data store, the call is skipped and no second pair follows the
                    // loading pair.
                    datastoreResponse?.let {
                        // Only a non-null success counts as success; otherwise the failure
                        // message, or the resource id when it is null or empty, is reported.
                        if (datastoreResponse.success != null)
                            callBack(Pair(false, null))
                        else
                            callBack(Pair(false, datastoreResponse.failure?.message?.ifEmpty { R.string.unexpected_error } ?: R.string.unexpected_error))
                    }
                }
            }
        }
    }
}
