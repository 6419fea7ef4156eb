/*
 * Fragment form for adding an IMPS beneficiary by IFSC: it reads the mobile number, IFSC code,
 * name and account number, validates them, and posts them with the device MAC value, app key and
 * sender account to the newAddBeneficiary endpoint. onCreateView inflates the layout, wires the
 * buttons and reads senderAcNo from the fragment arguments. onClick then starts AddBeneficiary,
 * which shows a progress dialog, posts off the main thread and parses the reply in onPostExecute.
 * On success it opens IMPSNEWActivity with senderAcNo; otherwise it toasts the server or parse
 * message.
 */
package com.norriria.sarvatra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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

public class IMPSNEWAddBeneficiary extends Fragment implements View.OnClickListener {

    Button btnSubmit, btnCancel;
    JSONObject jsonObject = null;
    String status, respMsg, senderAcNo, senderID, url, appKey, errorcode;
    HelperIMPS helperIMPS;
    HelperFunctions helpersfn;
    EditText txtbenefMobile, txtbenefIFSC, txtbenefName, txtbenefAcNo;
    /**
     * context is taken from getContext() in onCreateView and is then used by the helpers, the
     * toasts and the task's progress dialog.
     */
    Context context;
    ConnectionDetector cd;
    View v;
    private String TAG_macID = "mac_id",
            TAG_AppKey = "appKey",
            TAG_RcvrName = "receiver_name",
            TAG_RcvrMobile = "receiver_mobile",
            TAG_Ifsc = "receiver_IFSC_code",
            TAG_RcvrAccnt = "receiver_accountno",
            TAG_Status = "status",
            TAG_Message = "message";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ifsubmit:
                String rcvrmob = txtbenefMobile.getText().toString().trim();
                String rcvrifsc = txtbenefIFSC.getText().toString().trim().toUpperCase();
                String rcvrname = txtbenefName.getText().toString().trim();
                String rcvracn = txtbenefAcNo.getText().toString().trim();
                Log.d("button click", "here");
                if (helperIMPS.validate(new String[]{rcvrmob, rcvrifsc, rcvrname, rcvracn})) {
                    Log.d("submit if1", "here");
                    if (cd.isConnectingToInternet()) {
                        Log.d("submit if2", "here");
                        // The values are positional and must match the indices read in
                        // doInBackground: url at 0 through senderAcNo at 7.
                        new AddBeneficiary().execute(url, helperIMPS.getMacID(), rcvrname, rcvrmob, rcvrifsc, rcvracn, appKey, senderAcNo);
                    } else {
                        Toast.makeText(context, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.required_all_fields, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_ifcancel:
                // Cancel goes through the host activity's back handling instead of finishing
                // anything itself, so the host decides what is shown next.
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.activity_impsaddbenef, container, false);

        context = getContext();
        btnSubmit = v.findViewById(R.id.btn_ifsubmit);
        btnSubmit.setOnClickListener(this);
        btnCancel = v.findViewById(R.id.btn_ifcancel);
        btnCancel.setOnClickListener(this);

        helperIMPS = new HelperIMPS(context);
        helpersfn = new HelperFunctions(context);
        cd = new ConnectionDetector(context);

        txtbenefMobile = v.findViewById(R.id.txtrcvrmobno);
        txtbenefIFSC = v.findViewById(R.id.txtrcvrifsc);
        txtbenefName = v.findViewById(R.id.txtrcvrname);
        txtbenefAcNo = v.findViewById(R.id.txtrcvracno);

        // The fragment must be created with an arguments Bundle; senderAcNo is null when that
        // Bundle lacks the "senderAcNo" key.
        senderAcNo = getArguments().getString("senderAcNo");
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url = ip + "/imps/newAddBeneficiary/";
        return  v;
    }

    public class AddBeneficiary extends AsyncTask<String, Void, String> {
        /**
         * The dialog is built from context when the task is constructed, so the task must only be
         * created after onCreateView has set context, which onClick ensures.
         */
        private ProgressDialog Dialog = new ProgressDialog(context,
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

            return jParser.postRequest(params[0], value);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("post execute", "here");
            Dialog.dismiss();
            // A reply not starting with "{" or "[" is mapped through respMessage. Array replies
            // reach parseJsonResponse and fail there, so the toast then shows the JSONException
            // text.
            if (!result.startsWith("{") && !result.startsWith("[")) {
                String errorMessage = helpersfn.respMessage(result);
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                Log.d("post execute 2", "here");
                if(parseJsonResponse(result)) {
                    Log.d("post execute 4", "" + respMsg);
                    Toast.makeText(context, respMsg, Toast.LENGTH_SHORT).show();

                    Intent mactivity = new Intent(context, IMPSNEWActivity.class);
                    // The sender account is passed forward so the next screen works with the same
                    // account this beneficiary was added under.
                    mactivity.putExtra("senderAcNo", senderAcNo);
                    startActivity(mactivity);
                }
                else {
                    Toast.makeText(context, respMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(context.getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        /**
         * Returns true only for a "status" equal to "true" ignoring case. Because flag is set
         * before "message" is read, a true status with no message still counts as success, with
         * respMsg set to the exception text.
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

                // With {"status":"403"} and no message, status holds "403" from this call and
                // respMsg becomes "Token Authentication Failed". If "status" is absent, the value
                // left from an earlier reply is tested instead.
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
