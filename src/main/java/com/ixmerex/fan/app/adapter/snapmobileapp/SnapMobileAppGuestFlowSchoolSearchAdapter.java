/*
 * Lists the schools a guest's school search found, one name a row. It starts empty; setData
 * replaces the rows with the schools of a search result.
 */
package com.ixmerex.fan.app.adapter.snapmobileapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmerex.fan.model.realm.School;
import com.ixmerex.fan.service.aws.SMAGuestFlowSchoolSearchCallback.SMAGuestFlowSchoolSearchData;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row uses the platform's one-line list item, with the school name in its text1 view.
 */
public class SnapMobileAppGuestFlowSchoolSearchAdapter extends RecyclerView.Adapter<SnapMobileAppGuestFlowSchoolSearchAdapter.SchoolViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Starts as an empty list, so getItemCount is 0 until setData runs.
     */
    private List<School> schools = new ArrayList<>();

    public SnapMobileAppGuestFlowSchoolSearchAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Takes the result's list as it is instead of copying it, and sends no change notice, so the
     * caller has to notify the RecyclerView for the rows to redraw.
     */
    public void setData(SMAGuestFlowSchoolSearchData data) {
        schools = data.data;
    }

    @NonNull
    @Override
    public SchoolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new SchoolViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SchoolViewHolder holder, int position) {
        holder.name.setText(schools.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return schools.size();
    }

    static class SchoolViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        SchoolViewHolder(@NonNull View itemView) {
            super(itemView);
            // The text view is found once per holder, so binding a row only sets its text.
            name = itemView.findViewById(android.R.id.text1);
        }
    }
}
