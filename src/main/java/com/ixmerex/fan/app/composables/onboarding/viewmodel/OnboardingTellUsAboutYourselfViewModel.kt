/*
 * Records the role a user picks during onboarding and, when the app switcher lists no schools,
 * sends that role to the backend as the user's occupation. The choice key picks one affiliation,
 * which is added to the locally followed demographics, and one backend value from the companion
 * constants. The backend call goes through the account manager with the saved email and the
 * current user's phone number. On success, the returned attributes become a user that is stored in
 * Realm and then set on the account manager. onFinish is the caller's continuation and runs on
 * every callback path, and also when schools exist.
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

class OnboardingTellUsAboutYourselfViewModel : ViewModel() {

    private val _loading = MutableStateFlow(false)
    val loading = _loading.asStateFlow()

    companion object {
        // These are the values sent to the backend as occupation; a parent choice sends its own
        // value even though it gets the FAN affiliation locally.
        const val FAN_CHOICE_TRANSLATED = "other"
        const val PARENT_CHOICE_TRANSLATED = "parent"
        const val STUDENT_CHOICE_TRANSLATED = "student_or_participant"
    }

    /**
     * choice is compared against fixed keys, so any key other than fan_choice or student_choice,
     * including an unknown one, is treated as the parent case.
     */
    fun choseRole(context: Context, choice: String, accountManager: SnapAccountManager, onFinish: () -> Unit) {
        // Demographics are loaded, extended and saved before any network call, so the local
        // affiliation is kept even if the backend update fails.
        val demographics = SubscribedTagsManager.GetFollowedDemographics(context)
        val translatedChoice: String
        if (choice.contentEquals("fan_choice")) {
            demographics.add(Affiliations.FAN)
            translatedChoice = FAN_CHOICE_TRANSLATED
        } else if (choice.contentEquals("student_choice")) {
            demographics.add(Affiliations.CURRENT_STUDENT)
            translatedChoice = STUDENT_CHOICE_TRANSLATED
        } else { // parent was chosen
            // Parents share the FAN affiliation locally, and only the backend value tells them
            // apart from fans.
            demographics.add(Affiliations.FAN)
            translatedChoice = PARENT_CHOICE_TRANSLATED
        }
        SubscribedTagsManager.SaveFollowedDemographics(context, demographics)

        // update occupation on backend
        val schools = App.dataService().fetchSchoolsForAppSwitcher()
        // The occupation is sent only when the app switcher returns no schools; otherwise control
        // goes straight to onFinish.
        if (schools.size == 0) {
            _loading.value = true
            accountManager.snapUpdateUserOccupation(
                accountManager.getUserEnteredEmail(),
                accountManager.getUserData().phoneNumber,
                translatedChoice,
                object :
                    SnapSSOAccountVerificationCallback {
                    override fun onFailure(message: String?) {
                        // The failure message is ignored and onFinish still runs, so onboarding
                        // continues without the backend update.
                        _loading.value = false
                        onFinish()
                    }

                    override fun onSuccess(response: SnapSSOConfirmAccount?) {


                        val data = response?.body?.data
                        _loading.value = false
                        if (data != null) {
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
                                    // A new list is always created, so missing school ids from the
                                    // server become an empty list.
                                    associatedSchoolIds = RealmList<String>().apply {
                                        attributes.associatedSchoolIds?.let { addAll(it) }
                                    }
                                    refreshToken = attributes.refreshToken
                                    accessToken = attributes.accessToken
                                    messagingPublicKey = attributes.messagingPublicKey
                                    messagesUnreadCount = attributes.messagesUnreadCount
                                    occupation = attributes.occupation
                                }

                                val realm = Realm.getDefaultInstance()
                                // The insert runs on Realm's background thread, and the success
                                // callback sets the user on the account manager only after the
                                // insert succeeds, so a failed write leaves the manager's user
                                // data unchanged.
                                realm.executeTransactionAsync({ bgRealm ->
                                    // Insert the SnapSSOUser into the background Realm
                                    bgRealm.insertOrUpdate(user)
                                }, {
                                    accountManager.setUserData(user)
                                    realm.close()
                                }, { _ ->
                                    // write errors are ignored; the Realm is closed in the
                                    // callbacks, since closing it earlier would drop them
                                    realm.close()
                                })
                            }
                        }
                        // Runs for every success response, including ones without data, and does
                        // not wait for the Realm write or for setUserData.
                        onFinish()
                    }

                },
            )
        } else {
            onFinish()
        }
    }
}
