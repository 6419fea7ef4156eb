/*
 * RecyclerView adapter that lists transactions, one card per Transaction showing biller name, date
 * and amount. The check-status icon is shown only for transactions that carry a complaint
 * reference id. All taps go to one listener registered with setOnItemClickListener: a tap on the
 * card reports view type 1 and a tap on the icon reports 2, so the caller can tell the two apart.
 */
package com.norriria.billpayment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talreria.mybank.bankpassbook.R;

import java.util.List;

public class ComplaintTransactionAdapter extends RecyclerView.Adapter<ComplaintTransactionAdapter.MyViewHolder> {

    private Context context;
    private List<Transaction> transactionList;


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Transaction transaction = transactionList.get(position);
        String amount = transaction.getAmount();
        String billerName = transaction.getBillerName();
        String transactionDate = transaction.getTransDate();
        String complaintRefId = transaction.getComplaintRefId();

        holder.tvBillerName.setText(billerName);
        holder.tvDate.setText(transactionDate);
        holder.tvTransAmt.setText(amount);
        // Both branches are needed because holders are recycled; without the VISIBLE branch a row
        // reused from a transaction without a reference id would keep its icon hidden.
        if (TextUtils.isEmpty(complaintRefId)) {
            holder.ivCheckStatus.setVisibility(View.GONE);
        }else {
            holder.ivCheckStatus.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.complaint_transaction_design, parent, false);
        return new MyViewHolder(itemView);
    }

    public ComplaintTransactionAdapter(Context context, List<Transaction> transactionList) {
        this.context = context;
        this.transactionList = transactionList;
    }

    @Override
    public int getItemCount() {
        return transactionList.size();
    }

    public void setOnItemClickListener(onRecyclerViewItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Read at click time by every holder, so setting it after rows exist still takes effect; while
     * it is null, taps do nothing.
     */
    private onRecyclerViewItemClickListener mItemClickListener;

    public interface onRecyclerViewItemClickListener {
        void onItemClickListener(View view, int position, int viewType);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvTransAmt;
        TextView tvBillerName;
        TextView tvDate;
        CardView cvTransDetails;
        ImageView ivCheckStatus;

        public MyViewHolder(View view) {
            super(view);
            tvTransAmt = view.findViewById(R.id.tvTransAmt);
            tvBillerName = view.findViewById(R.id.tvBillerName);
            tvDate = view.findViewById(R.id.tvDate);
            cvTransDetails = view.findViewById(R.id.cvTransDetails);
            ivCheckStatus = view.findViewById(R.id.ivCheckStatus);

            cvTransDetails.setOnClickListener(this);
            ivCheckStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItemClickListener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder
                        // is not bound to a current item, and that value is passed on unchanged.
                        mItemClickListener.onItemClickListener(view, getAdapterPosition(), 2);
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            // Card taps use view type 1; the icon has its own listener that reports 2.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClickListener(view, getAdapterPosition(), 1);
            }
        }

    }
}
