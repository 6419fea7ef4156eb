/*
 * Collects a four-digit PIN from an on-screen keypad and checks it against the PIN that
 * DatabaseHelper stores. If it matches, a background task sends a Base64 copy of the PIN, with the
 * device ID and app key, to the server's validate endpoint. DatabaseHelper.update_db turns the
 * reply into a result code, and code 1 starts the "GetVpaDetailstxn" payment through
 * CobrandPrepaidSdkkit. The SDK listener then shows a success dialog or an error, and both routes
 * can return to HomePageGridActivity. onCreate must run before any key press, because it binds the
 * views and registers the SDK listener that the later steps use.
 */
package com.norriria.payment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aceware.cobrandprepaidkit.CobrandPrepaidSdkkit;
import com.google.gson.JsonObject;
import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class MpinValidationActivity extends BaseActivity implements View.OnClickListener {
    Context context;
    EditText mPin1;
    EditText mPin2;
    EditText mPin3;
    EditText mPin4;
    /**
     * Digits entered so far. The four EditTexts never get text; a field shows it is filled only
     * through its border_edittext background, and the focused field marks the next position (focus
     * on field n means n-1 digits are held).
     */
    String mPin = "";
    /**
     * Url is the server IP plus "/passbook/validate/". It is passed as the first parameter of
     * updateDB, together with macID (from helper.getUUID()) and appKey.
     */
    String Url,macID,appKey,agentCode,qrType,userId;
    /**
     * amount, remarks, vpa and debitAcc are filled from the intent only when fromActivity is
     * "PaymentQRActivity".
     */
    String amount,remarks,vpa,debitAcc,regUser;
    AlertDialog alertDialog;
    LinearLayout keypad;
    /**
     * Shown just before the SDK call and dismissed in both onFailure and onSuccess.
     */
    private ProgressDialog acemoneyDialog;

    DatabaseHelper dbhelper;
    Button num0, num1, num2, num3, num4, num5, num6, num7, num8, num9, btnDelete;
    HelperFunctions helper;
    SharedPreferences sharedPref;
    private CobrandPrepaidSdkkit cobrandPrepaidSdkkit;

    /**
     * Each value goes to the SDK by its position in the list: amount, blank, blank, vpa, blank,
     * userId, email. Reordering the adds changes which value lands in which slot. The email comes
     * from the "CustomerName" preferences and is "" if unset.
     */
    private void startTransaction() {
        SharedPreferences CustomerName = getApplicationContext().getSharedPreferences("CustomerName", Context.MODE_PRIVATE);
        String mail = CustomerName.getString("email", "");
        ArrayList<String> fields = new ArrayList<String>();
        fields.add(amount);
        fields.add("");
        fields.add("");
        fields.add(vpa);
        fields.add("");
        fields.add(userId);
        fields.add(mail);
        Log.e("Checkout", "'" + fields.toString());
        acemoneyDialog.show();
        cobrandPrepaidSdkkit.initService(agentCode, "GetVpaDetailstxn", fields);
    }

    /**
     * Restores the starting state after a failed or rejected attempt: no digits, plain borders,
     * focus on the first field and the keypad shown again (pinVerification hides it after the
     * fourth digit).
     */
    public void cleartext(){
        mPin1.setText("");
        mPin2.setText("");
        mPin3.setText("");
        mPin4.setText("");
        mPin = "";
        mPin1.setBackgroundResource(R.drawable.border_edittext2);
        mPin2.setBackgroundResource(R.drawable.border_edittext2);
        mPin3.setBackgroundResource(R.drawable.border_edittext2);
        mPin4.setBackgroundResource(R.drawable.border_edittext2);
        mPin1.requestFocus();
        keypad.setVisibility(View.VISIBLE);
    }

    // Swallows touches on the PIN fields so digits only come from the keypad
    View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Removes the last digit and moves focus back one field, keeping mPin's length at the focused
     * index. For example, "123" with focus on field 4 becomes "12" with focus on field 3.
     * substring assumes mPin holds at least that many digits.
     */
    public void deletePin() {
        if (mPin4.isFocused()) {
            mPin3.setBackgroundResource(R.drawable.border_edittext2);
            mPin3.requestFocus();
            mPin = mPin.substring(0, 2);
        } else if (mPin3.isFocused()) {
            mPin2.requestFocus();
            mPin2.setBackgroundResource(R.drawable.border_edittext2);
            mPin = mPin.substring(0, 1);
        } else if (mPin2.isFocused()) {
            mPin1.requestFocus();
            mPin1.setBackgroundResource(R.drawable.border_edittext2);
            mPin = mPin.substring(0, 0);
        } else if (mPin1.isFocused() && mPin1.length() == 0) {
            mPin1.setBackgroundResource(R.drawable.border_edittext2);
            mPin = mPin.substring(0, 0);
        }
    }

    /**
     * While helper.LogOut() returns 1, every touch is dropped before it reaches any view, so the
     * keypad stops responding.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (helper.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Each digit button passes its digit as a string to pinVerification. The delete button calls
     * deletePin, and any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button0: pinVerification("0"); break;
            case R.id.button1: pinVerification("1"); break;
            case R.id.button2: pinVerification("2"); break;
            case R.id.button3: pinVerification("3"); break;
            case R.id.button4: pinVerification("4"); break;
            case R.id.button5: pinVerification("5"); break;
            case R.id.button6: pinVerification("6"); break;
            case R.id.button7: pinVerification("7"); break;
            case R.id.button8: pinVerification("8"); break;
            case R.id.button9: pinVerification("9"); break;
            case R.id.btnDelete: deletePin(); break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpin_validation);
        context = MpinValidationActivity.this;
        dbhelper = new DatabaseHelper(context);
        helper = new HelperFunctions(MpinValidationActivity.this);
        regUser = helper.getCustomerName();
        Log.e("regUser", "regUser" + regUser);
        String IP = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        agentCode = getString(R.string.agentCode);

        // qrType and userId default to "0" when the "impskey" preferences lack them.
        sharedPref = getApplicationContext().getSharedPreferences("impskey", Context.MODE_PRIVATE);
        qrType = sharedPref.getString("qrType", "0");
        userId = sharedPref.getString("userId", "0");
        macID = helper.getUUID();
        Url = IP + "/passbook/validate/";
        acemoneyDialog = new ProgressDialog(this, R.style.CustomDialog);
        acemoneyDialog.setMessage(getString(R.string.processing));
        acemoneyDialog.setCancelable(false);
        Intent intent = getIntent();
        String fromActivity = intent.getStringExtra("fromActivity");
        // A switch on a String throws NullPointerException if the value is null, so callers must
        // supply the "fromActivity" extra.
        switch (fromActivity) {
            case "PaymentQRActivity":
                amount = intent.getStringExtra("amount");
                remarks = intent.getStringExtra("remarks");
                vpa = intent.getStringExtra("vpa");
                debitAcc = intent.getStringExtra("debitAcc");

                break;
        }
        // The listener is registered here, before any initService call, so results from
        // startTransaction always have a handler.
        cobrandPrepaidSdkkit = new CobrandPrepaidSdkkit(MpinValidationActivity.this);
        cobrandPrepaidSdkkit.setResponseCall(new CobrandPrepaidSdkkit.ResponseListener() {
            @Override
            public void onFailure(String serviceName, JsonObject message) {
                acemoneyDialog.dismiss();
                try {
                    String responsecode = message.get("message").getAsString();
                    Toast.makeText(MpinValidationActivity.this, responsecode, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(MpinValidationActivity.this, message.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(String serviceName, JsonObject message) {
                Log.e("Response", "'" + serviceName + "-" + message.toString());
                acemoneyDialog.dismiss();
                switch (serviceName) {
                    case "GetVpaDetailstxn":
                        boolean status = message.get("status").getAsBoolean();
                        if (status) {
                            qrSuccessDialog();
                        } else {
                            // Reads the message from the first element of the "errors" array, so
                            // that array must hold at least one object.
                            JsonObject jsonObject = message.get("errors").getAsJsonArray().get(0).getAsJsonObject();
                            String get = jsonObject.get("message").getAsString();
                            Toast.makeText(MpinValidationActivity.this, get, Toast.LENGTH_LONG).show();

                            Intent intent2 = new Intent(MpinValidationActivity.this, HomePageGridActivity.class);
                            // CLEAR_TOP with NEW_TASK brings an existing home screen forward and
                            // clears the activities above it, and finish() removes this one.
                            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent2);
                            finish();

                        }
                        break;
                    // Any other service name shows the raw JSON.
                    default:
                        Toast.makeText(MpinValidationActivity.this, "'aaa" + message.toString(), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });

        // touchBlocker on each field stops the system keyboard and manual focus changes, so focus
        // moves only through pinVerification and deletePin.
        mPin1 = findViewById(R.id.mpin1);
        mPin1.setOnTouchListener(touchBlocker);
        mPin2 = findViewById(R.id.mpin2);
        mPin2.setOnTouchListener(touchBlocker);
        mPin3 = findViewById(R.id.mpin3);
        mPin3.setOnTouchListener(touchBlocker);
        mPin4 = findViewById(R.id.mpin4);
        mPin4.setOnTouchListener(touchBlocker);
        mPin1.requestFocus();

        num0 = findViewById(R.id.button0);
        num0.setOnClickListener(this);
        num1 = findViewById(R.id.button1);
        num1.setOnClickListener(this);
        num2 = findViewById(R.id.button2);
        num2.setOnClickListener(this);
        num3 = findViewById(R.id.button3);
        num3.setOnClickListener(this);
        num4 = findViewById(R.id.button4);
        num4.setOnClickListener(this);
        num5 = findViewById(R.id.button5);
        num5.setOnClickListener(this);
        num6 = findViewById(R.id.button6);
        num6.setOnClickListener(this);
        num7 = findViewById(R.id.button7);
        num7.setOnClickListener(this);
        num8 = findViewById(R.id.button8);
        num8.setOnClickListener(this);
        num9 = findViewById(R.id.button9);
        num9.setOnClickListener(this);
        btnDelete = findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);

        keypad = findViewById(R.id.numkeypad);
    }

    /**
     * Appends the digit, then uses the focused field to find its position. Fields 1 to 3 are
     * marked filled, and focus moves to the next one. On field 4, a complete four-digit PIN hides
     * the keypad and is compared with the stored one; any other length clears everything.
     */
    public void pinVerification(String pNo) {
        mPin = mPin + pNo;
        if (mPin1.isFocused()) {
            mPin1.setBackgroundResource(R.drawable.border_edittext);
            mPin2.requestFocus();
        } else if (mPin2.isFocused()) {
            mPin2.setBackgroundResource(R.drawable.border_edittext);
            mPin3.requestFocus();
        } else if (mPin3.isFocused()) {
            mPin3.setBackgroundResource(R.drawable.border_edittext);
            mPin4.requestFocus();
        } else if (mPin4.isFocused()) {
            mPin4.setBackgroundResource(R.drawable.border_edittext);
            if(mPin.length() == 4) {
                keypad.setVisibility(View.GONE);
                // dbhelper.getmPin() must not return null, or equals throws.
                if (dbhelper.getmPin().equals(mPin)) {
                    try {
                        byte[] data = mPin.getBytes("UTF-8");
                        // Base64.DEFAULT wraps lines and adds a trailing newline to the encoded
                        // text.
                        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
                        // The parameter order (Url, encoded PIN, macID, appKey) is passed
                        // unchanged to JsonParser.getTransactionDetails.
                        new updateDB().execute(Url, base64, macID, appKey);
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is always supported on Java, so this branch does not run in
                        // practice.
                        throw new RuntimeException(e);
                    }
                } else {
                    Toast.makeText(MpinValidationActivity.this, getResources().getString(R.string.you_entered_invalid_pin_please_check_your_connection_settings_and_try_again), Toast.LENGTH_LONG).show();
                    finish();
                    cleartext();
                }
            }else {
                cleartext();
            }
        }
    }

    /**
     * Fills the success layout with the debit account and the amount formatted to two decimals,
     * for example "250" becomes "₹ 250.00". amount must parse as a double, or parseDouble throws.
     * The format uses the default locale, so the decimal separator follows the device settings.
     */
    void qrSuccessDialog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.qr_payment_success_dialog, viewGroup, false);
        TextView txtDebitAcc = dialogView.findViewById(R.id.accNo);
        txtDebitAcc.setText(debitAcc);
        TextView txtAmount = dialogView.findViewById(R.id.amount);
        txtAmount.setText("₹ " + String.format("%.2f", Double.parseDouble(amount)));
        AlertDialog.Builder builder = new AlertDialog.Builder(MpinValidationActivity.this);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.show();
        Button paynow = dialogView.findViewById(R.id.btPayAmount);
        paynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent2 = new Intent(MpinValidationActivity.this, HomePageGridActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                finish();
            }
        });
        // The dialog cannot be cancelled by touching outside or pressing back, so the pay button
        // is its only exit, and that exit leads to the home screen.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
    }

    /**
     * Sends the validation request off the UI thread, then acts on the code from
     * dbhelper.update_db(json). Code 1 goes on to startTransaction. Codes 0, 2, 3, 4 and 5 each
     * show their own message, and any other code asks for the correct PIN. Every code except 1
     * clears the PIN for another try.
     */
    private class updateDB extends AsyncTask<String, Void, String>  {

        /**
         * A progress dialog separate from acemoneyDialog. It is dismissed at the start of
         * onPostExecute, before startTransaction shows acemoneyDialog.
         */
        private ProgressDialog Dialog = new ProgressDialog(MpinValidationActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            // JsonParser is built with the activity context but is called here on the background
            // thread.
            JsonParser jParser = new JsonParser(MpinValidationActivity.this);
            String json = jParser.getTransactionDetails(params);
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            Dialog.dismiss();
            Log.e("OTPVerification--- ", "onPostExecute: " + json);
            int res = dbhelper.update_db(json);
            if (res == 1) {
                getApplicationContext().getSharedPreferences("acno", Context.MODE_PRIVATE);
                startTransaction();
            } else if (res == 0) {
                Toast.makeText(MpinValidationActivity.this, R.string.oops_please_contact_adminisrator, Toast.LENGTH_SHORT).show();
                cleartext();
            } else if (res == 3) {
                Toast.makeText(MpinValidationActivity.this, getResources().getString(R.string.please_contact_administrator), Toast.LENGTH_SHORT).show();
                cleartext();
            } else if (res == 5) {
                Toast.makeText(MpinValidationActivity.this, getResources().getString(R.string.sorry_your_pin_is_invalid), Toast.LENGTH_SHORT).show();
                cleartext();
            }else if (res == 4) {
                Toast.makeText(MpinValidationActivity.this, getResources().getString(R.string.you_account_has_been_deactivated), Toast.LENGTH_SHORT).show();
                cleartext();
            } else if (res == 2) {
                Toast.makeText(MpinValidationActivity.this, getResources().getString(R.string.your_account_has_been_locked_because_of_too_many_invalid_login_attempts), Toast.LENGTH_SHORT).show();
                cleartext();
            } else {
                Toast.makeText(MpinValidationActivity.this, getResources().getString(R.string.enter_correct_pin_and_try_again), Toast.LENGTH_SHORT).show();
                cleartext();
            }
        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.processing));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }
}
