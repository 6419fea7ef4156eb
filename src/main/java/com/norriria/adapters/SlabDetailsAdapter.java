/*
 * Binds each map in the list to one RecyclerView row by copying six values, looked up by key, into
 * the row's text views. No value is parsed or computed here, and rows have no click handling.
 */
package com.norriria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per loan instalment: number, due date, instalment, principal, interest and balance,
 * already formatted by SlabDetailsFragment.
 */
public class SlabDetailsAdapter extends RecyclerView.Adapter<SlabDetailsAdapter.ViewHolder> {

    /**
     * Kept by reference; the rows follow this list's order and size.
     */
    private ArrayList<HashMap<String, String>> slabList;
    private Context context;

    public SlabDetailsAdapter(ArrayList<HashMap<String, String>> slabList, Context context) {
        this.slabList = slabList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_slab_details_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The keys must match exactly what the list's producer put in; a missing key gives null
        // from get.
        HashMap<String, String> slab = slabList.get(position);
        holder.slNo.setText(slab.get("slNo"));
        holder.dueDate.setText(slab.get("dueDate"));
        holder.installment.setText(slab.get("installment"));
        // The data key is spelled "principle" while the view id says Principal. Each name must
        // stay as it is to keep matching the data and the layout.
        holder.principle.setText(slab.get("principle"));
        holder.interest.setText(slab.get("interest"));
        holder.balance.setText(slab.get("balance"));
    }

    @Override
    public int getItemCount() {
        return slabList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per inflated row and reused on every bind, so binding is only setText
         * calls.
         */
        TextView slNo, dueDate, installment, principle, interest, balance;

        public ViewHolder(View view) {
            super(view);
            slNo = view.findViewById(R.id.txtvwSlabNo);
            dueDate = view.findViewById(R.id.txtvwSlabDueDate);
            installment = view.findViewById(R.id.txtvwSlabInstallment);
            principle = view.findViewById(R.id.txtvwSlabPrincipal);
            interest = view.findViewById(R.id.txtvwSlabInterest);
            balance = view.findViewById(R.id.txtvwSlabBalance);
        }
    }
}
