/*
 * Completes an IMPS fund transfer by OTP. onCreate reads the transfer details and a serialized
 * TrnResponse from the launching Intent and records when the screen opened. onClick then either
 * asks the server to resend the OTP, which is allowed only once at least a whole minute has
 * passed, or submits the typed OTP. Both paths run OTPVerification, which posts form fields on a
 * background thread. The shared resendORotp flag chooses which fields are sent and how the reply
 * is handled, and parseJsonResponse stores status, errorcode and errormsg in fields that
 * onPostExecute reads afterwards.
 */
package com.norriria.maximus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.TrnResponse;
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

public class MaximusOTPVerificationFundTransfer extends BaseActivity implements View.OnClickListener {

    Context context;
    /**
     * timeStart is set once in onCreate and timeEnd on each resend click, both as dateformat
     * strings. OtpRefNo is first read from the Intent and then replaced by the value in
     * objResponse. uTxnID is only ever assigned the empty string.
     */
    String status, md, url, BenefAcNo, Amount, OtpRefNo, ReceicerID, receiverID, AcNo, txnID, uTxnID, timeStart, timeEnd;
    HelperFunctions helpersfn;

    DatabaseHelper dbhelper;
    Date d1 = null, d2 = null;
    TrnResponse objResponse;
    SimpleDateFormat dateformat;
    Calendar c;
    Button btnOTPSubmit, btnOTPResend;
    EditText txtOTP;
    JSONObject jsonObject = null;
    TextView txtTxnID;
    private String mode;
    String appKey;
    /**
     * 0 until a button is pressed, 1 for resend, 2 for submit. It is set before the task starts
     * and read again in doInBackground and onPostExecute, so it picks both the request layout and
     * the result handling.
     */
    int resendORotp = 0;
    Boolean IsIMPS = false;
    ConnectionDetector cd;
    private String benefType;
    HelperIMPS helperIMPS;

