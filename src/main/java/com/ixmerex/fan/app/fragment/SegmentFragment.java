/*
 * Shows the choices of one onboarding segment (teams or affiliations) as a list to tick, tells the
 * host how many are chosen, and saves the choice as what the user follows.
 */
package com.ixmerex.fan.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.ixmerex.fan.app.App;
import com.ixmerex.fan.app.R;
import com.ixmerex.fan.app.model.Segment;
import com.ixmerex.fan.app.model.SegmentItem;
import com.ixmerex.fan.app.service.UiUtil;
import com.ixmerex.fan.app.utils.SubscribedTagsManager;
import com.ixmerex.fan.model.realm.Affiliations;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The segment's SegmentItem objects are the working state. Each tick writes into its item, and
 * saveSelection later reads those same items, so the host calls saveSelection on this instance
 * once the user has chosen.
 */
public class SegmentFragment extends Fragment {

    public interface FragmentCallback {
        void onBackPressed();

        /**
         * Gets the number of chosen items, not the number of items. It is reported once when the
         * view is built and again after every change to a tick.
         */
        void onSegmentItemsSize(Integer size);
    }

    private Segment segment;
    private boolean multiSelect;
    private boolean showBackButton;
    private FragmentCallback callback;
    /**
     * Holds one button for each item, in item order. In single-select mode the other buttons are
     * unticked through this list.
     */
    private final List<CompoundButton> buttons = new ArrayList<>();

    /** multiSelect: any number of items may be chosen, else one; showBackButton: a Back button on top. */
    public static SegmentFragment newInstance(Segment segment, boolean multiSelect, boolean showBackButton,
                                              FragmentCallback callback) {
        SegmentFragment fragment = new SegmentFragment();
        fragment.segment = segment;
        fragment.multiSelect = multiSelect;
        fragment.showBackButton = showBackButton;
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels for the padding; at a density of 2.0 this gives 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        list.setPadding(padding, padding, padding, padding);
        if (showBackButton) {
            Button back = new Button(context);
            back.setText(R.string.cancel);
            back.setOnClickListener(view -> callback.onBackPressed());
            list.addView(back);
        }
        // The list is cleared because onCreateView runs again whenever the view is recreated, and
        // buttons from an earlier view must not stay in it.
        buttons.clear();
        for (SegmentItem item : segment.getSegmentItems()) {
            CompoundButton button = multiSelect ? new CheckBox(context) : new RadioButton(context);
            button.setText(item.getTitle());
            button.setChecked(item.isSelected());
            // The radio buttons are not in a RadioGroup, so this loop is what makes single choice
            // work. Unticking another button fires that button's own listener first. Example: A is
            // chosen and the user ticks B. A's listener marks A unchosen and reports 0, because B
            // is not yet marked. Then B is marked chosen and 1 is reported.
            button.setOnCheckedChangeListener((view, checked) -> {
                if (checked && !multiSelect) {
                    for (CompoundButton other : buttons) if (other != view) other.setChecked(false);
                }
                item.setSelected(checked);
                reportCount();
            });
            buttons.add(button);
            list.addView(button);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        // Reports the count given by the items' preset choices before the user touches anything.
        reportCount();
        return scroll;
    }

    /**
     * Counts the model items rather than the buttons, so the result matches what saveSelection
     * will store.
     */
    private void reportCount() {
        int count = 0;
        for (SegmentItem item : segment.getSegmentItems()) if (item.isSelected()) count++;
        callback.onSegmentItemsSize(count);
    }

    /** Stores the chosen items as followed and registers the notification tags they give. */
    public void saveSelection() {
        Context context = requireContext();
        // Event types are saved as a set of team keys under pref_segment_eventtypes, replacing the
        // earlier set. If nothing is chosen, an empty set is stored. SegmentManager reads the same
        // preference to pre-tick the teams.
        if (segment.getType() == UiUtil.SegmentType.EVENT_TYPES) {
            Set<String> keys = new HashSet<>();
            for (SegmentItem item : segment.getSegmentItems()) if (item.isSelected()) keys.add(item.getKey());
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putStringSet(context.getString(R.string.pref_segment_eventtypes), keys).apply();
        } else {
            List<Affiliations> followed = new ArrayList<>();
            for (SegmentItem item : segment.getSegmentItems()) {
                // Affiliation keys are enum names, as SegmentManager builds them, so valueOf maps
                // each one back to its enum. A key that is not an enum name throws
                // IllegalArgumentException.
                if (item.isSelected()) followed.add(Affiliations.valueOf(item.getKey()));
            }
            SubscribedTagsManager.SaveFollowedDemographics(context, followed);
        }
        // Tags are registered after either branch has saved its choice.
        App.mobileService().registerTags(UiUtil.getNotificationTags(context));
    }
}
