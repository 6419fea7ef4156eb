/*
 * Binds biller models to name rows and filters them by name. The filter searches a fixed copy
 * taken in the constructor and writes the matches back into the list the adapter shows. That list
 * is the caller's own, so the caller sees the filtered contents too. A tap builds the intent from
 * the model bound to that row.
 */
package com.norriria.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.billpayment.BillerFieldsActivity;
import com.norriria.billpayment.BillersListModel;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the billers of one category with a name filter. Tapping a row opens BillerFieldsActivity
 * with that biller's id, name and fetch settings.
 */
public class BillersRecyclerviewAdapter extends RecyclerView.Adapter<BillersRecyclerviewAdapter.MyViewHolder> implements Filterable {

    Activity activity;
    /**
     * The caller's own list: filtering clears and refills it from the copy below.
     */
    private List<BillersListModel> billersList;
    /**
     * Snapshot of the list at construction; billers added to the caller's list later are not in it
     * and vanish on the next filter.
     */
    private List<BillersListModel> billersListFull;

    public BillersRecyclerviewAdapter(Activity activity, List<BillersListModel> billersList) {
        this.activity = activity;
        this.billersList = billersList;
        // Taken before any filtering, so the full set can always be restored.
        billersListFull = new ArrayList<>(billersList);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_billers_recyclerview_adapter, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The listener captures this model, so each row opens its own biller even after filtering
        // has moved the rows.
        final BillersListModel biller = billersList.get(position);
        holder.billerName.setText(biller.getBillerName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, BillerFieldsActivity.class);
                intent.putExtra("BillerId", biller.getBillerId());
                intent.putExtra("billerName", biller.getBillerName());
                intent.putExtra("AcceptsAdhoc", biller.getAcceptsAdhoc());
                intent.putExtra("BlrSupportBillValidation", biller.getBlrSupportBillValidation());
                intent.putExtra("FieldId", biller.getFieldId());
                intent.putExtra("FetchRequirement", biller.getFetchRequirement());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return billersList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<BillersListModel> filteredList = new ArrayList<>();
                // A null constraint becomes "", which every name contains, so clearing the search
                // text restores the whole list. For example, " Elec " is trimmed and lowered to
                // "elec", which matches "City Electricity" anywhere in the name.
                String filterPattern = constraint == null ? "" : constraint.toString().toLowerCase().trim();
                for (BillersListModel item : billersListFull) {
                    if (item.getBillerName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filteredList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread after performFiltering; replacing the contents in place
                // keeps the caller's reference to the same list.
                billersList.clear();
                billersList.addAll((List) results.values);
                notifyDataSetChanged();
            }
        };
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView billerName;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            billerName = itemView.findViewById(R.id.tvBillersName);
        }
    }
}
