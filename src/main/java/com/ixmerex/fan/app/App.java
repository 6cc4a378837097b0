/*
 * App-wide facts and services: the built-in school (app id), the school the app currently shows,
 * whether the school has several venues, the local data service and the push-tag service.
 */
package com.ixmerex.fan.app;

public class App {

    /** The school the app shows; after sign-out it falls back to the built-in one. */
    public static String currentAppId;

    private static boolean multiVenue;
    private static DataService dataService;
    private static MobileService mobileService;

    public static String builtInAppId() {
        return MainApplication.getAppContext().getString(R.string.APP_ID);
    }

    public static void setCurrentAppId(String appId) {
        currentAppId = appId;
    }

    public static void setIsMultiVenue(boolean isMultiVenue) {
        multiVenue = isMultiVenue;
    }

    public static synchronized DataService dataService() {
        if (dataService == null) {
            dataService = new DataService(MainApplication.getAppContext());
        }
        return dataService;
    }

    public static synchronized MobileService mobileService() {
        if (mobileService == null) {
            mobileService = new MobileService(MainApplication.getAppContext());
        }
        return mobileService;
    }
}
