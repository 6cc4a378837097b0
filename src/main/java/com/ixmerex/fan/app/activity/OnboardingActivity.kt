package com.ixmerex.fan.app.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController

import com.ixmerex.fan.app.MainApplication
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.navigation.NavigationActivity
import com.ixmerex.fan.app.utils.NoLongerSupportedUtils
import com.ixmerex.fan.service.EndpointService
import com.ixmerex.fan.service.RemoteLogger
import com.ixmerex.fan.service.aws.AwsCallManager

class OnboardingActivity : AppCompatActivity() {
    companion object {
        /** Intent extra (Boolean): onboarding opens at its TEAMS step instead of sign-in. */
        const val showTeams = "show_teams"
    }

    private val fsHelper = FullStoryAnalyticsHelper()
    private lateinit var welcomeViewedKey: String
    private val firstLoad = "first_load"
    private val lastOnboardingDateKey = "last_onboarding_date"
    private lateinit var sharedPreferences: SharedPreferences

    private fun finishActivity() {
        // The welcome flag is written only once, the first time onboarding finishes.
        if (!sharedPreferences.getBoolean(welcomeViewedKey, false)) {
            sharedPreferences.edit().putBoolean(welcomeViewedKey, true).apply()
        }
        if (!sharedPreferences.getBoolean(firstLoad, false)) {
            sharedPreferences.edit().putBoolean(firstLoad, true).apply()
        }
        val currentDate = System.currentTimeMillis()
        // Stored in whole seconds, with the remainder cut off: 5_999 ms becomes 5.
        val nowDate = currentDate / 1000L
        sharedPreferences.edit().putLong(lastOnboardingDateKey, nowDate).apply()

        // Navigation starts before finish() so the user is not left with no screen.
        val navigationIntent = Intent(this, NavigationActivity::class.java)
        startActivity(navigationIntent)

        // Counts each completed onboarding toward the no-longer-supported launch total.
        NoLongerSupportedUtils.setNotSupportedLaunchCount(this, NoLongerSupportedUtils.getNotSupportedLaunchCount(this) + 1)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.welcomeViewedKey = this.resources.getString(R.string.pref_key_welcome_viewed)
        sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        RemoteLogger.logPageView(RemoteLogger.Page.fanx_onboarding_page)
        RemoteLogger.logGeneralPageView()
        MainApplication.component().inject(this)
        // Each time onboarding opens, the arena selection is reset to all locations.
        sharedPreferences.edit().putString("selectedArena", "ALL_LOCATIONS").apply()
        window.statusBarColor = ContextCompat.getColor(this, R.color.fanx_primary)
        val composeView = ComposeView(this)
        composeView.setContent {
            val accountManager = SnapAccountManager.getInstance(composeView.context)
            val endpointService = EndpointService(composeView.context)
            val awsCallManager = AwsCallManager(composeView.context)
            // The callback runs finishActivity() once onboarding is complete.
            FanXMobileAppOnboarding(accountManager!!, endpointService, awsCallManager, sharedPreferences, {
                finishActivity()
            }, intent.getBooleanExtra(showTeams, false))
        }
        setContentView(composeView)

    }

    override fun onPause() {
        // Location updates and geofencing stop while paused and restart in onResume.
        fsHelper.endFullStoryPageView()
        (application as MainApplication).stopLocationUpdates()
        (application as MainApplication).stopGeofencing()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        fsHelper.startFullStoryPageView(RemoteLogger.Page.fanx_onboarding_page)
        (application as MainApplication).startLocationUpdates()
        (application as MainApplication).startGeofencing()
    }

    // What the onboarding screens and fragments ask of their host, acted out on this activity's
    // routes.
    /** The controller of the onboarding routes; FanXMobileAppOnboarding sets it. */
    internal var navController: NavHostController? = null

    /** The state the guest's school search is limited to; empty means any state. */
    var selectedStateAbbr = ""

    /** The name entered at the details step, cleared when the account could not be created. */
    private var enteredName = Pair("", "")

    fun doPreviousStep() = onBackPressedDispatcher.onBackPressed()

    /** The create-account step after the current route. */
    fun doNextStage() {
        val steps = listOf(OnboardingScreenRoute.CREATE_ACCOUNT, OnboardingScreenRoute.CREATE_ACCOUNT_ENTER_INFO,
            OnboardingScreenRoute.CREATE_ACCOUNT_CONFIRM, OnboardingScreenRoute.TEAMS).map { it.route }
        navController?.let { nav -> steps.getOrNull(steps.indexOf(nav.currentDestination?.route) + 1)?.let { nav.navigate(it) } }
    }

    fun doForgotPassword() { navController?.navigate(OnboardingScreenRoute.FORGOT_PASSWORD.route) }

    /** The later steps read the entered email from the account manager. */
    fun setEnteredEmail(email: String) { SnapAccountManager.getInstance(this)!!.email = email }

    fun setEnteredName(firstName: String, lastName: String) { enteredName = Pair(firstName, lastName) }

    /** The light app's email step names the state it goes to; this activity has no numbered states. */
    fun overrideState(state: Int) {}
}
