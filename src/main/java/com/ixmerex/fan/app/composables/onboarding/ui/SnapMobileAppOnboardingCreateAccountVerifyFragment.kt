/*
 * Hosts the create-account verification screen in a Compose view and connects it to the onboarding
 * activity's step navigation. One account manager, endpoint service and AWS call manager are built
 * and shared by two view models. One handles resending verification, tagged with the
 * create-account source, and the other handles the verification itself. Going back moves to the
 * previous step, and success advances to the next stage.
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
import com.ixmerex.fan.app.composables.onboarding.viewmodel.OnboardingCreateAccountVerifyViewModel
import com.ixmerex.fan.app.composables.onboarding.viewmodel.VerificationViewModel
import com.ixmerex.fan.app.composables.onboarding.viewmodel.VerificationViewModel.Companion.Source
import com.ixmerex.fan.service.EndpointService
import com.ixmerex.fan.service.aws.AwsCallManager

class SnapMobileAppOnboardingCreateAccountVerifyFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                // These are created inside setContent without remember, so each recomposition of
                // this content builds fresh instances.
                val accountManager = SnapAccountManager.getInstance(activity)
                val endpointService = EndpointService(activity)
                val awsCallManager = AwsCallManager(activity)
                val resendViewModel = VerificationViewModel(
                    accountManager = accountManager!!,
                    endpointService = endpointService,
                    callManager = awsCallManager,
                    source = Source.CREATE_ACCOUNT,
                )
                val verifyViewModel =
                    OnboardingCreateAccountVerifyViewModel(
                        accountManager = accountManager,
                        endpointService = endpointService,
                        callManager = awsCallManager
                    )

                SnapMobileAppOnboardingCreateAccountVerifyScreen(
                    viewModel = verifyViewModel,
                    verificationViewModel = resendViewModel,
                    goBack = {
                        (activity as SnapMobileAppOnboardingActivity?)?.doPreviousStep()
                    },
                    success = {
                        (activity as SnapMobileAppOnboardingActivity?)?.doNextStage()
                    },
                )
            }
        }
    }
}
