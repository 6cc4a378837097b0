/*
 * Holds the email, error, loading and school state for the first create-account screen, and asks
 * the account manager which auth screen the entered email leads to. The screen name in the reply
 * is matched, ignoring case, against login, then createAccount, then resetPassword, and each match
 * calls one of the caller's lambdas. For the FANXLIGHT app id, a createAccount reply drives the
 * onboarding activity directly. An empty or unmatched name, and any failure, clears loading and
 * shows the same error string resource.
 */
package com.ixmerex.fan.app.composables.onboarding.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.account.callbacks.SnapSSOUserNextScreenCallback
import com.ixmerex.fan.app.account.model.SnapSSOUserNextScreenResponse
import com.ixmerex.fan.app.activity.OnboardingActivity
import com.ixmerex.fan.model.realm.School
import com.ixmerex.fan.service.EndpointService

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class OnboardingCreateAccountStartViewModel(val accountManager: SnapAccountManager, val endpointService: EndpointService) :
    ViewModel() {

    private val _email = MutableStateFlow("")
    val email: StateFlow<String> = _email.asStateFlow()

    private val _error = MutableStateFlow<Int?>(null)
    val error: StateFlow<Int?> = _error.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _school = MutableStateFlow<School?>(null)
    val school: StateFlow<School?> = _school.asStateFlow()

    fun fetchNextStep(
        context: Context,
        existingAccountError: () -> Unit,
        resetPasswordError: () -> Unit,
        doNextStep: () -> Unit
    ) {
        // The answer comes back through the callback, not as a return value, so loading stays set
        // until a callback runs.
        viewModelScope.launch {
            updateLoading(true)
            accountManager.nextScreen(email.value, object :SnapSSOUserNextScreenCallback {
                override fun onSuccess(response: SnapSSOUserNextScreenResponse) {
                    updateLoading(false)
                    val screen = response.data.authNextScreen
                    if (screen.isNotEmpty()) {
                        // Matching is by substring and in this order, so a name containing both
                        // "login" and "createAccount" is treated as an existing account.
                        if (screen.contains("login", true)) {
                            existingAccountError()
                        } else if (screen.contains("createAccount", true)) {
                            if (context.resources.getString(R.string.APP_ID).equals("FANXLIGHT", true)) {
                                // The context must be an OnboardingActivity here, because the cast
                                // throws ClassCastException for any other type.
                                val activity = context as OnboardingActivity?
                                activity?.overrideState(800)
                                // The state override is applied before advancing the stage, and
                                // doNextStep is not called on this path.
                                activity?.doNextStage()
                            } else {
                                doNextStep()
                            }
                        } else if (screen.contains("resetPassword", true)) {
                            resetPasswordError()
                        } else {
                            // Reached only for a non-empty screen name that matches none of the
                            // three keywords.
                            updateLoading(false)
                            updateError(R.string.sma_create_account_next_screen_error)
                        }
                    } else {
                        updateLoading(false)
                        updateError(R.string.sma_create_account_next_screen_error)
                    }
                }

                override fun onFailure(message: String) {
                    updateLoading(false)
                    updateError(R.string.sma_create_account_next_screen_error)
                }
            })
        }
    }

    fun updateEmail(email: String) {
        this._email.value = email
    }

    fun updateError(error: Int?) {
        _error.value = error
    }

    fun updateLoading(loading: Boolean) {
        _loading.value = loading
    }

    fun updateSchool() {
        // Replaces the current school with the built-in school from the data service, which may be
        // null.
        _school.value = App.dataService().fetchBuiltInSchool()
    }
}
