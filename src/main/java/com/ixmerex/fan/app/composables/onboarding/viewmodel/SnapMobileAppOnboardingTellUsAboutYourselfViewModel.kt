/*
 * Records the role picked during onboarding and, only when the user has no schools yet, sends the
 * matching occupation to the account service. The choice key adds an affiliation to the followed
 * demographics, which are saved on every call, and picks one of the companion occupation values.
 * The loading flow is true only while the occupation request is outstanding. A successful response
 * is copied into a new SnapSSOUser and written to Realm in the background. onFinish runs exactly
 * once on every path, whether the request was skipped, failed or succeeded.
 */
package com.ixmerex.fan.app.composables.onboarding.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.account.callbacks.SnapSSOAccountVerificationCallback
import com.ixmerex.fan.app.account.model.SnapSSOConfirmAccount
import com.ixmerex.fan.app.utils.SubscribedTagsManager
import com.ixmerex.fan.model.realm.Affiliations
import com.ixmerex.fan.model.snapsso.SnapSSOUser
import io.realm.Realm
import io.realm.RealmList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class SnapMobileAppOnboardingTellUsAboutYourselfViewModel : ViewModel() {

    private val _loading = MutableStateFlow(false)
    val loading = _loading.asStateFlow()

    fun choseRole(
        context: Context,
        choice: String,
        accountManager: SnapAccountManager,
        onFinish: () -> Unit
    ) {
        val followedDemographics = SubscribedTagsManager.GetFollowedDemographics(context)
        // Only the exact keys fan_choice and student_choice are matched; any other key, including
        // an empty one, follows FAN but sends the parent occupation.
        val choiceRaw = when {
            choice.contentEquals("fan_choice") -> {
                followedDemographics.add(Affiliations.FAN)
                FAN_CHOICE_TRANSLATED
            }
            choice.contentEquals("student_choice") -> {
                followedDemographics.add(Affiliations.CURRENT_STUDENT)
                STUDENT_CHOICE_TRANSLATED
            }
            else -> {
                followedDemographics.add(Affiliations.FAN)
                PARENT_CHOICE_TRANSLATED
            }
        }

        // Saved before any network request, so the new demographic is kept even when the
        // occupation update fails or is skipped.
        SubscribedTagsManager.SaveFollowedDemographics(context, followedDemographics)

        // Only update the occupation when the user has no schools yet
        if (App.dataService().fetchSchoolsForAppSwitcher().size == 0) {
            _loading.value = true

            accountManager.snapUpdateUserOccupation(
                accountManager.email,
                accountManager.userData.phoneNumber,
                choiceRaw,
                object : SnapSSOAccountVerificationCallback {
                    override fun onFailure(message: String?) {
                        _loading.value = false
                        onFinish()
                    }

                    // A null response, data or attributes stores nothing, but onFinish below is
                    // still called.
                    override fun onSuccess(response: SnapSSOConfirmAccount?) {
                        val accountData = response?.body?.data
                        _loading.value = false

                        accountData?.let { data ->
                            data.attributes?.let {
                                val user = SnapSSOUser()

                                user.id = data.id
                                user.type = data.type
                                user.firstName = it.firstName
                                user.lastName = it.lastName
                                user.phoneNumber = it.phoneNumber
                                user.email = it.email
                                user.messagingToken = it.messagingToken
                                user.messagingChannelCount = it.messagingChannelCount

                                // A null associatedSchoolIds becomes an empty RealmList rather
                                // than null.
                                val list = RealmList<String>()
                                it.associatedSchoolIds?.let { ids ->
                                    list.addAll(ids)
                                }

                                user.associatedSchoolIds = list
                                user.refreshToken = it.refreshToken
                                user.accessToken = it.accessToken
                                user.messagingPublicKey = it.messagingPublicKey
                                user.messagesUnreadCount = it.messagesUnreadCount
                                user.occupation = it.occupation

                                // The insert runs on a background Realm. accountManager.userData
                                // is replaced only in the success callback, so onFinish below runs
                                // before userData is updated. The Realm is closed in the
                                // callbacks, since closing it earlier would drop them.
                                val realm = Realm.getDefaultInstance()
                                realm.executeTransactionAsync(
                                    { bgRealm -> bgRealm.insertOrUpdate(user) },
                                    { accountManager.userData = user; realm.close() },
                                    { realm.close() }
                                )
                            }
                        }

                        onFinish()
                    }
                }
            )
        } else {
            onFinish()
        }
    }

    /**
     * Occupation values sent to the server; the fan choice is sent as other.
     */
    companion object {
        const val STUDENT_CHOICE_TRANSLATED = "student_or_participant"
        const val PARENT_CHOICE_TRANSLATED = "parent"
        const val FAN_CHOICE_TRANSLATED = "other"
    }
}
