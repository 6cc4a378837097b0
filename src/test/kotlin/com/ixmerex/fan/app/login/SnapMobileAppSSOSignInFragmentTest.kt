package com.ixmerex.fan.app.login

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import androidx.test.core.app.ActivityScenario
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.StandInServersRule
import com.ixmerex.fan.app.fragment.snap_mobile_app.SnapMobileAppSSOSignInFragment
import com.ixmerex.fan.app.navigation.NavigationActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The older sign-in fragment, hosted in NavigationActivity: signing in or the guest choice takes it off the screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SnapMobileAppSSOSignInFragmentTest {
    @get:Rule(order = 0)
    val servers = StandInServersRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() {
        welcomeDialog(false)
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
            .putBoolean(str(R.string.pref_key_welcome_viewed), true).commit()
    }

    private fun hostFragment(test: (ActivityScenario<NavigationActivity>) -> Unit) {
        ActivityScenario.launch(NavigationActivity::class.java).use { scenario ->
            scenario.onActivity { it.navigateToNewScreen(SnapMobileAppSSOSignInFragment(), null) }
            compose.await { compose.shows(str(R.string.welcome_by_itself)) }
            test(scenario)
            compose.await {
                var shown = true
                scenario.onActivity { nav -> shown = nav.supportFragmentManager.fragments.any { it is SnapMobileAppSSOSignInFragment } }
                !shown
            }
        }
    }

    @Test
    fun signingInRemovesTheFragment() {
        servers.servers.accounts.addAccount("fan@school.example", "Secret123", "Pat", "Lee", "5550001111")
        hostFragment { compose.signIn("fan@school.example", "Secret123") }
        assertEquals("fan@school.example", accounts().userData.email)
    }

    @Test
    fun theGuestChoiceRemovesTheFragment() {
        hostFragment { compose.click(str(R.string.no_thanks_guest_description)) }
    }

    @Test
    fun aNewGoogleAccountCompletesItsProfileAndRemovesTheFragment() {
        CredentialProviderPlayServicesImpl.chooseAccount("google-3", "lou@mail.example", "Lou", "Park")
        hostFragment {
            compose.click(str(R.string.sign_in_with_google))
            compose.await { compose.shows(str(R.string.complete_your_profile)) }
            compose.typeInto(2, "5550006666")
            compose.click(str(R.string.sma_create_account_continue))
            compose.await { compose.shows(str(R.string.sma_verify_account)) }
            compose.typeInto(0, servers.servers.accounts.lastCode("5550006666"))
        }
        assertEquals("lou@mail.example", accounts().userData.email)
    }
}
