package com.norriria.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norriria.models.CategoryDetails;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;

/**
 * The contact list is the about-us list read from the database: rows come without an image URL,
 * so the image is the one Contact_home stored as bytes, when it has arrived.
 */
public class ContactUsAdapter extends AboutUsAdapter {

    public ContactUsAdapter(ArrayList<CategoryDetails> list_contacts, Context ctxt) {
        super(list_contacts, ctxt);
    }

    @Override
    public View getView(int pos, View rectvw, ViewGroup grup) {
        View itemView = super.getView(pos, rectvw, grup);
        byte[] image = list_aboutus.get(pos).getImage();
        if (image != null) {
            ((ImageView) itemView.findViewById(R.id.image_member))
                    .setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        }
        return itemView;
    }
}