    /**
     * These TAG strings serve both as POST form field names and as JSON keys read in
     * parseJsonResponse.
     */
    private String TAG_macID = "mac_id";
    private String TAG_UtxnID = "user_txn_id";
    private String TAG_TxnID = "txn_id";
    private String TAG_AppKey = "appKey";
    private String TAG_Acno = "sender_acno";
    private String TAG_OTP = "otp";
    private String TAG_Status = "status";
    private String TAG_ErrorMessage = "message";
    private String TAG_ErrorCode = "error_code";
    private String TAG_Fees = "fees";
    private String TAG_TrnAmount = "txn_amt";
    private String TAG_OTPRefNO = "otpRefNo";
    String errormsg, errorcode, regUser;
    private SharedPreferences pref;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false without calling super drops every touch event while LogOut() reports 1,
        // so the screen ignores input.
        if (helpersfn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        String otp;
        switch (v.getId()) {

            case R.id.btn_paymntotprsnd:
                resendORotp = 1;
                c = Calendar.getInstance();
                // The current time is formatted and parsed back so both instants share the same
                // second-level precision as timeStart.
                timeEnd = dateformat.format(c.getTime());
                try {
                    d1 = dateformat.parse(timeStart);
                    d2 = dateformat.parse(timeEnd);
                } catch (ParseException e) {
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    e.printStackTrace();
                }
                // Minutes elapsed since the screen was opened; resend is allowed only after one minute
                long diff = d2.getTime() - d1.getTime();
                // Integer division truncates: opened at 10:00:00 and clicked at 10:00:59 gives
                // 59000 ms, which is 0 minutes and is rejected; a click at 10:01:00 gives 1 and is
                // allowed.
                long diffMinutes = diff / (60 * 1000);
                Log.d("diffMinutes", Long.toString(diffMinutes));
                if (diffMinutes > 0) {
                    if (cd.isConnectingToInternet()) {
                        // The argument order must match the indexes read in the resendORotp == 1
                        // branch: url, mode, MAC id, user txn id, txn id, app key, OTP ref no.
                        new OTPVerification().execute(url + "rePaymentVerification/", mode, helperIMPS.getMacID(),
                                uTxnID, txnID, appKey, OtpRefNo);
                    } else {
                        Toast.makeText(MaximusOTPVerificationFundTransfer.this,
                                getString(R.string.please_check_your_connection_and_try_again),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MaximusOTPVerificationFundTransfer.this,
                            getString(R.string.please_try_after_one_minute), Toast.LENGTH_SHORT)
                            .show();
                }

                break;

            case R.id.btn_paymntotpSubmit:
                resendORotp = 2;
                otp = txtOTP.getText().toString();
                // A blank or whitespace-only OTP is rejected locally; any other input is sent
                // untrimmed.
                if (otp.trim().isEmpty()) {
                    Toast.makeText(MaximusOTPVerificationFundTransfer.this,
                            getString(R.string.enter_received_otp), Toast.LENGTH_SHORT).show();
                } else {
                    if (cd.isConnectingToInternet()) {
                        // The argument order must match indexes 0 to 7 in the resendORotp == 2
                        // branch; benefType is not passed here but is read from the field.
                        new OTPVerification().execute(url + "paymentVerification/", mode, helperIMPS.getMacID(),
                                BenefAcNo, otp, appKey, Amount, OtpRefNo);
                    } else {
                        Toast.makeText(MaximusOTPVerificationFundTransfer.this,
                                getString(R.string.please_check_your_connection_and_try_again),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maximus_otpverification);
        context = this;
        cd = new ConnectionDetector(getApplicationContext());
        helperIMPS = new HelperIMPS(MaximusOTPVerificationFundTransfer.this);

        mode = getIntent().getStringExtra("mode");
        helpersfn = new HelperFunctions(this);
        regUser = helpersfn.getCustomerName();
        IsIMPS = getIntent().getBooleanExtra("isIMPS", false);
        pref = context.getSharedPreferences("impskey", Context.MODE_PRIVATE);

        benefType = getIntent().getStringExtra("benefType");

        btnOTPSubmit = findViewById(R.id.btn_paymntotpSubmit);
        btnOTPSubmit.setOnClickListener(this);

        btnOTPResend = findViewById(R.id.btn_paymntotprsnd);
        btnOTPResend.setOnClickListener(this);

        txtOTP = findViewById(R.id.txtpaymntOTP);
        txtTxnID = findViewById(R.id.txtmsg);

        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url = ip + "/imps/";

        BenefAcNo = getIntent().getExtras().getString("BenefAcNo");
        Amount = getIntent().getExtras().getString("Amount");
        OtpRefNo = getIntent().getStringExtra("OtpRefNo");
        receiverID = getIntent().getExtras().getString("receiver_id");
        AcNo = getIntent().getExtras().getString("acno");
        objResponse = (TrnResponse) getIntent().getSerializableExtra("responseObj");
        txnID = objResponse.getTxnID();
        uTxnID = "";
        // The OTP reference from the server response overrides the one passed as an extra, so both
        // resend and submit use the response value.
        OtpRefNo = objResponse.getOtpRefNo();

        txtTxnID.setText("" + getString(R.string.your_impstxnid_is) + txnID);

        benefType = getIntent().getStringExtra("benefType");
        // Second resolution is enough for the one-minute resend check; timeStart marks when the
        // screen opened.
        dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        c = Calendar.getInstance();
        timeStart = dateformat.format(c.getTime());

        dbhelper = new DatabaseHelper(this);

    }

    public class OTPVerification extends AsyncTask<String, Void, String> {

        /**
         * Shown in onPreExecute and dismissed in onPostExecute; it is not cancelable, so the
         * buttons cannot be pressed again while a request is running.
         */
        private ProgressDialog Dialog = new ProgressDialog(MaximusOTPVerificationFundTransfer.this,
                R.style.CustomDialog);

        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.verifying_otp));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        protected String doInBackground(String... urls) {
            APIRequests verificationrequest = new APIRequests(MaximusOTPVerificationFundTransfer.this.context);
            // If resendORotp is neither 1 nor 2, "false" is returned unchanged; it does not start
            // with a bracket, so onPostExecute hands it to respMessage.
            String returndata = "false";
            if (resendORotp == 1) {
                List<NameValuePair> Params = new ArrayList<>();
                Params.add(new BasicNameValuePair("mode_type", urls[1]));
                Params.add(new BasicNameValuePair(TAG_macID, urls[2]));
                Params.add(new BasicNameValuePair(TAG_UtxnID, urls[3]));
                Params.add(new BasicNameValuePair(TAG_TxnID, urls[4]));
                Params.add(new BasicNameValuePair(TAG_AppKey, urls[5]));
                Params.add(new BasicNameValuePair(TAG_OTPRefNO, urls[6]));
                String jsondata = verificationrequest.postRequest(urls[0], Params);
                returndata = jsondata;
            } else if (resendORotp == 2) {
                List<NameValuePair> Params = new ArrayList<>();
                Params.add(new BasicNameValuePair("mode_type", urls[1]));
                Params.add(new BasicNameValuePair(TAG_macID, urls[2]));
                Params.add(new BasicNameValuePair(TAG_Acno, urls[3]));
                Params.add(new BasicNameValuePair(TAG_OTP, urls[4]));
                Params.add(new BasicNameValuePair(TAG_AppKey, urls[5]));
                Params.add(new BasicNameValuePair(TAG_TrnAmount, urls[6]));
                Params.add(new BasicNameValuePair(TAG_OTPRefNO, urls[7]));
                Params.add(new BasicNameValuePair("benefType", benefType));
                String jsondata = verificationrequest.postRequest(urls[0], Params);
                returndata = jsondata;
            }
            return returndata;

        }

        @Override
        protected void onPostExecute(String jsondata) {
            Dialog.dismiss();
            // A reply that is not JSON is passed to helpersfn.respMessage to build the message
            // shown to the user.
            if (jsondata.startsWith("{") || jsondata.startsWith("[")) {

                if (parseJsonResponse(jsondata)) {
                    if (resendORotp == 2) {
                        // On a successful submit, error code "101" means the funds were reversed.
                        // Otherwise beneficiary type "2" shows a fixed success text and other
                        // types show the server's message. The screen closes after every
                        // successful submit.
                        if (errorcode.equals("101")) {
                            Toast.makeText(
                                    MaximusOTPVerificationFundTransfer.this,
                                    getString(R.string.fund_reversed_successfully), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            if (benefType.equals("2")) {
                                Toast.makeText(
                                        MaximusOTPVerificationFundTransfer.this,
                                        getString(R.string.fund_successfully_transferred), Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                Toast.makeText(MaximusOTPVerificationFundTransfer.this, errormsg,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        finish();

                    } else if (resendORotp == 1) {
                        // After one successful resend the button is hidden, so each screen allows
                        // at most one resend.
                        btnOTPResend.setVisibility(View.GONE);
                    }

                } else {
                    // errormsg holds the server message, or the exception text if parsing failed.
                    Toast.makeText(MaximusOTPVerificationFundTransfer.this, errormsg, Toast.LENGTH_LONG).show();

                }
            } else {
                errormsg = helpersfn.respMessage(jsondata);
                Toast.makeText(MaximusOTPVerificationFundTransfer.this, errormsg, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Returns true only when the trimmed status equals "true", ignoring case. The status,
     * error_code and message keys must all be present, because a missing key throws JSONException
     * and the method returns false.
     */
    public boolean parseJsonResponse(String jsondata) {
        boolean status1 = false;
        try {
            jsonObject = new JSONObject(jsondata);
            status = jsonObject.getString(TAG_Status);
            errorcode = jsonObject.getString(TAG_ErrorCode);
            errormsg = jsonObject.getString(TAG_ErrorMessage);
            if (status.trim().equalsIgnoreCase("true")) {
                status1 = true;
            }
        } catch (JSONException e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            // If status was read before the exception and is "401" or "403", the user is sent to
            // Reg_mPinActivity and this screen closes.
            if (status != null && (status.matches("403") || status.matches("401"))) {
                Toast.makeText(MaximusOTPVerificationFundTransfer.this, getString(R.string.token_authentication_failed), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(MaximusOTPVerificationFundTransfer.this, Reg_mPinActivity.class);
                startActivity(intent);
                finish();
            }
            // Replaces any server message with the exception text, which the caller then shows in
            // a toast.
            errormsg = e.getMessage();
            e.printStackTrace();
        }
        return status1;
    }

}
