/*
 * Verifies the one-time password sent after a sender registration, or asks the server to resend
 * it. onCreate reads the sender id, mobile number, account number and OTP reference from the
 * launching Intent and records the opening time. onClick checks the input and connectivity, sets
 * resndORsubmt and starts OTPVerification. That task posts form fields on a background thread,
 * then passes JSON replies to parseJsonResponse on the UI thread. A verified OTP opens
 * IMPSActivity, and a successful resend hides the resend button; resndORsubmt is read in both
 * steps, so it must be set before each execute call.
 */
package com.norriria.imps;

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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IMPSOTPVerifcnSndrRegActivity extends BaseActivity implements View.OnClickListener {
    EditText txtOTP;
    Button btnOTPSubmit, btnOTPResend;
    Context context;
    /**
     * timeStart holds when the screen was created, formatted with dateformat, and the resend path
     * compares it with the current time. errormsg is set by the background task and may be
     * overwritten by parseJsonResponse before onPostExecute shows it.
     */
    String appKey, url, errormsg, otpRefNo, timeStart;
    /**
     * 1 selects the resend request and 2 the OTP submit; OTPVerification branches on it in both
     * doInBackground and onPostExecute.
     */
    int resndORsubmt;
    ConnectionDetector cd;
    HelperFunctions helpersfn;
    JSONObject jsonObject = null;
    String status, number, acno, errorcode, timeEnd;
    Calendar c ;
    SimpleDateFormat dateformat ;
    HelperIMPS helperIMPS;
    private String regUser, senderID;
    Date d1 = null;
    Date d2 = null;
    /**
     * TAG_SndrID is also the Intent extra key the registration screen uses for the sender id.
     */
    private String TAG_Status = "status", TAG_macID = "mac_id",
            TAG_AppKey = "appKey", TAG_OTP = "otp", TAG_SndrID = "senderid";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.btn_otprsnd:
               resndORsubmt = 1;

                c = Calendar.getInstance();
                timeEnd = dateformat.format(c.getTime());
                try {
                    d1 = dateformat.parse(timeStart);
                    d2 = dateformat.parse(timeEnd);
                } catch (ParseException e) {
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    e.printStackTrace();
                }
                // Counts whole minutes since the screen opened, rounded down by integer division.
                // A tap 59 seconds in gives 59000 / 60000 = 0, so the resend is refused; a tap at
                // 61 seconds gives 1 and goes ahead.
                long diff = d2.getTime() - d1.getTime();
                long diffMinutes = diff / (60 * 1000);

                if (diffMinutes <= 0) {
                    Toast.makeText(IMPSOTPVerifcnSndrRegActivity.this, R.string.please_try_after_one_minute, Toast.LENGTH_SHORT).show();
                } else {
                    if (cd.isConnectingToInternet()) {
                        // The argument order must match the indexes doInBackground reads for a
                        // resend: the URL at 0, then MAC id, app key, sender id, number and
                        // account number at 1 to 5.
                        new OTPVerification().execute(url + "reSenderVerification/", helperIMPS.getMacID(), appKey, senderID, number, acno);
                    } else {
                        Toast.makeText(IMPSOTPVerifcnSndrRegActivity.this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.btn_otpSubmit:
                resndORsubmt = 2;
                String otp = txtOTP.getText().toString();
                // Only blank or all-space input is rejected; the OTP itself is sent as typed,
                // untrimmed.
                if (!otp.trim().isEmpty()) {
                    if (cd.isConnectingToInternet()) {
                        // Submit arguments are the URL at 0, then MAC id, app key, OTP, sender id,
                        // number, account number and OTP reference at 1 to 7.
                        new OTPVerification().execute(url + "senderVerification/", helperIMPS.getMacID(), appKey, otp, senderID, number, acno, otpRefNo);
                    } else {
                        Toast.makeText(IMPSOTPVerifcnSndrRegActivity.this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                    }
                } else{
                    Toast.makeText(IMPSOTPVerifcnSndrRegActivity.this, R.string.otp_should_not_empty, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impsotpverifcn);
        context = this;
        btnOTPSubmit = findViewById(R.id.btn_otpSubmit);
        btnOTPSubmit.setOnClickListener(this);
        btnOTPResend = findViewById(R.id.btn_otprsnd);
        btnOTPResend.setOnClickListener(this);
        txtOTP = findViewById(R.id.txtOTP);
        // These keys match the extras IMPSSndrRegtnActivity puts before it starts this screen.
        Bundle extras = getIntent().getExtras();
        senderID = extras.getString(TAG_SndrID);
        number = extras.getString("number");
        acno = extras.getString("acno");
        otpRefNo = extras.getString("otpRefNo");
        Log.d("values", "are" + number);
        Log.d("values", "are" + acno);

        helperIMPS = new HelperIMPS(this);

        helpersfn = new HelperFunctions(this);
        regUser = helpersfn.getCustomerName();
        cd = new ConnectionDetector(getApplicationContext());
        dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

        c = Calendar.getInstance();
        timeStart = dateformat.format(c.getTime());
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // This is the base path for both endpoints; onClick appends reSenderVerification/ or
        // senderVerification/.
        url = ip + "/imps/";
    }

    /**
     * For getting JSON parsables
     **/
    public boolean parseJsonResponse(String response) {
        // Returns true only when the status field, trimmed, equals "true" in any letter case.
        // matches compares the whole string, so only a status of exactly 403 or 401 sends the user
        // to Reg_mPinActivity and finishes this screen; any other status just yields false. A
        // reply without a status, or text that does not parse, leaves the exception text in
        // errormsg for onPostExecute to show.
        boolean success = false;
        try {
            jsonObject = new JSONObject(response);
            status = jsonObject.getString(TAG_Status);

            if (status.trim().equalsIgnoreCase("true")) {
                success = true;
            } else if (status.matches("403") || status.matches("401")) {
                Toast.makeText(this, R.string.session_expired_please_re_login, Toast.LENGTH_SHORT).show();
                Intent i = new Intent(this, Reg_mPinActivity.class);
                startActivity(i);
                finish();
            }
        } catch (JSONException e) {
            errormsg = e.getMessage();
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            e.printStackTrace();
        }
        return success;
    }

    public class OTPVerification extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(
                IMPSOTPVerifcnSndrRegActivity.this, R.style.CustomDialog);

        protected String doInBackground(String... params) {
            // The value stays "false" if resndORsubmt is neither 1 nor 2; that text is not JSON,
            // so onPostExecute passes it to respMessage.
            String postRequest = "false";
            APIRequests apiRequest = new APIRequests(context);
            if (resndORsubmt == 1) {
                List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(
                        4);
                nameValuePairs.add(new BasicNameValuePair(TAG_macID, params[1]));
                nameValuePairs.add(new BasicNameValuePair(TAG_AppKey, params[2]));
                nameValuePairs.add(new BasicNameValuePair(TAG_SndrID, params[3]));
                nameValuePairs.add(new BasicNameValuePair("number", params[4]));
                nameValuePairs.add(new BasicNameValuePair("acno", params[5]));
                postRequest = apiRequest.postRequest(params[0], nameValuePairs);
                errormsg = "Resend OTP failed";
            } else if (resndORsubmt == 2) {
                List<BasicNameValuePair> nameValuePairs1 = new ArrayList<BasicNameValuePair>(
                        7);
                nameValuePairs1.add(new BasicNameValuePair("mac_id", params[1]));
                nameValuePairs1.add(new BasicNameValuePair("appKey", params[2]));
                nameValuePairs1.add(new BasicNameValuePair(TAG_OTP, params[3]));
                nameValuePairs1.add(new BasicNameValuePair(TAG_SndrID, params[4]));
                nameValuePairs1.add(new BasicNameValuePair("number", params[5]));
                nameValuePairs1.add(new BasicNameValuePair("acno", params[6]));
                nameValuePairs1.add(new BasicNameValuePair("otpRefNo", params[7]));
                postRequest = apiRequest.postRequest(params[0], nameValuePairs1);
                errormsg = "OTP verification failed";
            }
            Log.d("respotp", postRequest);
            return postRequest;
        }

        protected void onPostExecute(String result) {
            Dialog.dismiss();
            Log.d("otp send or resend", result);
            // Only text starting with a brace or bracket is parsed. A bracketed array makes new
            // JSONObject throw, so it ends as a failure with the exception text shown. Any other
            // text goes to respMessage.
            if (result.startsWith("{") || result.startsWith("[")) {
                if (parseJsonResponse(result)) {
                    if (resndORsubmt == 2) {
                        Toast.makeText(IMPSOTPVerifcnSndrRegActivity.this, R.string.sender_registration_succesfully_completed, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(IMPSOTPVerifcnSndrRegActivity.this, IMPSActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (resndORsubmt == 1) {
                        // Hiding the button allows one successful resend per visit to this screen.
                        btnOTPResend.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(IMPSOTPVerifcnSndrRegActivity.this, errormsg, Toast.LENGTH_LONG).show();
                }
            } else {
                errormsg = helpersfn.respMessage(result);
                Toast.makeText(IMPSOTPVerifcnSndrRegActivity.this, errormsg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getResources().getString(R.string.verifying_otp));
			// The dialog is not cancelable, so no second request can start until onPostExecute
			// dismisses it.
			Dialog.setCancelable(false);
			Dialog.show();
            super.onPreExecute();
        }
    }
}
