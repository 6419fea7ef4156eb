package com.norriria.PPS;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;

/**
 * An adapter responsible for converting a PPS_RequestModel into a list item view and being displayed in the RecyclerView,
 */
public class PPS_RequestsAdapter extends RecyclerView.Adapter<PPS_RequestsAdapter.ViewHolder> {


    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView date;
        private final TextView amount;
        private final TextView chequeNo;
        private final TextView status;

        public ViewHolder( View view) {
            super(view);
            //Initializing the views
            name = view.findViewById(R.id.issued);
            date =  view.findViewById(R.id.date);
            amount = view.findViewById(R.id.amount);
            chequeNo = view.findViewById(R.id.chequeNo);
            status = view.findViewById(R.id.status);
        }
    }

    private ArrayList<PPS_RequestModel> arrayList;
    private final Context context;

    public PPS_RequestsAdapter(ArrayList<PPS_RequestModel> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
    }

    //This is a standard implementation to be followed when instantiating the RecyclerView.ViewHolder class.
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pps_cheque_requests_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    //Standard implementation to be followed when setting data on the views within the item.
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //Set data for each of the views from the fetched arrayList data
        holder.chequeNo.setText("Cheque No: " + arrayList.get(position).getInstrPrefix() + " " + arrayList.get(position).getInstrNo());
        holder.date.setText(arrayList.get(position).getInstrDate());
        holder.name.setText("Issued for: " + arrayList.get(position).getInFavour());
        holder.status.setText(arrayList.get(position).getInstrStatus());
        // The amount must be a numeric string; null or non-numeric text throws here. It is shown
        // with two decimals and a rupee sign, e.g. "1500" becomes "₹ 1500.00", and the decimal
        // separator follows the device's default locale.
        holder.amount.setText("\u20b9 " +String.format("%.2f", Double.parseDouble(arrayList.get(position).getAmount())));
    }


    @Override
    public int getItemCount() {
        // The row count follows the size of the current list, so the list must not be null.
        return arrayList.size();
    }

    /**
     * This keeps the list passed in rather than a copy, and redraws every row.
     */
    public void setListData(ArrayList<PPS_RequestModel> arrayList) {
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }
}
