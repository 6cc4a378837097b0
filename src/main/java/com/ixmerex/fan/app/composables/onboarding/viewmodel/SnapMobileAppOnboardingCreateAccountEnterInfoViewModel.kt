package com.ixmerex.fan.app.composables.onboarding.viewmodel

import androidx.lifecycle.ViewModel
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.account.callbacks.SnapSSOUserCreateAccountCallback
import com.ixmerex.fan.app.account.model.SnapSSOUserCreateAccountResponse
import java.util.regex.Pattern
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * [ViewModel] for the create account info entry step of onboarding.
 *
 * @property accountManager The [SnapAccountManager].
 */
class SnapMobileAppOnboardingCreateAccountEnterInfoViewModel(
    val accountManager: SnapAccountManager
) : ViewModel() {

    private val _loading = MutableStateFlow(false)
    val loading = _loading.asStateFlow()

    private val _email = MutableStateFlow("")
    val email = _email.asStateFlow()

    private val _firstName = MutableStateFlow("")
    val firstName = _firstName.asStateFlow()

    private val _lastName = MutableStateFlow("")
    val lastName = _lastName.asStateFlow()

    private val _mobileNumber = MutableStateFlow("")
    val mobileNumber = _mobileNumber.asStateFlow()

    private val _password = MutableStateFlow("")
    val password = _password.asStateFlow()

    private val _error = MutableStateFlow<Int?>(null)
    val error = _error.asStateFlow()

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
     * Updates the first name field.
     */
    fun updateFirstName(firstName: String) {
        _firstName.value = firstName
    }

    /**
     * Updates the last name field.
     */
    fun updateLastName(lastName: String) {
        _lastName.value = lastName
    }

    /**
     * Updates the mobile number field.
     */
    fun updateMobileNumber(mobileNumber: String) {
        _mobileNumber.value = mobileNumber
    }

    /**
     * Updates the password field.
     */
    fun updatePassword(password: String) {
        _password.value = password
    }

    /**
     * Creates a new account.
     *
     * @param createAccountSuccess The success callback from the service.
     * @param createAccountFailure The failure callback from the service.
     */
    fun createAccount(createAccountSuccess: () -> Unit, createAccountFailure: (String) -> Unit) {
        // Set before the request. Both callbacks clear it, so the busy state lasts until the
        // service answers either way.
        _loading.value = true
        // Field values are read once here, so edits made while the request is pending are not
        // sent.
        accountManager.createAccount(
            _email.value,
            _password.value,
            _mobileNumber.value,
            _firstName.value,
            _lastName.value,
            object : SnapSSOUserCreateAccountCallback {
                override fun onSuccess(response: SnapSSOUserCreateAccountResponse) {
                    _loading.value = false
                    createAccountSuccess()
                }

                // The service message goes to the caller unchanged. The error flow is not touched,
                // so showing the message is up to createAccountFailure.
                override fun onFailure(message: String) {
                    _loading.value = false
                    createAccountFailure(message)
                }
            })
    }

    /**
     * Checks that at least one number, one lowercase letter and one uppercase letter exist in the
     * [password] field and the length of the [password] field is between 8 and 32 characters inclusive.
     */
    fun isPasswordValid(): Boolean {
        // Each check uses find(), so a match anywhere in the password counts, and the leading ".*"
        // does not anchor the digit to the start.
        val numberPattern = Pattern.compile(".*\\d")
        // \p{Lower} and \p{Upper} match only ASCII letters by default, so accented letters satisfy
        // neither the lowercase nor the uppercase check.
        val lowerCasePattern = Pattern.compile("\\p{Lower}")
        val upperCasePattern = Pattern.compile("\\p{Upper}")
        // Length is counted in UTF-16 chars with both bounds inclusive: "Abcdefg1" (8) passes,
        // while a 7- or 33-char password fails.
        val isLongEnough = password.value.length in 8..32
        val hasNumber = numberPattern.matcher(password.value).find()
        val hasLowerCase = lowerCasePattern.matcher(password.value).find()
        val hasUpperCase = upperCasePattern.matcher(password.value).find()
        // All four conditions must hold. For example, "abcdefg1" has the right length and a digit
        // but fails for lacking an uppercase letter.
        return isLongEnough && hasNumber && hasLowerCase && hasUpperCase
    }

    /**
     * Checks that the length of the [mobileNumber] field is between 10 and 11 characters inclusive.
     */
    fun isMobileNumberValid(): Boolean = mobileNumber.value.length in 10..11
}
