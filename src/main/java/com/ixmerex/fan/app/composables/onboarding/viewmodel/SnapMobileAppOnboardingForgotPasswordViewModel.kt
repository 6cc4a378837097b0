/*
 * Runs a forgotten-password flow. It holds the typed email, code and new password fields, along
 * with loading, error, the reset request's reply and the final sign-in reply, and exposes each one
 * read-only as a StateFlow. The caller first runs submitForgotPassword, which stores the reply
 * that getEmailAddress and getPhoneNumber read. Next, submitVerification resets the password with
 * the code and, when no errors come back, calls login with the same email and new password. Every
 * request raises loading when it starts and lowers it on failure, and error then holds either a
 * fixed number or a message from the server.
 */
package com.ixmerex.fan.app.composables.onboarding.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.MainApplication
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.account.callbacks.SnapSSOAuthenticationCallback
import com.ixmerex.fan.app.account.callbacks.SnapSSOForgotPasswordCallback
import com.ixmerex.fan.app.account.callbacks.SnapSSOResetPasswordCallback
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponse
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponseErrors
import com.ixmerex.fan.app.account.model.SnapSSOForgotPassword
import com.ixmerex.fan.app.account.model.SnapSSOResetPassword
import com.ixmerex.fan.service.EndpointService
import com.ixmerex.fan.service.aws.AwsCallManager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The three collaborators are public vals, and all network work in this class goes through
 * accountManager and callManager.
 */
