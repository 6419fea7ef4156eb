/*
 * Backs a list of contact cards, each built from one CategoryDetails with a title, two address
 * lines, a phone number and a photo. Tapping a phone number stores it in the shared number field
 * and shows a Yes/No dialog built once in the constructor; Yes places the call through makeCall.
 * Photos load with Glide from the item's image URL, or fall back to the first drawable in the
 * member_img_names array.
 */
package com.norriria.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norriria.models.CategoryDetails;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;

public class AboutUsAdapter extends BaseAdapter {
    LayoutInflater inflater;
    ArrayList<CategoryDetails> list_aboutus;
    Context ctxt;
    TypedArray membrImageNames;
    /**
     * Last tapped phone number; the single dialog holds no number of its own, so makeCall reads
     * whatever was stored here most recently.
     */
    String number;
    AlertDialog.Builder builder;

    public AboutUsAdapter(ArrayList<CategoryDetails> list_aboutus, Context ctxt) {
        inflater = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list_aboutus = list_aboutus;
        this.ctxt = ctxt;
        membrImageNames = ctxt.getResources().obtainTypedArray(R.array.member_img_names);
        // One builder serves every row; its message is fixed and does not include the tapped
        // number.
        builder = new AlertDialog.Builder(ctxt);
        builder.setMessage("would you like to call:  ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        makeCall();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
    }

    @Override
    public int getCount() {
        return list_aboutus.size();
    }

    @Override
    public Object getItem(int pos) {
        return list_aboutus.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    public String getPhoneNumber(int pos) {
        return list_aboutus.get(pos).getPhoneNo();
    }

    @Override
    public View getView(int pos, View rectvw, ViewGroup grup) {
        // A fresh row is inflated on every call and rectvw is not reused.
        View itemView = inflater.inflate(R.layout.template_aboutus, null);

        final TextView titleText = itemView.findViewById(R.id.about_title);
        TextView addressLine1 = (TextView) itemView
                .findViewById(R.id.addressLine1);
        TextView addressLine2 = (TextView) itemView
                .findViewById(R.id.addressLine2);
        final TextView txtPhone = (TextView) itemView
                .findViewById(R.id.phone_number);
        ImageView memberImage = itemView.findViewById(R.id.image_member);

        titleText.setText(list_aboutus.get(pos).getTitle());
        addressLine1.setText(list_aboutus.get(pos).getAddress1());
        addressLine2.setText(list_aboutus.get(pos).getAddress2());
        // The second address line is hidden when blank or whitespace only, so it takes no space.
        if(addressLine2.getText().toString().trim().isEmpty()){
            addressLine2.setVisibility(View.GONE);
        }
        txtPhone.setText(list_aboutus.get(pos).getPhoneNo());
        // Glide is used only for a non-null URL other than one fixed string; null or that exact
        // string shows the bundled image at index 0 of member_img_names.
        if(list_aboutus.get(pos).getImgUrl()!=null && !list_aboutus.get(pos).getImgUrl().equals("https://media-host.example/media/ ")){
            Glide.with(ctxt).load(list_aboutus.get(pos).getImgUrl()).into(memberImage);
        }
        else{
            memberImage.setImageResource(membrImageNames.getResourceId(0,-1));
        }
        txtPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read from the view text at tap time, trimmed, and kept for
                // makeCall.
                number = txtPhone.getText().toString().trim();

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        return itemView;
    }

    public void makeCall() {
        // ACTION_CALL dials at once without a dialer screen and needs the CALL_PHONE permission;
        // no FLAG_ACTIVITY_NEW_TASK is set, so ctxt should be an Activity context.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        ctxt.startActivity(callIntent);
    }
}
