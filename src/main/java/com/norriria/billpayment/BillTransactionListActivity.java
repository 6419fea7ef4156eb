/*
 * Shows the user's bill-payment transactions and lets them raise a complaint on one or look up the
 * status of an existing complaint. onCreate builds four endpoint URLs from the ip string resource
 * and starts GetComplaintTypes. Only when that task gets a "true" status does it fill the two
 * complaint-type lists and then start GetTransactionList, which fills complaintTransactionList and
 * binds the RecyclerView. A row click with viewType 1 opens showComplaintDialog, which reads the
 * types loaded first and posts SubmitComplaint; viewType 2 posts ComplaintStatus, whose reply
 * feeds showComplaintStatusDialog.
 */
package com.norriria.billpayment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

/**
 * Every request goes through an AsyncTask that posts macID and appKey as form fields. Each task
 * shows a non-cancelable progress dialog before the request and dismisses it before parsing the
 * reply on the UI thread.
 */
public class BillTransactionListActivity extends BaseActivity {

    /**
     * Supplies the device id in onCreate and the LogOut check that gates touch dispatch.
     */
    HelperFunctions helper;
    /**
     * Kept as fields, not locals, so each catch block can toast the last server message parsed; if
     * parsing fails before the assignment, the toast shows whatever the field held before.
     */
    public String errormsg, message, mssg, msg;
    /**
     * Form keys shared by all four requests.
     */
    private String TAG_macID = "macID";
    private String TAG_AppKey = "appKey";

    /**
     * Built once in onCreate by appending fixed paths to the ip string resource.
     */
    public String macID, appKey, complaintTypeUrl, registerComplaintUrl, transactionListUrl, complaintStatusUrl;

    ComplaintTransactionAdapter complaintTransactionAdapter;
    /**
     * Rows shown in the list; click positions index straight into it, and entries are only
     * appended.
     */
    private List<Transaction> complaintTransactionList;
    /**
     * Spinner labels in the complaint dialog, filled in the same loop and order as
     * complaintDataList.
     */
    private List<String> complaintDisplayList;
    /**
     * Pairs each label with the code sent as IssueType; searched by label when a complaint is
     * submitted.
     */
    private List<ComplaintData> complaintDataList;
    RecyclerView rvTransactions;
    /**
     * Shown when the server reports failure or returns an empty transaction list.
     */
    TextView tvEmptyMsg;

    /**
     * When helper.LogOut() returns 1, returning false stops the touch from reaching any view in
     * this screen; otherwise dispatch proceeds normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (helper.LogOut() == 1)
            return false;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_transaction_list);

        helper = new HelperFunctions(this);
        // This id is posted as macID with every request from this screen.
        macID = helper.getUUID();

        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);

        rvTransactions = findViewById(R.id.rvTransactions);
        complaintTypeUrl = ip + "/bbps/get_complaint_types/";
        transactionListUrl = ip + "/bbps/get_transactions/";
        complaintStatusUrl = ip + "/bbps/get_complaint_status/";
        registerComplaintUrl = ip + "/bbps/raise_complaints/";

        complaintTransactionList = new ArrayList<>();
        complaintDisplayList = new ArrayList<>();
        complaintDataList = new ArrayList<>();

        tvEmptyMsg = findViewById(R.id.tvEmptyMsg);

        // The list's size doesn't depend on its contents, so RecyclerView can skip re-measuring on
        // adapter changes.
        rvTransactions.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rvTransactions.setLayoutManager(llm);

        // Only the complaint-type request starts here; the transaction list is requested from its
        // onPostExecute, so the spinner data exists before any row can be clicked.
        new GetComplaintTypes().execute(complaintTypeUrl, macID, appKey);

    }

    /**
     * First request in the chain; its success both loads the complaint types and triggers the
     * transaction list request.
     */
    private class GetComplaintTypes extends AsyncTask<String, Void, String> {

