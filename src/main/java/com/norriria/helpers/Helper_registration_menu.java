/*
 * Provides the header bar for registration screens: one of two shared menu layouts chosen by
 * R.string.themeType, with the home icon hidden and a quit button. Hosts set the title through the
 * public tvTitle field. Quit opens a modal Yes/No dialog. Yes clears the acno preferences, stores
 * logined=false in the notification preferences and starts the accounts screen with exit=true in a
 * new or cleared task.
 */
package com.norriria.helpers;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.norriria.passbook.Pasbk_AllacountsActivity;
import com.talreria.mybank.bankpassbook.R;

public class Helper_registration_menu extends LinearLayoutCompat implements View.OnClickListener {

    ImageView imgBack, quit;
    Context c;
    int themeType;
    /**
     * Public so the hosting screen can set the header text directly; it is looked up from
     * R.id.tv_titles in every constructor.
     */
    public androidx.appcompat.widget.AppCompatTextView tvTitle;


    public Helper_registration_menu(Context c) {
        super(c);
        this.c = c;
        // A themeType of 1 selects common_menu and any other integer selects common_menu_new; a
        // non-integer string throws NumberFormatException.
        themeType = Integer.parseInt(getResources().getString(R.string.themeType));
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(themeType == 1 ? R.layout.common_menu : R.layout.common_menu_new, this);
        imgBack = findViewById(R.id.stngh_home);
        tvTitle = findViewById(R.id.tv_titles);
        imgBack.setVisibility(View.GONE);
        quit = findViewById(R.id.stngh_quit);
        quit.setOnClickListener(this);
    }

    public Helper_registration_menu(Context context, AttributeSet attrs) {
        super(context, attrs);
        themeType = Integer.parseInt(getResources().getString(R.string.themeType));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(themeType == 1 ? R.layout.common_menu : R.layout.common_menu_new, this, true);
        // c is assigned after inflation here, which is harmless because nothing before this line
        // uses it; Quit needs it set.
        c = context;
        imgBack = findViewById(R.id.stngh_home);
        imgBack.setVisibility(View.GONE);
        quit = findViewById(R.id.stngh_quit);
        quit.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_titles);
    }

    public Helper_registration_menu(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        themeType = Integer.parseInt(getResources().getString(R.string.themeType));
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(themeType == 1 ? R.layout.common_menu : R.layout.common_menu_new, this, true);
        this.c = c;
        imgBack = findViewById(R.id.stngh_home);
        imgBack.setVisibility(View.GONE);
        quit = findViewById(R.id.stngh_quit);
        quit.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_titles);
    }

    /**
     * Clears the stored account, marks logined false, then starts the accounts screen with
     * NEW_TASK and CLEAR_TOP so it can start from any context, passing exit=true.
     */
    @SuppressLint("ApplySharedPref")
    public void Quit() {
        c.getSharedPreferences("acno", Context.MODE_PRIVATE).edit().clear().apply();


        SharedPreferences prefs = c.getSharedPreferences("notification", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("logined", false);
        editor.apply();


        Intent intent = new Intent(c, Pasbk_AllacountsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("exit", true);
        c.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int ID = view.getId();
        switch (ID) {
            case R.id.stngh_quit:
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.layout_quit_popup);
                // Back and outside taps cannot close the popup, so only Yes (dismiss, then Quit)
                // or No (dismiss only) ends it.
                dialog.setCancelable(false);

                Button btnYes = dialog.findViewById(R.id.btn_yes);
                Button btnNo = dialog.findViewById(R.id.btn_no);

                btnYes.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Quit();
                    }
                });

                btnNo.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                break;
            default:
                break;
        }
    }
}
