/*
 * Provides a header bar view with a notification icon, an unread badge and a quit button. Each
 * constructor picks one of two layouts from the integer in R.string.themeType, hides the home icon
 * and shows the notification area. It sets the badge from DatabaseHelper's notification count
 * once, at construction. Tapping the icon opens the notification list. Quit asks for confirmation
 * in a modal dialog, then clears the stored account, marks the user logged out and sends the app
 * back to the accounts screen with an exit flag.
 */
package com.norriria.helpers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norriria.DB.DatabaseHelper;
import com.norriria.firebase.NotificationDisplayActivity;
import com.norriria.passbook.Pasbk_AllacountsActivity;
import com.talreria.mybank.bankpassbook.R;

public class Helper_grid_menu extends LinearLayout implements View.OnClickListener {

    RelativeLayout relativeLayout;
    AlertDialog.Builder builder;
    ImageView imgBack, quit, notification;
    DatabaseHelper databaseHelper;
    TextView notificationbadge;
    Context c;
    /**
     * Layout selector: 1 picks common_menu and any other value picks common_menu_new.
     */
    int themeType;



    public Helper_grid_menu(Context c) {
        super(c);
        this.c = c;
        // Integer.parseInt throws NumberFormatException if the resource is not a whole number, so
        // the view cannot be built then.
        themeType = Integer.parseInt(getResources().getString(R.string.themeType));
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(themeType == 1 ? R.layout.common_menu : R.layout.common_menu_new, this);

        imgBack = findViewById(R.id.stngh_home);
        quit = findViewById(R.id.stngh_quit);
        notification = findViewById(R.id.show_notification);
        relativeLayout = findViewById(R.id.notificationlayout);
        notificationbadge = findViewById(R.id.notificationbadge);
        databaseHelper = new DatabaseHelper(c);

        // The notification container is forced visible and the home icon hidden whichever layout
        // was chosen.
        relativeLayout.setVisibility(View.VISIBLE);
        imgBack.setVisibility(View.GONE);
        notification.setOnClickListener(this);
        quit.setOnClickListener(this);
        // The badge is read only here, so a count that changes later is not shown until the view
        // is created again.
        getBadgeCount(databaseHelper);
    }

    public Helper_grid_menu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.c = context;
        themeType = Integer.parseInt(getResources().getString(R.string.themeType));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(themeType == 1 ? R.layout.common_menu : R.layout.common_menu_new, this, true);

        imgBack = findViewById(R.id.stngh_home);
        imgBack.setVisibility(View.GONE);
        quit = findViewById(R.id.stngh_quit);
        notification = findViewById(R.id.show_notification);
        relativeLayout = findViewById(R.id.notificationlayout);
        notificationbadge = findViewById(R.id.notificationbadge);
        databaseHelper = new DatabaseHelper(context);

        relativeLayout.setVisibility(View.VISIBLE);
        notification.setOnClickListener(this);
        quit.setOnClickListener(this);
        getBadgeCount(databaseHelper);

    }

    public Helper_grid_menu(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        this.c = c;
        themeType = Integer.parseInt(getResources().getString(R.string.themeType));
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(themeType == 1 ? R.layout.common_menu : R.layout.common_menu_new, this, true);

        imgBack = findViewById(R.id.stngh_home);
        imgBack.setVisibility(View.GONE);
        quit = findViewById(R.id.stngh_quit);
        notification = findViewById(R.id.show_notification);
        notification.setVisibility(View.VISIBLE);
        relativeLayout = findViewById(R.id.notificationlayout);
        notificationbadge = findViewById(R.id.notificationbadge);
        databaseHelper = new DatabaseHelper(c);

        relativeLayout.setVisibility(View.VISIBLE);
        notification.setOnClickListener(this);
        quit.setOnClickListener(this);
        getBadgeCount(databaseHelper);
    }

    /**
     * Order matters: the acno preferences are cleared and logined is set to false before the
     * accounts screen starts, so that screen sees the logged-out state when it receives exit=true.
     */
    @SuppressLint("ApplySharedPref")
    public void Quit() {
        c.getSharedPreferences("acno", Context.MODE_PRIVATE).edit().clear().apply();

        SharedPreferences prefs = c.getSharedPreferences("notification", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("logined", false);
        editor.apply();

        Intent intent = new Intent(c, Pasbk_AllacountsActivity.class);
        // NEW_TASK lets startActivity work even when c is not an Activity, and CLEAR_TOP removes
        // screens above an existing accounts screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("exit", true);
        c.startActivity(intent);
    }

    /**
     * The badge is only ever made visible: for a count of 0 or less it is left as the layout
     * defines it; for example, 3 shows "3".
     */
    void getBadgeCount(DatabaseHelper databaseHelper) {
        int count = databaseHelper.getNotificationCount();
        if (count > 0) {
            notificationbadge.setVisibility(View.VISIBLE);
            notificationbadge.setText(String.valueOf(count));
        }
    }


    @Override
    public void onClick(View view) {
        int ID = view.getId();
        // Logged at error level with an empty message, only to trace that a tap arrived.
        Log.e("here on click", "");
        switch (ID) {
            case R.id.stngh_quit:
                // A new dialog is built for each tap on quit, so repeated taps each create their
                // own popup.
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.layout_quit_popup);
                // Not cancelable, so only the two buttons close it. Yes dismisses the dialog,
                // then calls Quit.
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

            // This case has no break and falls through to default, which only breaks, so just the
            // notification screen is opened.
            case R.id.show_notification:
                Intent intent = new Intent(c, NotificationDisplayActivity.class);
                c.startActivity(intent);

            default:
                break;

        }


    }

}
