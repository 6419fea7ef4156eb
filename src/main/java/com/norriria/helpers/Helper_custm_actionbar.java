/*
 * Builds a four-button action bar and turns each tap into navigation or a data refresh. The first
 * two buttons open screens, the fourth finishes the hosting activity, and the third runs the
 * updateDB task. The task reads the stored mPin, Base64-encodes it, and sends it with the server
 * URL, device UUID and app key through JsonParser on a worker thread. It then starts the
 * DownloadBankDetails service and writes the reply into DatabaseHelper. On success it relaunches
 * the current screen. Every constructor wires the same views, listeners and request values, and
 * the fourth button and the relaunch both need the context to be an Activity.
 */
package com.norriria.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.passbook.Pasbk_AllacountsActivity;
import com.norriria.passbook.Pasbk_trnscnFromToActivity;
import com.norriria.services.DownloadBankDetails;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.bankpassbook.R;

import java.io.UnsupportedEncodingException;

public class Helper_custm_actionbar extends LinearLayout implements View.OnClickListener {

    Context context;
    ImageView imgAccounts, imgTrnscn, imgRefresh, imgHome;
    MyApplication activty;
    /**
     * Url is the R.string.ip server address with /passbook/validate/ appended; together with
     * appKey and UUID it is fixed at construction and sent unchanged with every refresh.
     */
    String Url = "", appKey;
    String UUID;
    /**
     * Shared between onClick and the refresh request: each tab3 tap overwrites it with the encoded
     * mPin just before the task is started with it.
     */
    String mpn = "";
    HelperFunctions helperFn;
    ConnectionDetector cd;


    public Helper_custm_actionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        helperFn = new HelperFunctions(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent and then calling addView means the layout root's own
        // layout_ attributes are not applied here, unlike the other two constructors, which
        // inflate straight into this view.
        View child = inflater.inflate(R.layout.activity_custm_actionbar, null);
        addView(child);

        imgTrnscn = findViewById(R.id.tab1);
        imgAccounts = findViewById(R.id.tab2);
        imgRefresh = findViewById(R.id.tab3);
        imgHome = findViewById(R.id.tab4);
        imgAccounts.setOnClickListener(this);
        imgTrnscn.setOnClickListener(this);
        imgRefresh.setOnClickListener(this);
        imgHome.setOnClickListener(this);
        // activty only wraps the progress dialog that updateDB shows before the request and
        // dismisses after it.
        activty = new MyApplication(getContext());
        cd = new ConnectionDetector(getContext());


        Url = getContext().getApplicationContext().getString(R.string.ip) + "/passbook/validate/";
        appKey = getContext().getApplicationContext().getString(R.string.appKey);
        UUID = helperFn.getUUID();

    }

    public Helper_custm_actionbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        helperFn = new HelperFunctions(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_custm_actionbar, this, true);

        imgTrnscn = findViewById(R.id.tab1);
        imgAccounts = findViewById(R.id.tab2);
        imgRefresh = findViewById(R.id.tab3);
        imgHome = findViewById(R.id.tab4);
        imgAccounts.setOnClickListener(this);
        imgTrnscn.setOnClickListener(this);
        imgRefresh.setOnClickListener(this);
        imgHome.setOnClickListener(this);
        activty = new MyApplication(getContext());
        cd = new ConnectionDetector(getContext());


