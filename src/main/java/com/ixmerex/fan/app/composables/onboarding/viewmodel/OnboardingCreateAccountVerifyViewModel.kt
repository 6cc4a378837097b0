/*
 * Holds the state of the account-verification screen and confirms the entered code through the
 * account manager. Every call to updateCode stores the code and at once starts a confirmation.
 * That confirmation turns loading on and sends the saved email, the code, the skip flag and the
 * rewards slider setting, then waits for a callback. On failure, or when the response body has no
 * data, the error flow gets a string resource id. On success with attributes, the response is
 * published on verification, and a user built from those attributes is written to the default
 * Realm on the IO dispatcher.
 */
package com.ixmerex.fan.app.composables.onboarding.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.account.callbacks.SnapSSOAccountVerificationCallback
import com.ixmerex.fan.app.account.model.SnapSSOConfirmAccount
import com.ixmerex.fan.app.composables.rewards.data.RewardsPersistence
import com.ixmerex.fan.model.snapsso.SnapSSOUser
import com.ixmerex.fan.service.EndpointService
import com.ixmerex.fan.service.aws.AwsCallManager
import com.fullstory.FS
import io.realm.Realm
import io.realm.RealmList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject

class OnboardingCreateAccountVerifyViewModel(
    val accountManager: SnapAccountManager,
    val endpointService: EndpointService,
    val callManager: AwsCallManager
) : ViewModel() {

    /**
     * Resolved lazily through Koin on first access, which happens inside confirmAccount when the
     * slider setting is read.
     */
    private val rewardsPersistence: RewardsPersistence by inject(RewardsPersistence::class.java)

    private val _code = MutableStateFlow("")
    val code = _code.asStateFlow()
    /**
     * Every call starts a new confirmation request, even when the value has not changed; skip is
     * passed on as skipOnDemand.
     */
    fun updateCode(value: String, skip: Boolean = false) {
        _code.value = value
        confirmAccount(skip)
    }

    /**
     * Typed Any? so it can hold a string resource id, such as the one set on failure, or null
     * while no error is shown.
     */
    private val _error = MutableStateFlow<Any?>(null)
    val error = _error.asStateFlow()
    fun updateError(error: Any?) {
        _error.value = error
    }

    private val _loading = MutableStateFlow(false)
    val loading = _loading.asStateFlow()
    fun updateLoading(loading: Boolean) {
        _loading.value = loading
    }

    /**
     * Stays null until a successful response with attributes arrives, and then holds that whole
     * SnapSSOConfirmAccount response.
     */
    private val _verification = MutableStateFlow<Any?>(null)
    val verification = _verification.asStateFlow()

    /**
     * The code is read from _code inside the coroutine, so the request carries whatever updateCode
     * stored last.
     */
    private fun confirmAccount(skip: Boolean) {
        viewModelScope.launch {
            updateLoading(true)

            val userEmail = accountManager.getUserEnteredEmail()

            accountManager.confirmAccount(
                userEmail,
                _code.value,
                skip,
                rewardsPersistence.getRewardsSliderEnabled(),
                object : SnapSSOAccountVerificationCallback {
                    // The failure message is dropped, and the screen always gets the same generic
                    // string resource.
                    override fun onFailure(message: String?) {
                        updateLoading(false)
                        updateError(R.string.sma_create_account_next_screen_error)
                    }
                    // Loading is cleared before the body is checked, so it ends false on every
                    // success path.
                    override fun onSuccess(response: SnapSSOConfirmAccount?) {
                        updateLoading(false)
                        val data = response?.body?.data
                        if (data != null) {
                            // When attributes is null, nothing is stored or published and no error
                            // is set, so verification keeps its previous value.
                            data.attributes?.let { attributes ->
                                val user = SnapSSOUser().apply {
                                    id = data.id
                                    type = data.type
                                    firstName = attributes.firstName
                                    lastName = attributes.lastName
                                    phoneNumber = attributes.phoneNumber
                                    email = attributes.email
                                    messagingToken = attributes.messagingToken
                                    messagingChannelCount = attributes.messagingChannelCount
                                    // A new RealmList is always created, so a null id list from
                                    // the server becomes an empty list instead of null.
                                    associatedSchoolIds = RealmList<String>().apply {
                                        attributes.associatedSchoolIds?.let { addAll(it) }
                                    }
                                    refreshToken = attributes.refreshToken
                                    accessToken = attributes.accessToken
                                    messagingPublicKey = attributes.messagingPublicKey
                                    messagesUnreadCount = attributes.messagesUnreadCount
                                }

                                // Published before the database write starts, so observers can
                                // react before the user is saved; the account manager has the user
                                // at once.
                                accountManager.setUserData(user)
                                _verification.value = response

                                // The write runs off the main thread, and the Realm instance is
                                // opened and closed inside this block because Realm instances
                                // belong to the thread that opened them.
                                viewModelScope.launch(Dispatchers.IO) {
                                    try {
                                        Realm.getDefaultInstance().use { realm ->
                                            realm.executeTransaction { r ->
                                                r.insertOrUpdate(user)
                                            }
                                        }
                                    } catch (e: Exception) {
                                        // Failures are only logged through FullStory, and the
                                        // verification state set above is not rolled back.
                                        FS.log_d("<><>", "Realm write failed: ${e.message}")
                                    }
                                }
                            }
                        } else {
                            updateError(R.string.sma_create_account_next_screen_error)
                        }
                    }
                }
            )
        }
    }
}
