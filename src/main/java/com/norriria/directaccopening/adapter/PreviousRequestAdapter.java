/*
 * RecyclerView adapter that shows one row per previous request, each held as a string map. Each
 * row fills five text views from the map keys custAccNo, cardNo, status, date and remark. The list
 * is kept by reference, so a caller that changes it must notify the adapter.
 */
package com.norriria.directaccopening.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PreviousRequestAdapter extends RecyclerView.Adapter<PreviousRequestAdapter.MyViewHolder> {
    List<HashMap<String, String>> listPreviousRequest;

    public PreviousRequestAdapter(ArrayList<HashMap<String,String>> listPreviousRequest) {
        this.listPreviousRequest = listPreviousRequest;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.previous_request_layout,parent,false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // A missing key yields null, which setText shows as an empty field.
        HashMap<String,String> map=listPreviousRequest.get(position);
        holder.account_number.setText(map.get("custAccNo"));
        holder.status.setText(map.get("status"));
        holder.date.setText(map.get("date"));
        holder.remarks.setText(map.get("remark"));
        holder.cardNumber.setText(map.get("cardNo"));

    }

    @Override
    public int getItemCount() {
        // Read live from the shared list, so the row count follows changes to it.
        return listPreviousRequest.size();

    }

    /**
     * Holds the five row views, looked up once per inflated row so that binding does no view
     * searches.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView account_number;
        TextView cardNumber;
        TextView status;
        TextView date;
        TextView remarks;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            account_number=itemView.findViewById(R.id.account_number);
            cardNumber=itemView.findViewById(R.id.card_number);
            status=itemView.findViewById(R.id.status);
            date=itemView.findViewById(R.id.date);
            remarks=itemView.findViewById(R.id.remarks);

        }
    }
}
