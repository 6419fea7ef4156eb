/*
 * Custom LinearLayout that inflates the complaint screen's menu bar into itself and handles its
 * buttons. Home finishes the hosting Activity; quit opens a confirmation dialog whose yes button
 * calls Quit, which clears the stored account preferences, marks the user as logged out and
 * relaunches the accounts activity in a fresh task with an exit flag. The context passed to a
 * constructor must be an Activity for the home button to work, since onClick casts it.
 */
package com.norriria.helpers;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.LinearLayout;

import com.norriria.passbook.Pasbk_AllacountsActivity;
import com.talreria.mybank.bankpassbook.R;

public class Helper_common_complaints extends LinearLayout implements View.OnClickListener {


    Context c;
    AlertDialog.Builder builder;
    ImageView quit, imgBack, add_screenshots;
    private static final int PICK_IMAGE_REQUEST = 1;
    /**
     * Creation from code: the layout is inflated and attached to this view, then the home, quit
     * and screenshot images are found and get this view as their click listener. Lookups must
     * follow inflation, since findViewById searches the children just added.
     */
    public Helper_common_complaints(Context context) {
        super(context);

        c = context;
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.common_menu_complaint, this);


        imgBack = findViewById(R.id.stngh_home);
        imgBack.setOnClickListener(this);

        quit = findViewById(R.id.stngh_quit);
        quit.setOnClickListener(this);

        add_screenshots = findViewById(R.id.add_screenshots);
        add_screenshots.setOnClickListener(this);

    }

    /**
     * Constructor used when inflating from XML; same wiring as the one-argument form, but only the
     * home and quit images get a listener.
     */
    public Helper_common_complaints(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.common_menu_complaint, this, true);
        c = context;


        imgBack = findViewById(R.id.stngh_home);
        imgBack.setOnClickListener(this);

        quit = findViewById(R.id.stngh_quit);
        quit.setOnClickListener(this);


    }

    public Helper_common_complaints(Context con, AttributeSet attrs, int defStyleAttr) {
        super(con, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.common_menu_complaint, this, true);
        c = con;


        imgBack = findViewById(R.id.stngh_home);
        imgBack.setOnClickListener(this);

        quit = findViewById(R.id.stngh_quit);
        quit.setOnClickListener(this);



    }

    /**
     * Ends the session: clears every entry in "acno", sets "logined" to false in "notification"
     * (mode 0 is MODE_PRIVATE), then starts the accounts activity in a new task that replaces the
     * current one, passing exit=true for that screen to act on.
     */
    public void Quit() {
        SharedPreferences sPrefAcntNum = c.getSharedPreferences
                ("acno", 0);
        sPrefAcntNum.edit().clear().apply();
        SharedPreferences sPrefActive = c.getSharedPreferences
                ("notification", 0);
        SharedPreferences.Editor editor;
        editor = sPrefActive.edit();
        editor.putBoolean("logined", false);
        editor.apply();
        Intent intent = new Intent(c, Pasbk_AllacountsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("exit", true);
        c.startActivity(intent);
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.stngh_home) {


                // Needs an Activity context; any other Context makes this cast throw.
                Activity a = (Activity) c;
                a.finish();

        } else if (id == R.id.stngh_quit) {
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.layout_quit_popup);
                // Not cancelable, so Back and outside touches do not close it; only yes or no
                // does.
                dialog.setCancelable(false);
                Button btn_yes = dialog.findViewById(R.id.btn_yes);
                Button btn_no = dialog.findViewById(R.id.btn_no);
                btn_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Quit();
                    }
                });
                btn_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

        }
    }
}
