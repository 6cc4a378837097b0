/*
 * Stand-in for the app's wrapper of the AXS (Flash Seats) SDK (not served by any registry here):
 * the members the app calls. The stand-in SDK is always there; a launch writes to the log which
 * configuration the SDK's ticket screen would open with.
 */
package com.ixmerex.fan.thirdpartysdks;

import android.app.Activity;
import android.util.Log;

import com.ixmerex.fan.model.realm.FlashSeatsConfiguration;

public final class AXSHelper {
    private AXSHelper() {
    }

    public static boolean IsAXSEnabled() {
        return true;
    }

    public static void LaunchActivity(Activity activity, FlashSeatsConfiguration config) {
        Log.i("AXSHelper", "AXS opened from " + activity.getLocalClassName() + " with " + config);
    }
}
