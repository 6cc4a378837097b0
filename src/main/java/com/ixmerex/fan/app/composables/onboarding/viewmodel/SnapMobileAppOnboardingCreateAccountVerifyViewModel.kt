package com.ixmerex.fan.app.composables.onboarding.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixmerex.fan.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.account.callbacks.SnapSSOAccountVerificationCallback
import com.ixmerex.fan.app.account.model.SnapSSOConfirmAccount
import com.ixmerex.fan.model.snapsso.SnapSSOUser
import com.ixmerex.fan.service.EndpointService
import com.ixmerex.fan.service.aws.AwsCallManager
import io.realm.Realm
import io.realm.RealmList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * [ViewModel] for the create account verification step of onboarding.
 *
 * @property accountManager The [SnapAccountManager].
 * @property endpointService The [EndpointService].
 * @property callManager The [AwsCallManager].
 */
class SnapMobileAppOnboardingCreateAccountVerifyViewModel(
    val accountManager: SnapAccountManager,
    val endpointService: EndpointService,
    val callManager: AwsCallManager
) : ViewModel() {

    private val _code = MutableStateFlow("")
    val code = _code.asStateFlow()

    /**
     * Unlike the other onboarding steps this holds Any?, so updateError may store something other
     * than a string resource id.
     */
    private val _error = MutableStateFlow<Any?>(null)
    val error = _error.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading = _loading.asStateFlow()

    private val _verification = MutableStateFlow<SnapSSOConfirmAccount?>(null)
    val verification = _verification.asStateFlow()

    /**
     * Calls the confirmAccount method in [accountManager] to verify the account. Upon success or
     * failure, this will update [verification] or [error].
     *
     * @param skip Passed on to confirmAccount.
     */
    private fun createAccount(skip: Boolean) {
        viewModelScope.launch {
            _loading.value = true
            // The email is read from accountManager rather than entered in this step; only the
            // code comes from this view model.
            accountManager.confirmAccount(accountManager.email, _code.value, skip,
                object : SnapSSOAccountVerificationCallback {
                    override fun onSuccess(response: SnapSSOConfirmAccount?) {
                        // Cleared on any reply, before the database write starts, so the busy
                        // state can end while the user is still being saved.
                        _loading.value = false
                        val data = response?.body?.data
                        if (data != null) {
                            val attributes = data.attributes
                            // When data is present but attributes is null, neither verification
                            // nor error changes.
                            if (attributes != null) {
                                val user = SnapSSOUser()
                                user.id = data.id
                                user.type = data.type

                                // Attributes
                                user.firstName = attributes.firstName
                                user.lastName = attributes.lastName
                                user.phoneNumber = attributes.phoneNumber
                                user.email = attributes.email
                                user.messagingToken = attributes.messagingToken
                                user.messagingChannelCount = attributes.messagingChannelCount

                                // Copied into a fresh RealmList; a null list in the response still
                                // leaves an empty list on the user, never null.
                                val associatedSchoolIds = RealmList<String>()
                                attributes.associatedSchoolIds?.let { list -> associatedSchoolIds.addAll(list) }
                                user.associatedSchoolIds = associatedSchoolIds

                                user.refreshToken = attributes.refreshToken
                                user.accessToken = attributes.accessToken
                                user.messagingPublicKey = attributes.messagingPublicKey
                                user.messagesUnreadCount = attributes.messagesUnreadCount

                                val realm = Realm.getDefaultInstance()
                                // The user is written in a background transaction. Only after it
                                // commits is the user handed to accountManager and the response
                                // published through verification. The Realm is closed in the
                                // callbacks, since closing it earlier would drop them.
                                realm.executeTransactionAsync(
                                    {
                                        it.insertOrUpdate(user)
                                    },
                                    {
                                        accountManager.setUserData(user)
                                        _verification.value = response
                                        realm.close()
                                    }
                                ) {
                                    // A failed write reports the generic error and leaves
                                    // verification unset.
                                    _error.value = R.string.error_default
                                    realm.close()
                                }
                            }
                        } else {
                            _error.value = R.string.error_default
                        }
                    }

                    override fun onFailure(message: String?) {
                        _loading.value = false
                        _error.value = R.string.error_default
                    }
                })
        }
    }

    /**
     * Updates the [code] field and calls the [createAccount] method.
     *
     * @param value The code value.
     * @param skip Passed on to [createAccount]. Defaults to false.
     */
    fun updateCode(value: String, skip: Boolean = false) {
        // The code is stored first because createAccount reads it from _code. Every call sends a
        // new confirmation request.
        _code.value = value
        createAccount(skip)
    }

    /**
     * Updates the error string resource for error state handling.
     */
    fun updateError(error: Any?) {
        _error.value = error
    }

    /**
     * Updates the loading field.
     */
    fun updateLoading(loading: Boolean) {
        _loading.value = loading
    }
}
