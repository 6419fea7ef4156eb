/*
 * Binds complaint models to rows showing reference id, transaction id, date and amount, and
 * attaches a click listener to each row. The listener builds the intent for
 * ComplaintStatusActivity from the same model, so the screen receives the data of the row that was
 * tapped.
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

import com.norriria.billpayment.ComplaintListModel;
import com.norriria.billpayment.ComplaintStatusActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;

/**
 * Lists raised BBPS complaints. Tapping a row opens ComplaintStatusActivity for that complaint,
 * tagged as coming from BBPSFragment3 so it reads the row's date, reference and bill number.
 */
public class BBPSComplaintAdapter extends RecyclerView.Adapter<BBPSComplaintAdapter.MyViewHolder> {

    Context context;
    /**
     * Shown in list order; the adapter neither sorts nor copies it.
     */
    ArrayList<ComplaintListModel> complaintList;

    public BBPSComplaintAdapter(Context context, ArrayList<ComplaintListModel> complaintList) {
        this.context = context;
        this.complaintList = complaintList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bbps_complaint_adapter, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Final so the listener below captures this row's model; the listener is replaced on every
        // bind, so a recycled holder opens the complaint it now shows.
        final ComplaintListModel complaint = complaintList.get(position);
        holder.tvComplaintRefId.setText(complaint.getComplaintRefID());
        holder.tvTransactionId.setText(complaint.getTransactionID());
        holder.tvDate.setText(complaint.getDate());
        holder.tvAmount.setText(complaint.getAmount());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ComplaintStatusActivity.class);
                // The caller passes the application context, which needs a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Names the source screen for ComplaintStatusActivity, which decides from it which
                // extras to read.
                intent.putExtra("Activity", "BBPSFragment3");
                intent.putExtra("transDt", complaint.getDate());
                intent.putExtra("complaintRefId", complaint.getComplaintRefID());
                // The row's bill number is passed on, although the row itself does not display it.
                intent.putExtra("billNo", complaint.getBillNumber());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return complaintList.size();
    }

    /**
     * Looks up the four text views once for each created row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvComplaintRefId, tvTransactionId, tvDate, tvAmount;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvComplaintRefId = itemView.findViewById(R.id.tvComplaintRefId);
            tvTransactionId = itemView.findViewById(R.id.tvComplaintTransId);
            tvDate = itemView.findViewById(R.id.tvComplaintDate);
            tvAmount = itemView.findViewById(R.id.tvComplaintAmount);
        }
    }
}
