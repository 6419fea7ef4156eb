/*
 * Shows demand entries as cards with each entry's process date reformatted and its total due to
 * two decimals. Tapping a card starts DemandDetailsActivity with the whole list and the tapped
 * index. The constructor sets both list fields to the same list it is given. One of them drives
 * the rows and the click data, and the other is read only for logging.
 */
package com.norriria.demandrecovery.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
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

public class DemandListAdapter extends RecyclerView.Adapter<DemandListAdapter.MyViewHolder> {
    Context mContext;
    /**
     * Holds the same list as demandDetailsList and is read only by the log line in
     * onBindViewHolder.
     */
    List<DemandRecovery.DemandDetails> demandRecoverList;
    List<DemandRecovery.DemandDetails> demandDetailsList;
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.demand_list_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

    // Dates are parsed as month/day/year and shown as day, short month name and year in the
    // default locale.
    @SuppressLint("SimpleDateFormat") DateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy");
        DateFormat outPutFormat = new SimpleDateFormat("dd MMM yyyy");
        // Each bind logs, at error level, the entry's process date, other amount and discount
        // joined with no separator after a leading space.
        Log.e("processDate"," "+demandRecoverList.get(position).getProcessDate()+demandRecoverList.get(position).getOtherAmt()+demandRecoverList.get(position).getDiscount());
        String date=  demandDetailsList.get(position).getProcessDate();
        try {
            Date formatInput = inputFormat.parse(date);
            String strDate = outPutFormat.format(formatInput);
            holder.tvDate.setText(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A numeric value or numeric string is shown with two decimals; 980 becomes "980.00". Text
        // that is not a number throws NumberFormatException.
        holder.tvDemand.setText(String.format("%.2f",Double.parseDouble(String.valueOf(demandDetailsList.get(position).getTotalDue()))));
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, DemandDetailsActivity.class);
                // "ACTIVITY" "1" marks entry from a demand list, as opposed to "0" from the
                // product summary.
                intent.putExtra("ACTIVITY","1");
                intent.putExtra("ACCOUNTNUMBER", accNo);
                // The whole list travels in the intent, so the list and its entries must be
                // serializable for the cast and for the extra.
                intent.putExtra("LIST",  (Serializable)demandDetailsList);
                // The index is the one captured when this row was bound, sent as a string.
                intent.putExtra("POSITION", String.valueOf(position));
                intent.putExtra("PRODUCT_NAME", loan);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * The context is used to start the detail activity from a card tap. Both list fields take the
     * list passed in.
     */
    public DemandListAdapter(List<DemandRecovery.DemandDetails> demandRecovery,Activity context) {
        mContext=context;
        loan=loan;
        accNo=accNo;
        this.demandDetailsList=demandRecovery;
        this.demandRecoverList=demandRecovery;

    }
    @Override
    public int getItemCount() {
        return demandDetailsList.size();
    }
}
