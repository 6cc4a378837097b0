/*
 * Builds the onboarding segments from the school and what the user already follows: the teams of
 * the current school as event types, and the affiliations.
 */
package com.ixmerex.fan.app.model;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.ixmerex.fan.app.App;
import com.ixmerex.fan.app.R;
import com.ixmerex.fan.app.service.UiUtil;
import com.ixmerex.fan.app.utils.SubscribedTagsManager;
import com.ixmerex.fan.model.realm.Affiliations;
import com.ixmerex.fan.model.realm.School;
import com.ixmerex.fan.model.realm.Team;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps a Context for reading preferences and strings. The chosen items it builds come from the
 * same stores that SegmentFragment.saveSelection writes to.
 */
public class SegmentManager {
    private final Context context;

    public SegmentManager(Context context) {
        this.context = context;
    }

    /** The segment of that type; its items start chosen when selectAll is set or already followed. */
    public Segment buildSegmentFor(UiUtil.SegmentType type, boolean selectAll) {
        List<SegmentItem> items = new ArrayList<>();
        if (type == UiUtil.SegmentType.EVENT_TYPES) {
            // Without a saved set, the default is empty, so no team starts chosen unless selectAll
            // is set.
            Set<String> followed = PreferenceManager.getDefaultSharedPreferences(context)
                    .getStringSet(context.getString(R.string.pref_segment_eventtypes), new HashSet<>());
            School school = App.dataService().fetchSchool();
            // If there is no school or it has no teams, the event-types segment is empty and
            // Segment.isEmpty reports true.
            if (school != null && school.getTeams() != null) {
                for (Team team : school.getTeams()) {
                    // Items are keyed by team id. Example: with the saved set {"12"}, the team
                    // whose id is "12" starts chosen.
                    items.add(new SegmentItem(team.getId(), team.getName(), selectAll || followed.contains(team.getId())));
                }
            }
        } else {
            Collection<Affiliations> followed = SubscribedTagsManager.GetFollowedDemographics(context);
            for (Affiliations affiliation : Affiliations.values()) {
                // FAN gets the fan title; every other affiliation gets the student title.
                String title = context.getString(affiliation == Affiliations.FAN
                        ? R.string.snap_mobile_app_onboarding_tell_us_about_yourself_my_role_fan
                        : R.string.snap_mobile_app_onboarding_tell_us_about_yourself_my_role_student);
                // The key is the enum name, which lets SegmentFragment map it back with
                // Affiliations.valueOf.
                items.add(new SegmentItem(affiliation.name(), title, selectAll || followed.contains(affiliation)));
            }
        }
        return new Segment(type, items);
    }
}
