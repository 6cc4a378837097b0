/*
 * The rules and regulations of the rewards program: its page over the whole screen. Closing it
 * calls the callback that newInstance was given.
 */
package com.ixmerex.fan.app.fragment.rewards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixmerex.fan.app.widget.composeablewidgets.FullScreenWebView

class RewardsRulesAndRegulationsFragment : Fragment() {

    companion object {
        const val RULES_AND_REGULATIONS_URL = "https://www.vendor.example/disclosures/mobile-app-rewards-rules-regulations/"

        fun newInstance(close: () -> Unit) = RewardsRulesAndRegulationsFragment().apply { this.close = close }
    }

    private var close: () -> Unit = {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                FullScreenWebView(RULES_AND_REGULATIONS_URL) { close() }
            }
        }
    }
}
