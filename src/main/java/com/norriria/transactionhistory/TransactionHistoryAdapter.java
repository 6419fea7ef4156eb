/*
 * Binds a list of transaction history records to RecyclerView rows, showing each record's mode,
 * time, status and amount, and opening TransactionHistoryDetailsActivity with the record when a
 * row is tapped. In some rows the status text is swapped for a check-status button: every refund,
 * and, when impsKey is "2", IMPS transfers made today whose error code qualifies. Tapping that
 * button stores the row's holder in myHolder and passes the channel reference and status to the
 * CheckStatusListener. setStatusValue later writes a result into that stored row, so it only works
 * after at least one check-status tap.
 */
package com.norriria.transactionhistory;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.models.TransactionHistoryData;
import com.talreria.mybank.bankpassbook.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TransactionHistoryAdapter extends RecyclerView.Adapter<TransactionHistoryAdapter.ViewHolder> {

    /**
     * Backing list. setListData replaces it as a whole, and onBindViewHolder and the row click
     * listener read from it by position.
     */
    private ArrayList<TransactionHistoryData> arrayList;
    private final Context context;
    /**
     * Holder of the row whose check-status button was tapped most recently. The button listener
     * sets it and setStatusValue reads it. The local variable of the same name in
     * onCreateViewHolder does not assign this field.
     */
    ViewHolder myHolder;

    /**
     * Compared with "2" to turn on the IMPS check-status path.
     */
    private String impsKey;


    /**
     * Receives the channel reference and status of the row whose check-status button was tapped.
     */
    CheckStatusListener CSI;

    public interface CheckStatusListener {
        void onCheckStatus(String channelRefNo,String status);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.transaction_history_item, parent, false);
        ViewHolder myHolder = new ViewHolder(view);
        return myHolder;
    }

    public TransactionHistoryAdapter(ArrayList<TransactionHistoryData> data, Context activity,
                                     CheckStatusListener CSI, String impsKey) {
        this.arrayList = data;
        this.context = activity;
        this.CSI = CSI;
        this.impsKey = impsKey;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    /**
     * Swaps in the whole new list and redraws every row.
     */
    public void setListData(ArrayList<TransactionHistoryData> arrayList){
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView item, date, amount, status, checkStatus;


        public ViewHolder(View view) {
            super(view);

            status = view.findViewById(R.id.status);
            date = view.findViewById(R.id.date);
            amount = view.findViewById(R.id.amount);
            item = view.findViewById(R.id.item);
            checkStatus=view.findViewById(R.id.checkStatus);

        }

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        final String status = arrayList.get(position).getStatus();
        final String channelRefNo=arrayList.get(position).getChannelRefNo();

        // The mode "Intra" is shown as "Own Bank". Every other mode is shown as it is.
        holder.item.setText(arrayList.get(position).getMode().equals("Intra") ?
                "Own Bank" : arrayList.get(position).getMode());
        holder.date.setText(arrayList.get(position).getTxn_time());
        holder.status.setText(status);

        // The amount string is parsed as a double and shown with two decimals, so "1500" becomes
        // "₹ 1500.00". Text that cannot be parsed throws NumberFormatException.
        holder.amount.setText("\u20B9 " +
                String.format("%.2f", Double.parseDouble(arrayList.get(position).getTxn_amount())));


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the record as the Serializable extra "data", which the details activity
                // reads back with getSerializableExtra.
                context.startActivity(new Intent(context,
                        TransactionHistoryDetailsActivity.class).putExtra("data",
                        (Serializable) arrayList.get(position)));
            }
        });


        // Resets the defaults first, because a recycled holder may still show the button from a
        // row it bound earlier.
        holder.checkStatus.setVisibility(View.GONE);
        holder.status.setVisibility(View.VISIBLE);


        // Refunds always get the button with a fixed label, whatever impsKey is.
        if (status.equals("Refund")){
            holder.checkStatus.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.GONE);
            holder.checkStatus.setText("Check Refund Status");

        }else if(impsKey.equals("2")){
            if (arrayList.get(position).getMode().equals("IMPS Transfer")) {
                if (validateCheckStatus(arrayList.get(position).getErrorCode(),arrayList.get(position).getTxn_time())) {
                    holder.checkStatus.setVisibility(View.VISIBLE);
                    holder.status.setVisibility(View.GONE);

                    // The literal string "null" is treated like an empty reference. The button
                    // still shows, but with the not-available background.
                    if (!channelRefNo.equals("null")&&!TextUtils.isEmpty(channelRefNo)){
                        holder.checkStatus.setBackgroundResource(R.drawable.button_design);
                    }else {
                        holder.checkStatus.setBackgroundResource(R.drawable.button_design_not_available);
                    }
                }else {
                    holder.checkStatus.setVisibility(View.GONE);
                    holder.status.setVisibility(View.VISIBLE);
                }
            }
        }


        // The listener is attached on every bind, even when the button is hidden.
        holder.checkStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Remembers which row setStatusValue should update once the status result arrives.
                myHolder=holder;

                CSI.onCheckStatus(channelRefNo,status);

            }
        });


    }

    /**
     * Hides the button in the last tapped row and shows the given status in its place. Before any
     * tap, myHolder is null.
     */
    public void setStatusValue(String st){
        myHolder.checkStatus.setVisibility(View.GONE);
        myHolder.status.setVisibility(View.VISIBLE);
        myHolder.status.setText(st);

    }

    // Status check is allowed only for these error codes on transactions made today.
    boolean validateCheckStatus(String errorCode,String d1){

        // These patterns are plain digits, so matches works as whole-string equality: "0891"
        // fails.
        if((errorCode!=null&&!errorCode.equals(""))&&
                (errorCode.matches("893") || errorCode.matches("891") ||
                        errorCode.matches("091") || errorCode.matches("098"))){

            // Today's date is formatted and then parsed again with the same pattern, so both
            // values are midnight dates and the equals check compares calendar days only.
            // DateFormat.parse reads from the start of the string and ignores trailing text, so a
            // transaction time that carries a clock part after the date still parses.
            Date dToday = Calendar.getInstance().getTime();
            String dateT= new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                    .format(dToday);

            DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            Date dateT1,dateT2;
            try {
                dateT1= formatter.parse(d1);
                dateT2= formatter.parse(dateT);

                if (dateT1.equals(dateT2)){
                    return true;
                }else {
                    return  false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return false;

    }

}
