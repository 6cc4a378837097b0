/*
 * Holds the state of a sign-in screen and runs two sign-in paths: email and password, and Google.
 * The form fields, an error message resource, a loading flag, a first-time flag, the built-in
 * school and the rewards configuration each sit in a private MutableStateFlow that is exposed
 * read-only. The init block fills the last three from IO coroutines and posts the results back on
 * Main. On success, both sign-in paths run the same steps: store tokens on the account manager,
 * clear the stored SSO user, queue and run SSO_USER_INFO, save the fetched user, start the stream
 * client, download the user's schools, then notify the caller on the main looper. Failures set the
 * error flow to a string resource and clear loading.
 */
package com.ixmerex.fan.app.composables.login.viewmodel

import android.content.Context
import android.os.Handler
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.MainApplication
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.account.callbacks.SnapSSOAuthenticationCallback
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponse
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponseErrors
import com.ixmerex.fan.app.composables.rewards.data.RewardsPersistence
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.SignInWithGoogleDataStore
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.GoogleResponse
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.SignInWithGoogleLoginSuccess
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.SignInWithGoogleVerificationCallback
import com.ixmerex.fan.model.realm.RewardsConfiguration
import com.ixmerex.fan.model.realm.School
import com.ixmerex.fan.model.snapsso.SnapSSOUser
import com.ixmerex.fan.service.EndpointService
import com.ixmerex.fan.service.aws.AwsCallManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent.inject

