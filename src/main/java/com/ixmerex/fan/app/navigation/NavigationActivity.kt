/*
 * The app's main screen and launcher. Until onboarding has been finished once it hands over to
 * OnboardingActivity. Otherwise it shows a bottom navigation built from the built-in school's menu
 * items (by order, without the disabled ones) for the screens this app holds, and a back stack of
 * fragments that other screens push on top (navigateToNewScreen, removeMe, back).
 */
package com.ixmerex.fan.app.navigation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.activity.OnboardingActivity
import com.ixmerex.fan.app.composables.fundraising.ui.FundRaisingNavigation
import com.ixmerex.fan.app.composables.rewards.ui.RewardsOptInMainContent
import com.ixmerex.fan.app.fragment.snap_mobile_app.SnapUserProfileFragment
import com.ixmerex.fan.app.fragment.snap_mobile_app.SnapUserProfileNotSignedInFragment
import com.ixmerex.fan.app.composables.mediaplayer.ui.AudioPlayerScreen
import com.ixmerex.fan.app.composables.mediaplayer.viewmodel.AudioPlayerViewModel
import com.ixmerex.fan.model.realm.MenuItem
import org.koin.android.ext.android.inject

class NavigationActivity : AppCompatActivity() {

    companion object {
        const val ACTION_OPEN_AUDIO_PLAYER = "com.ixmerex.fan.ACTION_OPEN_AUDIO_PLAYER"
        const val GOTO_PROFILE = "goto_profile"

        /** The menu keys whose screens this app holds, as bottom navigation tabs. */
        private val TAB_KEYS = listOf(MenuItem.FUND_RAISING_KEY, MenuItem.REWARDS_KEY)

        @JvmField
        var INSTANCE: NavigationActivity? = null
    }

    private lateinit var fragmentContainer: FrameLayout
    private var tabs: List<MenuItem> = emptyList()
    private var selectedTab by mutableIntStateOf(0)

    /** Changing a key starts that part of the screen over. */
    private var resetKey by mutableIntStateOf(0)
    private var rewardsKey by mutableIntStateOf(0)
    private var resetPending = false
    private var showAudioPlayer by mutableStateOf(false)
    private val audioPlayerViewModel: AudioPlayerViewModel by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val welcomeViewed = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
            .getBoolean(getString(R.string.pref_key_welcome_viewed), false)
        if (!welcomeViewed) {
            startActivity(Intent(this, OnboardingActivity::class.java))
            finish()
            return
        }
        INSTANCE = this
        tabs = App.dataService().fetchBuiltInSchool()?.menuItems.orEmpty()
            .filter { it.key in TAB_KEYS && it.disabled != true }
            .sortedBy { it.order ?: Int.MAX_VALUE }

        val content = ComposeView(this).apply {
            setContent {
                key(resetKey) { MainScreen() }
                // The audio player (ACTION_OPEN_AUDIO_PLAYER) covers the main screen until closed.
                if (showAudioPlayer) AudioPlayerScreen(audioPlayerViewModel) { showAudioPlayer = false }
            }
        }
        fragmentContainer = FrameLayout(this).apply { id = View.generateViewId() }
        setContentView(FrameLayout(this).apply {
            addView(content)
            addView(fragmentContainer)
        })
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = back()
        })
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onDestroy() {
        if (INSTANCE === this) INSTANCE = null
        super.onDestroy()
    }

    private fun handleIntent(intent: Intent?) {
        if (intent?.action == ACTION_OPEN_AUDIO_PLAYER) {
            showAudioPlayer = true
        }
        if (intent?.getBooleanExtra(GOTO_PROFILE, false) == true) {
            intent.removeExtra(GOTO_PROFILE)
            openProfile()
        }
    }

    /** The signed-in profile, or the screen that invites a signed-out user to sign in. */
    private fun openProfile() {
        val accountManager = SnapAccountManager.getInstance(this)
        val signedIn = accountManager != null && accountManager.isSignedIn && accountManager.userData != null
        navigateToNewScreen(if (signedIn) SnapUserProfileFragment() else SnapUserProfileNotSignedInFragment(), null)
    }

    @Composable
    private fun MainScreen() {
        Scaffold(
            bottomBar = {
                if (tabs.isNotEmpty()) {
                    NavigationBar {
                        tabs.forEachIndexed { index, item ->
                            NavigationBarItem(
                                selected = index == selectedTab,
                                onClick = { selectedTab = index },
                                icon = { Icon(painterResource(R.drawable.ic_info_left), contentDescription = null) },
                                label = { Text(item.title ?: item.key) }
                            )
                        }
                    }
                }
            }
        ) { padding ->
            Box(Modifier.fillMaxSize().padding(padding)) {
                tabs.getOrNull(selectedTab)?.let { Tab(it) }
            }
        }
    }

    @Composable
    private fun Tab(item: MenuItem) {
        when (item.key) {
            // Leaving the fundraiser screens is leaving the tab, as the system back does.
            MenuItem.FUND_RAISING_KEY -> FundRaisingNavigation(viewModel(), fromBottomNav = true) { back() }
            // The rewards home is the tab's first screen: resetRewards() starts the tab over there.
            MenuItem.REWARDS_KEY -> key(rewardsKey) {
                RewardsOptInMainContent(viewModel(), supportFragmentManager, { back() }) { resetRewards() }
            }
            else -> Text(item.title ?: item.key)
        }
    }

    /** Puts a fragment on top of the screen; back or removeMe takes it away again. */
    fun navigateToNewScreen(fragment: Fragment, args: Bundle?) {
        if (args != null) fragment.arguments = args
        supportFragmentManager.beginTransaction()
            .add(fragmentContainer.id, fragment)
            .addToBackStack(null)
            .commit()
    }

    /** Takes a fragment that navigateToNewScreen put on top off the screen. */
    fun removeMe(fragment: Fragment) {
        if (supportFragmentManager.fragments.lastOrNull() === fragment && supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
    }

    fun back() {
        when {
            supportFragmentManager.backStackEntryCount > 0 -> supportFragmentManager.popBackStack()
            showAudioPlayer -> showAudioPlayer = false
            else -> finish()
        }
    }

    override fun onResume() {
        super.onResume()
        if (resetPending) resetAll()
    }

    /**
     * Starts the whole screen over, for instance after the user signed in or out. While another
     * activity covers this one its fragments can't change: it starts over when shown again.
     */
    fun resetAll() {
        resetPending = supportFragmentManager.isStateSaved
        if (resetPending) return
        val profileShown = supportFragmentManager.fragments.any { it is SnapUserProfileFragment || it is SnapUserProfileNotSignedInFragment }
        supportFragmentManager.popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        resetKey++
        // The profile starts over too, showing the user as now signed in or out.
        if (profileShown) openProfile()
    }

    /** Starts the rewards tab over at its first screen. */
    fun resetRewards() {
        rewardsKey++
    }
}
