/*
 * What the rewards sign-up remembers between its screens, in its own preferences file: the email
 * and password entered, whether the user went on as a guest, and the rewards opt-in toggle of the
 * sign-up form.
 */
package com.ixmerex.fan.app.composables.rewards.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixmerex.fan.app.SettingsBaseUtil;

/**
 * Reads go straight to the SharedPreferences held here. Writes go through the setEditPreference
 * helpers of SettingsBaseUtil, using the editor handed to it in the constructor.
 */
public class RewardsPersistence extends SettingsBaseUtil {

    private static final String PREFS = "rewards_settings";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_GUEST_CLICKED = "guest_clicked";
    private static final String KEY_REWARDS_SLIDER = "rewards_slider_enabled";

    private final SharedPreferences preferences;

    /**
     * The file is opened by name in private mode, so these keys live apart from any other
     * preferences file.
     */
    public RewardsPersistence(Context context) {
        this(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE));
    }

    /**
     * One SharedPreferences instance supplies both the editor passed to super and the field used
     * for reading. This is done here because super must be the first statement. Sharing the
     * instance means reads and writes go to the same file.
     */
    private RewardsPersistence(SharedPreferences preferences) {
        super(preferences.edit());
        this.preferences = preferences;
    }

    /**
     * An email that was never saved reads as an empty string.
     */
    public String getEmail() {
        return preferences.getString(KEY_EMAIL, "");
    }

    public void setEmail(String email) {
        setEditPreferenceString(KEY_EMAIL, email);
    }

    public String getPassword() {
        return preferences.getString(KEY_PASSWORD, "");
    }

    public void setPassword(String password) {
        setEditPreferenceString(KEY_PASSWORD, password);
    }

    /**
     * Both flags read false until they are first set.
     */
    public boolean getGuestClicked() {
        return preferences.getBoolean(KEY_GUEST_CLICKED, false);
    }

    public void setGuestClicked(boolean guestClicked) {
        setEditPreferenceBoolean(KEY_GUEST_CLICKED, guestClicked);
    }

    public boolean getRewardsSliderEnabled() {
        return preferences.getBoolean(KEY_REWARDS_SLIDER, false);
    }

    public void setRewardsSliderEnabled(boolean enabled) {
        setEditPreferenceBoolean(KEY_REWARDS_SLIDER, enabled);
    }
}
