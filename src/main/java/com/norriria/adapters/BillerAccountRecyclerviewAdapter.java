/*
 * Lists a biller's saved accounts in a RecyclerView, where each item of the outer JSON array is
 * itself an array of name/value objects. onBindViewHolder rebuilds the card's text rows from that
 * inner array. It also attaches a click handler that opens the bill-request screen for the biller
 * id given to the constructor.
 */
package com.norriria.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.billpayment.BillRequestSubmittedActivity;
import com.talreria.mybank.bankpassbook.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillerAccountRecyclerviewAdapter extends RecyclerView.Adapter<BillerAccountRecyclerviewAdapter.MyViewHolder> {
    Context context;
    JSONArray billersDataJsonList;
    /**
     * billerId is the same for every card and is sent whenever any card is tapped.
     */
    String contexts, billerId;

    public BillerAccountRecyclerviewAdapter(Context context, String billerId, JSONArray billersDataJsonList) {
        this.billerId = billerId;
        this.contexts = contexts;
        this.context = context;
        this.billersDataJsonList = billersDataJsonList;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the card gets the RecyclerView's
        // layout params without being added to it here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_biller_account_list, parent, false);
        return new MyViewHolder(view);

    }

    /**
     * li holds one row per name/value pair, and a tap on cvAccountDetails opens the bill request.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView value;
        CardView cvAccountDetails;
        private LinearLayout li;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            cvAccountDetails = itemView.findViewById(R.id.cvAccountDetails);
            li = itemView.findViewById(R.id.li);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Holders are recycled, so rows from the previously bound item must be cleared first, or
        // they would pile up beneath the new ones.
        holder.li.removeAllViews();
        try {
            // Each outer element must be an array; for example, [{"name":"Consumer
            // No","value":"123"}] becomes one row reading "Consumer No : 123".
            JSONArray jsonArray = billersDataJsonList.getJSONArray(position);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                TextView rowTextView = new TextView(holder.li.getContext());

                rowTextView.setLayoutParams(lparams);
                rowTextView.setText("test = " + i);
                rowTextView.setText(jsonObject.getString("name") + " : " + jsonObject.getString("value"));
                // add the textview to the linearlayout
                holder.li.addView(rowTextView);
            }
        } catch (JSONException e) {
            // A malformed entry stops the loop there and keeps the rows already added for this
            // item.
            e.printStackTrace();
        }

        holder.cvAccountDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent carries no per-row data, so every card opens the same request for
                // this biller, with "context" sent as an empty string.
                Intent intent = new Intent(context, BillRequestSubmittedActivity.class);
                intent.putExtra("Activity", "BillerAccountsActivity");
                intent.putExtra("context", "");
                intent.putExtra("BillerId", billerId);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // One card per inner array in the outer list.
        return billersDataJsonList.length();
    }
}
