/*
 * Holds the profile a new Google sign-in has to complete (first name, last name, mobile number),
 * prefilled from the Google account, and starts the profile challenge: the accounts server sends a
 * code to the mobile number, and challengeComplete hands over to the verify step.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.SignInWithGoogleDataStore
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.GoogleResponse
import com.ixmerex.fan.service.aws.AwsCallManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SignInWithGoogleViewModel(
    val accountManager: SnapAccountManager,
    val callManager: AwsCallManager,
    val dataStore: SignInWithGoogleDataStore
) : ViewModel() {

    /**
     * The Google sign-in with its challenge id; once the challenge starts it also carries the names
     * and mobile number entered here, which the confirm call sends.
     */
    var googleData: GoogleResponse? = null

    private val _loading = MutableStateFlow(false)
    val loading = _loading.asStateFlow()

    private val _firstName = MutableStateFlow("")
    val firstName = _firstName.asStateFlow()

    private val _lastName = MutableStateFlow("")
    val lastName = _lastName.asStateFlow()

    private val _mobileNumber = MutableStateFlow("")
    val mobileNumber = _mobileNumber.asStateFlow()

    private val _challengeComplete = MutableStateFlow(false)
    val challengeComplete = _challengeComplete.asStateFlow()

    fun assignGoogleData(googleData: GoogleResponse?) {
        this.googleData = googleData
        _firstName.value = googleData?.givenName ?: ""
        _lastName.value = googleData?.familyName ?: ""
        _mobileNumber.value = googleData?.phoneNumber ?: ""
        _challengeComplete.value = false
    }

    fun updateFirstName(firstName: String) {
        _firstName.value = firstName
    }

    fun updateLastName(lastName: String) {
        _lastName.value = lastName
    }

    fun updateMobileNumber(mobileNumber: String) {
        _mobileNumber.value = mobileNumber
    }

    fun isMobileNumberValid(): Boolean = mobileNumber.value.length in 10..11

    /**
     * The number is also written into the shared Google data (its phoneNumber is a var), so a resend
     * of the code through the verification view model goes to the same number.
     */
    fun initChallengeCall() {
        val data = googleData ?: return
        data.phoneNumber = mobileNumber.value
        googleData = data.copy(givenName = firstName.value, familyName = lastName.value)
        viewModelScope.launch {
            _loading.value = true
            val response = dataStore.initiateProfileChallenge(data.challengeId ?: "", mobileNumber.value)
            _loading.value = false
            _challengeComplete.value = response.success != null
        }
    }
}
