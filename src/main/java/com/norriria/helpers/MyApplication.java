/*
 * Holds one progress dialog tied to the context given at construction; show creates a new dialog
 * each call and exit dismisses the one most recently created.
 */
package com.norriria.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.talreria.mybank.bankpassbook.R;


public class MyApplication extends Activity {
    private Context activityContext;
    private ProgressDialog prgDialog = null;

    public MyApplication() {
    }

    public MyApplication(Context context) {
        this.activityContext = context;
    }

    public void show() {
        try {
            // If creating or showing the dialog fails, the error is only logged and prgDialog may
            // stay null, so a later exit call then throws NullPointerException.
            prgDialog = new ProgressDialog(activityContext, R.style.CustomDialog);
            prgDialog.setMessage("loading...");
            prgDialog.show();
        } catch (Exception ex) {
            Log.d("Ex  ", ex.getMessage());
        }
    }

    /**
     * Must follow a successful show; it dismisses only the last dialog created.
     */
    public void exit() {
        prgDialog.dismiss();
    }

    public void onCreate() {
        super.onCreate(null);
    }
}
