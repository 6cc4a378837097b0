/*
 * Lets a guest search for a school and shows the matches in a list. onCreateView builds the whole
 * screen, and doSearchCall and the toolbar code work through the same binding. A search runs only
 * when the entry has at least four characters. It sends the typed text and the state abbreviation
 * held by the hosting activity to EndpointService, then shows either the result list or an
 * empty-results message. The hosting activity must be an OnboardingActivity, because
 * the search and the back navigation both cast to it.
 */
package com.ixmerex.fan.app.fragment.snap_mobile_app;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixmerex.fan.app.R;
import com.ixmerex.fan.app.activity.OnboardingActivity;
import com.ixmerex.fan.app.adapter.snapmobileapp.SnapMobileAppGuestFlowSchoolSearchAdapter;
import com.ixmerex.fan.app.databinding.SnapMobileAppGuestFlowSchoolSearchFragmentBinding;
import com.ixmerex.fan.app.utils.DynamicColorUtil;
import com.ixmerex.fan.service.EndpointService;
import com.ixmerex.fan.service.aws.SMAGuestFlowSchoolSearchCallback;
import com.fullstory.FS;
import com.google.common.base.Strings;

public class SnapMobileAppGuestFlowSchoolSearchFragment extends Fragment {

    /**
     * Set in onCreateView and read later by the search callbacks and toolbar listeners, so those
     * callbacks update whatever view this binding last inflated.
     */
    private SnapMobileAppGuestFlowSchoolSearchFragmentBinding binding;
    private EndpointService endpointService;
    private SnapMobileAppGuestFlowSchoolSearchAdapter adapter;
    private TextWatcher textWatcher;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = SnapMobileAppGuestFlowSchoolSearchFragmentBinding.inflate(inflater);

        endpointService = new EndpointService(getActivity());

        // Starts with no rows, and gets data only from a successful search.
        adapter = new SnapMobileAppGuestFlowSchoolSearchAdapter(getActivity());
        binding.guestSearchResults.setAdapter(adapter);
        binding.guestSearchResults.setLayoutManager(new LinearLayoutManager(getActivity()));

        setupToolbar();

        // The click handler enforces the length rule on its own, whatever the button looks like:
        // "abc" is ignored, while "abcd" hides the keyboard and starts a search.
        binding.guestSearchButton.setOnClickListener(view -> {
            String entry = binding.guestSearchEntry.getText().toString();

            // Do not allow search for an empty value or less than 4 characters
            if(!Strings.isNullOrEmpty(entry) && entry.length() >= 4) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                doSearchCall();
            }
        });

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only swaps the button background to show whether a search is allowed. For
                // example, deleting back from four characters to three restores the inactive
                // drawable.
                if(charSequence.length() >= 4) {
                    binding.guestSearchButton.setBackground(getResources().getDrawable(R.drawable.sma_btn_continue_bg_active, null));
                }
                else {
                    binding.guestSearchButton.setBackground(getResources().getDrawable(R.drawable.sma_btn_continue_bg, null));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        binding.guestSearchEntry.addTextChangedListener(textWatcher);

        return binding.getRoot();
    }

    private void doSearchCall() {
        // The spinner stays visible until one of the two callbacks hides it.
        binding.progressBar.setVisibility(View.VISIBLE);

        // The cast needs the host to be the onboarding activity, which supplies the state
        // abbreviation sent along with the search text.
        OnboardingActivity activity = (OnboardingActivity) getActivity();

        String searchValue = binding.guestSearchEntry.getText().toString();
        String stateAbbr = activity.getSelectedStateAbbr();

        endpointService.smaGuestFlowSchoolSearch(new SMAGuestFlowSchoolSearchCallback() {
            @Override
            public void onSuccess(SMAGuestFlowSchoolSearchData data) {
                binding.progressBar.setVisibility(View.GONE);

                // A null response and an empty list are handled the same way: the empty message
                // and the note are shown and the results list is hidden.
                if(data == null || data.data.size() == 0) {
                    binding.guestEmptySearchResults.setVisibility(View.VISIBLE);
                    binding.searchMultipleNote.setVisibility(View.VISIBLE);
                    binding.guestSearchResults.setVisibility(View.GONE);
                }
                else {
                    binding.guestEmptySearchResults.setVisibility(View.GONE);
                    binding.searchMultipleNote.setVisibility(View.GONE);
                    binding.guestSearchResults.setVisibility(View.VISIBLE);

                    // The whole list is redrawn after the new data is set, replacing any earlier
                    // results.
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String message) {
                // A failure only hides the spinner, so whatever the previous search left on screen
                // stays as it was.
                binding.progressBar.setVisibility(View.GONE);
            }
        }, searchValue , stateAbbr);
    }

    private void setupToolbar() {
        ((AppCompatActivity)getActivity()).setSupportActionBar(binding.toolbar.mytoolbar);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            Drawable upArrow = FS.Resources_getDrawable(getActivity(), R.drawable.ic_arrow_back);
            // The back arrow is tinted with whichever colour BestContrastingColor picks against
            // the accent colour.
            upArrow.setTint(DynamicColorUtil.BestContrastingColor(ContextCompat.getColor(getActivity(), R.color.colorAccent)));
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setTitle("");

            int[] attrs = new int[] { android.R.attr.textColor };
            TypedArray ta = getActivity().getApplicationContext().obtainStyledAttributes(R.style.TextAppearance_AppCompat_Widget_ActionBar_Title, attrs);
            // Falls back to -1 if the style has no text colour, and the array is recycled straight
            // after the read.
            int textColor = ta.getColor(0, -1);
            ta.recycle();

            binding.toolbar.mytoolbar.setTitleTextColor(textColor);

            // Pressing back returns to the activity's previous onboarding step instead of popping
            // this fragment directly.
            binding.toolbar.mytoolbar.setNavigationOnClickListener(v -> ((OnboardingActivity)getActivity()).doPreviousStep());

            binding.toolbar.mytoolbar.init();
        }
    }
}
