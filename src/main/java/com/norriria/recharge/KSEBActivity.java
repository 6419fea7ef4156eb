/*
 * Collects an electricity bill payment (consumer, section, bill, amount and a source account),
 * checks it, and posts it to a server endpoint on a background task, then reports the outcome with
 * toasts. onCreate wires the views, restricts the amount field's format, sets up section
 * suggestions and suggestions from earlier payments that fill in the consumer fields, and fills
 * the account spinner. onClick validates the form, maps the spinner label back to an account
 * number and starts KSEBPayment with its arguments in a fixed positional order. listAcno is filled
 * by loadAcNoSpinner and read by onClick, so the spinner must be loaded before a payment is
 * submitted.
 */
package com.norriria.recharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.adapters.AutocompleteKSEBSectionsAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.RechargeResponse;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class KSEBActivity extends BaseActivity implements OnClickListener {

    Button btnCancel, btnSubmit;
    EditText txtBillNo, txtAmount, txtConName, txtMobNo;
    public AutoCompleteTextView txtConNo, autoCompleteSecNo;

    Spinner spnrAcNo;
    JSONObject jsonObject = null;
    /**
     * Rows with "shortName" and "accno" keys, in the same order as the spinner labels built from
     * them.
     */
    private List<HashMap<String, String>> listAcno = null;

    Context context;
    DatabaseHelper dbHelper;
    /**
     * Stored details for the last consumer number picked from the suggestions, keyed
     * "ConsumerName", "ContactMobile" and "SectionNo".
     */
    HashMap<String, String> prevPayments;
    HelperFunctions helpersfn;
    HelperIMPS helperIMPS;

    /**
     * Keys read from the JSON payment response in onPostExecute.
     */
    private String TAG_Status = "status";
    private String TAG_ErrorCode = "error_code";
    private String TAG_Message = "message";
    private String regUser;
    String url;
    String appKey;

    /**
     * Checks fields in on-screen order and stops at the first failure with one toast, so only one
     * problem is reported at a time. The mobile number needs at least 10 characters but has no
     * upper bound or digit check here; e.g. "98765" has length 5 and gives
     * enter_valid_mobile_number. The amount is only checked for being non-empty, and its format is
     * limited by the input filter set in onCreate.
     */
    public boolean Validate() {
        if (txtConName.getText().toString().length() == 0) {
            Toast.makeText(KSEBActivity.this, R.string.please_enter_consumer_name, Toast.LENGTH_SHORT).show();
            return false;
        } else if (txtMobNo.getText().toString().length() == 0) {
            Toast.makeText(KSEBActivity.this, R.string.enter_mobile_number, Toast.LENGTH_SHORT).show();
            return false;
        } else if (txtMobNo.getText().toString().length() < 10) {
            Toast.makeText(KSEBActivity.this, R.string.enter_valid_mobile_number, Toast.LENGTH_SHORT).show();
            return false;
        } else if (txtConNo.getText().toString().length() == 0) {
            Toast.makeText(KSEBActivity.this, R.string.enter_consumer_number, Toast.LENGTH_SHORT).show();
            return false;
        } else if (autoCompleteSecNo.getText().toString().length() == 0) {
            Toast.makeText(KSEBActivity.this, R.string.enter_section_name_no, Toast.LENGTH_SHORT).show();
            return false;
        } else if (txtBillNo.getText().toString().length() == 0) {
            Toast.makeText(KSEBActivity.this, R.string.enter_bill_number, Toast.LENGTH_SHORT).show();
            return false;
        } else if (txtAmount.getText().toString().length() == 0) {
            Toast.makeText(KSEBActivity.this, R.string.enter_amount, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When LogOut() returns 1 the event is swallowed and no view receives the touch; otherwise
        // dispatch proceeds normally.
        if (helpersfn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Each label is "shortName - accno". onClick finds the account again by comparing the whole
     * label.
     */
    public void loadAcNoSpinner() {
        listAcno = dbHelper.getAllAccnoWithShortName();
        List<String> list = new ArrayList<String>();
        Iterator<HashMap<String, String>> it = listAcno.iterator();
        HashMap<String, String> listData;
        while (it.hasNext()) {
            listData = it.next();
            list.add(listData.get("shortName") + " - " + listData.get("accno"));
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter
                .setDropDownViewResource(R.layout.simple_spinner_dropdown);
        // Spinner position i shows listAcno row i because both come from the same loop.
        spnrAcNo.setAdapter(dataAdapter);
    }

    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_paybill:
                if (Validate() == true) {
                    String conName = txtConName.getText().toString();
                    String mobNo = txtMobNo.getText().toString();
                    String conNo = txtConNo.getText().toString();
                    String billNo = txtBillNo.getText().toString();
                    String amount = txtAmount.getText().toString();
                    String sectionNo = autoCompleteSecNo.getText().toString();
                    String accnoSpnr = spnrAcNo.getSelectedItem().toString();

                    String accno = "";
                    HashMap<String, String> listData;

                    // The list entry whose label equals the spinner label is used. If none
                    // matches, accno stays "" and is still sent.
                    Iterator<HashMap<String, String>> it = listAcno
                            .iterator();
                    while (it.hasNext()) {
                        listData = it.next();
                        if (accnoSpnr.equals(listData.get("shortName") + " - " + listData.get("accno"))) {
                            accno = listData.get("accno");
                            break;
                        }
                    }


                    Log.d("before calling url", "");
                    // Index 0 is the URL and indexes 1 to 9 are read by position in
                    // doInBackground, so any reordering here must be matched there.
                    new KSEBPayment().execute(url, conName, mobNo, conNo, billNo, amount, sectionNo, accno, helperIMPS.getMacID(), appKey);

                }
                break;
            case R.id.btn_Rccancel:
                finish();
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kseb);

        context = this;
        helperIMPS = new HelperIMPS(this);
        helpersfn = new HelperFunctions(this);
        regUser = helpersfn.getCustomerName();

        appKey = getString(R.string.appKey);
        // The endpoint is the server base taken from the ip string resource plus the bill payment
        // path.
        url = (getString(R.string.ip)+ "/imps/electricBill/");

        dbHelper = new DatabaseHelper(this);

        btnSubmit = findViewById(R.id.btn_paybill);
        btnSubmit.setOnClickListener(this);
        btnCancel = findViewById(R.id.btn_Rccancel);
        btnCancel.setOnClickListener(this);
        txtConName = findViewById(R.id.txtConName);
        txtMobNo = findViewById(R.id.txtMobNo);
        txtConNo = findViewById(R.id.txtConNo);
        txtBillNo = findViewById(R.id.txtBillNo);
        txtAmount = findViewById(R.id.txtBillAmt);

        //Setting filter to amount field to avoid string and special characters
        txtAmount.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only insertions or replacements (end > start) are checked; deletions fall
                // through to null, which keeps the edit. The text as it would be after the edit is
                // rebuilt and matched against an optional minus, up to 10 digits, and optionally a
                // dot with up to 2 decimals. For example "123.45" is accepted, but typing another
                // "6" would give "123.456", so "" is returned and the keystroke is dropped. A lone
                // "-" or "." also matches.
                if (end > start) {
                    String destTxt = dest.toString();
                    String resultingTxt = destTxt.substring(0, dstart)
                            + source.subSequence(start, end)
                            + destTxt.substring(dend);
                    if (!resultingTxt.matches("^\\-?(\\d{0,10}|\\d{0,10}\\.\\d{0,2})$")) {
                        return "";
                    }
                }
                return null;
            }
        }});
        autoCompleteSecNo = findViewById(R.id.Pref_Sec_no);
        final AutocompleteKSEBSectionsAdapter adapter = new AutocompleteKSEBSectionsAdapter(this, R.layout.auto_complete_layout);
        autoCompleteSecNo.setAdapter(adapter);
        autoCompleteSecNo.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Puts the chosen section into the field and moves the cursor to its end.
                String valSection = adapter.getItem(position);
                autoCompleteSecNo.setText(valSection);
                autoCompleteSecNo.setSelection(valSection.length());
            }
        });

        // When no earlier payments are stored, the consumer number field gets no suggestions and
        // no auto-fill.
        String[] payments = dbHelper.getPrevPayments();
        if (payments != null) {
            final ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(KSEBActivity.this, R.layout.auto_complete_layout, payments);
            txtConNo.setAdapter(adapter2);
            // Suggestions appear after a single typed character.
            txtConNo.setThreshold(1);
            txtConNo.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The trimmed value is used both for the field and as the lookup key for the
                    // stored beneficiary details.
                    String selectedPref = adapter2.getItem(position).trim();
                    txtConNo.setText(selectedPref);
                    txtConNo.setSelection(selectedPref.length());
                    prevPayments = dbHelper.readBeneficiaryDetail(selectedPref);
                    txtConName.setText(prevPayments.get("ConsumerName"));
                    txtMobNo.setText(prevPayments.get("ContactMobile"));
                    autoCompleteSecNo.setText(prevPayments.get("SectionNo"));
                    // The bill number is not among the stored details, so focus moves there for
                    // the user to type it.
                    txtBillNo.requestFocus();
                }
            });
        }
        spnrAcNo = findViewById(R.id.spinRcAccnt);
        loadAcNoSpinner();
    }

    //Async task posting the KSEB bill payment request
    public class KSEBPayment extends AsyncTask<String, Void, String> {
        RechargeResponse objRchrgResponse;
        /**
         * Bound to the activity; shown in onPreExecute and dismissed at the start of
         * onPostExecute.
         */
        private ProgressDialog Dialog = new ProgressDialog(
                KSEBActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... arg0) {
            // Runs off the main thread and returns the raw response text; all parsing happens in
            // onPostExecute.
            APIRequests req = new APIRequests(context);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("consumer_name", arg0[1]));
            params.add(new BasicNameValuePair("consumermobile", arg0[2]));
            params.add(new BasicNameValuePair("consumerno", arg0[3]));
            params.add(new BasicNameValuePair("billno", arg0[4]));
            params.add(new BasicNameValuePair("txn_amt", arg0[5]));
            params.add(new BasicNameValuePair("section", arg0[6]));
            params.add(new BasicNameValuePair("sender_acno", arg0[7]));
            params.add(new BasicNameValuePair("mac_id", arg0[8]));
            params.add(new BasicNameValuePair("appKey", arg0[9]));
            // The customer name is read from the database here rather than passed in, and the
            // biller name is fixed.
            params.add(new BasicNameValuePair("custName", dbHelper.getCustomerName()));
            params.add(new BasicNameValuePair("biller_name", "KSEB Bill"));

            String resp = req.postRequest(arg0[0], params);
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            String message = "", status = "", errorCodeResult = "";
            Dialog.dismiss();
            // Only text starting with "{" or "[" is treated as JSON. A response starting with "["
            // is not a JSON object, so the constructor throws and the catch shows the
            // administrator message.
            if ((result.startsWith("{")) || (result.startsWith("["))) {
                try {
                    jsonObject = new JSONObject(result);
                    // getString throws when a key is absent. Keys not yet read keep "", and the
                    // catch below shows an error and stops.
                    status = jsonObject.getString(TAG_Status);
                    errorCodeResult = jsonObject.getString(TAG_ErrorCode);
                    message = jsonObject.getString(TAG_Message);
                } catch (JSONException e) {
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    // status is filled only if its key was read before a later key failed. For
                    // example {"status":"401"} without error_code sets status to "401", then
                    // getString(error_code) throws, so the user is sent to Reg_mPinActivity.
                    if (status.matches("403") || status.matches("401")) {
                        Toast.makeText(KSEBActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(KSEBActivity.this, Reg_mPinActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(KSEBActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
                    }
                    e.printStackTrace();
                    return;
                }
                // The beneficiary details are saved before the error code is checked, so they are
                // stored for a failed (101) or pending (103) payment too. Values are read from the
                // views as they are when the response arrives.
                if (status.equalsIgnoreCase("true")) {
                    // Here first adding the Beneficiary details to the Table
                    // immediately after success payment
                    dbHelper.insertBeneficiaryDetails(
                            txtConNo.getText().toString(), txtConName
                                    .getText().toString(), txtMobNo
                                    .getText().toString(),
                            autoCompleteSecNo.getText().toString());
                    // 101 shows failure, 103 pending, and any other code success; every branch
                    // closes the activity.
                    if (errorCodeResult.equalsIgnoreCase("101")) {
                        Toast.makeText(KSEBActivity.this, R.string.payment_failed, Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (errorCodeResult.equalsIgnoreCase("103")) {
                        Toast.makeText(KSEBActivity.this, R.string.payment_pending , Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(KSEBActivity.this, R.string.payment_successfull , Toast.LENGTH_SHORT).show();
                        finish();
                    }

                } else {
                    // When status is not "true", code "0" shows the server's own message and other
                    // codes are turned into text by respMessage; the activity stays open so the
                    // form can be resubmitted.
                    String errorMessage=helpersfn.respMessage(errorCodeResult);
                    if (errorCodeResult.equalsIgnoreCase("0")) {
                        Toast.makeText(KSEBActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(KSEBActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Non-JSON responses are passed whole to respMessage to get the text shown.
                String errorMessage=helpersfn.respMessage(result);
                Toast.makeText(KSEBActivity.this, errorMessage, Toast.LENGTH_SHORT).show();


            }

        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            // Not cancelable, so the user cannot dismiss the dialog and keep using the form while
            // the request runs.
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

    }

}
