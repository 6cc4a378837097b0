/*
 * Hosts a Compose screen for entering account details inside a Fragment: when the view is created,
 * it gets the account manager for the host activity, wraps it in a view model, and passes that,
 * the stored email and a back action to the screen.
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
import com.ixmerex.fan.app.composables.onboarding.viewmodel.SnapMobileAppOnboardingCreateAccountEnterInfoViewModel

class SnapMobileAppOnboardingCreateAccountEnterInfoFragment : Fragment() {

    /**
     * Read only when the content composes; as a plain var it is not Compose state, so set it
     * before the view is created.
     */
    var email = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                val accountManager = SnapAccountManager.getInstance(activity)
                val viewModel = SnapMobileAppOnboardingCreateAccountEnterInfoViewModel(accountManager)
                // The nullable cast skips the back step when there is no host activity but throws
                // if the host is another activity type; the trailing lambda does nothing.
                SnapMobileAppOnboardingCreateAccountEnterInfoScreen(viewModel, email, { (activity as SnapMobileAppOnboardingActivity?)?.doPreviousStep() }) {}
            }
        }
    }
}