class LoginSignInViewModel(
    val accountManager: SnapAccountManager,
    val endpointService: EndpointService,
    val callManager: AwsCallManager,
    val signInWithGoogleDataStore: SignInWithGoogleDataStore
) : ViewModel() {

    /**
     * Keys that doGoogleSignIn hands to googleSignIn, which compares them case-insensitively. Also
     * the preferences file name and key that record whether the app has been opened before.
     */
    companion object {
        const val GOOGLE_SIGN_IN_CONTINUE_TO_ONBOARDING = "continue_to_onboarding"
        const val GOOGLE_SIGN_IN_DO_PROFILE_CHALLENGE = "do_google_profile_challenge"
        const val GOOGLE_SIGN_IN_SHOW_GENERIC_ERROR = "show_generic_google_error"
        const val FIRST_TIME_SHARED_PREFS = "first_time_shared_prefs"
        const val FIRST_TIME_INTO_APP = "first_time_into_app"
    }

    /**
     * Resolved lazily from Koin on first use, which happens in login.
     */
    private val rewardsSettings: RewardsPersistence by inject(RewardsPersistence::class.java)

    private val _email = MutableStateFlow("")
    val email: StateFlow<String> = _email.asStateFlow()

    private val _password = MutableStateFlow("")
    val password: StateFlow<String> = _password.asStateFlow()

    /**
     * Holds a string resource id, not text; null means no error is shown.
     */
    private val _error = MutableStateFlow<Int?>(null)
    val error: StateFlow<Int?> = _error.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _school = MutableStateFlow<School?>(null)
    val school: StateFlow<School?> = _school.asStateFlow()

    private val _rewards = MutableStateFlow<RewardsConfiguration?>(null)
    val rewards: StateFlow<RewardsConfiguration?> = _rewards.asStateFlow()

    /**
     * Starts true, so the first-time flow applies until init has read the stored preference.
     */
    private val _firstTime = MutableStateFlow(true)
    val firstTime: StateFlow<Boolean> = _firstTime.asStateFlow()

    /**
     * Three independent coroutines whose order of completion is not fixed, so school and rewards
     * can stay null for a while after construction.
     */
    init {
        viewModelScope.launch(context = Dispatchers.IO) {
            // Defaults to true while the key has never been written, which lasts until
            // toggleFirstTimeSeen runs.
            val firstTime: Boolean = MainApplication.getAppContext()
                .getSharedPreferences(FIRST_TIME_SHARED_PREFS, Context.MODE_PRIVATE)
                .getBoolean(FIRST_TIME_INTO_APP, true)
            withContext(context = Dispatchers.Main) {
                _firstTime.value = firstTime
            }
        }
        viewModelScope.launch(context = Dispatchers.IO) {
            val theSchool: School = App.dataService().fetchBuiltInSchool()
            withContext(context = Dispatchers.Main) {
                _school.value = theSchool
            }
        }
        viewModelScope.launch(context = Dispatchers.IO) {
            val theConfig: RewardsConfiguration? = App.dataService().fetchRewardsConfiguration()
            withContext(context = Dispatchers.Main) {
                _rewards.value = theConfig
            }
        }
    }

    /**
     * True only when called from the profile screen with no stored user data; for example,
     * fromProfile true and getUserData() null gives true, and fromProfile false always gives
     * false.
     */
    fun isInGuestModeAndInTheApp(fromProfile: Boolean): Boolean {
        return fromProfile && accountManager.getUserData() == null
    }

    /**
     * Also copies the email to the account manager, which the login error branches set again
     * before their callbacks.
     */
    fun updateEmail(email: String) {
        _email.value = email
        accountManager.setUserEnteredEmail(email)
    }

    fun updatePassword(password: String) {
        _password.value = password
    }

    fun updateError(error: Int?) {
        _error.value = error
    }

    fun updateLoading(loading: Boolean) {
        _loading.value = loading
    }

    fun checkForSnapRaiseEmail(email: String): Boolean {
        if (email.contains("@", true)) {
            val split: List<String> = email.split("@")
            if (split[1].contains("vendor.example", true) && !split[0].contains("+", true)) {
                return true
            }
        }

        return false
    }

    /**
     * apply() writes the preference asynchronously, while the flow changes at once, so the UI does
     * not wait for the disk write.
     */
    fun toggleFirstTimeSeen() {
        MainApplication.getAppContext()
            .getSharedPreferences(FIRST_TIME_SHARED_PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(FIRST_TIME_INTO_APP, false).apply()

        _firstTime.value = false
    }

    /**
     * Translates the keys from doGoogleSignIn. The onboarding and challenge keys are passed to the
     * caller, and the generic-error key sets an error message instead of calling back. Every key
     * ends by clearing loading, which runs after the caller's callback has returned.
     */
    fun googleSignIn(context: Context, callback: (key: String, googleResponse: GoogleResponse?) -> Unit) {
        doGoogleSignIn(context) { key, googleResponse ->
            if (key.equals(GOOGLE_SIGN_IN_CONTINUE_TO_ONBOARDING, true)) {
                callback(GOOGLE_SIGN_IN_CONTINUE_TO_ONBOARDING, googleResponse)
            } else if (key.equals(GOOGLE_SIGN_IN_DO_PROFILE_CHALLENGE, true)) {
                callback(GOOGLE_SIGN_IN_DO_PROFILE_CHALLENGE, googleResponse)
            } else if (key.equals(GOOGLE_SIGN_IN_SHOW_GENERIC_ERROR, true)) {
                updateError(R.string.unable_to_sign_in_with_google)
            }
            updateLoading(false)
        }
    }

    /**
     * Sets loading, then asks the data store to sign in within viewModelScope. A non-null success
     * runs the shared token and user setup and ends by posting the onboarding key on the main
     * looper. A failure with an error list stores the first error's challengeId on the response
     * and sends the challenge key; any other failure sends the generic-error key. If the AWS call
     * fails, the error is set here directly and callback is never invoked.
     */
    private fun doGoogleSignIn(context: Context, callback: (key: String, googleResponse: GoogleResponse?) -> Unit) {
        updateLoading(true)

        viewModelScope.launch {
            signInWithGoogleDataStore.signInWithGoogle(context, viewModelScope) { verificationCallback: SignInWithGoogleVerificationCallback, googleResponse: GoogleResponse? ->
                if (verificationCallback.success != null) {
                    val success: SignInWithGoogleLoginSuccess = verificationCallback.success as SignInWithGoogleLoginSuccess
                    accountManager.setToken(success.data?.login?.accessToken)
                    // A missing exp is stored as 0.
                    accountManager.setExpiration(success.data?.login?.exp ?: 0)
                    accountManager.setRefreshToken(success.data?.login?.refreshToken)
                    // Removes the stored SSO user, then queues SSO_USER_INFO; onSuccess reads the
                    // user back with fetchSSOUserData.
                    App.dataService().deleteSnapSSOUser()
                    callManager.addCall(AwsCallManager.SSO_USER_INFO)
                    callManager.doCalls(object : AwsCallManager.CallManagerCallback {
                        override fun onUpdate(message: String) {
                        }

                        override fun onSuccess() {
                            // Keeps loading true while the user data, the stream client and the
                            // schools are set up.
                            updateLoading(true)
                            val user: SnapSSOUser = App.dataService().fetchSSOUserData()
                            accountManager.setUserData(user)
                            MainApplication.getInstance().initStreamClient()
                            accountManager.downloadUserSchoolsData(context, object : SnapAccountManager.DownloadUserSchoolsDataCallback() {
                                override fun finished() {
                                    // Posting to the context's main looper runs the caller's
                                    // callback on the main thread, whatever thread calls
                                    // finished().
                                    val handler = Handler(context.mainLooper)
                                    handler.post {
                                        callback(GOOGLE_SIGN_IN_CONTINUE_TO_ONBOARDING, googleResponse)
                                    }
                                }
                            })
                        }

                        override fun onFailure(message: String) {
                            updateError(R.string.snap_mobile_app_login_failed)
                            updateLoading(false)
                        }
                    })

                } else {
                    if (verificationCallback.failure?.errors != null) {
                        // Only the first error's challengeId is used. If googleResponse is null,
                        // the id is dropped and the callback still receives null.
                        val challengeId = verificationCallback.failure!!.errors!![0].meta?.challengeId
                        googleResponse?.challengeId = challengeId
                        callback(GOOGLE_SIGN_IN_DO_PROFILE_CHALLENGE, googleResponse)
                    } else {
                        callback(GOOGLE_SIGN_IN_SHOW_GENERIC_ERROR, googleResponse)
                    }
                }
            }
        }
    }

    /**
     * Authenticates the entered email and password with the consumer from the account manager. The
     * first error code routes to notMigrated, notConfirmed or resetPasswordNoConfirm, each after
     * saving the email. Any other code, an empty error list, or a failed request shows the generic
     * login error. Success runs the same token and user setup as Google sign-in and finally posts
     * callBack on the main looper.
     */
    fun login(
        context: Context,
        callBack: () -> Unit,
        notMigrated: () -> Unit,
        resetPasswordNoConfirm: () -> Unit,
        notConfirmed: () -> Unit
    ) {
        // Read on the calling thread before the coroutine starts.
        val consumer: String = accountManager.getConsumer(context)
        viewModelScope.launch {
            updateLoading(true)
            // The entered credentials are stored in rewards persistence before authentication,
            // whatever its outcome.
            rewardsSettings.setEmail(email.value)
            rewardsSettings.setPassword(password.value)
            accountManager.authenticate(
                email.value,
                password.value,
                consumer,
                object : SnapSSOAuthenticationCallback {
                    override fun onSuccess(
                        response: SnapSSOAuthenticationResponse?,
                        errors: SnapSSOAuthenticationResponseErrors?
                    ) {
                        // At least one error entry is present. Loading is cleared before
                        // branching, so each outcome callback starts with loading off.
                        if (errors?.errors?.isNotEmpty() == true) {
                            updateLoading(false)
                            val error: String? = errors.errors[0].code
                            if (error == accountManager.getNotMigrated()) {
                                accountManager.setUserEnteredEmail(email.value)
                                notMigrated()
                            } else if (error == accountManager.getNotConfirmedError()) {
                                accountManager.setUserEnteredEmail(email.value)
                                notConfirmed()
                            } else if (error == accountManager.getResetPasswordError()) {
                                accountManager.setUserEnteredEmail(email.value)
                                // The reset-password case also keeps the verification code from
                                // the first error's meta, which may be null.
                                accountManager.setCode(errors.errors[0].meta?.verificationCode)
                                resetPasswordNoConfirm()
                            } else {
                                updateLoading(false)
                                updateError(R.string.snap_mobile_app_login_failed)
                            }
                        } else if (errors != null) {
                            updateLoading(false)
                            updateError(R.string.snap_mobile_app_login_failed)
                        } else {
                            accountManager.setToken(response?.data?.login?.accessToken)
                            // This path reads expiration, while the Google path reads exp; a
                            // missing value becomes 0.
                            accountManager.setExpiration(response?.data?.login?.expiration ?: 0)
                            accountManager.setRefreshToken(response?.data?.login?.refreshToken)
                            App.dataService().deleteSnapSSOUser()
                            callManager.addCall(AwsCallManager.SSO_USER_INFO)
                            callManager.doCalls(
                                object : AwsCallManager.CallManagerCallback {
                                    override fun onUpdate(message: String) {
                                    }

                                    override fun onSuccess() {
                                        updateLoading(true)
                                        val user: SnapSSOUser = App.dataService().fetchSSOUserData()
                                        accountManager.setUserData(user)
                                        MainApplication.getInstance().initStreamClient()
                                        accountManager.downloadUserSchoolsData(context, object : SnapAccountManager.DownloadUserSchoolsDataCallback() {
                                            override fun finished() {
                                                val handler = Handler(context.mainLooper)
                                                handler.post {
                                                    callBack()
                                                }
                                            }
                                        })
                                    }

                                    override fun onFailure(message: String) {
                                        updateLoading(false)
                                        updateError(R.string.snap_mobile_app_login_failed)
                                    }
                                }
                            )
                        }
                    }

                    // Authentication itself failed, so there is no response to inspect; the
                    // message is not shown to the user.
                    override fun onFailure(message: String) {
                        updateLoading(false)
                        updateError(R.string.snap_mobile_app_login_failed)
                    }
                }
            )
        }
    }
}
