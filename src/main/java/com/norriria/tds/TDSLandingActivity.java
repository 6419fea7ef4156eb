/*
 * Shows the user's current TDS exemption request and lets them submit it for OTP confirmation or
 * open the history screen. onCreate builds the list and submit URLs from the ip resource, gets the
 * device UUID, wires the buttons in init and starts LoadData. LoadData posts the device id and app
 * key, fills the title, date, holder and PAN fields from the first element of the returned array,
 * and stores that element's exemption id. The save button runs SubmitData with that id; a true
 * status yields a tempId that is handed to OTPVerificationActivity. When that screen finishes with
 * RESULT_OK, onActivityResult loads the data again.
 */
package com.norriria.tds;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.norriria.directaccopening.OTPVerificationActivity;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TDSLandingActivity extends BaseActivity {
    TextView tvPAN, tvAcHolder, filedDate, titleTv;
    HelperFunctions helper;
    /**
     * exemptionId stays null until LoadData succeeds, and SubmitData sends whatever it holds at
     * click time; tempId is set only by a successful SubmitData.
     */
    String loadUrl, macId, appKey, submitUrl, tempId, exemptionId;
    Button btnSave, btnView;
    /**
     * Request code that links the OTP launch to onActivityResult; results with any other code are
     * ignored there.
     */
    private static final int REFRESH_ACTIVITY = 191;


    /**
     * Converts a server timestamp in MM/dd/yyyy hh:mm:ss a form to dd/MM/yyyy and drops the time,
     * so a value with month 04 and day 07 comes out starting 07/04/. If parsing fails, the input
     * is returned unchanged.
     */
    String getFormattedDate(String inDate) {
        Date date = null;
        // The AM/PM marker is parsed in English, as sent by the server.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);

        try {
            date =  dateFormat.parse(inDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat df2 = new SimpleDateFormat("dd/MM/yyyy");
        if (date != null)
            return df2.format(date);
        else return inDate;
    }

    /**
     * Must run after setContentView, because it looks up views in the inflated layout. The click
     * handlers read submitUrl, macId, appKey and exemptionId when clicked, not when wired.
     */
    void init() {
        tvPAN = findViewById(R.id.tvPAN);
        tvAcHolder = findViewById(R.id.tvAcHolder);
        filedDate = findViewById(R.id.filedDate);
        titleTv = findViewById(R.id.titleTv);
        btnSave = findViewById(R.id.btnSave);
        btnView = findViewById(R.id.btnView);


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Arguments are in the order SubmitData reads them: url, macID, appKey,
                // exemptionId.
                new SubmitData().execute(submitUrl, macId, appKey, exemptionId);
            }
        });

        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TDSLandingActivity.this, TDSViewActivity.class));
            }
        });
    }

    /**
     * Reloads only when the OTP screen launched with REFRESH_ACTIVITY reports RESULT_OK; a
     * cancelled or failed OTP step leaves the fields as they are.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REFRESH_ACTIVITY)
            new LoadData().execute(loadUrl, macId, appKey);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tds_landing);

        helper = new HelperFunctions(this);

        loadUrl = getString(R.string.ip) + "/passbook/get-tdsexemption-list/";
        submitUrl = getString(R.string.ip) + "/passbook/get-tdsexemption-request/";
        // Device id sent as macID in every request from this screen.
        macId = helper.getUUID();
        appKey = getString(R.string.appKey);


        init();
        // The first load starts at once, so the fields are filled only after the network reply
        // arrives.
        new LoadData().execute(loadUrl, macId, appKey);
    }

    /**
     * Expects params (url, macID, appKey) and fills the header fields from the reply.
     */
    public class LoadData extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(TDSLandingActivity.this,R.style.CustomDialog);


        protected void onPreExecute() {

            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            APIRequests apIs = new APIRequests(TDSLandingActivity.this);
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("macID", urls[1]));
            nameValuePairs.add(new BasicNameValuePair("appKey", urls[2]));
            return apIs.postRequest(urls[0], nameValuePairs);
        }

        protected void onPostExecute(String result) {

            Dialog.dismiss();
            // A reply that is not JSON-shaped gets the generic error toast without being parsed.
            if (result.startsWith("{") || result.startsWith("[")) {

                try {

                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    // On success "result" holds an array, which getString returns as text and
                    // which is parsed again below; otherwise it holds the message shown as a
                    // toast.
                    String message = json.getString("result");


                    // Compared as text ignoring case, so "true", "TRUE" and a JSON boolean true
                    // (read back as "true") all pass.
                    if (status.equalsIgnoreCase("true")) {
                        JSONArray result_encrypted = new JSONArray(message);

                        // Only the first entry is shown. An empty array makes getJSONObject(0)
                        // throw JSONException, which leads to the generic error toast.
                        titleTv.setText("TDS Exemption - " + result_encrypted.getJSONObject(0).getString("TDSExceptionType"));
                        filedDate.setText("Request Date : " + getFormattedDate(result_encrypted.getJSONObject(0).getString("TransDate")));
                        tvAcHolder.setText("A/c Holder : " + result_encrypted.getJSONObject(0).getString("CustName"));
                        tvPAN.setText("PAN : " + result_encrypted.getJSONObject(0).getString("PAN"));
                        // Kept for the next SubmitData call and passed on to the OTP screen.
                        exemptionId = result_encrypted.getJSONObject(0).getString("TDSExceptionID");

                    } else {
                        Toast.makeText(TDSLandingActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    Toast.makeText(TDSLandingActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(TDSLandingActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            }

        }

    }


    /**
     * Expects params (url, macID, appKey, exemptionId) and, on success, moves to OTP verification.
     */
    public class SubmitData extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(TDSLandingActivity.this,R.style.CustomDialog);

        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            APIRequests apIs = new APIRequests(TDSLandingActivity.this);
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("macID", urls[1]));
            nameValuePairs.add(new BasicNameValuePair("appKey", urls[2]));
            nameValuePairs.add(new BasicNameValuePair("ExemptionID", urls[3]));
            return apIs.postRequest(urls[0], nameValuePairs);
        }

        protected void onPostExecute(String result) {

            Dialog.dismiss();
            if (result.startsWith("{") || result.startsWith("[")) {

                try {

                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");

                    if (status.equalsIgnoreCase("true")) {
                        // When status is true, tempId must be present, or the JSONException branch
                        // runs and no OTP screen opens.
                        tempId = json.getString("tempId");
                        Intent i = new Intent(TDSLandingActivity.this, OTPVerificationActivity.class);
                        i.putExtra("tempId", tempId);
                        // The extras carry the temp id, the type "6" and the exemption id. The
                        // screen is launched for a result so that a success triggers a reload.
                        i.putExtra("type", "6");
                        i.putExtra("exemptionId", exemptionId);
                        startActivityForResult(i,REFRESH_ACTIVITY);

                    } else {
                        // A non-true status shows fixed text and does not show any server message.
                        Toast.makeText(TDSLandingActivity.this, "An error occurred! Try again later.", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    Toast.makeText(TDSLandingActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(TDSLandingActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            }

        }

    }
}