class SnapMobileAppOnboardingForgotPasswordViewModel(
    val accountManager: SnapAccountManager,
    val endpointService: EndpointService,
    val callManager: AwsCallManager,
) : ViewModel() {

    private val _email = MutableStateFlow("")
    val email = _email.asStateFlow()
    private val _code = MutableStateFlow("")
    val code = _code.asStateFlow()
    private val _newPassword = MutableStateFlow("")
    val newPassword = _newPassword.asStateFlow()
    private val _newPasswordConfirm = MutableStateFlow("")
    val newPasswordConfirm = _newPasswordConfirm.asStateFlow()

    /**
     * The type is Any? so that one flow can carry either a fixed Int from the failure handlers or
     * a String message from the server, while null means no error; the UI can clear it with
     * updateError.
     */
    private val _error = MutableStateFlow<Any?>(null)
    val error = _error.asStateFlow()
    private val _loading = MutableStateFlow(false)
    val loading = _loading.asStateFlow()

    /**
     * Stays null until submitForgotPassword succeeds, and a success with a null response also
     * leaves it null.
     */
    private val _forgotPassword = MutableStateFlow<SnapSSOForgotPassword?>(null)
    val forgotPassword = _forgotPassword.asStateFlow()

    /**
     * Set only once sign-in, the user refresh and the schools download have all finished, so a
     * non-null value means the whole flow is done.
     */
    private val _verification = MutableStateFlow<SnapSSOAuthenticationResponse?>(null)
    val verification = _verification.asStateFlow()

    fun updateCode(code: String) {
        _code.value = code
    }

    fun updateEmail(email: String) {
        _email.value = email
    }

    fun updateError(error: Any?) {
        _error.value = error
    }

    fun updateLoading(loading: Boolean) {
        _loading.value = loading
    }

    fun updateNewPassword(newPassword: String) {
        _newPassword.value = newPassword
    }

    fun updateNewPasswordConfirm(newPasswordConfirm: String) {
        _newPasswordConfirm.value = newPasswordConfirm
    }

    /**
     * Walks the stored reply's result list and returns the recipient of the first entry whose
     * transport is exactly "email", skipping null entries and other transports. For example,
     * results [sms, email] return the second entry's recipient, and with no stored reply or no
     * email entry the result is "--".
     */
    fun getEmailAddress(): String {
        _forgotPassword.value?.data?.response?.userResetPassword?.result?.forEach {
            if (it?.transport != null) {
                if (it.transport == "email") {
                    return it.recipient!!
                }
            }
        }
        return "--"
    }

    /**
     * Works the same way as getEmailAddress but matches the transport "sms".
     */
    fun getPhoneNumber(): String {
        _forgotPassword.value?.data?.response?.userResetPassword?.result?.forEach {
            if (it?.transport != null) {
                if (it.transport == "sms") {
                    return it.recipient!!
                }
            }
        }
        return "--"
    }


    internal fun login(context: Context) {
        // The consumer is read from the context before the coroutine launches, so the context is
        // used only synchronously at this point.
        val consumer = accountManager.getConsumer(context)
        viewModelScope.launch {
            _loading.value = true
            // Signs in with newPassword, because login is only reached after the reset has
            // succeeded.
            accountManager.authenticate(
                email.value,
                newPassword.value,
                consumer,
                object : SnapSSOAuthenticationCallback {
                    override fun onFailure(message: String) {
                        _loading.value = false
                        _error.value = 2131952822
                    }

                    override fun onSuccess(
                        response: SnapSSOAuthenticationResponse?,
                        authenticationResponseErrors: SnapSSOAuthenticationResponseErrors?,
                    ) {
                        accountManager.setToken(response?.data?.login?.accessToken)
                        // A missing expiration is stored as 0L.
                        accountManager.setExpiration(response?.data?.login?.expiration ?: 0L)
                        accountManager.setRefreshToken(response?.data?.login?.refreshToken)
                        // The stored SSO user is deleted before the "sso user info" call is queued
                        // and run, and the success path below reads it back with fetchSSOUserData.
                        App.dataService().deleteSnapSSOUser()
                        callManager.addCall("sso user info")
                        callManager.doCalls(object : AwsCallManager.CallManagerCallback {
                            override fun onSuccess() {
                                // Keeps loading raised through the user refresh and the schools
                                // download that follow.
                                _loading.value = true
                                val user = App.dataService().fetchSSOUserData()
                                accountManager.setUserData(user)
                                MainApplication.getInstance().initStreamClient()

                                accountManager.downloadUserSchoolsData(
                                    context,
                                    object : SnapAccountManager.DownloadUserSchoolsDataCallback() {
                                        // Loading drops and verification is published only here,
                                        // so observers see the sign-in reply after the user data
                                        // and schools download have finished.
                                        override fun finished() {
                                            _loading.value = false
                                            _verification.value = response
                                        }

                                    })

                            }

                            override fun onUpdate(message: String) {
                                //no-op
                            }

                            // Uses the same fixed value as a failed sign-in, so the UI cannot tell
                            // these two failures apart.
                            override fun onFailure(message: String) {
                                _loading.value = false
                                _error.value = 2131952822
                            }

                        })
                    }

                })
        }
    }

    fun submitForgotPassword() {
        viewModelScope.launch {
            _loading.value = true
            // The second argument is passed as null, and a successful reply is stored for
            // getEmailAddress and getPhoneNumber.
            accountManager.snapForgotPassword(
                email.value,
                null,
                object : SnapSSOForgotPasswordCallback {
                    override fun onFailure(message: String?) {
                        _loading.value = false
                        // A null or empty message falls back to the fixed number, so error always
                        // ends up non-null after a failure.
                        if (message.isNullOrEmpty()) {
                            _error.value = 2131953158
                        } else {
                            _error.value = message
                        }
                    }

                    override fun onSuccess(response: SnapSSOForgotPassword?) {
                        _loading.value = false
                        _forgotPassword.value = response
                    }

                })
        }
    }


    /**
     * The context is only passed on to login once the reset succeeds.
     */
    fun submitVerification(context: Context) {
        viewModelScope.launch {
            _loading.value = true
            accountManager.snapResetPassword(
                email.value,
                code.value,
                newPassword.value,
                object : SnapSSOResetPasswordCallback {
                    override fun onFailure(message: String?) {
                        _loading.value = false
                        if (message.isNullOrEmpty()) {
                            _error.value = 2131953158
                        } else {
                            _error.value = message
                        }
                    }
                    // Loading is left true here because login() keeps it raised until sign-in
                    // ends, so no idle gap shows between reset and login. A refusal (such as a
                    // wrong code) comes as errors and is reported like a failure.
                    override fun onSuccess(response: SnapSSOResetPassword?, errors: SnapSSOAuthenticationResponseErrors?) {
                        // Only the first error's detail is reported, and if that detail is null or
                        // empty, onFailure falls back to the fixed number.
                        if (!errors?.errors.isNullOrEmpty()) return onFailure(errors?.errors?.get(0)?.detail)
                        login(context)
                    }
                })
        }
    }
}
