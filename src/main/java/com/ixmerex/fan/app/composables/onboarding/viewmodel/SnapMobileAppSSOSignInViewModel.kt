/*
 * Holds the sign-in screen state as StateFlows: email, password, an error string resource id or
 * null, loading, and a first-time flag. The UI writes email, password and error through the update
 * methods. login authenticates with the current email and password. The first error code either
 * routes to one of three handlers or shows a generic error. A clean response stores the tokens,
 * clears the stored SSO user and runs the sso user info call. After that it loads the user, starts
 * the stream client and downloads the user's schools before callBack runs.
 */
package com.ixmerex.fan.app.composables.onboarding.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.MainApplication
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.SnapUrls
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.account.callbacks.SnapSSOAuthenticationCallback
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponse
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponseErrors
import com.ixmerex.fan.service.EndpointService
import com.ixmerex.fan.service.aws.AwsCallManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SnapMobileAppSSOSignInViewModel(
    val accountManager: SnapAccountManager,
    val endpointService: EndpointService,
    val callManager: AwsCallManager) : ViewModel() {

    private val _email = MutableStateFlow("")
    val email = _email.asStateFlow()

    private val _password = MutableStateFlow("")
    val password = _password.asStateFlow()

    private val _error = MutableStateFlow<Int?>(null)
    val error = _error.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading = _loading.asStateFlow()

    private val _firstTime = MutableStateFlow(true)
    val firstTime = _firstTime.asStateFlow()

    /**
     * Defaults to true when the preference has never been written, so a fresh install counts as
     * first time.
     */
    init {
        val sharedPref = MainApplication.getAppContext()
            .getSharedPreferences(FIRST_TIME_SHARED_PREFS, Context.MODE_PRIVATE)
        _firstTime.value = sharedPref.getBoolean(FIRST_TIME_INTO_APP, true)
    }

    /**
     * True only when the text after the first @ contains SNAP_EMAIL_DOMAIN, ignoring case, and the
     * text before it has no plus. For example, a+b@ followed by that domain gives false, and any
     * input without @ gives false.
     */
    fun checkForSnapRaiseEmail(email: String): Boolean {
        return if(email.contains('@', ignoreCase = true)) {
            val split = email.split('@')
            split[1].contains(SnapUrls.SNAP_EMAIL_DOMAIN, ignoreCase = true) && !split[0].contains('+', ignoreCase = true)
        } else {
            false
        }
    }

    fun login(
        context: Context,
        callBack: () -> Unit,
        notMigrated: () -> Unit,
        resetPasswordNoConfirm: () -> Unit,
        notConfirmed: () -> Unit,
        ) {
        // The consumer is read from the context before the coroutine starts; the callbacks below
        // may still use that context later.
        val consumer = accountManager.getConsumer(context)

        viewModelScope.launch {
            _loading.value = true

            accountManager.authenticate(email.value, password.value, consumer, object :
                SnapSSOAuthenticationCallback {
                override fun onFailure(message: String) {
                    _loading.value = false
                    _error.value = R.string.snapsso_generic_error
                }

                override fun onSuccess(
                    response: SnapSSOAuthenticationResponse?,
                    errors: SnapSSOAuthenticationResponseErrors?
                ) {
                    // A non-empty error list wins over any response data; only the code of the
                    // first error decides the branch.
                    if (!errors?.errors.isNullOrEmpty()) {
                        val firstCode = errors?.errors?.get(0)?.code
                        // These three codes copy the entered email to accountManager before their
                        // handler runs; the last two leave loading true, as their handlers leave.
                        if (firstCode == accountManager.notMigrated){
                            _loading.value = false
                            accountManager.email = _email.value
                            notMigrated()
                        } else if (firstCode == accountManager.notConfirmedError) {
                            accountManager.email = _email.value
                            notConfirmed()
                        } else if (firstCode == accountManager.resetPasswordError) {
                            accountManager.email = _email.value
                            // Taken from the first error's meta, so it may be null when the server
                            // omits it.
                            accountManager.code =
                                errors?.errors?.get(0)?.meta?.verificationCode
                            resetPasswordNoConfirm()
                        } else {
                            _loading.value = false
                            _error.value =R.string.snapsso_generic_error
                        }
                        return
                    } else if (null != errors) {
                        _loading.value = false
                        _error.value = R.string.snapsso_generic_error
                        return
                    }

                    accountManager.token = response?.data?.login?.accessToken
                    // A missing expiration is stored as 0.
                    accountManager.expiration = response?.data?.login?.expiration ?: 0
                    accountManager.refreshToken = response?.data?.login?.refreshToken

                    // The stored SSO user is deleted before the user info call. fetchSSOUserData
                    // below is read only after that call reports success.
                    App.dataService().deleteSnapSSOUser()

                    callManager.addCall("sso user info")
                    callManager.doCalls(object : AwsCallManager.CallManagerCallback {
                        override fun onUpdate(message: String) { }

                        override fun onSuccess() {
                            // Loading is never set back to false on this path, so it stays true
                            // through the school download and when callBack runs.
                            _loading.value = true

                            val userData = App.dataService().fetchSSOUserData()
                            accountManager.userData = userData

                            MainApplication.getInstance().initStreamClient()

                            accountManager.downloadUserSchoolsData(context,
                                object : SnapAccountManager.DownloadUserSchoolsDataCallback() {
                                    override fun finished() {
                                        callBack()
                                    }
                                })
                        }

                        // A failed user info call leaves the tokens stored above in accountManager
                        // and shows only the generic error.
                        override fun onFailure(message: String) {
                            _loading.value = false
                            _error.value = R.string.snapsso_generic_error
                        }
                    })
                }
            })
        }
    }

    /**
     * apply writes the preference asynchronously, while the flow is updated at once, so the UI
     * does not wait for the disk write.
     */
    fun toggleFirstTimeSeen() {
        val sharedPref = MainApplication.getAppContext()
            .getSharedPreferences(FIRST_TIME_SHARED_PREFS, Context.MODE_PRIVATE)
        sharedPref.edit()
            .putBoolean(FIRST_TIME_INTO_APP, false)
            .apply()
        _firstTime.value = false
    }

    fun updateEmail(email: String) {
        _email.value = email
    }

    /**
     * Passing null clears the shown error.
     */
    fun updateError(error: Int?) {
        _error.value = error
    }

    fun updatePassword(password: String) {
        _password.value = password
    }

    companion object {
        private const val FIRST_TIME_SHARED_PREFS = "first_time_shared_prefs"
        private const val FIRST_TIME_INTO_APP = "first_time_into_app"
    }
}
