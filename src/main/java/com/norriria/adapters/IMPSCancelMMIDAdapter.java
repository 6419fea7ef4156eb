/*
 * Shows one row per MMID record and passes a row's cancel tap to the host through
 * CancelMMIDConfirmListener. The adapter keeps the list given to its constructor and changes it in
 * place. clearListData empties that list and setListData appends to it, and each one then
 * refreshes the whole list. A reload therefore calls them in that order.
 */
package com.norriria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.models.IMPSCancelMMIDData;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;

/**
 * Lists the customer's MMIDs. A row's cancel button hands its MMID and account number to the
 * listener, which asks the server for the cancellation OTP.
 */
public class IMPSCancelMMIDAdapter extends RecyclerView.Adapter<IMPSCancelMMIDAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied, so the constructor's list and the adapter's rows are the same
     * object, and outside changes to it show up after the next notify.
     */
    private ArrayList<IMPSCancelMMIDData> list;
    private CancelMMIDConfirmListener listener;

    /**
     * Receives the MMID and the remitter account number of the row whose cancel button was
     * pressed.
     */
    public interface CancelMMIDConfirmListener {
        void onClickConfirm(String mid, String accNo);
    }

    public IMPSCancelMMIDAdapter(Context context, ArrayList<IMPSCancelMMIDData> list, CancelMMIDConfirmListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    /**
     * Empties the adapter's own list. The caller refills it with setListData, so the list it
     * passes there is copied in rather than cleared here on the next reload.
     */
    public void clearListData() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces. Calling it twice with the same three records, without
     * clearListData in between, shows six rows.
     */
    public void setListData(ArrayList<IMPSCancelMMIDData> input) {
        list.addAll(input);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_impscancel_mmid_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The click handler captures this record, and each bind sets a new handler, so a recycled
        // holder reports the record it currently shows.
        final IMPSCancelMMIDData data = list.get(position);
        holder.tvMmid.setText(data.getMmid());
        holder.tvAccNo.setText(data.getRemAccNo());
        holder.tvName.setText(data.getRemName());
        holder.tvDate.setText(data.getTransDate());
        holder.tvStatus.setText(data.getStatus());
        holder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the same values shown in tvMmid and tvAccNo; what the cancellation then
                // does is up to the listener.
                listener.onClickConfirm(data.getMmid(), data.getRemAccNo());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMmid, tvAccNo, tvName, tvDate, tvStatus;
        Button btnCancel;

        public ViewHolder(View view) {
            super(view);
            tvMmid = view.findViewById(R.id.tvCancelMmid);
            tvAccNo = view.findViewById(R.id.tvCancelAccNo);
            tvName = view.findViewById(R.id.tvCancelName);
            tvDate = view.findViewById(R.id.tvCancelDate);
            tvStatus = view.findViewById(R.id.tvCancelStatus);
            btnCancel = view.findViewById(R.id.btnCancelMmid);
        }
    }
}
