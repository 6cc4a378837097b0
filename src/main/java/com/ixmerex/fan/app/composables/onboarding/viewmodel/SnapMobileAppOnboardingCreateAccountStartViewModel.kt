package com.ixmerex.fan.app.composables.onboarding.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixmerex.fan.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.account.callbacks.SnapSSOUserNextScreenCallback
import com.ixmerex.fan.app.account.model.SnapSSOUserNextScreenResponse
import com.ixmerex.fan.app.activity.OnboardingActivity
import com.ixmerex.fan.service.EndpointService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * [ViewModel] for the create account start step of onboarding.
 *
 * @property accountManager The [SnapAccountManager].
 * @property endpointService The [EndpointService].
 */
class SnapMobileAppOnboardingCreateAccountStartViewModel(
    val accountManager: SnapAccountManager,
    val endpointService: EndpointService
) : ViewModel() {

    private val _email = MutableStateFlow("")
    val email = _email.asStateFlow()

    private val _error = MutableStateFlow<Int?>(null)
    val error = _error.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading = _loading.asStateFlow()

    /**
     * Updates the email field.
     */
    fun updateEmail(email: String) {
        _email.value = email
    }

    /**
     * Updates the error string resource for error state handling.
     */
    fun updateError(error: Int?) {
        _error.value = error
    }

    /**
     * Updates the loading field.
     */
    fun updateLoading(loading: Boolean) {
        _loading.value = loading
    }

    /**
    * Fetches the next screen for the entered [email] from SnapSSO and runs the matching action.
    *
    * @param context The [Context].
    * @param existingAccountError Function to execute if an account already exists.
    * @param resetPasswordError Function to execute if a password reset is required.
    * @param doNextStep Function to execute if it's okay to continue to the next screen.
    *
     */
    fun fetchNextStep(context: Context, existingAccountError: () -> Unit, resetPasswordError: () -> Unit, doNextStep: () -> Unit) {
        viewModelScope.launch {
            // Cleared at the top of onSuccess and in onFailure, so every reply ends the busy state
            // whatever the next screen is.
            _loading.value = true
            accountManager.nextScreen(_email.value,
                object : SnapSSOUserNextScreenCallback {
                    override fun onSuccess(response: SnapSSOUserNextScreenResponse) {
                        _loading.value = false
                        // Decides the branch below. Matching is case-insensitive, so "Login" and
                        // "LOGIN" both count as an existing account.
                        val nextScreen = response.data.authNextScreen
                        if (nextScreen.isNotEmpty()) {
                            when {
                                nextScreen.equals("login", true) -> {
                                    // Only the caller's callback runs here; the error flow stays
                                    // as it was.
                                    existingAccountError()
                                }
                                nextScreen.equals("createAccount", true) -> {
                                    // Phones advance the hosting activity directly and never call
                                    // doNextStep. Other devices leave navigation to doNextStep.
                                    if (context.resources.getBoolean(R.bool.is_phone)) {
                                        (context as OnboardingActivity?)?.doNextStage()
                                    } else {
                                        doNextStep()
                                    }
                                }
                                nextScreen.equals("resetPassword", true) -> {
                                    resetPasswordError()
                                }
                                else -> {
                                    // An unrecognised screen name is handled like an empty one:
                                    // the generic error resource is shown.
                                    _loading.value = false
                                    _error.value = R.string.error_default
                                }
                            }
                        } else {
                            _loading.value = false
                            _error.value = R.string.error_default
                        }
                    }

                    // The service message is dropped here; the user only sees the generic error
                    // resource.
                    override fun onFailure(message: String) {
                        _loading.value = false
                        _error.value = R.string.error_default
                    }
                })
        }
    }
}
