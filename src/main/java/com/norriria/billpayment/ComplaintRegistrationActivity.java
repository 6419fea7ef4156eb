/*
 * Lets the user raise a complaint against the transaction last shown on the receipt screen. On
 * create it copies the transaction id, amount and date from static fields of ReceiptActivity into
 * the header, then starts GetComplaintTypes, which posts the device id and app key and fills the
 * reason spinner from the reply. The submit handler maps the chosen reason text back to its code
 * through complaintDataList and starts SubmitComplaint, which posts the complaint and, on success,
 * opens the home grid as a fresh task. Both tasks share the activity fields, so complaintDataList
 * must be filled before a submit can find a code.
 */
package com.norriria.billpayment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintRegistrationActivity extends BaseActivity {
    HelperFunctions helper;
    String transId;
    String amount;
    String transDate;
    public String msg;
    public String complaintType;
    public String complaintTypeUrl;
    public String complaintStatusUrl;
    public String appKey;
    public String registerComplaintUrl;
    public String macID;
    /**
     * Kept in step with complaintDisplayList: GetComplaintTypes adds to both in the same loop
     * pass, so the text at spinner position i and the code in entry i belong to the same complaint
     * type.
     */
    private List<ComplaintData> complaintDataList;
    public List<String> complaintDisplayList;
    ArrayAdapter<String> complaintSpinnerAdapter;
    /**
     * Static, so the reference id from the last parsed submit response outlives this activity
     * instance.
     */
    public static String referenceId;
    public String message;
    public String errormsg;
    Spinner spReason;

    private String TAG_macID = "macID";
    private String TAG_AppKey = "appKey";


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
        // super finishes this activity; CLEAR_TOP with SINGLE_TOP then reuses a ReceiptActivity
        // already in the back stack, dropping everything above it and delivering the intent to it,
        // instead of stacking a second copy.
        super.onBackPressed();
        Intent intent = new Intent(this, ReceiptActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_registration);
        helper = new HelperFunctions(ComplaintRegistrationActivity.this);
        macID = helper.getUUID();

        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        complaintTypeUrl = ip + "/bbps/get_complaint_types/";
        registerComplaintUrl = ip + "/bbps/raise_complaints/";

        complaintDisplayList = new ArrayList<String>();
        complaintDataList = new ArrayList<ComplaintData>();

        // These static fields hold whatever ReceiptActivity last stored; the header falls back to
        // "0" only for display, and the raw values, even if empty, are what SubmitComplaint sends.
        transId = ReceiptActivity.transId;
        amount = ReceiptActivity.amount;
        transDate = ReceiptActivity.TransactionDate;
        Button btSubmit = findViewById(R.id.btSubmit);
        TextView tvTransactionId = findViewById(R.id.tvTransactionId);
        TextView tvAmount = findViewById(R.id.tvAmount);
        TextView tvDate = findViewById(R.id.tvDate);
        final EditText etDescription = findViewById(R.id.etDescription);
        spReason = findViewById(R.id.spReason);

        if (TextUtils.isEmpty(transId)) {
            tvTransactionId.setText("0");

        } else {
            tvTransactionId.setText(transId);
        }

        if (TextUtils.isEmpty(amount)) {
            tvAmount.setText("0");

        } else {
            tvAmount.setText(amount);
        }

        if (TextUtils.isEmpty(transDate)) {
            tvDate.setText("0");

        } else {
            tvDate.setText(transDate);
        }

        btSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String Data = etDescription.getText().toString();
                Object selectedItem = spReason.getSelectedItem();
                // getSelectedItem is null while the spinner has no adapter or no entries, for
                // example before GetComplaintTypes finishes; mapping it to "" lets the empty check
                // below catch that case.
                String selectedReason = selectedItem == null ? "" : selectedItem.toString();
                String reasonCode = "";
                String ComplaintType = "";

                // Linear search by exact text: with duplicate texts the first entry's code wins,
                // and if the list is still empty reasonCode stays "".
                for (ComplaintData complaintData : complaintDataList) {
                    String complaintType = complaintData.getComplaintType();
                    if (TextUtils.equals(complaintType, selectedReason)) {
                        reasonCode = complaintData.getComplaintTypeCode();
                        ComplaintType = complaintData.getComplaintType();
                        break;
                    }
                }

                // Example: before the types load, selectedReason is "" and the user gets the
                // select-issue toast; a chosen text with no matching entry gets the no-reason-code
                // toast instead.
                if (TextUtils.isEmpty(selectedReason) || TextUtils.equals("-Select-", selectedReason)) {
                    Toast.makeText(ComplaintRegistrationActivity.this, R.string.please_select_issue_type, Toast.LENGTH_LONG).show();
                } else {
                    if (!TextUtils.isEmpty(reasonCode)) {
                        // Arguments are positional and must match the args indices in
                        // SubmitComplaint.doInBackground: 0 url, 1 device id, 2 app key, 3
                        // transaction id, 4 date, 5 description, 6 reason code, 7 reason text.
                        new SubmitComplaint().execute(registerComplaintUrl, macID, appKey, transId, transDate, Data, reasonCode, ComplaintType);
                    } else {
                        Toast.makeText(ComplaintRegistrationActivity.this, R.string.no_value_for_reason_code, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Started after the submit listener is in place; until its reply is parsed the spinner
        // stays empty and a submit only shows the select-issue toast.
        new GetComplaintTypes().execute(complaintTypeUrl, macID, appKey);
    }

    private class GetComplaintTypes extends AsyncTask<String, Void, String> {
        /**
         * Built when the task object is created, which happens on the UI thread at each execute
         * call, so every run gets its own dialog.
         */
        private ProgressDialog Dialog = new ProgressDialog(ComplaintRegistrationActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... args) {
            APIRequests api = new APIRequests(ComplaintRegistrationActivity.this);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(TAG_macID, args[1]));
            params.add(new BasicNameValuePair(TAG_AppKey, args[2]));
            // Runs on the background thread; the raw reply is handed unchanged to onPostExecute on
            // the UI thread.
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
                    // Each entry needs both ComplaintType and ComplaintTypeCode; a missing key
                    // throws, ends the loop and skips the spinner setup, leaving the entries read
                    // so far in the lists.
                    JSONArray jsonArray = jsonObj.getJSONArray("complaintTypeList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);
                        String complaintType = c.getString("ComplaintType");
                        complaintDisplayList.add(complaintType);

                        String complaintTypeCode = c.getString("ComplaintTypeCode");

                        ComplaintData complaintData = new ComplaintData(complaintType, complaintTypeCode);
                        complaintData.setComplaintType(complaintType);
                        complaintData.setComplaintTypeCode(complaintTypeCode);
                        complaintDataList.add(complaintData);
                    }

                    // The spinner shows entries in server order and selects the first by default,
                    // so that entry is what a submit uses unless the user changes it.
                    complaintSpinnerAdapter = new ArrayAdapter<String>(ComplaintRegistrationActivity.this, android.R.layout.simple_spinner_item, complaintDisplayList);
                    complaintSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spReason.setAdapter(complaintSpinnerAdapter);
                } else {
                    // A status other than "true" leaves both lists empty, so no submit can find a
                    // reason code.
                    Toast.makeText(ComplaintRegistrationActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(ComplaintRegistrationActivity.this, message, Toast.LENGTH_SHORT).show();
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

    private class SubmitComplaint extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(ComplaintRegistrationActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... args) {
            APIRequests api = new APIRequests(ComplaintRegistrationActivity.this);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The reason code goes out as IssueType and the reason text as IssueMsg.
            params.add(new BasicNameValuePair(TAG_macID, args[1]));
            params.add(new BasicNameValuePair(TAG_AppKey, args[2]));
            params.add(new BasicNameValuePair("TransactionId", args[3]));
            params.add(new BasicNameValuePair("TransactionDate", args[4]));
            params.add(new BasicNameValuePair("Description", args[5]));
            params.add(new BasicNameValuePair("IssueType", args[6]));
            params.add(new BasicNameValuePair("IssueMsg", args[7]));
            String str = api.postRequest(args[0], params);
            Log.e("response", str);
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("responsesubmitcomplaint", result.trim());
            super.onPostExecute(result);
            Dialog.dismiss();
            try {
                JSONObject jsonObj = new JSONObject(result);
                String status = jsonObj.getString("status");
                msg = jsonObj.getString("message");
                // ReferenceId is read before status is checked, so a reply without it goes to the
                // catch block and shows msg even when status is true.
                referenceId = jsonObj.getString("ReferenceId");

                if (status.equals("true")) {
                    Toast.makeText(ComplaintRegistrationActivity.this, R.string.complaint_registered_successfully, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ComplaintRegistrationActivity.this, HomePageGridActivity.class);
                    // CLEAR_TASK with NEW_TASK empties the current task, so the home grid becomes
                    // its only activity and back cannot return to this form.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(ComplaintRegistrationActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(ComplaintRegistrationActivity.this, msg, Toast.LENGTH_SHORT).show();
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
