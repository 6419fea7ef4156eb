/*
 * Confirms deletion of a payee with a one-time code, or asks the server to resend that code, from
 * a single screen. onCreate reads the reference number and payee id from the intent and stamps the
 * opening time. onClick sets resendORotp to 1 or 2 and starts OTPVerification, which posts to the
 * confirm-delete-receiver endpoint with a parameter list chosen by that flag. onPostExecute sends
 * JSON replies through parseJsonResponse, which stores status and sends the user to the mPIN
 * screen on 401 or 403, and shows other replies as a toast. A successful delete opens NEFTActivity
 * and closes this screen, while a successful resend hides the resend button.
 */
package com.norriria.neft;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finishes deleting a payee with an OTP. The starting intent must carry "otpRefNo" and
 * "receiver_id". "mode" and "isIMPS" are passed on to NEFTActivity after a deletion.
 */
public class NEFTOTPVerfcnDeleteBenefActivity extends BaseActivity implements View.OnClickListener {
    // Request and response keys
    private String TAG_macID = "mac_id";
    private String TAG_RcvrID = "receiver_id";
    private String TAG_UtxnID = "user_txn_id";
    private String TAG_TxnID = "txn_id";
    private String TAG_AppKey = "appKey";
    private String TAG_OTP = "otp";
    private String TAG_Status = "status";
    private String TAG_OTPRefNO = "otpRefNo";
    /**
     * Built in onCreate from the ip string resource plus "/imps/", and both buttons append
     * "confirm-delete-receiver/" to it.
     */
    String url;// base url of the IMPS service
    String appKey;
    private String mode;
    /* global declaration */
    EditText txtOTP;
    Button btnOTPSubmit, btnOTPResend;
    Calendar c;
    SimpleDateFormat dateformat;
    /**
     * status and errormsg are written by parseJsonResponse and doInBackground and read back in
     * onPostExecute, while timeStart is set once in onCreate as the reference point for the resend
     * wait.
     */
    String timeStart, timeEnd, status, errormsg, OtpRefNo, AcNo, txnID, uTxnID, receiverID;
    ConnectionDetector cd;
    JSONObject jsonObject = null;
    Date d1 = null, d2 = null;
    Context context;
    HelperFunctions helpersfn;
    // 1 = resend OTP, 2 = verify OTP
    int resendORotp = 0;
    /**
     * resendORotp is set by onClick before the task starts and read again in both doInBackground
     * and onPostExecute, so it must not change while a request is in flight; it is 0 only before
     * the first tap.
     */
    String otpRefNo, errorcode;

    HelperIMPS helperIMPS;
    private String regUser;
    private Boolean IsIMPS;

