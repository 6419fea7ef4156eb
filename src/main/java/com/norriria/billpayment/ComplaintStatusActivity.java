/*
 * Shows the current state of a complaint raised earlier. The reference id, transaction date and
 * bill number come from intent extras when the caller passes "BBPSFragment3" under the key
 * "Activity", and otherwise from static fields of ReceiptActivity. ComplaintStatus posts them with
 * the device id and app key, and on a true status fills the transaction id, status, complaint id
 * and assignee views from the nested ComplaintStatus object. Back and the Done button both lead to
 * the home grid.
 */
package com.norriria.billpayment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintStatusActivity extends BaseActivity {
    HelperFunctions helper;
    public String complaintStatusUrl;
    public String macID;
    public String appKey;
    Button btnDone;
    TextView tvdate,
            tvbillnumber,
            tvComplaintID,
            tvComplaintStatus,
            tvComplainedAssigned,
            tvtransId;
    public String message;
    public String errormsg;


    public String BillNumber;
    public String BillDate;

    private String TAG_macID = "macID";
    private String TAG_AppKey = "appKey";
    String referenceId;
    String TransactionDate;
    Transaction transaction;
    String activityName;

    /**
     * When helper.LogOut() returns 1, the event is not passed down, so no view on this screen gets
     * the touch.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (helper.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen; CLEAR_TOP with SINGLE_TOP then reuses a home grid already in
        // the back stack instead of stacking a new one.
        super.onBackPressed();
        Intent intent = new Intent(this, HomePageGridActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_status);
        helper = new HelperFunctions(ComplaintStatusActivity.this);
        macID = helper.getUUID();
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        complaintStatusUrl = ip + "/bbps/get_complaint_status/";
        tvComplaintID = findViewById(R.id.tvcomplaintId);
        tvComplaintStatus = findViewById(R.id.tvcomplaintstatus);
        tvComplainedAssigned = findViewById(R.id.tvcomplaintassigned);
        tvbillnumber = findViewById(R.id.tvbillnumber);
        tvdate = findViewById(R.id.tvDate);
        btnDone = findViewById(R.id.buttonDone);
        tvtransId = findViewById(R.id.tvtransId);

        activityName = getIntent().getStringExtra("Activity");

        // The comparison ignores case and a missing extra counts as any other caller, so only an
        // explicit "BBPSFragment3" switches to intent extras.
        if (activityName != null && activityName.equalsIgnoreCase("BBPSFragment3")) {
            TransactionDate = getIntent().getStringExtra("transDt");
            referenceId = getIntent().getStringExtra("complaintRefId");
            BillNumber = getIntent().getStringExtra("billNo");
        } else {
            TransactionDate = ReceiptActivity.TransactionDate;
            referenceId = ReceiptActivity.referenceId;
            BillNumber = ReceiptActivity.billnumber;
        }

        // Bill number and date come from local data, so they show even when the status request
        // fails.
        tvbillnumber.setText(BillNumber);
        tvdate.setText(TransactionDate);
        // Argument order must match the args indices in doInBackground: 0 url, 1 device id, 2 app
        // key, 3 reference id, 4 transaction date.
        new ComplaintStatus().execute(complaintStatusUrl, macID, appKey, referenceId, TransactionDate);
        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // No flags here, unlike back: this screen stays in the back stack under the new
                // home grid.
                Intent intent = new Intent(ComplaintStatusActivity.this, HomePageGridActivity.class);
                startActivity(intent);
            }

        });
    }

    private class ComplaintStatus extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(ComplaintStatusActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... args) {
            APIRequests api = new APIRequests(ComplaintStatusActivity.this);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(TAG_macID, args[1]));
            params.add(new BasicNameValuePair(TAG_AppKey, args[2]));
            params.add(new BasicNameValuePair("referenceId", args[3]));
            params.add(new BasicNameValuePair("TransactionDate", args[4]));
            String str = api.postRequest(args[0], params);
            Log.e("response", str);
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Url response", result.trim());
            super.onPostExecute(result);
            // Dismissed before parsing so the dialog closes even when the reply is not valid JSON.
            Dialog.dismiss();
            try {
                JSONObject jsonObj = new JSONObject(result);
                String status = jsonObj.getString("status");
                message = jsonObj.getString("message");
                if (status.equals("true")) {
                    // All ten keys must be present in the nested object or a JSONException ends
                    // parsing; only TxnId, Status, ComplaintID and AssignedTo reach the screen.
                    JSONObject jsonObject = jsonObj.getJSONObject("ComplaintStatus");
                    for (int i = 0; i < jsonObject.length(); i++) {
                        String Status = jsonObject.getString("Status");
                        String NpciMessageId = jsonObject.getString("NpciMessageId");
                        String TransactionResponseCode = jsonObject.getString("TransactionResponseCode");
                        String SequenceNumber = jsonObject.getString("SequenceNumber");
                        String TransactionResponseReason = jsonObject.getString("TransactionResponseReason");
                        String TxnId = jsonObject.getString("TxnId");
                        String AssignedTo = jsonObject.getString("AssignedTo");
                        String IsComplaintOpen = jsonObject.getString("IsComplaintOpen");
                        String NpciRefId = jsonObject.getString("NpciRefId");
                        String complaintID = jsonObject.getString("ComplaintID");

                        tvtransId.setText(TxnId);
                        tvComplaintStatus.setText(Status);
                        tvComplaintID.setText(complaintID);
                        tvComplainedAssigned.setText(AssignedTo);

                    }

                } else {
                    Toast.makeText(ComplaintStatusActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // message still holds its earlier value, null on a first failure, when the reply
                // could not be parsed before message was set.
                Toast.makeText(ComplaintStatusActivity.this, message, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }

    }
}
