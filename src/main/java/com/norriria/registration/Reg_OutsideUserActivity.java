/*
 * Collects a new customer's first and last name, country code, mobile number and email, and
 * submits them as a registration request. Tapping submit opens a phone-number confirmation dialog.
 * Accepting it runs validate(), and only when every check passes are the fields handed to
 * AsyncReaddata. That task shows a progress dialog, calls JsonParser.newCustomerREgistration off
 * the main thread and reads the JSON reply. On a "true" status it writes two preference flags and
 * shows the prebuilt success alert, whose OK button opens Reg_mPinActivity in a cleared task;
 * meanwhile afterTextChanged gives live empty-field errors on four inputs.
 */
package com.norriria.registration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.bankpassbook.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Reg_OutsideUserActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * txtCountryCode gets no text watcher, so an empty country code is caught only by validate(),
     * and it is reported by a toast instead of a field error.
     */
    private EditText txtFirstName, txtLastName, txtMobileNo, txtEmail, txtCountryCode;
    private Button mBtnSubmit;

    /**
     * Overwritten by each server reply in onPostExecute with its "status" string.
     */
    private String status;
    /**
     * Filled in onCreate from the WebView user agent and sent as a parameter of every registration
     * request.
     */
    private String devType = "";
    HelperFunctions helper;

    /**
     * Customer name from HelperFunctions, passed as the user tag to every ErrorReporting call in
     * this class.
     */
    private String regUser;

    /**
     * The value 1 selects the original layout and any other value the newer one. Both layouts need
     * the same view ids, or the findViewById calls below return null.
     */
    int themeType;

    private String Url;
    private String appKey;

    /**
     * Built once in onCreate and shown from onPostExecute. Because it is not cancelable, its OK
     * button is the only way to close it.
     */
    AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parseInt throws NumberFormatException if the themeType resource is not an integer
        // string.
        themeType=Integer.parseInt(getResources().getString(R.string.themeType));
        if(themeType==1)
            setContentView(R.layout.activity_reg__outside_user);
        else
            setContentView(R.layout.activity_reg__outside_user_new);
        Log.e("update db value","updatedbvalue");
        // Base URL of the public endpoint, passed as the first task parameter.
        Url = getString(R.string.ip)+"/passbook/public/";
        appKey = getString(R.string.appKey);
        helper = new HelperFunctions(this);
        regUser = helper.getCustomerName();
        mBtnSubmit = findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);

        txtFirstName = findViewById(R.id.txtFirstName);
        txtLastName = findViewById(R.id.txtLastName);
        txtCountryCode = findViewById(R.id.txtCountryCode);
        txtMobileNo = findViewById(R.id.txtmobileNo);
        txtEmail = findViewById(R.id.txtUserMail);

        txtFirstName.addTextChangedListener(this);
        txtLastName.addTextChangedListener(this);
        txtMobileNo.addTextChangedListener(this);
        txtEmail.addTextChangedListener(this);

        builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.registration_successfull_you_will_receive_an_mpin_via_sms)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(Reg_OutsideUserActivity.this, Reg_mPinActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes this activity and everything
                        // beneath it, so pressing back on the mPIN screen cannot return to the
                        // form.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });

        try {
            // A WebView is created only to read its user agent: one containing "Mobile" counts as
            // a phone, and anything else as a tablet. Any exception is reported, and the type
            // falls back to "Unknown Device".
            String ua = new WebView(this).getSettings().getUserAgentString();
            if (ua.contains("Mobile")) {
                devType = "Android Phone";
            } else {
                devType = "Android Tablet";
            }
        } catch (Exception e) {
            ErrorReporting.reportError(e, this.getClass().getName(), regUser);
            devType = "Unknown Device";
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:

                // A new, non-cancelable dialog is built on every submit tap. A failed validate()
                // leaves it open while the field errors are set behind it.
                final Dialog dialog = new Dialog(Reg_OutsideUserActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.alert_phonenumber);
                dialog.setCancelable(false);

                Button btnDeny = dialog.findViewById(R.id.btn_deny);
                Button btnAccept = dialog.findViewById(R.id.btn_accept);
                TextView txtDescription = dialog.findViewById(R.id.content_textview);
                txtDescription.setText(R.string.content_phone_new);

                btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (validate()) {
                            dialog.dismiss();

                            // Both parts are trimmed and joined with no separator, e.g. "+91" and
                            // "9876543210" give "+919876543210"; the email is sent untrimmed.
                            String mobileNo = txtCountryCode.getText().toString().trim() + txtMobileNo.getText().toString().trim();
                            String emailId = txtEmail.getText().toString();
                            AsyncReaddata task = new AsyncReaddata();
                            // The order is positional, since the array goes straight to
                            // newCustomerREgistration: URL, UUID, app key, first name, last name,
                            // mobile, device type, email.
                            task.execute(Url, helper.getUUID(), appKey, txtFirstName.getText().toString(), txtLastName.getText().toString(),
                                    mobileNo, devType, emailId);
                        }
                    }
                });

                btnDeny.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                break;

            default:
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A value of only spaces trims to length 0, so flag is 0 and the error is set.
        String x = s.toString().trim();
        int flag = x.length() > 0 ? 1 : 0;
        // The Editable passed in is matched to its field by comparing hash codes with each field's
        // current Editable. Each of the four checks runs on its own, clearing that field's error
        // when the text is non-empty and setting it when empty.
        if (txtFirstName.getText().hashCode() == s.hashCode()) {
            if (flag != 0)
                txtFirstName.setError(null);
            else txtFirstName.setError(getString(R.string.enter_first_name));
        }
        if (txtLastName.getText().hashCode() == s.hashCode()) {
            if (flag != 0)
                txtLastName.setError(null);
            else txtLastName.setError(getString(R.string.enter_last_name));
        }
        if (txtMobileNo.getText().hashCode() == s.hashCode()) {
            if (flag != 0)
                txtMobileNo.setError(null);
            else txtMobileNo.setError(getString(R.string.enter_mobile_number));
        }
        if (txtEmail.getText().hashCode() == s.hashCode()) {
            if (flag != 0)
                txtEmail.setError(null);
            else txtEmail.setError(getString(R.string.enter_email));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    //AsyncTask for submitting registration details
    class AsyncReaddata extends AsyncTask<String, String, String> {
        /**
         * Created in the constructor, so every submission needs a new AsyncReaddata, which an
         * AsyncTask requires anyway because it can be executed only once.
         */
        private ProgressDialog Dialog;

        AsyncReaddata() {

            Dialog = new ProgressDialog(Reg_OutsideUserActivity.this, R.style.CustomDialog);
        }

        @Override
        protected String doInBackground(String... params) {
            String ResponseTexts = null;
            JsonParser parser = new JsonParser(Reg_OutsideUserActivity.this);
            // Whatever string the parser returns goes unchanged to onPostExecute.
            ResponseTexts = parser.newCustomerREgistration(params);
            return ResponseTexts;
        }


        @Override
        protected void onPostExecute(String result) {
            // Dismissed first, so the progress dialog closes on every outcome, including a parse
            // failure.
            Dialog.dismiss();
            try {
                // A reply that is not a JSON object throws JSONException, which is reported and
                // logged without any message to the user.
                JSONObject json = new JSONObject(result);
                status = json.getString("status");
                // matches() is a full-string regex match, so only exactly "true" takes this
                // branch.
                if (status.matches("true")) {
                    // Before the success alert, "0" is saved under "mPin" in the "mPin" file and
                    // "1" under "IsAcopenActive" in "impskey". apply() writes both asynchronously.
                    SharedPreferences preferences = getApplicationContext().getSharedPreferences("mPin", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("mPin", "0");
                    editor.apply();

                    SharedPreferences impspreferences = getApplicationContext().getSharedPreferences("impskey", MODE_PRIVATE);
                    SharedPreferences.Editor impseditor = impspreferences.edit();
                    impseditor.putString("IsAcopenActive", "1");
                    impseditor.apply();

                    AlertDialog alert = builder.create();
                    alert.show();
                } else if (status.matches("false")) {
                    // The server's "error" text is shown as it is; if that key is missing, the
                    // catch below runs instead.
                    String error = json.getString("error");
                    Toast.makeText(Reg_OutsideUserActivity.this, error, Toast.LENGTH_LONG).show();
                } else {
                    // Any status other than "true" or "false" gets a generic message.
                    Toast.makeText(Reg_OutsideUserActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.registering));
            // Not cancelable, so the user cannot dismiss it while the request is running.
            Dialog.setCancelable(false);
            Dialog.show();

        }
    }

    //toast message display
    public void showToast(String msg) {
        // A short toast centred on screen; validate() uses it for the country code, because that
        // field shows no inline error.
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    //Validations for the registration fields.
    public Boolean validate() {

        // The checks run in order and stop at the first failure, focusing that field: first name,
        // last name, country code and mobile number must each be non-empty after trimming.
        if (txtFirstName.getText().toString().trim().length() == 0) {
            txtFirstName.requestFocus();
            txtFirstName.setError(getString(R.string.enter_first_name));
            return false;

        }

        if (txtLastName.getText().toString().trim().length() == 0) {
            txtLastName.requestFocus();
            txtLastName.setError(getString(R.string.enter_last_name));
            return false;

        }

        if (txtCountryCode.getText().toString().trim().length() == 0) {
            txtCountryCode.requestFocus();
            showToast(getString(R.string.enter_country_code));
            return false;

        }

        if (txtMobileNo.getText().toString().trim().length() == 0) {
            txtMobileNo.requestFocus();
            txtMobileNo.setError(getString(R.string.enter_mobile_number));
            return false;

        }

        // The minimum length of 5 applies only for "+91"; any other country code accepts a
        // non-empty number of any length.
        if (TextUtils.equals(txtCountryCode.getText().toString().trim(), "+91") && txtMobileNo.getText().toString().trim().length() < 5) {
            txtMobileNo.requestFocus();
            txtMobileNo.setError(getString(R.string.enter_valid_mobile_number));
            return false;
        }

        // The email is matched untrimmed against Patterns.EMAIL_ADDRESS as a full match. An empty
        // field also fails here, which is why no separate empty check exists.
        if (!Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText().toString()).matches()) {
            txtEmail.requestFocus();
            txtEmail.setError(getString(R.string.enter_valid_email));
            return false;

        }

        return true;
    }
}
