/*
 * Inflates the common_menu_for_reg_new layout into itself and does nothing more. No views are
 * looked up and no click listeners are set, so the layout's contents behave only as the XML
 * defines them. The onClick method is empty, so taps reach no code here.
 */
package com.norriria.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.talreria.mybank.bankpassbook.R;

public class Helper_registration_menu_new extends LinearLayoutCompat implements View.OnClickListener {

    ImageView imgBack, quit;
    Context c;
    public AppCompatTextView tvTitle;


    public Helper_registration_menu_new(Context context) {
        super(context);
        // Only this constructor records the context in c; the attribute-based constructors used
        // for XML inflation leave it null.
        this.c = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.common_menu_for_reg_new, this);
    }

    public Helper_registration_menu_new(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.common_menu_for_reg_new, this, true);

    }

    public Helper_registration_menu_new(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.common_menu_for_reg_new, this, true);
    }

    /**
     * Empty body: even if this view were registered as a listener, clicks would have no effect.
     */
    @Override
    public void onClick(View view) {
    }
}
