/*
 * Maps each Transactions item to one RecyclerView row through a cached ViewHolder, reading four
 * getters per bind. The list is held by reference and shown in its own order.
 */
package com.norriria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.models.Transactions;
import com.talreria.mybank.bankpassbook.R;

import java.util.List;

/**
 * Lists the payments made to one shop: transaction id, date, amount and the debited account. Rows
 * are shown only.
 */
public class TransactionHistoryRecyclerviewAdapter extends RecyclerView.Adapter<TransactionHistoryRecyclerviewAdapter.ViewHolder> {

    private Context context;
    /**
     * The rows follow this list's size and order; after the caller changes it, the adapter has to
     * be notified.
     */
    private List<Transactions> transactions;

    public TransactionHistoryRecyclerviewAdapter(Context context, List<Transactions> transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_transaction_history_recyclerview_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Transactions transaction = transactions.get(position);
        holder.transId.setText(transaction.getVendorTransID());
        holder.date.setText(transaction.getTransDate());
        // Prefixes the rupee sign and a space to the amount text, so "250.00" shows as "₹ 250.00".
        // The amount is not parsed or rounded.
        holder.amount.setText("\u20B9 " + transaction.getTransAmount());
        // Shows the account number exactly as stored, without masking.
        holder.acNo.setText(transaction.getAcNo());
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Found once per inflated row, so binding only calls setText.
         */
        TextView transId, date, amount, acNo;

        public ViewHolder(View view) {
            super(view);
            transId = view.findViewById(R.id.txtvwPayTransId);
            date = view.findViewById(R.id.txtvwPayDate);
            amount = view.findViewById(R.id.txtvwPayAmount);
            acNo = view.findViewById(R.id.txtvwPayAcNo);
        }
    }
}
