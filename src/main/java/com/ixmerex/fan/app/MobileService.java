/*
 * Registers the notification tags this device follows with the push service. The push service
 * itself is not part of this build: the registered tags are kept in preferences, where a later
 * registration replaces them.
 */
package com.ixmerex.fan.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class MobileService {

    private static final String PREFS = "mobile_service";
    private static final String KEY_TAGS = "registered_tags";

    private final SharedPreferences preferences;

    MobileService(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void registerTags(Set<String> tags) {
        preferences.edit().putStringSet(KEY_TAGS, new HashSet<>(tags)).apply();
    }
}
