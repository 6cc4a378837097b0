/*
 * Runs a two-step password recovery and then signs the user in with the new password.
 * submitForgotPassword asks the account manager to send a reset code for the stored email, and
 * builds a message naming where the code went. submitVerification then resets the password with
 * the email, code and new password, and on success calls login. login stores the tokens, runs the
 * user-info call, loads the user and school data, and only then publishes the verification
 * response. The UI fills the email before the first step, and the code and both passwords before
 * the second.
 */
package com.ixmerex.fan.app.composables.login.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.MainApplication
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.account.callbacks.SnapSSOAuthenticationCallback
import com.ixmerex.fan.app.account.callbacks.SnapSSOForgotPasswordCallback
import com.ixmerex.fan.app.account.callbacks.SnapSSOResetPasswordCallback
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponse
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponseErrors
import com.ixmerex.fan.app.account.model.SnapSSOForgotPassword
import com.ixmerex.fan.app.account.model.SnapSSOResetPassword
import com.ixmerex.fan.app.utils.snapsso.SnapPasswordChecker
import com.ixmerex.fan.model.snapsso.SnapSSOUser
import com.ixmerex.fan.service.EndpointService
import com.ixmerex.fan.service.aws.AwsCallManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LoginForgotPasswordViewModel(
    val accountManager: SnapAccountManager,
    val endpointService: EndpointService,
    val callManager: AwsCallManager
) : ViewModel() {
    /**
     * Called with the challenge id from a GoogleAuthCompleteException reset error, or an empty
     * string when that id is absent. It must be assigned before submitVerification gets such an
     * error, because reading an unassigned lateinit property throws.
     */
    lateinit var googleAuthError: (String) -> Unit

    private val _email = MutableStateFlow("")
    val email = _email.asStateFlow()

    private val _code = MutableStateFlow("")
    val code = _code.asStateFlow()

    private val _newPassword = MutableStateFlow("")
    val newPassword = _newPassword.asStateFlow()

    private val _newPasswordConfirm = MutableStateFlow("")
    val newPasswordConfirm = _newPasswordConfirm.asStateFlow()

    /**
     * Holds either an Int string resource id or a raw String message from the server, so readers
     * must check the type; null means no error.
     */
    private val _error = MutableStateFlow<Any?>(null)
    val error = _error.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading = _loading.asStateFlow()

    private val _snapSSOForgotPassword = MutableStateFlow<SnapSSOForgotPassword?>(null)
    val forgotPassword = _snapSSOForgotPassword.asStateFlow()

    /**
     * Set only at the very end of login, after the school data download finishes, so a non-null
     * value means the whole reset-and-login chain is done.
     */
    private val _verification = MutableStateFlow<SnapSSOAuthenticationResponse?>(null)
    val verification = _verification.asStateFlow()

    /**
     * Stays null until a forgot-password response arrives with a result list; it is never cleared
     * afterwards.
     */
    private val _formattedString = MutableStateFlow<String?>(null)
    val formattedString = _formattedString.asStateFlow()

    private val snapPasswordChecker = SnapPasswordChecker()

    /**
     * Authenticates with the password that was just reset, not with any earlier login input.
     * Loading goes true here and stays true through the token, user-info and school-download
     * steps, and is cleared only by a failure or by the final finished callback.
     */
    private fun login(context: Context) {
        val consumer = accountManager.getConsumer(context)
        viewModelScope.launch {
            _loading.value = true
            accountManager.authenticate(
                email.value,
                _newPassword.value,
                consumer,
                object : SnapSSOAuthenticationCallback {
                    override fun onSuccess(
                        response: SnapSSOAuthenticationResponse?,
                        error: SnapSSOAuthenticationResponseErrors?
                    ) {
                        if (error != null) {
                            _loading.value = false
                            _error.value = R.string.snap_mobile_app_login_failed
                            return
                        }
                        accountManager.setToken(response?.data?.login?.accessToken)
                        // A missing expiration is stored as 0.
                        accountManager.setExpiration(
                            response?.data?.login?.expiration ?: 0
                        )
                        accountManager.setRefreshToken(response?.data?.login?.refreshToken)
                        // Removes the stored SSO user before the user-info call runs, so the fetch
                        // below reads the user from this sign-in.
                        App.dataService().deleteSnapSSOUser()
                        callManager.addCall(AwsCallManager.SSO_USER_INFO)
                        callManager.doCalls(object : AwsCallManager.CallManagerCallback {
                            override fun onUpdate(message: String?) {}
                            override fun onFailure(message: String?) {
                                _loading.value = false
                                _error.value = R.string.snap_mobile_app_login_failed
                            }

                            override fun onSuccess() {
                                // Keeps the spinner on while the user data and schools load, even
                                // though the call manager has finished.
                                _loading.value = true

                                val snapSSOUser: SnapSSOUser = App.dataService().fetchSSOUserData()
                                accountManager.setUserData(snapSSOUser)

                                MainApplication.getInstance().initStreamClient()

                                accountManager.downloadUserSchoolsData(
                                    context,
                                    object : SnapAccountManager.DownloadUserSchoolsDataCallback() {
                                        override fun finished() {
                                            _loading.value = false
                                            // Publishes the original authentication response, not
                                            // anything from the user-info or schools steps.
                                            _verification.value = response
                                        }
                                    })
                            }
                        })
                    }

                    override fun onFailure(error: String?) {
                        _loading.value = false
                        _error.value = R.string.snap_mobile_app_login_failed
                    }
                }
            )
        }
    }

    fun updateEmail(email: String) {
        _email.value = email
    }

    fun updateCode(code: String) {
        _code.value = code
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

    fun doesPasswordHaveLowerCase(): Boolean {
        return snapPasswordChecker.doesPasswordHaveLowerCase(newPassword.value)
    }

    fun doesPasswordHaveNumbers(): Boolean {
        return snapPasswordChecker.doesPasswordHaveNumbers(newPassword.value)
    }

    fun doesPasswordHaveUpperCase(): Boolean {
        return snapPasswordChecker.doesPasswordHaveUpperCase(newPassword.value)
    }

    fun isPasswordLengthValid(): Boolean {
        return snapPasswordChecker.isPasswordLengthValid(newPassword.value)
    }

    /**
     * All four rules must hold. The && chain stops at the first rule that fails.
     */
    fun isPasswordValid(): Boolean {
        return snapPasswordChecker.isPasswordLengthValid(newPassword.value) &&
                snapPasswordChecker.doesPasswordHaveNumbers(newPassword.value) &&
                snapPasswordChecker.doesPasswordHaveLowerCase(newPassword.value) &&
                snapPasswordChecker.doesPasswordHaveUpperCase(newPassword.value)
    }

    /**
     * resource is a format string that takes the SMS recipient first and the email recipient
     * second. For example, if only an email result comes back, the SMS slot is filled with "--".
     */
    fun submitForgotPassword(resource: String) {
        viewModelScope.launch {
            _loading.value = true
            // The second argument is passed as null.
            accountManager.snapForgotPassword(
                email.value,
                null,
                object : SnapSSOForgotPasswordCallback {
                    override fun onSuccess(response: SnapSSOForgotPassword?) {
                        _loading.value = false
                        _snapSSOForgotPassword.value = response
                        // If the response has no result list, the formatted string keeps its
                        // previous value, but loading is still cleared.
                        response?.data?.response?.userResetPassword?.result?.let {
                            // Only the first result with each transport is used; a missing
                            // transport or recipient becomes "--".
                            val sms = it.firstOrNull { result -> result.transport == "sms" }?.recipient ?: "--"
                            val email = it.firstOrNull { result -> result.transport == "email" }?.recipient ?: "--"

                            _formattedString.value = resource.format(sms, email)
                        }
                    }

                    override fun onFailure(error: String?) {
                        _loading.value = false
                        // A null or empty message is replaced by the generic unexpected-error
                        // resource id, so error always holds something displayable.
                        _error.value = if (error.isNullOrEmpty()) R.string.unexpected_error else error
                    }
                }
            )
        }
    }

    fun submitVerification(context: Context) {
        viewModelScope.launch {
            _loading.value = true
            accountManager.snapResetPassword(
                email.value,
                code.value,
                newPassword.value,
                object : SnapSSOResetPasswordCallback {
                    override fun onSuccess(
                        response: SnapSSOResetPassword?,
                        error: SnapSSOAuthenticationResponseErrors?
                    ) {
                        // A non-empty error list stops the chain before login and clears loading.
                        // A GoogleAuthCompleteException is passed on through googleAuthError; any
                        // other code shows the server's message.
                        if (error?.errors?.isNotEmpty() == true) {
                            _loading.value = false
                            val authError = error.errors.firstOrNull { error -> error.code == "GoogleAuthCompleteException" }
                            if (authError == null) {
                                _error.value = error.errors[0].detail ?: R.string.unexpected_error
                                return@onSuccess
                            }
                            googleAuthError.invoke(authError.meta?.challengeId ?: "")
                            return@onSuccess
                        }

                        // An empty or absent error list means the reset succeeded. login then
                        // signs in with newPassword, and loading stays true across the handoff.
                        login(context)
                    }

                    override fun onFailure(error: String?) {
                        _loading.value = false
                        _error.value = if (error.isNullOrEmpty()) R.string.unexpected_error else error
                    }
                }
            )
        }
    }
}
