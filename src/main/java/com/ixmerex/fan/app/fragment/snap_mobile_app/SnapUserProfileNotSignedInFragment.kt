/*
 * Shows the profile placeholder for a signed-out user in Compose and routes its three actions to
 * the host activity: back, sign-in and tickets. Sign-in opens LoginActivity marked as coming from
 * this screen, while tickets go through TicketsUtils.
 */
package com.ixmerex.fan.app.fragment.snap_mobile_app

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixmerex.fan.app.activity.LoginActivity
import com.ixmerex.fan.app.composables.onboarding.viewmodel.OnboardingActivityViewModel
import com.ixmerex.fan.app.composables.profile.ui.UserProfileNotSignedInScreen
import com.ixmerex.fan.app.navigation.NavigationActivity
import com.ixmerex.fan.app.utils.tickets.TicketsUtils

class SnapUserProfileNotSignedInFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                // The login intent carries a single boolean extra, true, keyed by
                // OnboardingActivityViewModel.FROM_NOT_SIGNED_IN_SIGN_IN.
                UserProfileNotSignedInScreen(
                    onBackClick = {
                        if (activity is NavigationActivity) {
                            (activity as NavigationActivity).onBackPressed()
                        } else {
                            // Hosts that are not a NavigationActivity go through the back-pressed
                            // dispatcher, and a null activity makes this a no-op.
                            activity?.onBackPressedDispatcher?.onBackPressed()
                        }
                    },
                    onSignInClick = {
                        val extras = Bundle()
                        extras.putBoolean(OnboardingActivityViewModel.FROM_NOT_SIGNED_IN_SIGN_IN, true)
                        val loginIntent = Intent(activity, LoginActivity::class.java)
                        loginIntent.putExtras(extras)
                        activity?.startActivity(loginIntent)
                    },
                    onTicketsClick = {
                        TicketsUtils.gotoTickets(activity)
                    })
            }
        }
    }
}
