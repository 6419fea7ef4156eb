/*
 * Shows the complaint categories from a ComplaintDetails object, one name row each. Tapping a row
 * starts the sub-issue screen with that category's data, taken from the model bound to that row.
 */
package com.norriria.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.complaints.SubIssuesActivity;
import com.norriria.models.ComplaintDetails;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;

/**
 * Lists the complaint categories. Tapping one opens SubIssuesActivity with its sub-issues
 * ("subItems"), its name ("complaint") and its id ("typeId").
 */
public class DefaultComplaintsAdapter extends RecyclerView.Adapter<DefaultComplaintsAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<ComplaintDetails.ComplaintType> complaintTypes;

    public DefaultComplaintsAdapter(Activity activity, ComplaintDetails complaintDetails) {
        this.activity = activity;
        // Only the category list is kept; nothing else from ComplaintDetails is used here.
        complaintTypes = complaintDetails.getData();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_complaints_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Final so the listener created below refers to this row's category; it is set again on
        // each bind.
        final ComplaintDetails.ComplaintType complaintType = complaintTypes.get(position);
        holder.complaintName.setText(complaintType.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SubIssuesActivity.class);
                // These three extras are how SubIssuesActivity learns which category was picked,
                // so their keys must match the names it reads.
                intent.putExtra("subItems", complaintType.getSubItems());
                intent.putExtra("complaint", complaintType.getName());
                intent.putExtra("typeId", complaintType.getId());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return complaintTypes.size();
    }

    /**
     * Looks up the name view once for each created row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView complaintName;

        public ViewHolder(View view) {
            super(view);
            complaintName = view.findViewById(R.id.txtvwComplaintName);
        }
    }
}