        Url = getContext().getApplicationContext().getString(R.string.ip) + "/passbook/validate/";
        appKey = getContext().getApplicationContext().getString(R.string.appKey);
        UUID = helperFn.getUUID();
    }

    public Helper_custm_actionbar(Context context) {
        super(context);
        this.context = context;
        helperFn = new HelperFunctions(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_custm_actionbar, this);

        imgTrnscn = findViewById(R.id.tab1);
        imgAccounts = findViewById(R.id.tab2);
        imgRefresh = findViewById(R.id.tab3);
        imgHome = findViewById(R.id.tab4);
        imgAccounts.setOnClickListener(this);
        imgTrnscn.setOnClickListener(this);
        imgRefresh.setOnClickListener(this);
        imgHome.setOnClickListener(this);
        activty = new MyApplication(getContext());
        cd = new ConnectionDetector(getContext());


        Url = getContext().getApplicationContext().getString(R.string.ip) + "/passbook/validate/";
        appKey = getContext().getApplicationContext().getString(R.string.appKey);
        UUID = helperFn.getUUID();

    }

    /**
     * Dispatches on the tapped view's id; tab1 and tab2 start activities from the application
     * context but launch through getContext(), and tab2 adds CLEAR_TOP so an existing accounts
     * screen in the task is brought back instead of stacked again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab1:
                Intent tab1 = new Intent(getContext().getApplicationContext(), Pasbk_trnscnFromToActivity.class);
                getContext().startActivity(tab1);
                break;

            case R.id.tab2:
                Intent tab2 = new Intent(getContext().getApplicationContext(), Pasbk_AllacountsActivity.class);
                tab2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(tab2);
                break;

            case R.id.tab3:
                try {
                    SharedPreferences prefs = getContext().getApplicationContext().getSharedPreferences("mPin", Context.MODE_PRIVATE);
                    // If no mPin was ever saved this is null, getBytes throws a
                    // NullPointerException, and the outer catch skips the whole refresh.
                    String mPinTemp = prefs.getString("mPin", null);
                    try {
                        byte[] data = mPinTemp.getBytes("UTF-8");
                        // Base64.DEFAULT wraps lines and ends the output with a newline, so the
                        // value sent to the server carries a trailing line break.
                        mpn = Base64.encodeToString(data, Base64.DEFAULT);
                    } catch (UnsupportedEncodingException e) {

                        e.printStackTrace();
                    }
                    // The network task is started only when ConnectionDetector reports a
                    // connection; otherwise the user just gets a toast and nothing is sent.
                    if (cd.isConnectingToInternet()) {
                        updateDB dB = new updateDB();
                        // The array is passed as-is to JsonParser.getTransactionDetails, so its
                        // order (URL, encoded mPin, UUID, app key) must match what that method
                        // reads.
                        dB.execute(new String[]{Url, mpn, UUID, appKey});
                    } else {
                        Toast.makeText(getContext(), "No Internet connection. Please check your connection settings and try again", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception ex) {
                    // Any exception from the refresh branch ends here, so a failure only logs and
                    // leaves the screen unchanged.
                    Log.d("error cust actnbar", ex.getMessage());
                }
                break;

            case R.id.tab4:
                ((Activity) context).finish();
                break;

            default:
                break;
        }
    }

    //Update dB with the help of JSON
    @SuppressLint("StaticFieldLeak")
    private class updateDB extends AsyncTask<String, Void, String> {
        /**
         * Runs on the main thread before doInBackground, so the progress dialog is visible for the
         * whole request.
         */
        @Override
        protected void onPreExecute() {
            //starting the dialog box while fetching data from server
            activty.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strArr) {
            // Blocks the worker thread on the server call; the raw reply string becomes
            // onPostExecute's result.
            String trnscnDetails = new JsonParser(context).getTransactionDetails(strArr);
            try {
                // The service is started after the reply arrives, whatever its content; if
                // starting it fails, the error is only shown as a toast and the reply is still
                // returned.
                Intent intn = new Intent(context, DownloadBankDetails.class);
                context.startService(intn);
            } catch (final Exception e) {
                // A toast needs the main thread: this runs on a worker.
                post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Oops ! Service is not running . please contact administrator" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return trnscnDetails;
        }

        @Override
        protected void onPostExecute(String result) {
            DatabaseHelper db = new DatabaseHelper(getContext().getApplicationContext());
            // update_db returns a status: 1 means stored, 0 means an error, and any other value is
            // treated as no data.
            int chk = db.update_db(result);
            // The dialog is dismissed before branching, so it closes in all three outcomes.
            activty.exit();
            if (chk == 1) {
                SharedPreferences prefs = getContext().getApplicationContext().getSharedPreferences("acno", Context.MODE_PRIVATE);
                // Despite the variable name, this is the saved account number from the acno
                // preferences, with an empty string when none is saved.
                String mPinTemp = prefs.getString("acno", "");
                Toast.makeText(getContext().getApplicationContext(), "Updated succesfully", Toast.LENGTH_LONG).show();
                // Relaunches the hosting activity's own class with CLEAR_TOP so that screen and
                // anything above it in the task are replaced and reload with the fresh data for
                // that account.
                Intent tab3 = new Intent(context, context.getClass());
                tab3.putExtra("acNo", mPinTemp);
                tab3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(tab3);
            } else if (chk == 0) {
                Toast.makeText(getContext().getApplicationContext(), "Oops!! Please contact administrator", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext().getApplicationContext(), "Sorry!!  no data", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
