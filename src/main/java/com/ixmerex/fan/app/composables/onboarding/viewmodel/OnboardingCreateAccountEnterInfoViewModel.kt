/*
 * Holds the form state for the create-account details screen as StateFlows, each changed only
 * through its matching update method, and sends the collected values to the account manager. Each
 * email edit checks the address against the configured restricted suffixes, which sets a rewards
 * error flag and can switch off the stored rewards slider. createAccount saves email and password
 * to rewards persistence, sets loading, and clears it in either callback before calling the
 * caller's success or failure lambda. The validation and feature checks read the current values
 * and configuration on each call and keep no results.
 */
package com.ixmerex.fan.app.composables.onboarding.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel

import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.account.callbacks.SnapSSOUserCreateAccountCallback
import com.ixmerex.fan.app.account.model.SnapSSOUserCreateAccountResponse
import com.ixmerex.fan.app.composables.rewards.data.RewardsPersistence
import com.ixmerex.fan.app.utils.EnabledFeaturesUtil
import com.ixmerex.fan.app.utils.snapsso.SnapPasswordChecker

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import org.koin.java.KoinJavaComponent.inject

class OnboardingCreateAccountEnterInfoViewModel(val accountManager: SnapAccountManager) :
    ViewModel() {

    private val rewardsSettings: RewardsPersistence by inject(RewardsPersistence::class.java)
    /**
     * Suffix values dropped from the list that getRestrictedEmailAddress returns;
     * hasRestrictedSuffix does not drop them, so an email ending in one still passes that check.
     */
    private val emailDebugList = listOf("vendor-one.example", "vendor-two.example")

    private val _rewardsEnabled = MutableStateFlow(false)
    val rewardsEnabled: StateFlow<Boolean> = _rewardsEnabled.asStateFlow()

    private val _studentChecked = MutableStateFlow(false)
    val studentChecked: StateFlow<Boolean> = _studentChecked.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _email = MutableStateFlow("")
    val email: StateFlow<String> = _email.asStateFlow()

    private val _firstName = MutableStateFlow("")
    val firstName: StateFlow<String> = _firstName.asStateFlow()

    private val _lastName = MutableStateFlow("")
    val lastName: StateFlow<String> = _lastName.asStateFlow()

    private val _mobileNumber = MutableStateFlow("")
    val mobileNumber: StateFlow<String> = _mobileNumber.asStateFlow()

    private val _password = MutableStateFlow("")
    val password: StateFlow<String> = _password.asStateFlow()

    private val _error = MutableStateFlow<Int?>(null)
    val error: StateFlow<Int?> = _error.asStateFlow()

    private val _isRewardsEnabledError = MutableStateFlow(false)
    val isRewardsEnabledError: StateFlow<Boolean> = _isRewardsEnabledError.asStateFlow()

    private val snapPasswordChecker = SnapPasswordChecker()

    fun createAccount(
        createAccountSuccess: (Boolean) -> Unit,
        createAccountFailure: (String) -> Unit
    ) {
        // These are written before the request is made, so they stay saved even when account
        // creation fails.
        rewardsSettings.email = email.value
        rewardsSettings.password = password.value

        updateLoading(true)

        accountManager.createAccount(
            email.value,
            password.value,
            mobileNumber.value,
            firstName.value,
            lastName.value,
            object : SnapSSOUserCreateAccountCallback {
                override fun onSuccess(response: SnapSSOUserCreateAccountResponse) {
                    updateLoading(false)
                    createAccountSuccess(true)
                }
                override fun onFailure(message: String) {
                    updateLoading(false)
                    createAccountFailure(message)
                }
            }
        )
    }

    fun getRestrictedEmailAddress(): List<String> {
        val rewardsConfiguration = App.dataService().fetchRewardsConfiguration()
        // A null configuration or a null suffix list gives an empty list rather than null.
        val list = rewardsConfiguration?.restrictedEmailSuffixes?.map { it.value }
            ?.filterNot { emailDebugList.contains(it) } ?: listOf()

        return list
    }

    fun hasRestrictedSuffix(): Boolean {
        App.dataService().fetchRewardsConfiguration()?.restrictedEmailSuffixes?.let { list ->
            if (list.isEmpty()) return true
            list.forEach {
                if (email.value.endsWith(it.value, true))
                    return true
            }
        } ?: return true

        return false
    }

    fun isMobileNumberValid(): Boolean {
        // The range excludes 12, so only lengths 10 and 11 pass; length is counted on the raw
        // string, so spaces or dashes count too.
        return mobileNumber.value.length in (10 until 12)
    }

    fun isPasswordValid() : Boolean {
        // Every rule must hold; evaluation stops at the first check that fails.
        return snapPasswordChecker.isPasswordLengthValid(password.value) &&
                snapPasswordChecker.doesPasswordHaveNumbers(password.value) &&
                snapPasswordChecker.doesPasswordHaveLowerCase(password.value) &&
                snapPasswordChecker.doesPasswordHaveUpperCase(password.value)
    }

    fun isRewardsEnabled(context: Context): Boolean {
        val rewardsConfiguration = App.dataService().fetchRewardsConfiguration()
        // All three conditions must hold: the school feature flag, a non-null rewards
        // configuration, and an app id other than FANXLIGHT, ignoring case. The context is used
        // only to read that string resource.
        return EnabledFeaturesUtil.isRewardsEnabled(App.dataService().fetchSchool())
                && rewardsConfiguration != null
                && !context.resources.getString(R.string.APP_ID).equals("FANXLIGHT", true)
    }

    fun isStudentSelfID(context: Context): Boolean {
        val rewardsConfiguration = App.dataService().fetchRewardsConfiguration()
        // The null check comes first, so the nullable flag is read as a Boolean only when it is
        // set.
        return rewardsConfiguration != null
                && rewardsConfiguration.enableStudentAffirmation != null
                && rewardsConfiguration.enableStudentAffirmation
                && !context.resources.getString(R.string.APP_ID).equals("FANXLIGHT", true)
    }

    fun updateEmail(email: String) {
        this._email.value = email
        // Running this on every edit keeps the rewards error in step with what the user has typed.
        this.updateIsRewardsEnabledError()
    }

    fun updateError(error: Int?) {
        this._error.value = error
    }

    fun updateFirstName(firstName: String) {
        this._firstName.value = firstName
    }

    fun updateIsRewardsEnabledError() {
        // The error is set whenever the email fails the suffix check.
        this._isRewardsEnabledError.value = !hasRestrictedSuffix()
        if (_isRewardsEnabledError.value && rewardsSettings.rewardsSliderEnabled) {
            // Only the stored slider setting is turned off; the rewardsEnabled flow keeps its
            // value.
            rewardsSettings.rewardsSliderEnabled = false
        }
    }

    fun updateLastName(lastName: String) {
        this._lastName.value = lastName
    }

    fun updateLoading(loading: Boolean) {
        this._loading.value = loading
    }

    fun updateMobileNumber(mobileNumber: String) {
        this._mobileNumber.value = mobileNumber
    }

    fun updatePassword(password: String) {
        this._password.value = password
    }

    fun updateRewardsEnabled(rewardsEnabled: Boolean) {
        this._rewardsEnabled.value = rewardsEnabled
        // Also writes the value to persistence, so the toggle lasts beyond this ViewModel.
        rewardsSettings.rewardsSliderEnabled = rewardsEnabled
    }

    fun updateStudentChecked(studentChecked: Boolean) {
        this._studentChecked.value = studentChecked
    }

}
