/*
 * Shows the signed-in profile editor as Compose content, building a verification view model in
 * edit-profile mode and a profile view model that both feed UpdateProfileNavigation. The host
 * activity supplies the context for the account manager, endpoint service and AWS call manager,
 * and it handles the three outward actions: going back, opening account deletion and opening
 * tickets.
 */
package com.ixmerex.fan.app.fragment.snap_mobile_app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.composables.onboarding.viewmodel.VerificationViewModel
import com.ixmerex.fan.app.composables.profile.ui.UpdateProfileNavigation
import com.ixmerex.fan.app.composables.profile.viewmodel.ProfileViewModel
import com.ixmerex.fan.app.fragment.account.DeleteAccountFragment
import com.ixmerex.fan.app.navigation.NavigationActivity
import com.ixmerex.fan.app.utils.tickets.TicketsUtils
import com.ixmerex.fan.service.EndpointService
import com.ixmerex.fan.service.aws.AwsCallManager

class SnapUserProfileFragment : Fragment() {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return ComposeView(requireContext()).apply {
            setContent {
                // Both view models share the same account manager and endpoint service
                val accountManager = SnapAccountManager.getInstance(activity)
                val endpointService = EndpointService(activity)
                val awsCallManager = AwsCallManager(activity)

                // The !! throws if getInstance returns null; past it accountManager is smart-cast
                // to non-null, so ProfileViewModel gets it without another check.
                val verificationViewModel = VerificationViewModel(
                    accountManager!!,
                    endpointService,
                    awsCallManager,
                    VerificationViewModel.Companion.Source.EDIT_PROFILE
                )

                val profileViewModel = ProfileViewModel(
                    accountManager,
                    endpointService
                )

                // Back uses the activity's onBackPressed; delete-account needs a host that is a
                // NavigationActivity or null, since any other activity makes the cast throw, and a
                // null activity skips the navigation.
                UpdateProfileNavigation(
                    verificationViewModel = verificationViewModel,
                    viewModel = profileViewModel,
                    goBack = {
                        activity?.onBackPressed()
                    },
                    deleteAccount = {
                        (activity as NavigationActivity?)?.navigateToNewScreen(
                            DeleteAccountFragment.newInstance(),
                            null
                        )
                    },
                    gotoTickets = {
                        TicketsUtils.gotoTickets(activity)
                    },
                )
            }
        }
    }
}
