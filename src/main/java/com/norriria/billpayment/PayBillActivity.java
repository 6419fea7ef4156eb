/*
 * Lets a user confirm a bill and start paying it from one of the stored accounts. onCreate gathers
 * bill details from intent extras, from static fields of BillRequestSubmittedActivity and the two
 * biller activities, and from the local database. It then hides each row whose value is empty or
 * the text "null". Tapping the pay button picks the debit account from the spinner and runs
 * GetPayment, which posts the form to the make_payment endpoint behind a blocking progress dialog
 * and, when the JSON status is "true", opens BillConfirmation with the returned amounts. Public
 * static fields keep the bill number, customer name and biller name for ReceiptActivity to read
 * later.
 */
package com.norriria.billpayment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PayBillActivity extends BaseActivity {
    EditText amountpay;
    AlertDialog alertDialog;
    TextView payAmount, textviewCustomerId, textviewbilldate, txtcustomerid, txtbilldate, tvDueDate, tvBillDate, txtbillnum, txtbillnumber, tvbillername;
    /**
     * accountHolderName stays null when the database has no account rows or no name for the first
     * account, and it is still sent as AccountHolderName.
     */
    String macID, url, context, appKey, message, billerCategoryId, customerRefId, billerId, BillPeriod, BillTempId, dueDate,accountHolderName;
    /**
     * Rows from getAllAccnoWithShortName, each read through its "accno" and "shortName" keys; the
     * spinner and the click handler both walk this list in the same order.
     */
    List<HashMap<String, String>> listAcno;
    Spinner spDebitAccount;
    DatabaseHelper dbhelper;
    Button btnPayBill;
    List<String> mDisplayAccountList;
    /**
     * Static so that ReceiptActivity can read billNumber, customerName and billername after this
     * screen; each onCreate overwrites them, and amount is overwritten again on a click when the
     * user types it.
     */
    public static String amount, billNumber, customerName, billDate, billername;
    HelperFunctions helper;
    private String TAG_macID = "macID";
    private String TAG_AppKey = "appKey";
    /**
     * fromAcc is set only by the click handler and keeps its value between clicks.
     */
    String fromAcc, customerParams, activityname;
    TextView tvBillNumber, tvCustomerName, tvCustomerrefId;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When helper.LogOut() returns 1 the touch is swallowed: false is returned and no view
        // receives the event. Any other value dispatches normally.
        switch (helper.LogOut()) {

            case 1:
                return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(PayBillActivity.this);

        builder.setTitle(R.string.do_you_want_to_redirect_to_home_page);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // CLEAR_TOP with SINGLE_TOP reuses a home screen already in the task and removes
                // the activities above it, rather than stacking a new copy.
                Intent i = new Intent(PayBillActivity.this, HomePageGridActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                // Calling the outer class's super skips this override, so the dialog is not shown
                // again and the default back handling finishes this screen.
                PayBillActivity.super.onBackPressed();
            }
        });
        builder.setNegativeButton(R.string.cancel_a, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_bill);
        helper = new HelperFunctions(this);
        macID = helper.getUUID();
        btnPayBill = findViewById(R.id.btnPayBill);
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // The ip resource is joined with no separator, so it must not end in a slash if the path
        // is to have a single slash.
        url = ip + "/bbps/make_payment/";
        dbhelper = new DatabaseHelper(PayBillActivity.this);
        payAmount = findViewById(R.id.tvPayAmount);
        tvBillNumber = findViewById(R.id.tvBillNumber);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        tvBillDate = findViewById(R.id.tvBillDate);
        tvbillername = findViewById(R.id.billername);
        textviewbilldate = findViewById(R.id.textviewBillDate);
        textviewCustomerId = findViewById(R.id.textviewCustomerId);
        txtbilldate = findViewById(R.id.txtBillDate);
        txtcustomerid = findViewById(R.id.txtCustomerId);
        txtbillnum = findViewById(R.id.txtbillnum);
        txtbillnumber = findViewById(R.id.txtbillnumber);
        amountpay = findViewById(R.id.editPayAmount);
        activityname = BillRequestSubmittedActivity.activityName;

        // Only the first stored account row is used: its "acno" value is passed to getKey to look
        // up the holder name.
        ArrayList<HashMap<String, String>> acntDetailsList = dbhelper.getAll_acntDetails();
        if (null != acntDetailsList && !acntDetailsList.isEmpty()) {
            HashMap<String, String> acntDetails = acntDetailsList.get(0);
            if (null != acntDetails) {
                HashMap<String, String> value = dbhelper.getKey(acntDetails.get("acno"));
                if (null != value) {
                    accountHolderName = value.get("name");
                }
            }
        }

        // The biller name depends on which screen started the flow, as recorded in
        // BillRequestSubmittedActivity.activityName; any value other than
        // "BillerAccountsActivity", ignoring case, reads BillerFieldsActivity.billerName.
        if (activityname.equalsIgnoreCase("BillerAccountsActivity")){
            billername = BillerAccountsActivity.Billername;
        } else {
            billername = BillerFieldsActivity.billerName;
        }

        tvbillername.setText(billername);
        tvCustomerrefId = findViewById(R.id.tvCustomerrefId);
        context = getIntent().getStringExtra("context");
        spDebitAccount = findViewById(R.id.spDebitAccount);
        billNumber = getIntent().getStringExtra("billNumber");
        billDate = getIntent().getStringExtra("billDate");
        customerName = getIntent().getStringExtra("customerName");
        customerRefId = getIntent().getStringExtra("customerRefId");
        BillPeriod = getIntent().getStringExtra("BillPeriod");
        billDate = getIntent().getStringExtra("billDate");
        dueDate = getIntent().getStringExtra("dueDate");
        amount = getIntent().getStringExtra("amount");

        // No fixed amount: let the user enter one
        if (amount.equals("null") || amount.isEmpty()) {
            amountpay.setVisibility(View.VISIBLE);
            payAmount.setVisibility(View.GONE);
        }
        // Each optional field is hidden together with its two label views when its extra is empty
        // or holds the literal text "null".
        if (billDate.equals("null") || billDate.isEmpty()) {

            tvBillDate.setVisibility(View.GONE);
            textviewbilldate.setVisibility(View.GONE);
            txtbilldate.setVisibility(View.GONE);
        }

        if (customerRefId.equals("null") || customerRefId.isEmpty()) {

            tvCustomerrefId.setVisibility(View.GONE);
            textviewCustomerId.setVisibility(View.GONE);
            txtcustomerid.setVisibility(View.GONE);
        }

        if (billNumber.equals("null") || billNumber.isEmpty()) {

            tvBillNumber.setVisibility(View.GONE);
            txtbillnum.setVisibility(View.GONE);
            txtbillnumber.setVisibility(View.GONE);
        }

        BillTempId = getIntent().getStringExtra("BillTempId");
        // customerParams and billerId come from static fields of BillRequestSubmittedActivity
        // rather than from the intent, so that screen must have run earlier in this process.
        customerParams = BillRequestSubmittedActivity.customerParams;
        billerId = BillRequestSubmittedActivity.BillerId;

        listAcno = dbhelper.getAllAccnoWithShortName();
        mDisplayAccountList = new ArrayList<>();
        // Spinner rows are built in listAcno order as "shortName - accno", for example "SAV -
        // 001234". The click handler finds the account again by rebuilding each entry's text.
        for (HashMap<String, String> entry : listAcno) {
            String acno = entry.get("accno");
            String shortName = entry.get("shortName");

            String displayText = shortName + " - " + acno;
            mDisplayAccountList.add(displayText);
        }

        // The adapter shows mDisplayAccountList directly, so spinner position i matches row i of
        // listAcno.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(PayBillActivity.this, android.R.layout.simple_spinner_item, mDisplayAccountList);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spDebitAccount.setAdapter(spinnerArrayAdapter);

        tvBillDate.setText(billDate);
        payAmount.setText(amount);
        tvBillNumber.setText(billNumber);
        tvCustomerName.setText(customerName);
        tvCustomerrefId.setText(customerRefId);
        btnPayBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectedaccount = spDebitAccount.getSelectedItem().toString().trim();

                // The first account whose rebuilt row text equals the selected row wins. If none
                // matches, fromAcc keeps its earlier value, which is null on the first click.
                for (HashMap<String, String> entry : listAcno) {
                    String acno = entry.get("accno");
                    if (selectedaccount.equals((entry.get("shortName") + " - " + acno).trim())) {
                        fromAcc = entry.get("accno");
                        break;
                    }
                }
                // The check reads the original intent extra, not the static amount. After the
                // first click replaces amount with typed text, later clicks still read the edit
                // box again.
                if (getIntent().getStringExtra("amount").equals("null") || getIntent().getStringExtra("amount").isEmpty()) {
                    amount = amountpay.getText().toString();
                }
                // Argument positions are the indices doInBackground reads: 0 url, 1 macID, 2
                // appKey, 3 amount, 4 the fixed mode "INTERNET BANKING", 5 debit account, 6
                // context, 7 billerId, 8 "true" for StartPayment, 9 customerParams, 10 BillTempId,
                // 11 holder name.
                new GetPayment().execute(url, macID, appKey, amount, "INTERNET BANKING", fromAcc, context, billerId, "true",customerParams,BillTempId,accountHolderName);
            }
        });
    }

    private class GetPayment extends AsyncTask<String, Void, String> {

        /**
         * Created with the task and shown in onPreExecute as non-cancelable, so the screen is
         * blocked until onPostExecute dismisses it.
         */
        private ProgressDialog Dialog = new ProgressDialog(PayBillActivity.this,R.style.CustomDialog);

        @Override
        protected String doInBackground(String... f) {
            // Runs off the main thread. postRequest sends the pairs to f[0], and its reply string
            // goes unchanged to onPostExecute. biller_name is read from the static field, not from
            // the argument array.
            APIRequests jParser = new APIRequests(PayBillActivity.this);
                List<NameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair(TAG_macID, f[1]));
            params.add(new BasicNameValuePair(TAG_AppKey, f[2]));
            params.add(new BasicNameValuePair("Amount", f[3]));
            params.add(new BasicNameValuePair("TxnMode", f[4]));
            params.add(new BasicNameValuePair("AccountNumber", f[5]));
            params.add(new BasicNameValuePair("Context", f[6]));
            params.add(new BasicNameValuePair("BillerId", f[7]));
            params.add(new BasicNameValuePair("StartPayment", f[8]));
            params.add(new BasicNameValuePair("customerParams", f[9]));
            params.add(new BasicNameValuePair("BillTempId", f[10]));
            params.add(new BasicNameValuePair("AccountHolderName", f[11]));
            params.add(new BasicNameValuePair("biller_name", billername));

            String jsonStr = jParser.postRequest(f[0], params);
            Log.e("response", jsonStr);

            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Url response", result.trim());
            super.onPostExecute(result);
            Dialog.dismiss();
            try {
                // status, message and tempId must all be present at the top level; getString
                // throws JSONException when one is missing, which leads to the catch. message is
                // stored before tempId is read, so a reply lacking only tempId still shows its own
                // message.
                JSONObject parentObject = new JSONObject(result);
                String status = parentObject.getString("status");
                message = parentObject.getString("message");
                String tempId = parentObject.getString("tempId");
                if (status.equals("true")) {
                    // A success reply must also hold BillDet.totalAmount and BillDet.BillData with
                    // BillAmount, couccf and ccf. These string values are passed on unchanged,
                    // together with the biller name, bill number and customer name.
                    JSONObject BillDet = parentObject.getJSONObject("BillDet");
                    String totalAmount = BillDet.getString("totalAmount");
                    JSONObject BillData = BillDet.getJSONObject("BillData");

                    String BillAmount = BillData.getString("BillAmount");
                    String couccf = BillData.getString("couccf");
                    String ccf = BillData.getString("ccf");


                    Intent i = new Intent(PayBillActivity.this, BillConfirmation.class);

                    i.putExtra("tempId", tempId);
                    i.putExtra("totalAmount", totalAmount);
                    i.putExtra("BillAmount", BillAmount);
                    i.putExtra("couccf", couccf);
                    i.putExtra("ccf", ccf);
                    i.putExtra("Billername",billername);
                    i.putExtra("BillNumber",billNumber);
                    i.putExtra("Customername",customerName);

                    startActivity(i);


                } else {
                    // Any status other than exactly "true" shows the server message and stays on
                    // this screen, so the user can tap pay again.
                    Toast.makeText(PayBillActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // If parsing failed before message was set, the toast shows message from an
                // earlier reply, or null on the first attempt.
                Toast.makeText(PayBillActivity.this, message, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(PayBillActivity.this.getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }
    }
}