        /**
         * Created with the task object on the UI thread, before onPreExecute shows it.
         */
        private ProgressDialog Dialog = new ProgressDialog(BillTransactionListActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests apireq = new APIRequests(BillTransactionListActivity.this);
            List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
            // params holds the URL at index 0, the device id at 1 and the app key at 2.
            listNameValuePairs.add(new BasicNameValuePair(TAG_macID, params[1]));
            listNameValuePairs.add(new BasicNameValuePair(TAG_AppKey, params[2]));

            String response = apireq.postRequest(params[0], listNameValuePairs);
            Log.e("response", response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Url response", result.trim());
            super.onPostExecute(result);
            Dialog.dismiss();
            String status;
            try {
                // A reply that isn't valid JSON, or lacks status or message, goes to the catch
                // block.
                JSONObject jobj = new JSONObject(result);
                status = jobj.getString("status");
                message = jobj.getString("message");

                // Exact, case-sensitive match: "True" takes the else branch here, though
                // GetTransactionList would accept it.
                if (status.equals("true")) {
                    // This local array shadows the message field, which keeps the server text.
                    JSONArray message = jobj.getJSONArray("complaintTypeList");

                    for (int j = 0; j < message.length(); j++) {
                        JSONObject jsonobject = message.getJSONObject(j);
                        String complaintType = jsonobject.getString("ComplaintType");
                        // The label is added before the code is read, so a record missing
                        // ComplaintTypeCode leaves one more label than data entry before the loop
                        // aborts.
                        complaintDisplayList.add(complaintType);
                        String complaintTypeCode = jsonobject.getString("ComplaintTypeCode");

                        ComplaintData complaintData = new ComplaintData(complaintType, complaintTypeCode);
                        complaintDataList.add(complaintData);
                    }
                    // Chained here so the transaction list never loads without complaint types.
                    new GetTransactionList().execute(transactionListUrl, macID, appKey);

                } else {
                    // On failure the chain stops: no transaction request is made and the empty
                    // message is shown.
                    tvEmptyMsg.setVisibility(View.VISIBLE);
                    Toast.makeText(BillTransactionListActivity.this, message, Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {

                Toast.makeText(BillTransactionListActivity.this, message, Toast.LENGTH_SHORT).show();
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

    /**
     * Loads the transactions, builds the adapter and wires row clicks to the complaint actions.
     */
    private class GetTransactionList extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(BillTransactionListActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests apireq = new APIRequests(BillTransactionListActivity.this);
            List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
            listNameValuePairs.add(new BasicNameValuePair(TAG_macID, params[1]));
            listNameValuePairs.add(new BasicNameValuePair(TAG_AppKey, params[2]));

            String response = apireq.postRequest(params[0], listNameValuePairs);
            Log.e("response", response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Url response", result.trim());
            super.onPostExecute(result);
            Dialog.dismiss();
            String status;
            try {
                JSONObject jobj = new JSONObject(result);
                status = jobj.getString("status");
                msg = jobj.getString("message");
                // Case-insensitive, unlike the check in GetComplaintTypes.
                if (status.equalsIgnoreCase("true")) {
                    JSONArray TransactionList = jobj.getJSONArray("TransactionList");

                    // Example: an empty TransactionList hides nothing and shows tvEmptyMsg, while
                    // one record hides it.
                    if (TransactionList.length() > 0)
                        tvEmptyMsg.setVisibility(View.GONE);
                    else
                        tvEmptyMsg.setVisibility(View.VISIBLE);

                    // Every field is read with getString or getInt, so one record missing a key
                    // throws and leaves earlier records in the list. The adapter is then never
                    // created and the catch toast is shown.
                    for (int i = 0; i < TransactionList.length(); i++) {
                        JSONObject obj = TransactionList.getJSONObject(i);
                        String transTime = obj.getString("TransTime");
                        String billerId = obj.getString("BillerId");
                        // getInt throws JSONException if PaymentStatus isn't a number or numeric
                        // string.
                        Integer paymentStatus = obj.getInt("PaymentStatus");
                        String amount = obj.getString("Amount");
                        String billerName = obj.getString("BillerName");
                        String complaintInitiated = obj.getString("ComplaintInitiated");
                        String transDate = obj.getString("TransDate");
                        String txnMode = obj.getString("TxnMode");
                        String txnId = obj.getString("TxnId");
                        String accHolderName = obj.getString("AccHolderName");
                        String complaintRefId = obj.getString("ComplaintRefId");
                        String accNo = obj.getString("AccNo");
                        String billNo = obj.getString("BillNo");
                        String context = obj.getString("Context");

                        // Argument order must match the Transaction constructor's parameter order,
                        // since most are plain strings.
                        Transaction transaction = new Transaction(transTime,
                                billerId,
                                paymentStatus,
                                amount,
                                billerName,
                                complaintInitiated,
                                transDate,
                                txnMode,
                                txnId,
                                accHolderName,
                                complaintRefId,
                                accNo,
                                billNo,
                                context);

                        complaintTransactionList.add(transaction);
                    }

                    // A new adapter is built over the same list object, so click positions line up
                    // with complaintTransactionList.
                    complaintTransactionAdapter = new ComplaintTransactionAdapter(BillTransactionListActivity.this, complaintTransactionList);
                    rvTransactions.setAdapter(complaintTransactionAdapter);

                    complaintTransactionAdapter.setOnItemClickListener(new ComplaintTransactionAdapter.onRecyclerViewItemClickListener() {

                        @Override
                        public void onItemClickListener(View v, int position, int viewType) {

                            // position comes from the adapter that wraps this list, so
                            // get(position) returns the clicked row.
                            Transaction transaction = complaintTransactionList.get(position);

                            // 1: raise a complaint, 2: query complaint status
                            if (viewType == 1) {
                                showComplaintDialog(transaction);
                            } else if (viewType == 2) {
                                String complaintRefId = transaction.getComplaintRefId();
                                String transDate = transaction.getTransDate();

                                // ComplaintStatus reads params as URL, device id, app key,
                                // complaint reference id and transaction date, in that order.
                                new ComplaintStatus().execute(complaintStatusUrl, macID, appKey, complaintRefId, transDate);
                            }


                        }
                    });

                } else {
                    // Server-side failure: the list stays unset and the server's message is
                    // toasted.
                    tvEmptyMsg.setVisibility(View.VISIBLE);
                    Toast.makeText(BillTransactionListActivity.this, msg, Toast.LENGTH_LONG).show();
                }


            } catch (JSONException e) {
                // Toasts msg, which may still hold an earlier value if parsing failed before it
                // was set.
                Toast.makeText(BillTransactionListActivity.this, msg, Toast.LENGTH_LONG).show();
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

    /**
     * Fetches one complaint's status by reference id and transaction date, and shows it in a
     * dialog.
     */
    private class ComplaintStatus extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(BillTransactionListActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests apireq = new APIRequests(BillTransactionListActivity.this);
            List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
            listNameValuePairs.add(new BasicNameValuePair(TAG_macID, params[1]));
            listNameValuePairs.add(new BasicNameValuePair(TAG_AppKey, params[2]));
            // referenceId carries the row's ComplaintRefId; TransactionDate carries its TransDate.
            listNameValuePairs.add(new BasicNameValuePair("referenceId", params[3]));
            listNameValuePairs.add(new BasicNameValuePair("TransactionDate", params[4]));
            listNameValuePairs.add(new BasicNameValuePair(TAG_AppKey, params[2]));

            String response = apireq.postRequest(params[0], listNameValuePairs);
            Log.e("response", response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Url response", result.trim());
            super.onPostExecute(result);
            Dialog.dismiss();
            try {
                JSONObject obj = new JSONObject(result);
                String status = obj.getString("status");

                // Any other status shows nothing beyond dismissing the progress dialog.
                if (status.equals("true")) {

                    // All nine keys are required; a missing one skips the dialog and shows the
                    // fixed server-error toast.
                    String npciMessageId = obj.getString("NpciMessageId");
                    String transactionResponseCode = obj.getString("TransactionResponseCode");
                    String sequenceNumber = obj.getString("SequenceNumber");
                    String transactionResponseReason = obj.getString("TransactionResponseReason");
                    String txnId = obj.getString("TxnId");
                    String assignedTo = obj.getString("AssignedTo");
                    String isComplaintOpen = obj.getString("IsComplaintOpen");
                    String npciRefId = obj.getString("NpciRefId");
                    String complaintId = obj.getString("ComplaintID");

                    showComplaintStatusDialog(
                            npciMessageId,
                            transactionResponseCode,
                            sequenceNumber,
                            transactionResponseReason,
                            txnId,
                            assignedTo,
                            isComplaintOpen,
                            npciRefId,
                            complaintId);
                }

            } catch (JSONException e) {

                // Fixed text, since no server message is read in this task.
                Toast.makeText(BillTransactionListActivity.this, "1Server Error", Toast.LENGTH_SHORT).show();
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

    /**
     * Posts a new complaint and, on success, returns to the home screen.
     */
    private class SubmitComplaint extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(BillTransactionListActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests apireq = new APIRequests(BillTransactionListActivity.this);
            List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
            listNameValuePairs.add(new BasicNameValuePair(TAG_macID, params[1]));
            listNameValuePairs.add(new BasicNameValuePair(TAG_AppKey, params[2]));
            // params order is URL, device id, app key, transaction id, transaction date,
            // description and type code.
            listNameValuePairs.add(new BasicNameValuePair("TransactionId", params[3]));
            listNameValuePairs.add(new BasicNameValuePair("TransactionDate", params[4]));
            listNameValuePairs.add(new BasicNameValuePair("Description", params[5]));
            listNameValuePairs.add(new BasicNameValuePair("IssueType", params[6]));

            String response = apireq.postRequest(params[0], listNameValuePairs);
            Log.e("response", response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Url response", result.trim());
            super.onPostExecute(result);
            Dialog.dismiss();
            String status, refId;
            try {
                JSONObject jobj = new JSONObject(result);
                status = jobj.getString("status");
                // ReferenceId is read before status is checked, so a failure reply without it goes
                // to the catch block. In that case mssg keeps its previous value.
                refId = jobj.getString("ReferenceId");
                mssg = jobj.getString("message");
                if (status.equalsIgnoreCase("true")) {
                    Toast.makeText(BillTransactionListActivity.this, R.string.complaint_registered_successfully, Toast.LENGTH_LONG).show();
                    Intent i = new Intent(BillTransactionListActivity.this, HomePageGridActivity.class);
                    // NEW_TASK with CLEAR_TASK replaces the whole task, so this screen and its
                    // open complaint dialog are discarded and Back won't return here.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                } else {
                    // The dialog stays open, so the user can correct the input and submit again.
                    Toast.makeText(BillTransactionListActivity.this, mssg, Toast.LENGTH_LONG).show();
                }


            } catch (JSONException e) {
                Toast.makeText(BillTransactionListActivity.this, mssg, Toast.LENGTH_LONG).show();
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

    /**
     * Builds a form over one transaction; submitting validates the input and posts
     * SubmitComplaint, and the dialog stays open until navigation or cancel.
     */
    private void showComplaintDialog(Transaction transaction) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The content view only supplies layout parameters for inflation; attachToRoot is false,
        // so the dialog owns the view.
        ViewGroup viewGroup = findViewById(android.R.id.content);
        //then we will inflate the custom alert dialog xml that we created
        View dialogview = LayoutInflater.from(this).inflate(R.layout.complaint_dialog, viewGroup, false);
        final Button btSubmit = dialogview.findViewById(R.id.btSubmit);
        TextView tvTransactionId = dialogview.findViewById(R.id.tvTransactionId);
        TextView tvAmount = dialogview.findViewById(R.id.tvAmount);
        TextView tvDate = dialogview.findViewById(R.id.tvDate);
        final Spinner spReason = dialogview.findViewById(R.id.spReason);
        final EditText etDescription = dialogview.findViewById(R.id.etDescription);

        final String transId = transaction.getTxnId();
        final String amount = transaction.getAmount();
        final String transDate = transaction.getTransDate();

        // TextUtils.isEmpty treats null and "" alike, so a missing id displays as "0"; the real
        // value, possibly empty, is still what gets submitted.
        if (TextUtils.isEmpty(transId))
            tvTransactionId.setText("0");
        else
            tvTransactionId.setText(transId);

        if (TextUtils.isEmpty(amount))
            tvAmount.setText("0");
        else
            tvAmount.setText(amount);

        if (TextUtils.isEmpty(transDate))
            tvDate.setText("0");
        else
            tvDate.setText(transDate);

        // Wraps the same list GetComplaintTypes filled, so the spinner offers exactly the server's
        // labels in server order.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, complaintDisplayList);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spReason.setAdapter(adapter);

        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String description = etDescription.getText().toString();
                // The selected label is mapped back to its code below, not by spinner position.
                String type = spReason.getSelectedItem().toString();
                String typeCode = "";

                // Linear search by label; the first match wins when labels repeat. Example:
                // entries ("Late", "C1") and ("Late", "C2") map a "Late" selection to "C1".
                for (ComplaintData complaintData : complaintDataList) {
                    if (TextUtils.equals(complaintData.getComplaintType(), type)) {
                        typeCode = complaintData.getComplaintTypeCode();
                        break;
                    }
                }


                // Checks run in order: description present, then a real type chosen (not empty and
                // not "-Select-"), then a code found; only one toast shows per click.
                if (TextUtils.isEmpty(description))
                    Toast.makeText(BillTransactionListActivity.this, R.string.please_enter_issue_you_have_faced, Toast.LENGTH_LONG).show();
                else if (TextUtils.isEmpty(type) || TextUtils.equals("-Select-", type))
                    Toast.makeText(BillTransactionListActivity.this, R.string.please_select_issue_type, Toast.LENGTH_LONG).show();
                else {
                    if (TextUtils.isEmpty(typeCode)) {
                        Toast.makeText(BillTransactionListActivity.this, R.string.no_value_for_reason_code, Toast.LENGTH_LONG).show();
                    } else {
                        // The seven arguments must stay in the order SubmitComplaint's
                        // doInBackground indexes them.
                        new SubmitComplaint().execute(registerComplaintUrl, macID, appKey, transId, transDate, description, typeCode);
                    }
                }

            }
        });

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogview);
        // Back or an outside tap dismisses the form without submitting.
        builder.setCancelable(true);
        //finally creating the alert dialog and displaying it
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows the status fields returned by ComplaintStatus in a read-only dialog with a single
     * closing button.
     */
    private void showComplaintStatusDialog(
            String npciMessageId,
            String transactionResponseCode,
            String sequenceNumber,
            String transactionResponseReason,
            String txnId,
            String assignedTo,
            String isComplaintOpen,
            String npciRefId,
            String complaintId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        //then we will inflate the custom alert dialog xml that we created
        View dialogview = LayoutInflater.from(this).inflate(R.layout.complaint_status_dialog, viewGroup, false);
        // In this layout the button only closes the dialog.
        final Button btSubmit = dialogview.findViewById(R.id.btSubmit);
        TextView tvnpciMessageId = dialogview.findViewById(R.id.tvnpciMessageId);
        TextView tvTransactionResponseCode = dialogview.findViewById(R.id.tvTransactionResponseCode);
        TextView tvSequenceNumber = dialogview.findViewById(R.id.tvSequenceNumber);
        TextView tvTransactionResponseReason = dialogview.findViewById(R.id.tvTransactionResponseReason);
        TextView tvTxnId = dialogview.findViewById(R.id.tvTxnId);
        TextView tvAssignedTo = dialogview.findViewById(R.id.tvAssignedTo);
        TextView tvComplaintID = dialogview.findViewById(R.id.tvComplaintID);

        tvnpciMessageId.setText(npciMessageId);
        tvTransactionResponseCode.setText(transactionResponseCode);
        tvSequenceNumber.setText(sequenceNumber);
        tvTransactionResponseReason.setText(transactionResponseReason);
        tvTxnId.setText(txnId);
        tvAssignedTo.setText(assignedTo);
        tvComplaintID.setText(complaintId);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogview);
        builder.setCancelable(true);
        //finally creating the alert dialog and displaying it

        final AlertDialog alertDialog = builder.create();
        // The dialog is created first so the button listener below can capture it and dismiss it.
        alertDialog.show();

        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this dialog; the transaction list stays as it was.
                alertDialog.dismiss();
            }
        });


    }

}
