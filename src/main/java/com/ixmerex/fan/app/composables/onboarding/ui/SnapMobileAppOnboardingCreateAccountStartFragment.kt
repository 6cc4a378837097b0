/*
 * Hosts the create-account start screen inside a Compose view and wires its navigation callbacks
 * to the onboarding activity. The view model and its services are built inside setContent. The
 * screen's back, login and email callbacks all go through the activity.
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.activity.SnapMobileAppOnboardingActivity
import com.ixmerex.fan.app.composables.onboarding.viewmodel.SnapMobileAppOnboardingCreateAccountStartViewModel
import com.ixmerex.fan.service.EndpointService

class SnapMobileAppOnboardingCreateAccountStartFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                // These are built inside setContent without remember, so the objects are made
                // again whenever this content recomposes.
                val accountManager = SnapAccountManager.getInstance(activity)
                val endpointService = EndpointService(activity)
                val viewModel =
                    SnapMobileAppOnboardingCreateAccountStartViewModel(
                        accountManager, endpointService
                    )
                SnapMobileAppOnboardingCreateAccountStartScreen(
                    viewModel = viewModel,
                    backPressed = {
                        (activity as SnapMobileAppOnboardingActivity?)?.doPreviousStep()
                    },
                    toLogin = {
                        (activity as SnapMobileAppOnboardingActivity?)?.doPreviousStep()
                    },
                    showTerms = {
                    },
                    showPrivacy = {
                    },
                    setEmail = {
                        (activity as SnapMobileAppOnboardingActivity?)?.setEnteredEmail(it)
                    },
                )
            }
        }
    }
}
