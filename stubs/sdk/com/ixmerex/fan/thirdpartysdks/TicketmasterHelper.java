/*
 * Stand-in for the app's wrapper of the Ticketmaster Presence SDK (not served by any registry
 * here): the members the app calls. The stand-in SDK is always there; a launch writes to the log
 * which configuration the SDK's ticket screen would open with.
 */
package com.ixmerex.fan.thirdpartysdks;

import android.app.Activity;
import android.util.Log;

import com.ixmerex.fan.model.realm.TicketmasterPresenceConfiguration;

public final class TicketmasterHelper {
    private TicketmasterHelper() {
    }

    public static boolean IsTicketMasterEnabled() {
        return true;
    }

    public static void LaunchTicketmaster(Activity activity, TicketmasterPresenceConfiguration config) {
        Log.i("TicketmasterHelper", "Ticketmaster opened from " + activity.getLocalClassName() + " with " + config);
    }
}
