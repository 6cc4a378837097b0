/*
 * Holds the editable profile of the signed-in user and runs the account calls that change it. Each
 * field is a private MutableStateFlow exposed read-only, seeded from accountManager.userData, and
 * the update* setters write to it from the UI. updateProfile sends either the names, the email or
 * the phone number through accountManager.updateUserData, chosen by its isEmail argument. A names
 * change is saved to Realm at once, while an email or phone change raises confirmChanges and must
 * be followed by sendVerify with the code, which stores the confirmed user. Outcomes reach the
 * screen through the loading, error, confirmChanges and exit flows.
 */
package com.ixmerex.fan.app.composables.profile.viewmodel

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.account.callbacks.SnapSSOAccountVerificationCallback
import com.ixmerex.fan.app.account.callbacks.SnapSSOAuthenticationCallback
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponse
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponseErrors
import com.ixmerex.fan.app.account.model.SnapSSOConfirmAccount
import com.ixmerex.fan.model.snapsso.SnapSSOUser
import com.ixmerex.fan.service.EndpointService
import io.realm.Realm
import io.realm.RealmList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ProfileViewModel(
    val accountManager: SnapAccountManager,
    val endpointService: EndpointService,
) : ViewModel() {

    /**
     * Route strings for the profile sub-screens; nothing in this class reads them.
     */
    enum class UpdateViews(val route: String) {
        MAIN("main"),
        PERSONAL("personal"),
        CONTACT("contact"),
        RESET_PASSWORD("reset_password"),
        VERIFY("verify"),
    }

    /**
     * A null field means that value is not sent; getCurrentUserData fills only the fields of the
     * chosen kind of change.
     */
    data class UserData(val firstName: String?, val lastName: String?, val email: String?, val mobileNumber: String?,)

    /**
     * Both properties start as the same accountManager.userData object. originalSnapUser is the
     * source for resets on failure and for copying when a new user is built; both are replaced
     * together once a change is stored.
     */
    var snapUser: SnapSSOUser = accountManager.userData
    var originalSnapUser: SnapSSOUser = accountManager.userData

    private val _confirmChanges = MutableStateFlow(false)
    val confirmChanges: StateFlow<Boolean> = _confirmChanges.asStateFlow()
    private val _exit = MutableStateFlow(false)
    val exit: StateFlow<Boolean> = _exit.asStateFlow()
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _email = MutableStateFlow(snapUser.email)
    val email: StateFlow<String?> = _email.asStateFlow()

    private val _firstName = MutableStateFlow(snapUser.firstName)
    val firstName: StateFlow<String?> = _firstName.asStateFlow()

    private val _lastName = MutableStateFlow(snapUser.lastName)
    val lastName: StateFlow<String?> = _lastName.asStateFlow()

    private val _mobileNumber = MutableStateFlow(snapUser.phoneNumber)
    val mobileNumber: StateFlow<String> = _mobileNumber.asStateFlow()

    private val _password = MutableStateFlow("")
    val password = _password.asStateFlow()
    private val _newPassword = MutableStateFlow("")
    val newPassword = _newPassword.asStateFlow()
    /**
     * Holds either a string resource id (an Int such as R.string.unexpected_error) or a message
     * String, so observers must check the type; null means no error.
     */
    private val _error = MutableStateFlow<Any?>(null)
    val error = _error.asStateFlow()

    /**
     * isEmail picks one group. With null, only the names are sent. With true, only the email is
     * sent. With false, only the phone is sent: for "+15551234567" the result is UserData(null,
     * null, null, "+15551234567"), and tempMobileNumber is set too.
     */
    private fun getCurrentUserData(isEmail: Boolean?): UserData {
        // Keep the entered phone number until the verification code is confirmed
        if (isEmail == false) {
            tempMobileNumber = mobileNumber.value
        }
        return UserData(
            firstName = if (isEmail == null) _firstName.value else null,
            lastName = if (isEmail == null) _lastName.value else null,
            email = if (isEmail == true) _email.value else null,
            mobileNumber = when (isEmail) {
                false -> mobileNumber.value
                null -> null
                else -> null
            }
        )
    }

    /**
     * Accepts a plus sign followed by 1 to 15 digits and nothing else. "+441234567890" passes,
     * while "441234" (no plus) and "+44 1234" (space) fail. It is not called inside this class.
     */
    fun isValidPhoneRegex(phoneNumber: String): Boolean {
        val phoneRegex = "^\\+\\d{1,15}$"
        return phoneRegex.toRegex().matches(phoneNumber)
    }

    /**
     * Both callbacks do the same local sign-out and reset the app id to the built-in one, so the
     * local account is cleared whether or not the server logout succeeds.
     */
    fun logout(activity: Activity) {
        _loading.value = true
        endpointService.snapSSOLogOut(object : SnapSSOAuthenticationCallback {
            override fun onFailure(message: String) {
                _loading.value = false
                accountManager.deleteAndSignOut(
                    activity,
                    false,
                    true
                )
                App.setCurrentAppId(App.builtInAppId())
            }

            override fun onSuccess(
                response: SnapSSOAuthenticationResponse?,
                errors: SnapSSOAuthenticationResponseErrors?
            ) {
                _loading.value = false
                accountManager.deleteAndSignOut(
                    activity,
                    false,
                    true
                )
                App.setCurrentAppId(App.builtInAppId())
            }
        })
    }

    /**
     * Uses the stored user's email rather than the edited email flow, plus the current and new
     * passwords from their flows; success only ends loading and sets exit.
     */
    fun resetPassword() {
        _loading.value = true
        accountManager.snapUpdateUserPassword(
            snapUser.email, password.value, newPassword.value,
            object : SnapSSOAccountVerificationCallback {

                override fun onFailure(message: String?) {
                    _loading.value = false
                    // A null or empty message is replaced by a resource id, so the screen has
                    // something to show.
                    _error.value = if (message.isNullOrEmpty()) {
                        R.string.unexpected_error
                    } else {
                        message
                    }
                }

                override fun onSuccess(response: SnapSSOConfirmAccount?) {
                    _loading.value = false
                    _exit.value = true
                }
            }
        )
    }

    /**
     * Holds the number captured by getCurrentUserData in phone mode. sendVerify reads it after
     * confirmation, because it reads only the email from the confirm response.
     */
    var tempMobileNumber = ""

    fun sendVerify(code: String) {
        _loading.value = true
        // Relies on isEmail and tempMobileNumber having been set by the preceding updateProfile call.
        accountManager.confirmUserData(code, isEmail, object : SnapSSOAccountVerificationCallback {
            override fun onFailure(message: String?) {
                _loading.value = false
                // Unlike resetPassword, the message is stored as-is, so a null message leaves
                // error at null.
                _error.value = message
            }

            override fun onSuccess(response: SnapSSOConfirmAccount?) {
                // If isEmail is null, nothing is copied or saved, but loading still ends and exit
                // is still set below.
                isEmail?.let { isEmail ->
                    if (isEmail) {
                        updateEmail(response?.body?.data?.attributes?.email ?: "")
                    } else {
                        updateMobileNumber(tempMobileNumber)
                    }
                    // Builds a fresh user from originalSnapUser, changing only the confirmed
                    // field. In email mode the email comes from the response ("" if absent); in
                    // phone mode the number comes from tempMobileNumber. Names come from
                    // originalSnapUser, not from the edited flows.
                    val snapSSOUser = SnapSSOUser()
                    snapSSOUser.id = originalSnapUser.id
                    snapSSOUser.type = originalSnapUser.type
                    snapSSOUser.firstName = originalSnapUser.firstName
                    snapSSOUser.lastName = originalSnapUser.lastName
                    snapSSOUser.phoneNumber =
                        if (this@ProfileViewModel.isEmail == true) originalSnapUser.phoneNumber else tempMobileNumber
                    snapSSOUser.email =
                        if (this@ProfileViewModel.isEmail == true) response?.body?.data?.attributes?.email
                            ?: "" else originalSnapUser.email
                    snapSSOUser.messagingToken = originalSnapUser.messagingToken
                    snapSSOUser.messagingChannelCount = originalSnapUser.messagingChannelCount
                    // The school ids go into a new RealmList instead of sharing the original's
                    // list; a null list becomes an empty one.
                    snapSSOUser.associatedSchoolIds = RealmList<String>().apply {
                        if (originalSnapUser.associatedSchoolIds != null) {
                            addAll(originalSnapUser.associatedSchoolIds!!)
                        }
                    }
                    snapSSOUser.refreshToken = originalSnapUser.refreshToken
                    snapSSOUser.accessToken = originalSnapUser.accessToken
                    snapSSOUser.messagingPublicKey = originalSnapUser.messagingPublicKey
                    snapSSOUser.messagesUnreadCount = originalSnapUser.messagesUnreadCount
                    snapSSOUser.occupation = originalSnapUser.occupation
                    snapUser = snapSSOUser
                    originalSnapUser = snapSSOUser
                    // The write runs asynchronously, and this instance is closed in both the
                    // success and error callbacks. accountManager.userData changes only after a
                    // successful write, though snapUser and originalSnapUser were already
                    // replaced. A failed write only sets error.
                    val realm = Realm.getDefaultInstance()
                    realm.executeTransactionAsync(
                        { bgRealm -> bgRealm.insertOrUpdate(snapSSOUser) },
                        { // On Success
                            accountManager.userData = snapSSOUser
                            realm.close()
                        },
                        { error ->
                            _error.value =
                                R.string.sma_create_account_next_screen_error
                            realm.close()
                        })
                }
                // Runs at once, without waiting for the asynchronous write, so exit can be raised
                // while the save is still pending.
                _loading.value = false
                _exit.value = true
            }
        })
    }

    fun updateConfirmChanges(confirmChanges: Boolean) {
        _confirmChanges.value = confirmChanges
    }

    fun updateEmail(email: String) {
        _email.value = email
    }

    /**
     * Takes Any? so callers can pass either a resource id or a message, matching the error flow.
     */
    fun updateError(error: Any?) {
        _error.value = error
    }

    fun updateExit(exit: Boolean) {
        _exit.value = exit
    }

    fun updateFirstName(firstName: String) {
        _firstName.value = firstName
    }

    fun updateLastName(lastName: String) {
        _lastName.value = lastName
    }

    fun updateLoading(loading: Boolean) {
        _loading.value = loading
    }

    fun updateMobileNumber(mobileNumber: String) {
        _mobileNumber.value = mobileNumber
    }

    fun updateNewPassword(password: String) {
        _newPassword.value = password
    }

    fun updatePassword(password: String) {
        _password.value = password
    }

    /**
     * Records the kind of the last updateProfile call (null for names, true for email, false for
     * phone). It stays set afterwards so sendVerify knows what is being confirmed.
     */
    var isEmail: Boolean? = null

    var tempEmail = ""

    /**
     * Sets isEmail before building the request, because getCurrentUserData and both callbacks
     * depend on it.
     */
    fun updateProfile(isEmail: Boolean?) {
        _loading.value = true
        this.isEmail = isEmail
        val newUserData = getCurrentUserData(isEmail)
        accountManager.updateUserData(
            newUserData.email,
            newUserData.mobileNumber,
            newUserData.firstName,
            newUserData.lastName,
            object : SnapSSOAccountVerificationCallback {
                // Every field is reset to originalSnapUser, not only the one that was sent, so all
                // unsaved edits are dropped.
                override fun onFailure(message: String?) {
                    updateEmail(originalSnapUser.email)
                    updateMobileNumber(originalSnapUser.phoneNumber)
                    updateFirstName(originalSnapUser.firstName)
                    updateLastName(originalSnapUser.lastName)
                    _loading.value = false
                    _error.value = message
                }

                override fun onSuccess(response: SnapSSOConfirmAccount?) {
                    _loading.value = false
                    // The names and email are overwritten from the response, and missing
                    // attributes become "". The phone flow changes only in phone mode and only
                    // when the response has a number.
                    updateFirstName(response?.body?.data?.attributes?.firstName ?: "")
                    updateLastName(response?.body?.data?.attributes?.lastName ?: "")
                    updateEmail(response?.body?.data?.attributes?.email ?: "")
                    if (isEmail == false && response != null) {
                        response.body?.data?.attributes?.phoneNumber?.let {
                            updateMobileNumber(it)
                        }
                    }
                    // An email or phone change stops here and shows the confirmation step, which
                    // is finished by sendVerify. A names change is complete now, so the user is
                    // rebuilt and saved.
                    isEmail?.let {
                        _confirmChanges.value = true
                    } ?: run {
                        val newSnapSSOUser = SnapSSOUser()
                        newSnapSSOUser.id = originalSnapUser.id
                        newSnapSSOUser.type = originalSnapUser.type
                        // These flows already hold the response values set just above, so the
                        // saved names are the ones the server returned.
                        newSnapSSOUser.firstName = firstName.value
                        newSnapSSOUser.lastName = lastName.value
                        newSnapSSOUser.phoneNumber = originalSnapUser.phoneNumber
                        newSnapSSOUser.email = originalSnapUser.email
                        newSnapSSOUser.messagingToken = originalSnapUser.messagingToken
                        newSnapSSOUser.messagingChannelCount =
                            originalSnapUser.messagingChannelCount
                        newSnapSSOUser.associatedSchoolIds = RealmList<String>().apply {
                            if (originalSnapUser.associatedSchoolIds != null) {
                                addAll(originalSnapUser.associatedSchoolIds!!)
                            }
                        }
                        newSnapSSOUser.refreshToken = originalSnapUser.refreshToken
                        newSnapSSOUser.accessToken = originalSnapUser.accessToken
                        newSnapSSOUser.messagingPublicKey = originalSnapUser.messagingPublicKey
                        newSnapSSOUser.messagesUnreadCount = originalSnapUser.messagesUnreadCount
                        newSnapSSOUser.occupation = originalSnapUser.occupation
                        snapUser = newSnapSSOUser
                        originalSnapUser = newSnapSSOUser
                        // Kept like a confirmed change, so the profile shows the new names when
                        // it is opened again.
                        Realm.getDefaultInstance().use { it.executeTransaction { r -> r.insertOrUpdate(newSnapSSOUser) } }
                        // The write above is synchronous, so userData is updated only after the
                        // names have been stored, and exit is raised after that.
                        accountManager.userData = newSnapSSOUser
                        _exit.value = true
                    }
                }
            }
        )
    }
}
