/*
 * Fragment whose whole view is a ComposeView created in onCreateView; its Compose content block is
 * currently empty.
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment

class SnapMobileAppOnboardingVerifyAccountFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // requireContext() is valid here because onCreateView runs while the fragment is attached.
        return ComposeView(requireContext()).apply {
            setContent {

            }
        }
    }

}
