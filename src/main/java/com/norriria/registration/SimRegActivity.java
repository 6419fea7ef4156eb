/*
 * Checks the account number and date of birth the customer enters, then posts them with the hinted
 * mobile number and device identifiers to the register endpoint in a background task. onCreate
 * splits the hinted number, starts fetching the Firebase messaging token into a field that a later
 * submit sends, and sets the first-login flags. onClick validates in a fixed order and only then
 * starts Asyncdata. Asyncdata's onPostExecute clears the key table, inserts one row per returned
 * account, writes the SIM line and mPIN prefs, then clears the task and opens Reg_mPinActivity
 * once OK is pressed.
 */
package com.norriria.registration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.Utility;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration bound to the SIM in the phone. The mobile number comes from the phone number hint
 * (extra "mobileNo", e.g. "+919876543210"); the customer gives the account number and date of
 * birth. On success the SIM's line number is stored in prefs "sim"/"simNumber", which the splash
 * compares on every start, and the first mPIN arrives by SMS.
 */
public class SimRegActivity extends BaseActivity implements View.OnClickListener {

    Button btn_submit, btn_cancel;
    EditText accNo, editdob;
    TextView txtMobileNo;
    /**
     * mobileNo is the raw hint extra and mobileno the 10-digit part split from it; devType is a
     * fixed label sent with every request.
     */
    String mobileNo, mobileno, countryCode, devType = "Android Phone", macID, appKey, ip, firebasekey, regUser;
    ConnectionDetector cd;
    HelperFunctions helpersfn;
    DatabaseHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_reg);

        // A missing extra becomes "", so the split below still runs; it falls to the else branch,
        // mobileno stays empty, and the length check in onClick rejects it.
        mobileNo = getIntent().getStringExtra("mobileNo");
        if (mobileNo == null)
            mobileNo = "";
        // The hint gives the number in E.164 form: the last 10 digits are the mobile number and
        // what is before them the country code.
        String digits = mobileNo.replaceAll("[^0-9+]", "");
        // The replaceAll keeps only digits and '+', so "+91 98765-43210" becomes "+919876543210"
        // (13 characters): the country code is "+91" and the mobile number "9876543210".
        if (digits.startsWith("+") && digits.length() > 10) {
            countryCode = digits.substring(0, digits.length() - 10);
            mobileno = digits.substring(digits.length() - 10);
        } else {
            // With no leading '+', or 10 or fewer characters, the whole digit string is kept and
            // "+91" is assumed; "9876543210" gives "+91" and "9876543210".
            countryCode = "+91";
            mobileno = digits;
        }

        // The token arrives asynchronously; firebasekey stays null until this task succeeds, and a
        // submit sends whatever the field holds at that moment.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (task.isSuccessful()) {
                            firebasekey = task.getResult();
                        }
                    }
                });

        ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        txtMobileNo = findViewById(R.id.txtMobileNo);
        txtMobileNo.setText(countryCode + " " + mobileno);
        accNo = findViewById(R.id.edit_accno);
        editdob = findViewById(R.id.edit_dob);
        btn_submit = findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        editdob.setOnClickListener(this);

        cd = new ConnectionDetector(getApplicationContext());
        helpersfn = new HelperFunctions(this);
        regUser = helpersfn.getCustomerName();
        db = new DatabaseHelper(this);
        // The same macID is sent with the request and stored with every key row written on
        // success.
        macID = helpersfn.getUUID();

        // As on the normal registration screen, a new registration shows the first-login prompts.
        SharedPreferences.Editor editor = getSharedPreferences("extras", MODE_PRIVATE).edit();
        editor.putBoolean("firsttime", true);
        editor.putBoolean("eula_fst_time", true);
        editor.putBoolean("permission_first_time", true);
        editor.apply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.edit_dob:
                // The date field gets its text only through this picker, using the pattern
                // "dd/MM/yyyy"; the dob sent is whatever text the field then holds.
                Utility.getDatePicker(this, editdob, "dd/MM/yyyy");
                break;
            case R.id.btn_submit:
                String accountno = accNo.getText().toString().trim();
                String dob = editdob.getText().toString();
                // Checks stop at the first failure, in this order: empty account, account not
                // exactly 15 characters after trimming, no date, mobile number shorter than 5
                // digits, then no connection.
                if (accountno.length() == 0) {
                    accNo.requestFocus();
                    Toast.makeText(this, R.string.enter_account_number, Toast.LENGTH_SHORT).show();
                } else if (accountno.length() != 15) {
                    accNo.requestFocus();
                    Toast.makeText(this, R.string.enter_valid_account_number, Toast.LENGTH_SHORT).show();
                } else if (dob.length() == 0) {
                    Toast.makeText(this, R.string.select_dob, Toast.LENGTH_SHORT).show();
                } else if (mobileno.length() < 5) {
                    Toast.makeText(this, R.string.enter_valid_mobile_number, Toast.LENGTH_SHORT).show();
                } else if (cd.isConnectingToInternet()) {
                    // The argument order must match the indices that doInBackground reads; for
                    // example, vals[8] is firebasekey and vals[7] is countryCode.
                    new Asyncdata().execute(ip + "/passbook/register/", accountno, dob, mobileno, devType, macID, appKey, countryCode, firebasekey);
                } else {
                    Toast.makeText(this, R.string.no_internet_connection_please_check_your_connection_settings_and_try_again,
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The line number as the splash reads it (TelephonyManager.getLine1Number), "" when it can't
     * be read.
     */
    private String getSimNumber() {
        try {
            // getLine1Number throws SecurityException when the phone-state permission is missing;
            // that case is reported and returns "". A null line number also becomes "".
            String line = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            return line == null ? "" : line;
        } catch (SecurityException e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            return "";
        }
    }

    /**
     * Same request as RegistrationActivity: 0 URL, 1 account, 2 dob, 3 mobile, 4 devType, 5 macID,
     * 6 appKey, 7 country code, 8 Firebase token.
     */
    private class Asyncdata extends AsyncTask<String, String, String> {
        /**
         * Built with the activity as its context when the task object is created, before
         * onPreExecute shows it.
         */
        private ProgressDialog Dialog = new ProgressDialog(SimRegActivity.this, R.style.CustomDialog);

        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getResources().getString(R.string.verifying));
            // The dialog can't be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... vals) {
            // Maps the positional arguments onto named form fields. The list order here differs
            // from the vals indices, so check the index table above when changing either side.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("accountno", vals[1]));
            nameValuePairs.add(new BasicNameValuePair("dob", vals[2]));
            nameValuePairs.add(new BasicNameValuePair("devType", vals[4]));
            nameValuePairs.add(new BasicNameValuePair("macID", vals[5]));
            nameValuePairs.add(new BasicNameValuePair("appKey", vals[6]));
            nameValuePairs.add(new BasicNameValuePair("ServerKey", vals[8]));
            nameValuePairs.add(new BasicNameValuePair("mobileno", vals[3]));
            nameValuePairs.add(new BasicNameValuePair("countryCode", vals[7]));
            return new APIRequests(SimRegActivity.this).registrationRequest(vals[0], nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            try {
                // A reply that isn't a JSON object, or has no status, throws JSONException and
                // goes to the catch, which shows respMessage of the raw reply.
                JSONObject jsonRootObject = new JSONObject(result);
                String status = jsonRootObject.getString("status");
                // matches is a whole-string regex match, so only exactly "true" passes; "True" or
                // "1" fall to the last branch.
                if (status.matches("true")) {
                    // Runs before any insert, so an exception later in this branch leaves the
                    // table partly rebuilt.
                    db.deletetblEnckeyTables();
                    String MobNo = jsonRootObject.getString("mobno");
                    String Name = jsonRootObject.getString("name");
                    String isportal = jsonRootObject.getString("isportal");
                    getSharedPreferences("CustomerName", Context.MODE_PRIVATE).edit()
                            .putString("email", jsonRootObject.getString("email")).apply();
                    // data holds a JSON array text that is parsed again here. Each entry supplies
                    // SecKey, MID, AcNo and ProductName, stored with the shared mobno, name and
                    // isportal. An empty array inserts nothing but still goes on to the success
                    // dialog.
                    JSONArray jsonArray = new JSONArray(jsonRootObject.getString("data"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject AcNo = jsonArray.getJSONObject(i);
                        db.insertkey(macID, AcNo.getString("SecKey"), AcNo.getString("MID"), MobNo, Name, isportal,
                                AcNo.getString("AcNo"), AcNo.getString("ProductName"));
                    }
                    // Written only after every key row is inserted; a JSONException earlier in
                    // this branch leaves the sim prefs unchanged.
                    getSharedPreferences("sim", MODE_PRIVATE).edit().putString("simNumber", getSimNumber()).apply();
                    getSharedPreferences("mPin", Context.MODE_PRIVATE).edit().putString("mPin", "0").apply();

                    new AlertDialog.Builder(SimRegActivity.this)
                            .setMessage(R.string.registration_successfull_you_will_receive_an_mpin_via_sms)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The logged-out flag is cleared only when OK is pressed; the
                                    // dialog can't be cancelled, so OK is the only way forward.
                                    getSharedPreferences("USER_SESSION", Context.MODE_PRIVATE).edit()
                                            .putBoolean("IS_LOGGED_OUT", false).apply();
                                    Intent intent = new Intent(SimRegActivity.this, Reg_mPinActivity.class);
                                    // NEW_TASK with CLEAR_TASK removes this activity and
                                    // everything under it, so Back can't return to registration.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            }).show();
                } else if (status.matches("false")) {
                    // Only a status of exactly "false" gets the not-registered message; any other
                    // value gets the contact-administrator message.
                    Toast.makeText(SimRegActivity.this, R.string.sorry_you_are_not_a_registered_customer, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(SimRegActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                // Reached when the reply isn't JSON or lacks a field read above, including a field
                // read partway through the success branch.
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.e("SimReg", "response not read");
                Toast.makeText(SimRegActivity.this, helpersfn.respMessage(result), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
