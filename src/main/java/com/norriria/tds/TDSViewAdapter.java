/*
 * Binds TDSModel entries to rows of the tds_view_item layout, showing the financial year with an
 * "F/Y : " prefix and the exemption type. It holds the list it is given by reference, and
 * setListData swaps that list and redraws all rows.
 */
package com.norriria.tds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norriria.models.TDSModel;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;

public class TDSViewAdapter extends RecyclerView.Adapter<TDSViewAdapter.ViewHolder> {
    private ArrayList<TDSModel> arrayList;
    private final Context context;


    @Override
    public void onBindViewHolder(TDSViewAdapter.ViewHolder holder, int position) {
        // position runs from 0 to getItemCount() - 1, so it always indexes the current list.
        holder.tvFinYear.setText("F/Y : " + arrayList.get(position).getFinYear());
        holder.type.setText(arrayList.get(position).getType());
    }

    @Override
    public TDSViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tds_view_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Keeps the caller's list reference, so items added to that list show up once the adapter is
     * notified.
     */
    public TDSViewAdapter(ArrayList<TDSModel> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    /**
     * Replaces the reference and refreshes every row; passing the list already held just forces a
     * full redraw.
     */
    public void setListData(ArrayList<TDSModel> input) {
        this.arrayList = input;
        notifyDataSetChanged();
    }


    /**
     * Each inflated row looks up its two text views once, so binding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvFinYear, type;

        public ViewHolder(View view) {
            super(view);

            tvFinYear = view.findViewById(R.id.tvFinYear);
            type = view.findViewById(R.id.type);

        }
    }
}
