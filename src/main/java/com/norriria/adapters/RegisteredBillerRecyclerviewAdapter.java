/*
 * Shows registered billers by name in a RecyclerView. Tapping a card opens BillerAccountsActivity
 * with that biller's ID and name. Each list entry is a map read through its "billerId" and
 * "billerName" keys, and the adapter keeps the list passed to it rather than a copy.
 */
package com.norriria.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.billpayment.BillerAccountsActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RegisteredBillerRecyclerviewAdapter extends RecyclerView.Adapter<RegisteredBillerRecyclerviewAdapter.MyViewHolder> {

    Context context;
    ArrayList<HashMap<String, String>> billersList;



    public RegisteredBillerRecyclerviewAdapter(Context context, ArrayList<HashMap<String, String>> billersList) {
        this.context = context;
        this.billersList = billersList;

    }




    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // activity_registered_biller_list is used as the row layout. It must contain
        // tvregisteredbillername and cardview for the holder lookups.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_registered_biller_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The values are copied into final locals at bind time so the listener sends the bound
        // row's data. A missing key yields null, which becomes a null extra.
        final String BillerId = billersList.get(position).get("billerId");
        final String Billername = billersList.get(position).get("billerName");
        holder.name.setText(billersList.get(position).get("billerName"));

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent registeredbillerlist_to_accounts = new Intent(context, BillerAccountsActivity.class);
                // NEW_TASK allows the start to succeed when the stored context is not an Activity.
                registeredbillerlist_to_accounts.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                registeredbillerlist_to_accounts.putExtra("billerId", BillerId);
                registeredbillerlist_to_accounts.putExtra("billerName", Billername);
                context.startActivity(registeredbillerlist_to_accounts);
            }
        });

    }

    @Override
    public int getItemCount() {
        return billersList.size();
    }

    /**
     * Holds the name label and the card that receives the click.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        CardView cardView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvregisteredbillername);
            cardView = itemView.findViewById(R.id.cardview);

        }
    }
}
