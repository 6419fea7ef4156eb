/*
 * Shows beneficiaries held as string maps, one row per map with name, account number, bank name
 * and optional IFSC. It uses the same row layout as the other beneficiary list but different map
 * keys. The getters let the caller read a tapped row's fields, including benefID and benefType,
 * which the row does not display.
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

public class Beneficiaries2 extends BaseAdapter {

    ArrayList<HashMap<String, String>> list_Beneficry;
    Context ctxt;
    LayoutInflater inflater;

    public Beneficiaries2(ArrayList<HashMap<String, String>> list_Beneficry, Context ctxt) {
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

    public String getReceiverID(int position) {
        return list_Beneficry.get(position).get("receiverID");
    }

    public String getReceiverName(int position) {
        return list_Beneficry.get(position).get("name");
    }

    public String getReceiverAcNo(int position) {
        return list_Beneficry.get(position).get("acno");
    }

    /**
     * Keys here differ from the sibling list: the bank is "bankName" and the IFSC is
     * "Receiver_ifsccode". "BenfiBank" is a separate key, read only through getBenefiBank.
     */
    public String getBankName(int position) {
        return list_Beneficry.get(position).get("bankName");
    }

    public String getReceiverIFSC(int position) {
        return list_Beneficry.get(position).get("Receiver_ifsccode");
    }
    public String getBenefiBank(int position) {
        return list_Beneficry.get(position).get("BenfiBank");
    }

    public String getReceiverBenefID(int position) {
        return list_Beneficry.get(position).get("benefID");
    }
    public String getReceiverBenefType(int position) {
        return list_Beneficry.get(position).get("benefType");
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.templatebeneficries, null);
        final TextView txname = view.findViewById(R.id.Name);
        TextView txacNo = view.findViewById(R.id.acNo);
        final LinearLayout txifsc_layout = view.findViewById(R.id.ifsc_layout);
        TextView txbranchCode = view.findViewById(R.id.ifsc);
        TextView txbankName = view.findViewById(R.id.bank_name);
        txname.setText(list_Beneficry.get(position).get("name"));
        txacNo.setText(list_Beneficry.get(position).get("acno"));
        String ifsccode = list_Beneficry.get(position).get("Receiver_ifsccode");
        // The bank line always stays visible; a missing "bankName" just leaves it blank.
        txbankName.setText(list_Beneficry.get(position).get("bankName"));

        // Null, empty or the literal text "null" hides the whole ifsc_layout; a code such as
        // "ABCD0123456" is shown in the ifsc field.
        if (!TextUtils.isEmpty(ifsccode)) {
            if (!ifsccode.equals("null")) {
                txbranchCode.setText(list_Beneficry.get(position).get("Receiver_ifsccode"));
            } else {
                txifsc_layout.setVisibility(View.GONE);
            }
        } else {
            txifsc_layout.setVisibility(View.GONE);
        }
        return view;
    }

}
