/*
 * Collects a beneficiary's mobile number, IFSC code, name and account number, checks them, and
 * posts them with the device MAC value, app key and sender account to the newAddBeneficiary
 * endpoint on a background task. The submit button drives the flow: onClick validates the fields
 * and checks connectivity, then AddBeneficiary shows a blocking progress dialog and posts the form
 * in doInBackground. onPostExecute parses the reply and either toasts an error or opens
 * IMPSNEWActivity. The fields status, respMsg and jsonObject are shared between the inner task and
 * the activity, and each reply overwrites them.
 */
package com.norriria.sarvatra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IMPSNEWAddBenefByIFSCActivity extends BaseActivity implements View.OnClickListener {

    Button btnSubmit, btnCancel;
    JSONObject jsonObject = null;
    /**
     * status and respMsg are written by parseJsonResponse on every reply; url, appKey and
     * senderAcNo are set in onCreate before any click can start a request.
     */
    String status, respMsg, senderAcNo, senderID, url, appKey, errorcode;
    HelperIMPS helperIMPS;
    HelperFunctions helpersfn;
    EditText txtbenefMobile, txtbenefIFSC, txtbenefName, txtbenefAcNo;
    Context context;
    ConnectionDetector cd;
    /**
     * These strings serve as the POST parameter names in doInBackground and as the reply keys read
     * in parseJsonResponse.
     */
    private String TAG_macID = "mac_id",
            TAG_AppKey = "appKey",
            TAG_RcvrName = "receiver_name",
            TAG_RcvrMobile = "receiver_mobile",
            TAG_Ifsc = "receiver_IFSC_code",
            TAG_RcvrAccnt = "receiver_accountno",
            TAG_Status = "status",
            TAG_Message = "message";

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While LogOut() returns 1, every touch is swallowed: false is returned without calling
        // super, so no button or field receives input.
        if (helpersfn.LogOut() == 1)
            return false;
        return super.dispatchTouchEvent(event);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ifcancel:
                finish();
                break;
            case R.id.btn_ifsubmit:
                String rcvrmob = txtbenefMobile.getText().toString().trim();
                // Only the IFSC code is upper-cased, so "sbin0001" and "SBIN0001" are sent the
                // same way; the other values are only trimmed.
                String rcvrifsc = txtbenefIFSC.getText().toString().trim().toUpperCase();
                String rcvrname = txtbenefName.getText().toString().trim();
                String rcvracn = txtbenefAcNo.getText().toString().trim();
                Log.d("button click", "here");
                if (helperIMPS.validate(new String[]{rcvrmob, rcvrifsc, rcvrname, rcvracn})) {
                    Log.d("submit if1", "here");
                    if (cd.isConnectingToInternet()) {
                        Log.d("submit if2", "here");
                        // The arguments are positional: doInBackground reads url at index 0, MAC
                        // at 1, name 2, mobile 3, IFSC 4, account 5, appKey 6 and senderAcNo 7, so
                        // any reordering here must be mirrored there.
                        new AddBeneficiary().execute(url, helperIMPS.getMacID(), rcvrname, rcvrmob, rcvrifsc, rcvracn, appKey, senderAcNo);
                    } else {
                        Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, R.string.required_all_fields, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impsadd_benef_by_ifsc);

        context = this;
        btnSubmit = findViewById(R.id.btn_ifsubmit);
        btnSubmit.setOnClickListener(this);
        btnCancel = findViewById(R.id.btn_ifcancel);
        btnCancel.setOnClickListener(this);

        helperIMPS = new HelperIMPS(IMPSNEWAddBenefByIFSCActivity.this);
        helpersfn = new HelperFunctions(IMPSNEWAddBenefByIFSCActivity.this);
        cd = new ConnectionDetector(IMPSNEWAddBenefByIFSCActivity.this);

        txtbenefMobile = findViewById(R.id.txtrcvrmobno);
        txtbenefIFSC = findViewById(R.id.txtrcvrifsc);
        txtbenefName = findViewById(R.id.txtrcvrname);
        txtbenefAcNo = findViewById(R.id.txtrcvracno);

        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // getStringExtra yields null when the launching intent has no "senderAcNo" extra, and that
        // value is passed on to the request unchanged.
        senderAcNo = getIntent().getStringExtra("senderAcNo");
        url = ip + "/imps/newAddBeneficiary/";
    }

    public class AddBeneficiary extends AsyncTask<String, Void, String> {
        /**
         * The dialog is created together with the task and bound to this activity. onPreExecute
         * shows it and onPostExecute dismisses it before looking at the reply.
         */
        private ProgressDialog Dialog = new ProgressDialog(IMPSNEWAddBenefByIFSCActivity.this,
                R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            Log.d("do in background", "here");
            APIRequests jParser = new APIRequests(context);

            List<NameValuePair> value = new ArrayList<NameValuePair>(6);
            value.add(new BasicNameValuePair(TAG_macID, params[1]));
            value.add(new BasicNameValuePair(TAG_RcvrName, params[2]));
            value.add(new BasicNameValuePair(TAG_RcvrMobile, params[3]));
            value.add(new BasicNameValuePair(TAG_Ifsc, params[4]));
            value.add(new BasicNameValuePair(TAG_RcvrAccnt, params[5]));
            value.add(new BasicNameValuePair(TAG_AppKey, params[6]));
            value.add(new BasicNameValuePair("sender_acno", params[7]));

            // The raw reply text is returned as is; onPostExecute decides from its first character
            // whether it is JSON.
            return jParser.postRequest(params[0], value);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("post execute", "here");
            Dialog.dismiss();
            // A reply not starting with "{" or "[" is treated as error text and mapped through
            // respMessage. A reply starting with "[" still goes to parseJsonResponse, where
            // JSONObject rejects the array, so the toast shows the exception text.
            if (!result.startsWith("{") && !result.startsWith("[")) {
                String errorMessage = helpersfn.respMessage(result);
                Toast.makeText(IMPSNEWAddBenefByIFSCActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                Log.d("post execute 2", "here");
                if(parseJsonResponse(result)) {
                    Log.d("post execute 4", "" + respMsg);
                    Toast.makeText(IMPSNEWAddBenefByIFSCActivity.this, respMsg, Toast.LENGTH_SHORT).show();
                    IMPSNEWAddBenefByIFSCActivity gi = IMPSNEWAddBenefByIFSCActivity.this;

                    Intent mactivity = new Intent(IMPSNEWAddBenefByIFSCActivity.this, IMPSNEWActivity.class);
                    // finish() is not called, so this form stays beneath IMPSNEWActivity in the
                    // back stack.
                    startActivity(mactivity);
                }
                else {
                    Toast.makeText(IMPSNEWAddBenefByIFSCActivity.this, respMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        /**
         * Returns true only when "status" equals "true" ignoring case. flag is set before
         * "message" is read, so {"status":"true"} without a message still returns true, with
         * respMsg holding the exception text.
         */
        public boolean parseJsonResponse(String result) {
            boolean flag = false;
            try {
                jsonObject = new JSONObject(result);
                status = jsonObject.getString(TAG_Status);
                Log.d("post execute 3", "here" + status);

                flag = status.equalsIgnoreCase("true");
                respMsg = jsonObject.getString(TAG_Message);
            } catch (JSONException e) {
                ErrorReporting.reportError(e, getClass().getName(),
                        helpersfn.getCustomerName());

                // If only the message lookup failed, status holds this reply's value, so
                // {"status":"401"} yields "Token Authentication Failed". If "status" itself was
                // missing, the previous reply's value is still in status, or null on the first
                // reply. matches with plain digits requires an exact whole-string match.
                if (status != null && (status.matches("403") || status.matches("401"))) {
                    respMsg = "Token Authentication Failed";
                } else {
                    respMsg = e.getMessage();
                }
                e.printStackTrace();
            }
            return flag;
        }
    }
}
