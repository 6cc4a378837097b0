/*
 * Routes the user to ticketing. gotoTickets gathers each enabled source's configuration from the
 * school and ticketing data and counts the sources. With more than one it opens
 * TicketsAndPassesFragment; otherwise it launches the single provider directly. isTicketingEnabled
 * applies the same feature checks without navigating, and both read from App.dataService().
 */
package com.ixmerex.fan.app.utils.tickets

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.activity.TicketsAndPassesFragment
import com.ixmerex.fan.app.navigation.NavigationActivity
import com.ixmerex.fan.app.service.UiUtil
import com.ixmerex.fan.app.utils.EnabledFeaturesUtil
import com.ixmerex.fan.model.realm.FlashSeatsConfiguration
import com.ixmerex.fan.model.realm.MenuItem
import com.ixmerex.fan.model.realm.TicketmasterPresenceConfiguration
import com.ixmerex.fan.model.ticketing.HomeTownTicketing
import com.ixmerex.fan.thirdpartysdks.AXSHelper
import com.ixmerex.fan.thirdpartysdks.TicketmasterHelper
import io.realm.RealmList

class TicketsUtils {
    companion object {
        fun gotoTickets(activity:FragmentActivity?)
        {
            val school = App.dataService().fetchSchool();
            val ticketing = App.dataService().fetchTicketing();

            // The data is fetched first, but a null activity ends the call with no navigation.
            if (activity == null) return;

            var ticketmasterTicketingConfigs:RealmList<TicketmasterPresenceConfiguration>? = null;
            var axsConfig: FlashSeatsConfiguration? = null;
            var ticketmasterConfig: TicketmasterPresenceConfiguration? = null;
            var flashSeatsConfigs:RealmList<FlashSeatsConfiguration>? = null;
            var homeTownTicketingConfig:HomeTownTicketing? = null;
            var numTicketingSources = 0;
            if(school != null && ticketing != null)
            {
                if(EnabledFeaturesUtil.isTicketmasterEnabled(school)) {
                    ticketmasterTicketingConfigs = ticketing.ticketmasterPresenceConfigurations;
                    if (ticketmasterTicketingConfigs != null) {
                        // Only the first configuration (none for an empty list) is kept for a
                        // direct launch, while the whole list is still counted below.
                        ticketmasterConfig = ticketmasterTicketingConfigs.firstOrNull();
                    }
                }

                if(EnabledFeaturesUtil.isFlashSeatsEnabled(school)){
                    flashSeatsConfigs = ticketing.flashSeatsConfiguration;
                    if (flashSeatsConfigs != null) {
                        axsConfig = flashSeatsConfigs.firstOrNull();
                    }
                }
            }

            // This check sits outside the school null guard and passes school to
            // isHomeTownTicketingEnabled as it is.
            if(EnabledFeaturesUtil.isHomeTownTicketingEnabled(school) && ticketing != null)
            {
                homeTownTicketingConfig = ticketing.homeTownTicketing;
            }

            // Each list entry counts as one source: two Ticketmaster configurations and nothing
            // else give 2, which takes the multi-source path.
            if(ticketmasterTicketingConfigs != null) numTicketingSources += ticketmasterTicketingConfigs.size;
            if(flashSeatsConfigs != null) numTicketingSources += flashSeatsConfigs.size;
            if(homeTownTicketingConfig != null) numTicketingSources += 1;

            if(numTicketingSources > 1)
            {
                var ticketMenuItem: MenuItem? = null;
                // school is non-null here, because a total above 1 needs a list, and lists are
                // only set inside the non-null branch; HomeTown alone adds at most 1.
                for(item in school!!.moreMenuItems.asList)
                {
                    if(item.key == "tickets") {
                        ticketMenuItem = item;
                        break;
                    }
                }
                var args: Bundle = Bundle()
                // Uses the title of the first more-menu item keyed "tickets", or "Tickets" if no
                // such item exists.
                args.putString("title", ticketMenuItem?.title ?: "Tickets")
                (activity as NavigationActivity).navigateToNewScreen(TicketsAndPassesFragment(), args);
                return;
            }

            // With one source or none, providers are tried in the fixed order Ticketmaster, AXS,
            // then HomeTown. The SDK paths also need their helper to report enabled, and with no
            // match nothing opens.
            if(ticketmasterConfig != null && TicketmasterHelper.IsTicketMasterEnabled()){
                TicketmasterHelper.LaunchTicketmaster(activity, ticketmasterConfig);
            }
            else if(axsConfig != null && AXSHelper.IsAXSEnabled()){
                AXSHelper.LaunchActivity(activity, axsConfig);
            }
            else if(homeTownTicketingConfig != null)
            {
                UiUtil.openInternalWebview(activity, homeTownTicketingConfig.allTicketsUrl, true, homeTownTicketingConfig.label)
            }
        }

        /**
         * Returns true on the first enabled source whose configuration is non-null, in the same
         * order as gotoTickets; list contents and helper flags are not checked.
         */
        fun isTicketingEnabled(): Boolean {
            var school = App.dataService().fetchSchool();
            var ticketing = App.dataService().fetchTicketing();

            if(school != null && ticketing != null)
            {
                if(EnabledFeaturesUtil.isTicketmasterEnabled(school) && ticketing.ticketmasterPresenceConfigurations != null)
                {
                    return true;
                }

                if(EnabledFeaturesUtil.isFlashSeatsEnabled(school) && ticketing.flashSeatsConfiguration != null)
                {
                    return true;
                }

                if(EnabledFeaturesUtil.isHomeTownTicketingEnabled(school) && ticketing.homeTownTicketing != null)
                {
                    return true;
                }
            }

            // Also reached when school or ticketing could not be fetched.
            return false;
        }
    }
}
