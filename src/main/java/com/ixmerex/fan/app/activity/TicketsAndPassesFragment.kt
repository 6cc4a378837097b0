/*
 * The tickets and passes list, opened when the school sells tickets through more than one source:
 * a row for each Ticketmaster and AXS (Flash Seats) configuration and one for HomeTown ticketing,
 * each opening its source the way TicketsUtils opens a single one. The title comes in the "title"
 * argument.
 */
package com.ixmerex.fan.app.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.navigation.NavigationActivity
import com.ixmerex.fan.app.service.UiUtil
import com.ixmerex.fan.app.widget.composeablewidgets.ScreenWithTopToolbar
import com.ixmerex.fan.app.widget.composeablewidgets.SolidButton
import com.ixmerex.fan.thirdpartysdks.AXSHelper
import com.ixmerex.fan.thirdpartysdks.TicketmasterHelper

/**
 * Expects to be hosted by NavigationActivity, because back casts the activity to it and asks its
 * removeMe to close this fragment.
 */
class TicketsAndPassesFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // fetchTicketing may return null; then no row is added below and the screen shows only the
        // toolbar.
        val ticketing = App.dataService().fetchTicketing()
        // Each entry pairs a button label with the action that opens that source; the order of
        // adding is the order of the buttons, Ticketmaster rows first, then AXS, then HomeTown.
        val sources = mutableListOf<Pair<String, () -> Unit>>()
        // One row per configuration, so two Ticketmaster configurations give two buttons that are
        // both labelled "Ticketmaster".
        ticketing?.ticketmasterPresenceConfigurations?.forEach { config ->
            sources.add("Ticketmaster" to { TicketmasterHelper.LaunchTicketmaster(requireActivity(), config) })
        }
        ticketing?.flashSeatsConfiguration?.forEach { config ->
            sources.add("AXS" to { AXSHelper.LaunchActivity(requireActivity(), config) })
        }
        // At most one HomeTown row; a null label shows "HomeTown" on the button, while the web
        // view gets the label as it stands, null included.
        ticketing?.homeTownTicketing?.let { homeTown ->
            sources.add((homeTown.label ?: "HomeTown") to {
                // requireActivity runs when the button is tapped, not when the list is built, so
                // each action reaches the activity the fragment is attached to at that moment.
                UiUtil.openInternalWebview(requireActivity(), homeTown.allTicketsUrl, true, homeTown.label)
            })
        }

        // The list is built once per onCreateView and only read during composition, so changed
        // ticketing data shows up only when the view is created again.
        return ComposeView(requireContext()).apply {
            setContent {
                ScreenWithTopToolbar(
                    title = arguments?.getString("title") ?: "",
                    goBack = { (activity as NavigationActivity).removeMe(this@TicketsAndPassesFragment) },
                    content = { padding ->
                        Column(modifier = Modifier.padding(padding).padding(16.dp)) {
                            // A spacer follows every button, the last one too.
                            sources.forEach { (label, open) ->
                                SolidButton(label, colorResource(R.color.primary_color), onClick = open)
                                Spacer(modifier = Modifier.height(8.dp))
                            }
                        }
                    }
                )
            }
        }
    }
}
