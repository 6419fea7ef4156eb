/*
 * Collects an account number, mobile number and date of birth to request a new mPIN, sends them
 * from a background task through JsonParser.ForgotPin, and shows the outcome. The IsCustomer
 * preference decides which fields are shown. When it is false, the account and birth-date inputs
 * are hidden and validate checks only the mobile number. Back, Cancel and several result cases
 * lead to Reg_mPinActivity.
 */
package com.norriria.registration;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.bankpassbook.R;

import java.util.Calendar;

import org.json.JSONObject;

public class ForgotmPinActivity extends BaseActivity {

    String Url = "",mPin = "",acPart = "",mobileNo = "",ip = "";
    String appKey;
    HelperFunctions helpersfn;
    String macID,dob="";
    TextView account_no;TextView dateofbirth;EditText editdob;
    LinearLayout linear_layacno, linear_laydob;
    private DatePickerDialog datePickerDialog;
    private int Year, Month, Day;
    ConnectionDetector cd;
    Boolean isCustomer;
    String status;
    int themeType;
    private String regUser;

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen first. The flags then reuse an existing
        // Reg_mPinActivity on the back stack and clear anything above it, instead of stacking a
        // new copy.
        super.onBackPressed();
        Intent intent = new Intent(ForgotmPinActivity.this, Reg_mPinActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        themeType = Integer.parseInt(getResources().getString(R.string.themeType));
        if(themeType == 1)
            setContentView(R.layout.activity_forgotmpin);
        else
            setContentView(R.layout.activity_forgotmpin_new);


        helpersfn = new HelperFunctions(this);
        regUser=helpersfn.getCustomerName();
        cd= new ConnectionDetector(getApplicationContext());
        String ip = getString(R.string.ip);
        appKey= getString(R.string.appKey);
        Url = ip+"/passbook/forgotPIN/";
        Button forgotpin = findViewById(R.id.forgot_submit);

        editdob=findViewById(R.id.forgot_pin_dob);
        editdob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date each time, not on a date chosen earlier.
                final Calendar c = Calendar.getInstance();
                Year = c.get(Calendar.YEAR);
                Month = c.get(Calendar.MONTH);
                Day = c.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(ForgotmPinActivity.this, R.style.CustomDatePickerSpinnerTheme,
                        new DatePickerDialog.OnDateSetListener() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, hence the +1. No zero padding is
                                // added, so 5 March 1990 is written as "5/3/1990".
                                editdob.setText(dayOfMonth + "/"
                                        + (monthOfYear + 1) + "/" + year);

                            }
                        }, Year, Month, Day);
                // Future dates cannot be picked.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.getDatePicker().setCalendarViewShown(false);
                datePickerDialog.getDatePicker().setSpinnersShown(true);
                datePickerDialog.show();
            }
        });


        forgotpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    if (cd.isConnectingToInternet()) {
                        EditText acno = findViewById(R.id.forgot_pin_acno);
                        EditText mobno = findViewById(R.id.forgot_pin_mobile);
                        EditText dobentry = findViewById(R.id.forgot_pin_dob);
                        mobileNo = mobno.getText().toString();
                        dob= dobentry.getText().toString();
                        acPart = acno.getText().toString();
                        // Arguments are URL, app key, device id, mobile, account and date of
                        // birth, in that order, and are handed as an array to
                        // JsonParser.ForgotPin. macID is filled at the end of onCreate, which
                        // finishes before any click can run this.
                        new ForgotPin().execute(Url,appKey,macID,mobileNo,acPart,dob);
                        // The fields are cleared right after the task starts. The values were
                        // already copied into strings, so the request is unaffected.
                        acno.setText(""); mobno.setText(""); dobentry.setText("");
                    }
                    else{
                        Toast.makeText(ForgotmPinActivity.this, R.string.no_internet_connection_please_check_your_connection_settings_and_try_again, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        Button Cancelbtn = findViewById(R.id.forgot_cancel);
        Cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForgotmPinActivity.this, Reg_mPinActivity.class);
                startActivity(intent);
            }
        });
        macID= helpersfn.getUUID();
        SharedPreferences isCustomerSharedPref = getApplicationContext().getSharedPreferences("IsCustomer", Context.MODE_PRIVATE);
        // Defaults to true, so a device with no stored flag gets the full customer form.
        isCustomer =isCustomerSharedPref.getBoolean("isCustomer",true);
        if(!isCustomer){
            ImageView accountIcon=findViewById(R.id.iv_account);
            ImageView dobIcon=findViewById(R.id.iv_birthdateicon);
            EditText acnoField=findViewById(R.id.forgot_pin_acno);
            EditText mobileField=findViewById(R.id.forgot_pin_mobile);
            EditText dobField=findViewById(R.id.forgot_pin_dob);
            acnoField.setVisibility(View.GONE);
            dobField.setVisibility(View.GONE);
            accountIcon.setVisibility(View.GONE);
            dobIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in order and stop at the first failure, showing a toast. For customers, the
     * untrimmed account number must be exactly 15 characters and a birth date must be chosen. For
     * everyone, the trimmed mobile number must be at least 5 characters; for example, a
     * non-customer entering " 98765 " passes because trimming leaves 5 digits.
     */
    public boolean validate(){

        EditText acno = findViewById(R.id.forgot_pin_acno);
        String str = acno.getText().toString();
        // isCustomer is unboxed here, so onCreate must have set it first; it does so before any
        // button can be pressed.
        if (isCustomer && str.length() != 15) {
            Toast.makeText(ForgotmPinActivity.this, R.string.enter_valid_account_number, Toast.LENGTH_LONG).show();
            return false;
        }
        EditText dobentry= findViewById(R.id.forgot_pin_dob);
        if ((isCustomer &&dobentry.getText().toString().length()==0))
        {
            Toast.makeText(ForgotmPinActivity.this, R.string.select_dob, Toast.LENGTH_LONG).show();
            return false;
        }

        EditText mobno = findViewById(R.id.forgot_pin_mobile);
        str = mobno.getText().toString().trim();

        if (str.length() < 5) {
            Toast.makeText(ForgotmPinActivity.this, R.string.enter_valid_mobile_number, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private class ForgotPin extends AsyncTask<String, Void, String> {
        /**
         * The dialog is created along with the task. Each execute needs a new ForgotPin instance,
         * and the click handler provides one.
         */
        private ProgressDialog Dialog = new ProgressDialog(ForgotmPinActivity.this,R.style.CustomDialog);

        @Override
        protected String doInBackground(String... arg0) {
            JsonParser jsonParser = new JsonParser(ForgotmPinActivity.this);
            String msg = jsonParser.ForgotPin(arg0);
            Log.e("Response", msg);
            return msg;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before anything else, so every outcome, including a null result, removes
            // the wait dialog.
            Dialog.dismiss();
            if (result != null) {
                try {
                    JSONObject jsonobj = new JSONObject(result);
                    status = jsonobj.getString("status");
                    // status is trimmed before comparison. matches uses a regex, which for these
                    // words is an exact, case-sensitive match, so "True" falls to the
                    // network-error branch.
                    if (status.trim().matches("true")) {
                        Intent intent = new Intent(ForgotmPinActivity.this, Reg_mPinActivity.class);
                        startActivity(intent);
                        SharedPreferences shBio = getSharedPreferences("Bio", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor= shBio.edit();
                        editor.putString("showFingerPrint","2");
                        editor.apply();
                        Toast.makeText(ForgotmPinActivity.this, R.string.pin_sent_msg, Toast.LENGTH_LONG).show();
                    } else if (status.trim().matches("false")) {
                        // is_locked must be present whenever status is false. If it is missing,
                        // getString throws, the catch reports the error, and no toast appears.
                        String islocked = jsonobj.getString("is_locked");

                        if(islocked.equalsIgnoreCase("1")){
                            Toast.makeText(ForgotmPinActivity.this, getString(R.string.your_account_has_been_locked_because_of_too_many_invalid_login_attempts), Toast.LENGTH_LONG).show();
                        }
                        else {
                            Toast.makeText(ForgotmPinActivity.this, R.string.forgot_pin_err_msg, Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(ForgotmPinActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(ForgotmPinActivity.this, Reg_mPinActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // Errors are reported with the stored customer name as the user label.
                    ErrorReporting.reportError(e,getClass().getName(),regUser);
                    e.printStackTrace();
                }
            } else {
                // A null result from doInBackground leads only to this toast, and the user stays
                // on the form.
                Toast.makeText(ForgotmPinActivity.this, R.string.please_contact_administrator, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {

            // Non-cancellable, so the user cannot close the dialog before onPostExecute dismisses
            // it.
            Dialog.setMessage("please Wait....");
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

    }
}
