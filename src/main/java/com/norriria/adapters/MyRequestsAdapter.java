/*
 * Binds a list of string maps to a ListView through BaseAdapter. The position doubles as the item
 * id, and getItem returns the raw map for that row.
 */
package com.norriria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the user's requests (account opening, complaint or cheque book). Each map holds
 * "request", "status", "refid" and "createdDate". Rows are shown only.
 */
public class MyRequestsAdapter extends BaseAdapter {

    Context ctxt;
    ArrayList<HashMap<String, String>> list_requests;
    /**
     * Fetched once from the context's system services and reused for every row.
     */
    LayoutInflater inflater;

    public MyRequestsAdapter(Context ctxt, ArrayList<HashMap<String, String>> list_requests) {
        this.ctxt = ctxt;
        this.list_requests = list_requests;
        inflater = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count follows the list's current size; changes to the list show only after the
        // caller notifies the adapter.
        return list_requests.size();
    }

    @Override
    public Object getItem(int pos) {
        return list_requests.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The id is just the index, so it shifts whenever items are inserted or removed before it.
        return pos;
    }

    @Override
    public View getView(int pos, View rectvw, ViewGroup grup) {
        // Each row is filled from the map at pos; a key missing from that map yields null from
        // HashMap.get.
        View itemView = inflater.inflate(R.layout.row_my_requests_adapter, grup, false);
        ((TextView) itemView.findViewById(R.id.txtvwRequest)).setText(list_requests.get(pos).get("request"));
        ((TextView) itemView.findViewById(R.id.txtvwRequestStatus)).setText(list_requests.get(pos).get("status"));
        ((TextView) itemView.findViewById(R.id.txtvwRequestRefId)).setText(list_requests.get(pos).get("refid"));
        ((TextView) itemView.findViewById(R.id.txtvwRequestDate)).setText(list_requests.get(pos).get("createdDate"));
        return itemView;
    }
}
