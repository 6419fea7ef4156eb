/*
 * Shows beneficiaries held as string maps in a list, one row per map with name, account number,
 * optional bank name and optional IFSC. The position getters let the caller read a chosen row's
 * fields by key after a tap.
 */
package com.norriria.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Beneficiaries extends BaseAdapter {

    ArrayList<HashMap<String, String>> list_Beneficry;
    Context ctxt;
    LayoutInflater inflater;

    public Beneficiaries(ArrayList<HashMap<String, String>> list_Beneficry, Context ctxt) {
        this.list_Beneficry = list_Beneficry;
        this.ctxt = ctxt;
        inflater = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list_Beneficry.size();
    }

    @Override
    public Object getItem(int position) {
        return list_Beneficry.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each getter returns the map value for its key, or null when the map lacks that key; a
     * position outside the list throws IndexOutOfBoundsException.
     */
    public String getReceiverID(int position) {
        return list_Beneficry.get(position).get("receiverID");
    }

    public String getReceiverName(int position) {
        return list_Beneficry.get(position).get("name");
    }

    public String getReceiverAcNo(int position) {
        return list_Beneficry.get(position).get("acno");
    }

    public String getBankName(int position) {
        return list_Beneficry.get(position).get("receiver_bank");
    }

    public String getRecMobileNo(int position) {
        return list_Beneficry.get(position).get("recmobile");
    }

    public String getRecIFSC(int position) {
        return list_Beneficry.get(position).get("BenefIFSC");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.templatebeneficries, null);

        final TextView txname = view.findViewById(R.id.Name);
        TextView txacNo = view.findViewById(R.id.acNo);
        TextView txbankName = view.findViewById(R.id.bank_name);
        TextView txbranchCode = view.findViewById(R.id.ifsc);
        final LinearLayout txifsc_layout = view.findViewById(R.id.ifsc_layout);
        txname.setText(list_Beneficry.get(position).get("name"));
        txacNo.setText(list_Beneficry.get(position).get("acno"));
        // The IMPS list carries the bank's name; the IMPS-new list has none, so its row hides the line.
        String bank = list_Beneficry.get(position).get("receiver_bank");
        txbankName.setText(bank);
        if (TextUtils.isEmpty(bank)) txbankName.setVisibility(View.GONE);
        String ifsccode = list_Beneficry.get(position).get("BenefIFSC");

        // The IFSC block is hidden when the value is null, empty or the literal text "null". So
        // "ABCD0123456" is shown, while "null" hides the whole ifsc_layout and not only its text.
        if (!TextUtils.isEmpty(ifsccode)) {
            if (!ifsccode.equals("null")) {
                txbranchCode.setText(list_Beneficry.get(position).get("BenefIFSC"));
            } else {
                txifsc_layout.setVisibility(View.GONE);
            }
        } else {
            txifsc_layout.setVisibility(View.GONE);
        }

        return view;
    }

}
