/*
 * Decides what the onboarding flow shows next and where it leads when it ends. verifyNextStep
 * loads the event-type and demographics segments, the school and the arenas on the IO dispatcher.
 * It prunes the segments by the school's reset date and affiliation setting, then publishes them
 * to the state flows on the main thread before calling back. getIntent records in shared
 * preferences that onboarding finished and when, and a later verifyNextStep compares that time
 * against the school's reset date.
 */
package com.ixmerex.fan.app.composables.onboarding.viewmodel

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager

import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.MainApplication
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.model.Segment
import com.ixmerex.fan.app.model.SegmentManager
import com.ixmerex.fan.app.navigation.NavigationActivity
import com.ixmerex.fan.app.service.UiUtil
import com.ixmerex.fan.app.utils.EnabledFeaturesUtil
import com.ixmerex.fan.model.realm.Arena
import com.ixmerex.fan.model.realm.School
import com.ixmerex.fan.service.aws.AwsCallManager

import io.realm.Sort

import java.util.HashSet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OnboardingActivityViewModel(
    val segmentManager: SegmentManager,
    val sharedPreferences: SharedPreferences
): ViewModel() {

    /**
     * Kept only for this ViewModel instance; once set, later verifyNextStep calls take the
     * tag-saving branch for event types.
     */
    private var firstFragmentShown = false
    private val FIRST_LOAD = "first_load"

    val eventTypeSegment = MutableStateFlow<Segment?>(null)
    val demographicsSegment = MutableStateFlow<Segment?>(null)
    val school = MutableStateFlow<School?>(null)
    val arenaList = MutableStateFlow<List<Arena>>(emptyList())

    private val lastOnboardingDateKey = "last_onboarding_date"

    /**
     * Arena count that means a single venue; any other count, zero included, sets multi-venue
     * mode.
     */
    private val singleVenue: Int = 1

    companion object {
        // States for onboarding
        val FROM_NOT_SIGNED_IN_CREATE = "from_not_signed_in_do_create"
        val FROM_NOT_SIGNED_IN_SIGN_IN = "from_not_signed_in_sign_in"
    }

    /**
     * Registers the "sso user info" call on a fresh AwsCallManager, then runs it with a
     * FetchSSOProfile that is handed the callback.
     */
    fun fetchSSOProfile(context: Context, callBack: (Map<String, String?>) -> Unit)  {
        val awsManager = AwsCallManager(context)
        awsManager.addCall("sso user info")

        val fetchSSOProfile = FetchSSOProfile(context, callBack)
        awsManager.doCalls(fetchSSOProfile)
    }

    fun getIntent(
        context: Context,
        doFromNotSignedInCreate: Boolean
    ): Intent{
        val welcomeViewedKey = context.resources.getString(R.string.welcome_viewed)
        val welcomeViewed = sharedPreferences.getBoolean(welcomeViewedKey, false)
        if (!welcomeViewed) {
            sharedPreferences.edit().putBoolean(welcomeViewedKey, true).apply()
        }

        // Like the welcome flag, first_load is only written while it is still false, so it flips
        // to true once.
        val firstLoad = sharedPreferences.getBoolean(FIRST_LOAD, false)
        if (!firstLoad) {
            sharedPreferences.edit().putBoolean(FIRST_LOAD, true).apply()
        }

        // Stored in seconds since the epoch; verifyNextStep reads it back for the reset check.
        val currentDate = System.currentTimeMillis() / 1000L
        sharedPreferences.edit().putLong(lastOnboardingDateKey, currentDate).apply()

        val intent = Intent(context, NavigationActivity::class.java)

        // On the not-signed-in create path, the welcome flag is also written to the default
        // preferences, and the extra goto_profile=true is attached for NavigationActivity.
        if (doFromNotSignedInCreate) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(
                MainApplication.getAppContext()
            )

            preferences.edit()
                .putBoolean(context.resources.getString(R.string.welcome_viewed), true)
                .apply()

            val bundle = Bundle()
            bundle.putBoolean("goto_profile", true)
            intent.putExtras(bundle)
        }
        return intent
    }

    fun verifyNextStep(context: Context, callBack: () -> Unit) {

        viewModelScope.launch(Dispatchers.IO) {
            var fetchedEventTypeSegment =
                segmentManager.buildSegmentFor(UiUtil.SegmentType.EVENT_TYPES, false)

            var fetchedDemographicsSegment =
                segmentManager.buildSegmentFor(UiUtil.SegmentType.DEMOGRAPHICS, false)

            var fetchedSchool = App.dataService().fetchSchool()

            var fetchedArenas = App.dataService().fetchAllArenas("name", Sort.ASCENDING)
            App.setIsMultiVenue(fetchedArenas.size != singleVenue)

            // With exactly one arena, its id is saved as selectedArena, so the single venue is
            // preselected.
            if (fetchedArenas.size == singleVenue) {
                sharedPreferences.edit().putString("selectedArena", fetchedArenas[0].id).apply()
            }

            // Defaults to 0 when onboarding never completed, so any positive reset date then
            // counts as newer. For example, a last onboarding of 1000 with a reset of 1200 drops
            // the event-type segment, while a reset of 900 keeps it.
            val lastOnboardingDate = sharedPreferences.getLong(lastOnboardingDateKey, 0L)

            // Check if the reset date in the school response is valid and newer than the last onboarding
            if (fetchedSchool?.resetOnboardingRequestDate != null &&
                fetchedSchool.resetOnboardingRequestDate != 0L &&
                lastOnboardingDate < fetchedSchool.resetOnboardingRequestDate) {
                fetchedEventTypeSegment = null
            }

            //Event Type
            fetchedEventTypeSegment?.let { segmentValue ->

                if (segmentValue.segmentItems.size > 2 && !firstFragmentShown) {
                    // On the first pass with more than two items, the segment is cleared for a
                    // fresh choice and kept only if affiliations are enabled for the school; an
                    // empty segment is left unchanged.
                    if(!segmentValue.isEmpty){
                        // Deselect all segment items in onboarding
                        for (i in segmentValue.segmentItems.indices) {
                            segmentValue.segmentItems[i].isSelected = false
                        }

                        firstFragmentShown = true
                        fetchedEventTypeSegment = if (!EnabledFeaturesUtil.isAffiliationsEnabled(fetchedSchool)) {
                            null
                        } else {
                            segmentValue
                        }
                    }
                } else {
                    // Otherwise (two or fewer items, or already shown once), every item key is
                    // saved as the event-type preference and the segment stays set.
                    val tags = HashSet<String>()

                    for (i in segmentValue.segmentItems.indices) {
                        tags.add(segmentValue.segmentItems[i].key)
                    }

                    // commit() writes synchronously on this IO coroutine and returns whether it
                    // succeeded; notification tags are re-registered only on success.
                    val successfullySaved = sharedPreferences.edit().putStringSet(ContextCompat.getString(
                        context, R.string.pref_segment_eventtypes),tags).commit()
                    if (successfullySaved) {

                        App.mobileService().registerTags(UiUtil.getNotificationTags(context))
                    }
                }
            }

            //Demographics
            fetchedDemographicsSegment?.let { segmentValue ->
                if (!segmentValue.isEmpty) {
                    // A non-empty demographics segment survives only when affiliations are
                    // enabled; an empty one is passed through unchanged.
                    fetchedDemographicsSegment = if (EnabledFeaturesUtil.isAffiliationsEnabled(fetchedSchool)) {
                        segmentValue
                    } else {
                        null
                    }
                }
            }

            // The flows get the fetched values as the steps above left them.
            withContext(Dispatchers.Main) {
                // All four flows are set before the callback runs, so it observes the final
                // values.
                eventTypeSegment.value = fetchedEventTypeSegment
                demographicsSegment.value = fetchedDemographicsSegment
                school.value = fetchedSchool
                arenaList.value = fetchedArenas

                callBack.invoke()
            }
        }
    }
}
