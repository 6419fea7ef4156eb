package com.norriria.demandrecovery.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.demandrecovery.DemandDetailsActivity;
import com.norriria.models.DemandRecovery;
import com.talreria.mybank.bankpassbook.R;

import java.io.Serializable;
import java.util.List;

/**
 * One row per product, each showing the total due of that product's demand entry for the month
 * picked (its first entry when no month is given).
 */
public class DemandRecoveryAdapter extends RecyclerView.Adapter<DemandRecoveryAdapter.MyViewHolder> {
    Context mContext;
    List<DemandRecovery> demandProcessList;
    /** The month picked, as the process dates write it ("9" for September), or null. */
    String month;
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout relativeLayout;
        TextView tvProduct, tvTotalDemand;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // The view with id cardview is bound as a RelativeLayout, so the layout must declare
            // it as one.
            relativeLayout = itemView.findViewById(R.id.cardview);
            tvProduct = itemView.findViewById(R.id.tvproduct);
            tvTotalDemand = itemView.findViewById(R.id.tvtotaldemand);
        }
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.demand_processing_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

       holder.tvProduct.setText(demandProcessList.get(position).getProductName());
        // The entries of this product; the click handler below reuses the same list.
        final List<DemandRecovery.DemandDetails> demandDetailsList= demandProcessList.get(position).getDemandDetailsList();
        // An entry without details shows a zero total and opens nothing.
        if (demandDetailsList == null || demandDetailsList.isEmpty()) {
            holder.tvTotalDemand.setText(String.format("%.2f", 0.0));
            holder.relativeLayout.setOnClickListener(null);
            return;
        }
        int pick = 0;
        for (int j = 0; j < demandDetailsList.size(); j++) {
            if (demandDetailsList.get(j).getProcessDate().startsWith(month + "/")) pick = j;
        }
        final int entry = pick;
        // The list has at least one entry here. The value is shown with two decimals, for
        // example, 980 becomes "980.00".
        holder.tvTotalDemand.setText(String.format("%.2f",Double.parseDouble(String.valueOf(demandDetailsList.get(entry).getTotalDue()))));
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, DemandDetailsActivity.class);
                // "ACTIVITY" "0" marks entry from the product summary, and "POSITION" is the
                // entry of the month picked.
                intent.putExtra("ACTIVITY","0");
                intent.putExtra("PRODUCT_NAME", demandProcessList.get(position).getProductName());
                intent.putExtra("ACCOUNTNUMBER", demandProcessList.get(position).getAcNo());
                intent.putExtra("LIST",  (Serializable)demandDetailsList);
                intent.putExtra("POSITION", String.valueOf(entry));
                mContext.startActivity(intent);
            }
        });
    }

    public DemandRecoveryAdapter(Context context, List<DemandRecovery> demandProcess) {
        mContext=context;
        this.demandProcessList=demandProcess;

    }

    public DemandRecoveryAdapter(Context context, List<DemandRecovery> demandProcess, String month) {
        this(context, demandProcess);
        this.month = month;
    }
    @Override
    public int getItemCount() {
        return demandProcessList.size();
    }
}
