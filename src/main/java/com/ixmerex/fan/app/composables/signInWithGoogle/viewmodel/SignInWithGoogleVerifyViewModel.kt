/*
 * Confirms the profile challenge of a Google sign-in with the code the user received. On success
 * it signs the user in like the other sign-ins do: tokens, the "sso user info" call, the user and
 * their schools, then success. A wrong code shows the server's message.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.MainApplication
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.SignInWithGoogleDataStore
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.GoogleResponse
import com.ixmerex.fan.service.aws.AwsCallManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SignInWithGoogleVerifyViewModel(
    val accountManager: SnapAccountManager,
    val callManager: AwsCallManager,
    val dataStore: SignInWithGoogleDataStore,
    val googleData: GoogleResponse?,
    val success: () -> Unit,
    val failure: () -> Unit
) : ViewModel() {

    /** A string resource id or the server's message; null while no error is shown. */
    private val _error = MutableStateFlow<Any?>(null)
    val error = _error.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading = _loading.asStateFlow()

    fun updateError(error: Any?) {
        _error.value = error
    }

    fun updateLoading(loading: Boolean) {
        _loading.value = loading
    }

    /**
     * skip is passed on to the server unchanged. A failed profile load after a confirmed challenge
     * leaves through failure.
     */
    fun confirmCode(context: Context, code: String, skip: Boolean) {
        val data = googleData ?: return
        viewModelScope.launch {
            updateLoading(true)
            val response = dataStore.confirmProfileChallenge(data, code, skip)
            val attributes = response.success?.body?.data?.attributes
            if (attributes == null) {
                updateLoading(false)
                updateError(response.failure?.message ?: R.string.unexpected_error)
                return@launch
            }
            accountManager.setToken(attributes.accessToken)
            accountManager.setRefreshToken(attributes.refreshToken)
            App.dataService().deleteSnapSSOUser()
            callManager.addCall(AwsCallManager.SSO_USER_INFO)
            callManager.doCalls(object : AwsCallManager.CallManagerCallback {
                override fun onUpdate(message: String) {
                }

                override fun onSuccess() {
                    accountManager.setUserData(App.dataService().fetchSSOUserData())
                    MainApplication.getInstance().initStreamClient()
                    accountManager.downloadUserSchoolsData(context, object : SnapAccountManager.DownloadUserSchoolsDataCallback() {
                        override fun finished() {
                            updateLoading(false)
                            success()
                        }
                    })
                }

                override fun onFailure(message: String) {
                    updateLoading(false)
                    failure()
                }
            })
        }
    }
}
