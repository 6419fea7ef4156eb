/*
 * Registers a bank customer, or upgrades an existing one when the intent extra "isUpgrade" is
 * true, by posting account details to the server and storing the returned keys. Submit opens a
 * confirmation dialog. Accepting it runs registerUser, which validates the form, checks
 * connectivity and starts Asyncdata with the details in a fixed argument order. Asyncdata posts
 * them to /passbook/register/ or /passbook/upgrade/, replaces the key tables in DatabaseHelper
 * with one row per returned account, and shows a success dialog that leads to Reg_mPinActivity.
 * The Firebase token is fetched asynchronously in onCreate and sent as ServerKey, so it is null if
 * the fetch has not succeeded by submit time.
 */
package com.norriria.registration;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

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
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatButton btndob;
    AppCompatButton btn_submit, btn_cancel;
    AppCompatEditText mobNo, accNo, editdob, countrycode;
    private TextView txtCountryCode;
    /**
     * These fields are shared across onClick, registerUser and Asyncdata, and are overwritten on
     * every submit and response.
     */
    String Url, MobNo, Name, devType, macID, accountno, mobileno, dob, acno, isportal, mid = null, enckey = null, key_data, productName, status, email, countryCode, ip;
    ConnectionDetector cd;
    JSONObject AcNo;
    InputMethodManager lIMManager;
    HelperFunctions helpersfn;
    private String mUUID;
    String appKey;
    AlertDialog.Builder builder, builder1;
    private int Year, Month, Day;
    private Calendar calendar;
    DatabaseHelper db;
    private String regUser;
    private String firebasekey;
    private DatePickerDialog datePickerDialog;
    SharedPreferences sharedPreferences;
    int themeType;
    /**
     * Read once in onCreate; it hides the mobile and country fields, changes validation, picks the
     * upgrade URL and drops mobile and country from the request.
     */
    Boolean isUpgrade;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_submit:

                // A custom no-title dialog asks the user to confirm the phone number; it can only
                // be closed with its two buttons.
                final Dialog dialog = new Dialog(RegistrationActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.alert_phonenumber);
                dialog.setCancelable(false);
                Button btn_deny = dialog.findViewById(R.id.btn_deny);
                Button btn_accept = dialog.findViewById(R.id.btn_accept);

                TextView content = dialog.findViewById(R.id.content_textview);
                content.setText(R.string.content_phone);

                btn_accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before registerUser so its validation toasts and
                        // the progress dialog appear over the form.
                        dialog.dismiss();
                        registerUser();
                    }
                });

                btn_deny.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The string resource must hold an integer or parseInt throws; 1 selects the original
        // layout and every other value the new one.
        themeType = Integer.parseInt(getResources().getString(R.string.themeType));
        if (themeType == 1) {
            setContentView(R.layout.activity_registration);
        } else {
            setContentView(R.layout.activity_registration_new);
        }

        isUpgrade = getIntent().getBooleanExtra("isUpgrade", false);
        Log.e("", "is upgrade : " + isUpgrade);

        // The token arrives on a later callback, so firebasekey stays null until it does, and it
        // also stays null if the task fails.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (task.isSuccessful()) {
                            firebasekey = task.getResult();
                        }
                        Log.e("newToken_reg", String.valueOf(firebasekey));
                    }
                });

        ip = getString(R.string.ip);
        appKey = getString((R.string.appKey));
        txtCountryCode = findViewById(R.id.txtCountryCode);
        btn_submit = findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        mobNo = findViewById(R.id.edit_mobileNo);
        accNo = findViewById(R.id.edit_accno);
        editdob = findViewById(R.id.edit_dob);
        countrycode = findViewById(R.id.txtCountryCode);

        if (isUpgrade) {
            mobNo.setVisibility(View.GONE);
            countrycode.setVisibility(View.GONE);

            // The forgot-PIN icon is toggled only for theme 2, since that view is looked up only
            // in that branch.
            if (themeType == 2)
                findViewById(R.id.iv_forgot_mobilepin).setVisibility(View.GONE);
        } else {
            mobNo.setVisibility(View.VISIBLE);
            countrycode.setVisibility(View.VISIBLE);

            if (themeType == 2)
                findViewById(R.id.iv_forgot_mobilepin).setVisibility(View.VISIBLE);
        }

        cd = new ConnectionDetector(getApplicationContext());
        helpersfn = new HelperFunctions(this);
        regUser = helpersfn.getCustomerName();
        db = new DatabaseHelper(this);

        // These three "extras" flags are reset to true each time this screen is created.
        sharedPreferences = getSharedPreferences("extras", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("firsttime", true);
        editor.putBoolean("eula_fst_time", true);
        editor.putBoolean("permission_first_time", true);
        editor.apply();
        accNo.requestFocus();
        lIMManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        lIMManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        // Dialog for a fresh registration: OK marks the session as not logged out and starts
        // Reg_mPinActivity with NEW_TASK and CLEAR_TASK, clearing the back stack so Back cannot
        // return to this form.
        builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.registration_successfull_you_will_receive_an_mpin_via_sms)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Taking you to next screen
                        SharedPreferences sharedPreferences = getSharedPreferences("USER_SESSION", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("IS_LOGGED_OUT", false);
                        editor.apply();
                        Intent intent = new Intent(RegistrationActivity.this, Reg_mPinActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });

        // Dialog for an upgrade: OK starts Reg_mPinActivity and finishes this screen without
        // clearing the rest of the task.
        builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(R.string.upgrade_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Taking you to next screen
                        Intent intent = new Intent(RegistrationActivity.this, Reg_mPinActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

        accNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both branches set left gravity, so the field stays left-aligned whether or not
                // it has text; the two watchers below do the same.
                if (s != null && !s.toString().isEmpty()) {
                    accNo.setGravity(Gravity.LEFT);
                } else {
                    accNo.setGravity(Gravity.LEFT);
                }
            }
        });
        editdob.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && !s.toString().isEmpty()) {
                    editdob.setGravity(Gravity.LEFT);
                } else {
                    editdob.setGravity(Gravity.LEFT);
                }
            }
        });
        mobNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && !s.toString().isEmpty()) {
                    mobNo.setGravity(Gravity.LEFT);
                } else {
                    mobNo.setGravity(Gravity.LEFT);
                }
            }
        });

        try {
            // A throwaway WebView supplies the system user agent; a "Mobile" token marks a phone,
            // and its absence marks a tablet.
            WebView w = new WebView(this);
            String userAgent = w.getSettings().getUserAgentString();
            Boolean isMobile = userAgent.contains("Mobile");
            if (isMobile) {
                devType = "Android Phone";

            } else {
                devType = "Android Tablet";
            }
            macID = helpersfn.getUUID();
        } catch (Exception e) {

            // If this block fails, devType or macID may stay null and are later sent as such.
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            Toast.makeText(this, R.string.oop_internal_error,
                    Toast.LENGTH_SHORT).show();
        }

        editdob.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Utility's date picker writes the chosen date into editdob as dd/MM/yyyy, and
                // that text is sent unchanged as dob.
                Utility.getDatePicker(RegistrationActivity.this, editdob, "dd/MM/yyyy");
            }
        });
    }


    /**
     * Checks fields in a fixed order and stops at the first failure, focusing that field and
     * showing one toast. The upgrade branch skips country code and mobile because those fields are
     * hidden.
     */
    public boolean validate() {

        if (isUpgrade) {
            if (accNo.getText().toString().length() == 0) {
                accNo.requestFocus();
                Toast.makeText(RegistrationActivity.this, R.string.enter_account_number, Toast.LENGTH_SHORT).show();
                return false;
            } else if (accNo.getText().toString().trim().length() != 15) {
                accNo.requestFocus();
                Toast.makeText(RegistrationActivity.this, R.string.enter_valid_account_number, Toast.LENGTH_SHORT).show();
                return false;
            } else if (editdob.getText().toString().length() == 0) {
                editdob.requestFocus();
                Toast.makeText(RegistrationActivity.this, R.string.select_dob, Toast.LENGTH_SHORT).show();
                return false;
            } else
                return true;

        } else {
            if (txtCountryCode.getText().toString().length() == 0) {
                txtCountryCode.requestFocus();
                Toast.makeText(RegistrationActivity.this, R.string.enter_country_code, Toast.LENGTH_SHORT).show();
                return false;
            } else if (accNo.getText().toString().length() == 0) {
                accNo.requestFocus();
                Toast.makeText(RegistrationActivity.this, R.string.enter_account_number, Toast.LENGTH_SHORT).show();
                return false;
            } else if (accNo.getText().toString().trim().length() != 15) {
                accNo.requestFocus();
                Toast.makeText(RegistrationActivity.this, R.string.enter_valid_account_number, Toast.LENGTH_SHORT).show();
                return false;
            } else if (mobNo.getText().toString().length() == 0) {
                mobNo.requestFocus();
                Toast.makeText(RegistrationActivity.this, R.string.enter_mobile_number, Toast.LENGTH_SHORT).show();
                return false;
            } else if (txtCountryCode.getText().toString().trim().equals("+91") && mobNo.getText().toString().trim().length() < 5) {
                mobNo.requestFocus();
                Toast.makeText(RegistrationActivity.this, R.string.enter_valid_mobile_number, Toast.LENGTH_SHORT).show();
                return false;
            } else if (editdob.getText().toString().length() == 0) {
                editdob.requestFocus();
                Toast.makeText(RegistrationActivity.this, R.string.select_dob, Toast.LENGTH_SHORT).show();
                return false;
            } else
                return true;

        }
    }

    private void registerUser() {
        if (validate()) {
            // The mobile number and country code are read even in upgrade mode; Asyncdata leaves
            // them out of that request.
            accountno = accNo.getText().toString().trim();
            dob = editdob.getText().toString();

            countryCode = txtCountryCode.getText().toString().trim();
            mobileno = mobNo.getText().toString().trim();

            if (cd.isConnectingToInternet()) {
                try {

                    if (isUpgrade) {
                        Url = ip + "/passbook/upgrade/";
                    } else {
                        Url = ip + "/passbook/register/";
                    }
                    // The argument order is the contract with doInBackground, which reads by
                    // index: 0 URL, 1 account, 2 dob, 3 mobile, 4 devType, 5 macID, 6 appKey, 7
                    // country code, 8 Firebase token.
                    new Asyncdata().execute(Url, accountno, dob, mobileno, devType, macID, appKey, countryCode, firebasekey);

                } catch (Exception e) {
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    Toast.makeText(this, R.string.please_contact_administrator,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.no_internet_connection_please_check_your_connection_settings_and_try_again,
                        Toast.LENGTH_SHORT).show();
                // Without a connection the registration screen closes rather than waiting for a
                // retry.
                finish();
            }
        }
    }

    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground posts the form on a
     * worker thread, and onPostExecute dismisses the dialog and parses the reply back on the UI
     * thread.
     */
    private class Asyncdata extends AsyncTask<String, String, String> {
        /**
         * The progress dialog belongs to this task instance; registerUser creates a new Asyncdata
         * on each run, so each request gets its own dialog.
         */
        private ProgressDialog Dialog = new ProgressDialog(RegistrationActivity.this, R.style.CustomDialog);


        @Override
        protected String doInBackground(String... vals) {
            APIRequests reg = new APIRequests(RegistrationActivity.this);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("accountno", vals[1]));
            nameValuePairs.add(new BasicNameValuePair("dob", vals[2]));
            nameValuePairs.add(new BasicNameValuePair("devType", vals[4]));
            nameValuePairs.add(new BasicNameValuePair("macID", vals[5]));
            nameValuePairs.add(new BasicNameValuePair("appKey", vals[6]));
            // The Firebase token from onCreate is sent under this name.
            nameValuePairs.add(new BasicNameValuePair("ServerKey", vals[8]));

            // Only a fresh registration sends mobile and country code; an upgrade identifies the
            // customer by account number and date of birth alone.
            if (!isUpgrade) {
                nameValuePairs.add(new BasicNameValuePair("mobileno", vals[3]));
                nameValuePairs.add(new BasicNameValuePair("countryCode", vals[7]));
            }

            // The raw response text is handed to onPostExecute unchanged.
            String s = reg.registrationRequest(vals[0], nameValuePairs);
            return s;
        }

        @Override
        protected void onPostExecute(String result) {

            // The response carries encryption keys, so its body is not logged
            Log.e("REgister user ", "response received");
            Dialog.dismiss();
            try {

                // Text that is not a JSON object throws JSONException, which the catch below
                // reports; the user then sees only the progress dialog close.
                JSONObject jsonRootObject = new JSONObject(result);
                status = jsonRootObject.getString("status");

                // matches() needs the whole string to match, so only exactly "true" counts as
                // success; a value such as "True" falls through to the final else branch.
                if (status.matches("true")) {

                    // Stored key rows are deleted first, so after the loop the table holds only
                    // the accounts in this response.
                    db.deletetblEnckeyTables();
                    // Key and MID here are overwritten for each account in the loop below, so
                    // after it they hold the last account's SecKey and MID.
                    enckey = jsonRootObject.getString("Key");
                    mid = jsonRootObject.getString("MID");
                    MobNo = jsonRootObject.getString("mobno");
                    Name = jsonRootObject.getString("name");
                    isportal = jsonRootObject.getString("isportal");
                    email = jsonRootObject.getString("email");
                    Context context = getApplicationContext();
                    // The email is kept in the "CustomerName" preferences for later screens.
                    SharedPreferences sharedpreferences = context.getSharedPreferences("CustomerName", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("email", email);
                    editor.apply();

                    key_data = jsonRootObject.getString("data");

                    // getString returns the text form of "data" whether the server sends a string
                    // or an array, and it is parsed here as a JSON array.
                    JSONArray jsonArray = new JSONArray(key_data);
                    // Each account gets one insertkey row, with macID, mobile number, name and
                    // isportal repeated from the top level; an empty array stores nothing, but the
                    // success dialog is still shown.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AcNo = jsonArray.getJSONObject(i);

                        acno = AcNo.getString("AcNo");
                        mid = AcNo.getString("MID");
                        enckey = AcNo.getString("SecKey");
                        productName = AcNo.getString("ProductName");
                        db.insertkey(macID, enckey, mid, MobNo, Name, isportal, acno, productName);
                    }

                    if (isUpgrade) {
                        builder1.create().show();
                    } else {

                        Context context2 = getApplicationContext();
                        // Only a fresh registration resets the stored mPin to "0"; an upgrade
                        // leaves it as is.
                        SharedPreferences sharedpreferences2 = context2.getSharedPreferences("mPin", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor2 = sharedpreferences2.edit();
                        editor2.putString("mPin", "0");
                        editor2.apply();

                        builder.create().show();
                    }

                } else if (status.matches("false")) {
                    // "false" means the server did not find the customer; any other status value
                    // shows the contact-administrator toast.
                    Toast.makeText(RegistrationActivity.this, R.string.sorry_you_are_not_a_registered_customer, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(RegistrationActivity.this, R.string.please_contact_administrator,
                            Toast.LENGTH_SHORT).show();

            } catch (JSONException e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                e.printStackTrace();
            }
        }

        /**
         * Runs on the UI thread before the request starts; the progress dialog cannot be
         * cancelled, which blocks input until onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getResources().getString(R.string.verifying));
            Dialog.setCancelable(false);
            Dialog.show();

        }
    }
}
