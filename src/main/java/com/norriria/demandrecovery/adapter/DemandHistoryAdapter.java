/*
 * Lists the demand entries of one loan account as cards, each showing the process date reformatted
 * for display and the total due to two decimals. The constructor supplies the entries, the
 * context, the product name and the account number. The size of the entry list decides the number
 * of rows. Tapping a card opens DemandDetailsActivity with the whole list, the tapped index and
 * the account and product values given to the constructor.
 */
package com.norriria.demandrecovery.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.demandrecovery.DemandDetailsActivity;
import com.norriria.models.DemandRecovery;
import com.talreria.mybank.bankpassbook.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DemandHistoryAdapter extends RecyclerView.Adapter<DemandHistoryAdapter.MyViewHolder> {
    Context mContext;
    List<DemandRecovery.DemandDetails> demandDetailsList;
    /**
     * Both values are passed unchanged to the detail screen, as "ACCOUNTNUMBER" and
     * "PRODUCT_NAME".
     */
    String accNo, loan;
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        CardView cardView;
        TextView tvDate, tvDemand;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardview);
            tvDate = itemView.findViewById(R.id.tvdate);
            tvDemand = itemView.findViewById(R.id.tvDemand);
        }
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.demand_processing_historylist_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

    // Process dates must arrive as month/day/year and are shown as day, short month name and year;
    // the month name follows the device's default locale.
    @SuppressLint("SimpleDateFormat") DateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy");
        DateFormat outPutFormat = new SimpleDateFormat("dd MMM yyyy");

        String date=  demandDetailsList.get(position).getProcessDate();
        try {
            Date formatInput = inputFormat.parse(date);
            String strDate = outPutFormat.format(formatInput);
            holder.tvDate.setText(strDate);
        } catch (ParseException e) {
            holder.tvDate.setText("");
            e.printStackTrace();
        }
        // The total due is turned into a string and reparsed as a double, so a number or a numeric
        // string both work; 1250.5 shows as "1250.50". Non-numeric text throws
        // NumberFormatException.
        holder.tvDemand.setText(String.format("%.2f",Double.parseDouble(String.valueOf(demandDetailsList.get(position).getTotalDue()))));
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, DemandDetailsActivity.class);
                // "ACTIVITY" "1" tells the detail screen it was opened from this list rather than
                // from the product summary.
                intent.putExtra("ACTIVITY","1");
                intent.putExtra("ACCOUNTNUMBER", accNo);
                // The list is sent whole, so it and its DemandDetails entries must be
                // serializable; the cast throws ClassCastException otherwise.
                intent.putExtra("LIST",  (Serializable)demandDetailsList);
                // The index is fixed when the row is bound and is sent as a string, for example
                // "3" for the fourth card.
                intent.putExtra("POSITION", String.valueOf(position));
                intent.putExtra("PRODUCT_NAME", loan);
                mContext.startActivity(intent);
            }
        });
    }

    public DemandHistoryAdapter(List<DemandRecovery.DemandDetails> demandRecovery, Activity context, String loan, String accNo) {
        mContext=context;
        this.loan=loan;
        this.accNo=accNo;
        this.demandDetailsList=demandRecovery;

    }
    @Override
    public int getItemCount() {
        return demandDetailsList.size();
    }
}