    /**
     * Each path checks locally first, for a non-empty code or at least one whole minute since the
     * screen opened, and then checks connectivity, so a failed check only shows a toast and sends
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_paymntotpSubmit:
                resendORotp = 2;
                String setOTP = txtOTP.getText().toString();
                if (setOTP.trim().isEmpty()) {
                    Toast.makeText(this, getString(R.string.enter_received_otp),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (cd.isConnectingToInternet()) {
                        // The argument order matters: doInBackground reads index 0 as the URL, 1
                        // as mac id, 2 as reference number, 3 as the code, 4 as payee id, 5 as app
                        // key and 6 as mode.
                        new OTPVerification().execute(url + "confirm-delete-receiver/", helperIMPS.getMacID(),
                                otpRefNo, setOTP, receiverID, appKey,
                                mode);

                    } else {
                        Toast.makeText(this,
                                getString(R.string.please_check_your_connection_and_try_again),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_paymntotprsnd:
                resendORotp = 1;
                //Resend
                //resend based on time
                c = Calendar.getInstance();
                // Both times are formatted and parsed back with the same pattern, so the
                // difference is taken at whole-second precision.
                timeEnd = dateformat.format(c.getTime());
                try {
                    d1 = dateformat.parse(timeStart);
                    d2 = dateformat.parse(timeEnd);
                } catch (ParseException e) {
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    e.printStackTrace();
                }
                //in milliseconds
                long diff = d2.getTime() - d1.getTime();
                // Whole minutes since the screen opened. For example, 90 s gives 1, 45 s gives 0
                // and 61 min gives 61.
                long diffMinutes = diff / (60 * 1000);
                Log.d("diffMinutes", Long.toString(diffMinutes));

                // With the 45-second case above, diffMinutes is 0 and the user is told to wait;
                // the wait is counted from onCreate, not from the last resend.
                if (diffMinutes <= 0) {
                    Toast.makeText(this,
                            getString(R.string.please_try_after_one_minute),
                            Toast.LENGTH_SHORT).show();
                } else {

                    if (cd.isConnectingToInternet()) {
                        // In the resend branch, indexes 2–4 are sent as receiver_id, user_txn_id
                        // and txn_id, beside otpRefNo.
                        new OTPVerification().execute(url + "confirm-delete-receiver/", helperIMPS.getMacID(),
                                receiverID, uTxnID, txnID, appKey,
                                mode);
                    } else
                        Toast.makeText(this,
                                getString(R.string.please_check_your_connection_and_try_again),
                                Toast.LENGTH_SHORT).show();

                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neftotpverfcn_delete_benef);
        context = this;
        cd = new ConnectionDetector(getApplicationContext());

        helperIMPS = new HelperIMPS(this);
        Intent intent = getIntent();
        mode = intent.getStringExtra("mode");

        btnOTPSubmit = findViewById(R.id.btn_paymntotpSubmit);
        btnOTPSubmit.setOnClickListener(this);
        btnOTPResend = findViewById(R.id.btn_paymntotprsnd);
        btnOTPResend.setOnClickListener(this);
        helpersfn = new HelperFunctions(this);
        regUser = helpersfn.getCustomerName();

        txtOTP = findViewById(R.id.txtpaymntOTP);
        String ip_url = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url = ip_url + "/imps/";
        otpRefNo = getIntent().getExtras().getString("otpRefNo");
        receiverID = getIntent().getExtras().getString(TAG_RcvrID);
        // Defaults to false when the extra is absent, and is only passed on to NEFTActivity.
        IsIMPS = getIntent().getBooleanExtra("isIMPS", false);
        //Time Calculation
        dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        c = Calendar.getInstance();
        timeStart = dateformat.format(c.getTime());

    }

    /**
     * Returns true only when the reply is a JSON object with a status field whose value is neither
     * 401 nor 403; the caller still has to check whether status is "true". A reply starting with
     * "[" throws here because it is not an object, so errormsg becomes the exception message. On
     * 401 or 403 it opens the mPIN screen and finishes this one but still returns false, so
     * onPostExecute also shows errormsg.
     */
    public boolean parseJsonResponse(String response) {

        boolean result = false;
        try {
            jsonObject = new JSONObject(response);
            status = jsonObject.getString(TAG_Status);
            // matches takes a regular expression, but these patterns hold no special characters,
            // so each one matches only the exact text.
            if (status.matches("403") || status.matches("401")) {
                Toast.makeText(this, getString(R.string.token_authentication_failed),
                        Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(NEFTOTPVerfcnDeleteBenefActivity.this,
                        Reg_mPinActivity.class);
                startActivity(intent);
                finish();
            } else {
                result = true;
            }

        } catch (JSONException e) {
            errormsg = e.getMessage();
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Runs one request off the main thread; the non-cancelable dialog covers the screen from
     * onPreExecute until onPostExecute, so the buttons cannot start a second task in the meantime.
     */
    public class OTPVerification extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(
                NEFTOTPVerfcnDeleteBenefActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.verifying_otp));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... sUrl) {
            APIRequests api = new APIRequests(context);
            // Stays "false" if resendORotp is neither 1 nor 2; that text is not JSON, so
            // onPostExecute passes it to respMessage.
            String result = "false";

            if (resendORotp == 1) {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair(TAG_macID, sUrl[1]));
                // The resend branch takes the reference number from the field rather than from the
                // arguments, which is why onClick's resend call has no slot for it.
                nameValuePairs.add(new BasicNameValuePair(TAG_OTPRefNO, otpRefNo));
                nameValuePairs.add(new BasicNameValuePair(TAG_RcvrID, sUrl[2]));
                nameValuePairs.add(new BasicNameValuePair(TAG_UtxnID, sUrl[3]));
                nameValuePairs.add(new BasicNameValuePair(TAG_TxnID, sUrl[4]));
                nameValuePairs.add(new BasicNameValuePair(TAG_AppKey, sUrl[5]));
                nameValuePairs.add(new BasicNameValuePair("mode_type", sUrl[6]));

                result = api.postRequest(sUrl[0], nameValuePairs);
                // errormsg is set before the reply is read so that onPostExecute has a message for
                // a status other than "true"; a non-JSON reply later overwrites it.
                errormsg = "Resend OTP failed";
            } else if (resendORotp == 2) {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair(TAG_macID, sUrl[1]));
                nameValuePairs.add(new BasicNameValuePair(TAG_OTPRefNO, sUrl[2]));
                nameValuePairs.add(new BasicNameValuePair(TAG_OTP, sUrl[3]));
                nameValuePairs.add(new BasicNameValuePair(TAG_RcvrID, sUrl[4]));
                nameValuePairs.add(new BasicNameValuePair(TAG_AppKey, sUrl[5]));
                nameValuePairs.add(new BasicNameValuePair("mode_type", sUrl[6]));

                result = api.postRequest(sUrl[0], nameValuePairs);
                errormsg = "OTP verification failed";


            }
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            Dialog.dismiss();
            // Only text starting with a brace or bracket is parsed; anything else, including an
            // empty body, is turned into a message by respMessage.
            if (response.startsWith("{") || response.startsWith("[")) {
                if (parseJsonResponse(response)) {
                    if (resendORotp == 2) {

                        // Only the exact string "true" counts as success, so values such as "True"
                        // or "1" are shown as failures.
                        if (status.equals("true")) {
                            Toast.makeText(context, getString(R.string.successfully_deleted),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(NEFTOTPVerfcnDeleteBenefActivity.this, errormsg, Toast.LENGTH_SHORT)
                                    .show();
                            // Returning here keeps the screen open so the user can try the code
                            // again.
                            return;
                        }
                        // Returns to NEFTActivity after the deletion, carrying mode and isIMPS
                        // forward.
                        Intent intent = new Intent(NEFTOTPVerfcnDeleteBenefActivity.this,
                                NEFTActivity.class);
                        intent.putExtra("mode", mode);
                        intent.putExtra("isIMPS", IsIMPS);
                        startActivity(intent);
                        NEFTOTPVerfcnDeleteBenefActivity.this.finish();

                    } else if (resendORotp == 1) {
                        if (status.equals("true")) {
                            // Hiding the button allows only one successful resend while this
                            // screen stays open.
                            btnOTPResend.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(NEFTOTPVerfcnDeleteBenefActivity.this, errormsg, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                } else {

                    // Reached on 401 or 403 or on a JSON error, when errormsg is either the preset
                    // failure text or the exception message.
                    Toast.makeText(NEFTOTPVerfcnDeleteBenefActivity.this, errormsg, Toast.LENGTH_SHORT).show();
                }
            } else {
                errormsg = helpersfn.respMessage(response);
                Toast.makeText(NEFTOTPVerfcnDeleteBenefActivity.this, errormsg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
