/*
 * Backs a profile menu sheet: it holds the signed-in user's editable name, email, mobile number
 * and password as state flows, and sends edits, password changes and logout through the account
 * manager and endpoint service. Each request sets loading first and clears it in its callbacks,
 * reporting results through error, exit and confirmChanges. A name edit finishes in one
 * updateProfile call. An email or mobile change first calls updateProfile, which records isEmail
 * and sets confirmChanges, then sendVerify with a code, which builds a new user and writes it to
 * Realm. originalSnapUser is the baseline used both to revert failed edits and to copy unchanged
 * fields.
 */
package com.ixmerex.fan.app.composables.onboarding.viewmodel

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.ixmerex.fan.R
import com.ixmerex.fan.app.App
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

/**
 * endpointService is used only by logout; every other request goes through accountManager.
 */
class SnapUserProfileMenuBottomSheetDialogFragmentViewModel(
    val accountManager: SnapAccountManager,
    val endpointService: EndpointService,
) : ViewModel() {

    /**
     * snapUser and originalSnapUser are each read from accountManager.getUserData() at
     * construction. Both are replaced by the same new user after a successful name edit or
     * verification, and originalSnapUser supplies every field a rebuilt user does not change.
     */
    var snapUser: SnapSSOUser = accountManager.getUserData()
    var originalSnapUser: SnapSSOUser = accountManager.getUserData()
    /**
     * Mode of the pending edit: null for names, true for email, false for mobile number.
     * updateProfile sets it and sendVerify reads it, so sendVerify relies on an earlier
     * updateProfile call.
     */
    var isEmail: Boolean? = null

    private val _confirmChanges = MutableStateFlow(false)
    val confirmChanges: StateFlow<Boolean> = _confirmChanges.asStateFlow()

    private val _exit = MutableStateFlow(false)
    val exit: StateFlow<Boolean> = _exit.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    /**
     * The four field flows are seeded from snapUser, and initializers run top to bottom, so
     * snapUser must stay declared above them.
     */
    private val _email = MutableStateFlow(snapUser.email)
    val email = _email.asStateFlow()

    private val _firstName = MutableStateFlow(snapUser.firstName)
    val firstName = _firstName.asStateFlow()

    private val _lastName = MutableStateFlow(snapUser.lastName)
    val lastName = _lastName.asStateFlow()

    private val _mobileNumber = MutableStateFlow(snapUser.phoneNumber)
    val mobileNumber = _mobileNumber.asStateFlow()

    /**
     * password and newPassword start empty and are read only by resetPassword.
     */
    private val _password = MutableStateFlow("")
    val password: StateFlow<String> = _password.asStateFlow()

    private val _newPassword = MutableStateFlow("")
    val newPassword: StateFlow<String> = _newPassword.asStateFlow()

    /**
     * Typed Any? because it holds either a string resource id or a raw message string, and both
     * kinds are set here; null means there is no error to show.
     */
    private val _error = MutableStateFlow<Any?>(null)
    val error: StateFlow<Any?> = _error.asStateFlow()

    var tempMobileNumber: String = ""
    var tempEmail: String = ""

    /**
     * Fields of one update request; a null field is one that the current mode leaves out.
     */
    data class UserData(
        val firstName: String?,
        val lastName: String?,
        val email: String?,
        val mobileNumber: String?
    )

    // Only the edited fields are sent: the names when isEmail is null, otherwise the email or the mobile number.
    private fun getCurrentUserData(isEmail: Boolean?): UserData{
        /**
         * When the mobile number is being changed, it is kept in tempMobileNumber so sendVerify can store
         * the same value after the code is confirmed, even if mobileNumber has changed in the
         * meantime.
         */
        if (isEmail != null && isEmail.not())
            tempMobileNumber = mobileNumber.value
        /**
         * For example, isEmail = true gives (null, null, email, null), isEmail = false gives
         * (null, null, null, mobileNumber), and null gives (firstName, lastName, null, null).
         */
        return UserData(
            if (isEmail == null) firstName.value else null, if (isEmail == null) lastName.value else null,
            if (isEmail != null && isEmail) email.value else null, if (isEmail == null || isEmail.not()) if(isEmail != null) mobileNumber.value else null else null)
    }

    fun updateConfirmChanges(confirmChanges: Boolean) {
        _confirmChanges.value = confirmChanges
    }

    fun updateError(error: Any?) {
        _error.value = error
    }

    fun updateExit(exit: Boolean) {
        _exit.value = exit
    }

    fun updateLoading(loading: Boolean) {
        _loading.value = loading
    }

    fun updateFirstName(firstName: String) {
        _firstName.value = firstName
    }

    fun updateLastName(lastName: String) {
        _lastName.value = lastName
    }

    fun updateEmail(email: String) {
        _email.value = email
    }

    fun updateMobileNumber(mobileNumber: String) {
        _mobileNumber.value = mobileNumber
    }

    fun updatePassword(password: String){
        _password.value = password
    }
    fun updateNewPassword(password: String){
        _newPassword.value = password
    }

    /**
     * Only a successful logout signs out: onSuccess deletes the account data and resets
     * App.currentAppId to the built-in app id, while onFailure just clears loading and sets no
     * error.
     */
    fun logout(activity: Activity){
        _loading.value = true
        endpointService.snapSSOLogOut(object: SnapSSOAuthenticationCallback {
            override fun onFailure(message: String) {
                _loading.value = false
            }
            override fun onSuccess(
                snapSSOAuthenticationResponse: SnapSSOAuthenticationResponse?,
                errors: SnapSSOAuthenticationResponseErrors?
            ) {
                _loading.value = false
                accountManager.deleteAndSignOut(activity, false, true)
                App.currentAppId = App.builtInAppId()
            }

        })
    }

    fun resetPassword(){
        _loading.value = true
        // Sends the stored snapUser email with the current password and new password flow values;
        // on success it sets exit and changes no user fields.
        accountManager.snapUpdateUserPassword(snapUser.email, password.value, newPassword.value, object: SnapSSOAccountVerificationCallback {
            override fun onFailure(message: String?) {
                _loading.value = false
                // A null or empty message becomes the generic string resource id; any other
                // message is passed through as text.
                _error.value = if (message.isNullOrEmpty()) R.string.snapchat_error_reset_password_generic else message
            }

            override fun onSuccess(snapSSOConfirmAccount: SnapSSOConfirmAccount?) {
                _loading.value = false
                _exit.value = true
            }

        })
    }

    fun sendVerify(code: String) {
        _loading.value = true
        // isEmail is the mode stored by the last updateProfile call, so the code is confirmed for
        // that email or mobile change.
        accountManager.confirmUserData(code, isEmail, object: SnapSSOAccountVerificationCallback {
            override fun onFailure(message: String?) {
                _loading.value = false
                // A null message leaves error null, so only loading changes.
                _error.value = message
            }

            override fun onSuccess(response: SnapSSOConfirmAccount?) {
                // update user data
                isEmail?.let {
                    if (it) {
                        // The email state becomes the confirmed address from the response, or an
                        // empty string if the response lacks one.
                        updateEmail(response?.body?.data?.attributes?.email ?: "")
                    } else updateMobileNumber(tempMobileNumber)

                    // Every field except the one being verified is copied from originalSnapUser;
                    // the verified email or phone number replaces it.
                    val user = SnapSSOUser().apply {
                        id = originalSnapUser.id
                        type = originalSnapUser.type
                        firstName = originalSnapUser.firstName

                        lastName = originalSnapUser.lastName
                        // The phone number comes from tempMobileNumber, captured at updateProfile time,
                        // not from the mobileNumber state, which the update response may have
                        // overwritten.
                        phoneNumber = if (isEmail != true) tempMobileNumber else originalSnapUser.phoneNumber
                        email = if (isEmail == true) {
                            response?.body?.data?.attributes?.email ?: ""
                        } else originalSnapUser.email
                        messagingToken = originalSnapUser.messagingToken
                        messagingChannelCount = originalSnapUser.messagingChannelCount
                        // A fresh RealmList holding the same ids, so the new user does not share
                        // the list object with originalSnapUser.
                        associatedSchoolIds = RealmList<String>().apply {
                            originalSnapUser.associatedSchoolIds?.let { addAll(it) }
                        }
                        refreshToken = originalSnapUser.refreshToken
                        accessToken = originalSnapUser.accessToken
                        messagingPublicKey = originalSnapUser.messagingPublicKey
                        messagesUnreadCount = originalSnapUser.messagesUnreadCount
                        occupation = originalSnapUser.occupation
                    }
                    snapUser = user
                    originalSnapUser = user
                    val defaultInstance = Realm.getDefaultInstance()
                    // setUserData runs only after the Realm write succeeds; any write error is
                    // reported with the generic email error, even for a phone change. The Realm is
                    // closed in the callbacks, since closing it earlier would drop them.
                    defaultInstance.executeTransactionAsync({ t ->
                        t.insertOrUpdate(user)
                    }, {
                        accountManager.setUserData(user)
                        defaultInstance.close()
                    }) { e ->
                        _error.value = R.string.snapchat_error_email_generic
                        defaultInstance.close()
                    }
                }
                // These run as soon as the async transaction is queued, so exit is set before the
                // Realm write or setUserData finishes, and a write error can arrive after exit is
                // already true.
                _loading.value = false
                _exit.value = true
            }
        })
    }

    fun updateProfile(isEmail: Boolean?){
        // isEmail is stored before the request so that a later sendVerify knows which field is
        // being confirmed.
        _loading.value = true
        this.isEmail = isEmail
        val data = getCurrentUserData(isEmail)
        accountManager.updateUserData(data.email, data.mobileNumber, data.firstName,
            data.lastName, object: SnapSSOAccountVerificationCallback{
                override fun onFailure(message: String?) {
                    // On failure every editable field is reset to originalSnapUser, not only the
                    // field that was sent.
                    updateEmail(originalSnapUser.email)
                    updateMobileNumber(originalSnapUser.phoneNumber)
                    updateFirstName(originalSnapUser.firstName)
                    updateLastName(originalSnapUser.lastName)
                    _loading.value = false
                    _error.value = message
                }

                override fun onSuccess(response: SnapSSOConfirmAccount?) {
                    _loading.value = false
                    // Names and email are taken from the response in every mode; a missing
                    // attribute sets that field to an empty string.
                    updateFirstName(response?.body?.data?.attributes?.firstName ?: "")
                    updateLastName(response?.body?.data?.attributes?.lastName ?: "")
                    updateEmail(response?.body?.data?.attributes?.email ?: "")
                    isEmail?.let {
                        // The mobile flow is overwritten only for a phone change, and only when
                        // the response carries a number.
                        if (it.not())
                            response?.body?.data?.attributes?.phoneNumber?.let {
                                updateMobileNumber(it)
                            }
                        // Email and phone changes stop here: nothing is saved until sendVerify
                        // succeeds, and exit is not set.
                        _confirmChanges.value = true
                    } ?: run {
                        // Name edit path: the user is rebuilt from the just-updated name flows, so
                        // a name missing from the response is stored as an empty string, while
                        // contact details and tokens come from originalSnapUser.
                        val user = SnapSSOUser().apply {
                            id = originalSnapUser.id
                            type = originalSnapUser.type
                            firstName = _firstName.value
                            lastName = _lastName.value
                            phoneNumber = originalSnapUser.phoneNumber
                            email = originalSnapUser.email
                            messagingToken = originalSnapUser.messagingToken
                            messagingChannelCount = originalSnapUser.messagingChannelCount
                            associatedSchoolIds = RealmList<String>().apply {
                                originalSnapUser.associatedSchoolIds?.let { addAll(it) }
                            }
                            refreshToken = originalSnapUser.refreshToken
                            accessToken = originalSnapUser.accessToken
                            messagingPublicKey = originalSnapUser.messagingPublicKey
                            messagesUnreadCount = originalSnapUser.messagesUnreadCount
                            occupation = originalSnapUser.occupation
                        }
                        // Both references now point to the new user, which later edits and reverts
                        // use as their baseline.
                        snapUser = user
                        originalSnapUser = user
                        _exit.value = true
                    }
                }

            }
        )
    }

}
