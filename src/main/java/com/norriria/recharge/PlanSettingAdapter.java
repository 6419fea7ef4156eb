/*
 * Shows each object of a JSON plan array as one list row with amount, validity, description and,
 * when present, talktime. A tap on a row reads that object's "amount" and passes the row position
 * and the amount to the submit listener. Binding and clicks both write to the shared model field,
 * and each uses it right after writing it.
 */
package com.norriria.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talreria.mybank.bankpassbook.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanSettingAdapter extends RecyclerView.Adapter<PlanSettingAdapter.MyViewHolder> {

    Context context;
    JSONArray jsonArray;
    /**
     * Scratch object overwritten on every bind and every click; it holds no lasting selection.
     */
    JSONObject model;
    private RecyclerViewSubmitListener mRecyclerViewSubmitListener;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txt_talktime, txt_amount, txt_validite, description;
        TableRow row_talk;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_talktime = itemView.findViewById(R.id.txt_talktime);
            txt_amount = itemView.findViewById(R.id.txt_amount);
            txt_validite = itemView.findViewById(R.id.txt_validite);
            row_talk = itemView.findViewById(R.id.row_talk);
            description = itemView.findViewById(R.id.description);


            // Set once for each holder. The position is read at click time, so a recycled holder
            // reports the row it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        model = jsonArray.getJSONObject(getAdapterPosition());
                        // A missing "amount" key is printed and the tap is dropped without calling
                        // the listener.
                        mRecyclerViewSubmitListener.onSubmit(getAdapterPosition(), model.getString("amount"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });


        }
    }

    @NonNull
    @Override
    public PlanSettingAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plan_setting_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlanSettingAdapter.MyViewHolder holder, int position) {
        try {
            model = jsonArray.getJSONObject(position);


            holder.txt_amount.setText("₹ " + model.getString("amount"));
            holder.txt_validite.setText(model.getString("validity"));
            holder.description.setText(model.getString("description"));

            // The literal "N/A" is shown as it is. Any other talktime gets the rupee prefix, so
            // "50" shows as "₹ 50".
            if (model.getString("talktime").equals("N/A")) {
                holder.txt_talktime.setText(model.getString("talktime"));
            } else {
                holder.txt_talktime.setText("₹ " + model.getString("talktime"));
            }
            // Holders are recycled, so each successful bind shows the row again in case an earlier
            // bind hid it.
            holder.row_talk.setVisibility(View.VISIBLE);


        } catch (JSONException e) {
            e.printStackTrace();
            // Only a missing talktime hides its row. Fields read before the failing key keep their
            // new text. Other missing keys leave the row visible, with later fields still showing
            // the old row's values.
            if (e.getMessage().equals("No value for talktime")) {
                holder.row_talk.setVisibility(View.GONE);
            } else {
                holder.row_talk.setVisibility(View.VISIBLE);
            }

        }
    }

    public PlanSettingAdapter(Context context, JSONArray jsonArray, RecyclerViewSubmitListener recyclerViewSubmitListener) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.mRecyclerViewSubmitListener = recyclerViewSubmitListener;
    }

    @Override
    public int getItemCount() {
        // One row for each element of the array given to the constructor.
        return jsonArray.length();
    }
}
