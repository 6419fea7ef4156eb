/*
 * Collects a preferred branch, an intended amount and a duration for a term-deposit opening
 * request. Each tap on Next builds the request JSON from the fields first and validates them
 * afterwards. For an existing customer (the IsCustomer extra), OutwardSync posts the JSON to the
 * account-opening endpoint and, on an HTTP_OK status, opens Ac_openAlertActivity with the returned
 * accountOpenID. Otherwise the JSON is passed as a string to Ac_openSelfieActivity. In both
 * successful paths this activity finishes itself.
 */
package com.norriria.accountopening;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norriria.adapters.AutocompleteAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.Enumes;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TermDepositsActivity extends BaseActivity {
    public String appKey;
    /**
     * Read from the "IsCustomer" intent extra; when the extra is absent it is false, which sends
     * the request through the selfie screen.
     */
    Boolean IsCustomer;
    String url;
    /**
     * Rebuilt on every Next tap and read later on OutwardSync's background thread.
     */
    JSONObject Acopenobj;
    HelperIMPS helperIMPS;
    public String data;
    String ip;
    EditText Intended_amt,Time_period;
    ConnectionDetector cd;
    HelperFunctions helperFn;
    public AutoCompleteTextView autoCompletebranch;
    private String regUser;

    /**
     * Checks run in a fixed order, and only the first failing field gets focus and a toast; the
     * method returns true only when all checks pass. For example, an amount of "0.00" parses to 0
     * and shows the greater-than-zero message.
     */
    public boolean Validate() {
        boolean retVal = false;

        if (autoCompletebranch.getText().toString().length() == 0) {
            autoCompletebranch.requestFocus();
            Toast.makeText(this, R.string.enter_prefered_branch,
                    Toast.LENGTH_SHORT).show();
        } else if (Intended_amt.getText().toString().length() == 0) {
            Intended_amt.requestFocus();
            Toast.makeText(this, R.string.enter_intended_amount,
                    Toast.LENGTH_SHORT).show();
        }  else if (parseAmount(Intended_amt.getText().toString()) <= 0) {
            Intended_amt.requestFocus();
            Toast.makeText(this, R.string.enter_amount_greater_than_zero,
                    Toast.LENGTH_SHORT).show();
        }  else if (Time_period.getText().toString().length() == 0) {
            Time_period.requestFocus();
            Toast.makeText(this, R.string.enter_time_period,
                    Toast.LENGTH_SHORT).show();
        } else if (Double.valueOf(Time_period.getText().toString()) == 0) {
            Time_period.requestFocus();
            Toast.makeText(this, R.string.enter_time_period_greater_than_zero,
                    Toast.LENGTH_SHORT).show();
        }  else {
            retVal = true;
        }

        return retVal;
    }

    /**
     * Maps any text that Double.parseDouble rejects to 0, so Validate can treat unparsable text as
     * a non-positive amount.
     */
    private static double parseAmount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While helperFn.LogOut() returns 1, touch events are not passed on to any view in this
        // activity.
        if (helperFn.LogOut() == 1)
            return false;
        return super.dispatchTouchEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_deposits);
        ip = getString(R.string.ip);
        IsCustomer = getIntent().getBooleanExtra("IsCustomer", false);

        appKey = getString(R.string.appKey);
        Intended_amt = findViewById(R.id.txt_intended_amt);
        Time_period = findViewById(R.id.txt_time_period);

        helperIMPS = new HelperIMPS(this);
        cd = new ConnectionDetector(this);


        helperFn = new HelperFunctions(this);
        regUser = helperFn.getCustomerName();


        //From autocomplete
        autoCompletebranch = findViewById(R.id.Pref_branch);
        final AutocompleteAdapter adapter = new AutocompleteAdapter(this, android.R.layout.simple_dropdown_item_1line);
        autoCompletebranch.setAdapter(adapter);
        autoCompletebranch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The chosen suggestion replaces the typed text, and the cursor moves to its end.
                String item = adapter.getItem(position);
                autoCompletebranch.setText(item);
                autoCompletebranch.setSelection(item.length());
            }
        });

        // The filter limits the amount to an optional minus sign, up to eight integer digits and
        // at most two decimals; "12345678.99" is accepted, but typing a ninth digit or a third
        // decimal is rejected.
        Intended_amt.setFilters(new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Only insertions are checked; deletions always pass
                        if (end > start) {
                            String destText = dest.toString();
                            // Text as it would read after the change
                            String newVal = destText.substring(0, dstart) + source.subSequence(start, end) + destText.substring(dend);
                            // The empty string, "-" and "5." also match, so partly typed values
                            // stay allowed while the user edits. Returning "" drops the insertion,
                            // and null keeps it unchanged.
                            if (!newVal.matches("^\\-?(\\d{0,8}|\\d{0,8}\\.\\d{0,2})$"))
                                return "";
                        }
                        return null;
                    }
                } });

        Button btnnext=findViewById(R.id.btnnext);
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The JSON is filled before Validate runs, so it holds the field text as typed;
                // the JSON is used only if validation then passes. ProductType and ProductScheme
                // are fixed for this screen.
                Acopenobj = new JSONObject();
                try {
                    Acopenobj.put("appKey", appKey);
                    Acopenobj.put("ProductType", 3);
                    Acopenobj.put("ProductScheme", "Term Deposit");
                    Acopenobj.put("macID", helperIMPS.getMacID());
                    Acopenobj.put("IntendedAmount", Intended_amt.getText().toString());
                    Acopenobj.put("Duration", Time_period.getText().toString());
                    Acopenobj.put("PreferedBranch", autoCompletebranch.getText().toString());

                } catch (JSONException e) {
                    // A JSONException is reported together with the class name and the customer
                    // name from HelperFunctions, and the click then carries on to validation.
                    ErrorReporting.reportError(e,getClass().getName(),regUser);
                    e.printStackTrace();
                }

                if (Validate()) {

                    if (IsCustomer) {
                        //existing customers
                        if (cd.isConnectingToInternet()) {
                            new OutwardSync().execute();
                        }else {
                            Toast.makeText(getApplicationContext(), R.string.no_internet_connection_please_check_your_connection_settings_and_try_again,
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // The JSON travels as a string extra, and finish() removes this screen
                        // from the back stack.
                        Intent i = new Intent(TermDepositsActivity.this, Ac_openSelfieActivity.class);
                        i.putExtra("ActTitle", "Term Deposit Account Opening");
                        i.putExtra("Acopenobj", Acopenobj.toString());
                        startActivity(i);
                        finish();
                    }


                }

            }
        });

    }

    /**
     * A class that sends Outward Sync Request process on background thread.
     */
    private class OutwardSync extends AsyncTask<String,String,HashMap<String,String>> {

        /**
         * The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
         */
        private ProgressDialog prgDialog = new ProgressDialog(TermDepositsActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            prgDialog.setMessage(TermDepositsActivity.this.getString(R.string.registering_ac_opening_request));
            prgDialog.setCancelable(false);
            prgDialog.show();

        }

        @Override
        protected HashMap<String, String> doInBackground(String... params) {
            //Creating url.

            url = ip+"/accounts/acc-opening-request/";
            Log.e("url",url);

            APIRequests  apiRequests = new APIRequests(TermDepositsActivity.this);
            Log.e("Acopenobj",Acopenobj.toString());
            // The returned map is expected to carry "Status" and "Result" entries; onPostExecute
            // handles a null map separately.
            return apiRequests.OutwardSyncJSON(url, Acopenobj);
        }

        @Override
        protected void onPostExecute(HashMap<String,String> data) {
            super.onPostExecute(data);
            prgDialog.dismiss();

            if (data!= null) {

                String strStatuskey = data.get("Status");
                String strResultdata = data.get("Result");

                // The status string must be exactly the name of an Enumes.APIResponse constant for
                // valueOf to resolve it.
                Enumes.APIResponse enumStatuskey = Enumes.APIResponse.valueOf(strStatuskey);

                switch (enumStatuskey) {

                    case HTTP_OK:
                        Log.e("", "Status OK:");
                        // If Result cannot be parsed, or lacks accountOpenID, this stays "", and
                        // the alert screen still opens with an empty RefID.
                        String accountOpenID = "";

                        Log.e("", "Result:" + strResultdata);
                        try {
                            JSONObject json = new JSONObject(strResultdata);
                            Log.e("", "json:" + json.getString("accountOpenID"));
                            accountOpenID = json.getString("accountOpenID");
                        } catch (JSONException e) {
                            ErrorReporting.reportError(e,getClass().getName(),regUser);
                            e.printStackTrace();
                        }
                        Intent i = new Intent(TermDepositsActivity.this, Ac_openAlertActivity.class);
                        i.putExtra("RefID", accountOpenID);
                        startActivity(i);
                        finish();
                        break;

                    // Any status other than HTTP_OK keeps the user on this screen with the form
                    // intact, so they can retry.
                    default:
                        Toast.makeText(getApplicationContext(), R.string.account_opening_request_failed_,
                                Toast.LENGTH_SHORT).show();
                        break;
                }

            }
            else {

                // A null map from OutwardSyncJSON leads to a generic toast, and the activity stays
                // open.
                Toast.makeText(getApplicationContext(), R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();

            }
        }

    }
}
