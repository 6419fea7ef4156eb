/*
 * Shows the names of one complaint type's sub-types and turns a tap on a row into an Intent for
 * the complaint form. The type id comes from the constructor and is the same for every row. The
 * sub-type id comes from the tapped item.
 */
package com.norriria.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.complaints.SubmitComplaintActivity;
import com.norriria.models.ComplaintDetails;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;

/**
 * Lists the sub-issues of one complaint category. Tapping one opens SubmitComplaintActivity with
 * the sub-issue id ("complaintSubId") and the category id ("complaintId").
 */
public class SubIssuesAdapter extends RecyclerView.Adapter<SubIssuesAdapter.ViewHolder> {

    private ArrayList<ComplaintDetails.ComplaintSubType> subTypes;
    /**
     * Set once, so every row's intent carries this same value under "complaintId".
     */
    private int typeId;
    /**
     * Used to start the form. No FLAG_ACTIVITY_NEW_TASK is added, so this needs to be an Activity
     * context.
     */
    private Context context;

    public SubIssuesAdapter(ArrayList<ComplaintDetails.ComplaintSubType> subTypes, int typeId, Context context) {
        this.subTypes = subTypes;
        this.typeId = typeId;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_complaints_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ComplaintDetails.ComplaintSubType subType = subTypes.get(position);
        holder.subIssueName.setText(subType.getName());
        // The whole row is the click target. Each bind replaces the handler, so a recycled row
        // opens the sub-type it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SubmitComplaintActivity.class);
                // The extra types follow the getters' return types. The receiver must read them
                // with matching getters, for example getIntExtra for the int typeId.
                intent.putExtra("complaintSubId", subType.getId());
                intent.putExtra("complaintId", typeId);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return subTypes.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView subIssueName;

        public ViewHolder(View view) {
            super(view);
            subIssueName = view.findViewById(R.id.txtvwComplaintName);
        }
    }
}
