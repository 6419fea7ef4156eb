/*
 * Verifies the OTP for an MMID cancellation, or asks the server to send the OTP again. onCreate
 * reads mid, acNo and reqID from the launching intent and records when the screen opened. Each
 * button sets resendORotp (1 for resend, 2 for submit) before starting OTPVerification, and the
 * task reads that shared field in both doInBackground and onPostExecute to choose the request
 * parameters and the success action. A verified OTP sets RESULT_OK and finishes, and the list
 * screen then refetches; a successful resend hides the resend button.
 */
package com.norriria.sarvatra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.CommonErrorDialog;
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

public class IMPSCancelMMID_OTPActivity extends BaseActivity implements View.OnClickListener {
    Calendar c;
    Context context;
    HelperFunctions helpersfn;
    HelperIMPS helperIMPS;



    EditText txtOTP;

    TextView txtTxnID;

    Button btnOTPSubmit;
    Button btnOTPResend;
    JSONObject jsonObject = null;
    DatabaseHelper dbhelper;
    ConnectionDetector cd;

    String url;
    String timeStart;
    String timeEnd;
    String status;
    String errorcode;
    String errormsg;
    /**
     * Taken from the "mid", "acNo" and "reqID" extras that IMPSCancelMMIDActivity puts on its
     * intent.
     */
    String mid, acNo, reqID;


    SimpleDateFormat dateformat;
    Date d1 = null;
    Date d2 = null;

    /**
     * Mode flag: 0 until a button is pressed, 1 for resend, 2 for submit. OTPVerification reads it
     * both when it builds the request and when it handles the response.
     */
    int resendORotp = 0;

    private String regUser;
    private String TAG_macID = "mac_id";
    private String TAG_AppKey = "app_key";
    private String TAG_Channel = "channel";
    private String TAG_MID = "mmid";
    /**
     * Form parameter names for the POST requests built in OTPVerification.
     */
    private String TAG_ReqID = "request_id";

    private String TAG_MobNo = "mobile_no";
    private String TAG_OTP = "otp";
    private String TAG_AccNo = "acc_no";


    private String TAG_Status = "status";
    private String TAG_ErrorCode = "error_code";

    String appKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impscancel_mid_otp);
        context = this;
        cd = new ConnectionDetector(getApplicationContext());
        helperIMPS = new HelperIMPS(this);
        helpersfn = new HelperFunctions(this);

        btnOTPSubmit = findViewById(R.id.btn_paymntotpSubmit);
        btnOTPSubmit.setOnClickListener(this);
        mid = getIntent().getStringExtra("mid");
        acNo = getIntent().getStringExtra("acNo");
        reqID = getIntent().getStringExtra("reqID");


        btnOTPResend = findViewById(R.id.btn_paymntotprsnd);
        btnOTPResend.setOnClickListener(this);


        txtOTP = findViewById(R.id.txtpaymntOTP);
        txtTxnID = findViewById(R.id.txtmsg);




        regUser = helpersfn.getCustomerName();
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);

        url = ip + "/imps/";

        // Times are kept only to whole seconds; the resend check converts them back to Dates and
        // compares them.
        dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        c = Calendar.getInstance();
        // timeStart is set only here, so once a minute has passed since the screen opened, every
        // resend press gets past the time check.
        timeStart = dateformat.format(c.getTime());

        dbhelper = new DatabaseHelper(this);


    }


    @Override
    public void onClick(View v) {
        String otp;


        switch (v.getId()) {

            case R.id.btn_paymntotprsnd:

                resendORotp = 1;

                c = Calendar.getInstance();
                timeEnd = dateformat.format(c.getTime());


                // Formatting and parsing again drops milliseconds, so diff is counted from
                // whole-second times.
                try {
                    d1 = dateformat.parse(timeStart);
                    d2 = dateformat.parse(timeEnd);
                } catch (ParseException e) {
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    e.printStackTrace();
                }

                //in minutes
                long diff = (d2.getTime() - d1.getTime()) / (60 * 1000);

                String diffinminutes = Long.toString(diff);

                Log.d("diffMinutes", diffinminutes);

                // diff is whole minutes since the screen opened. For example, 90
                // seconds gives 1 and allows a resend, while 59 seconds gives 0 and blocks it.
                if (diff <= 0) {
                    Toast.makeText(this, R.string.please_try_after_one_minute, Toast.LENGTH_SHORT).show();
                } else {
                    if (cd.isConnectingToInternet()) {

                        // Resend arguments: url, mac id, app key, mid, acNo, which match e_m[0..4]
                        // in the resend branch of doInBackground.
                        new OTPVerification().execute(url + "resend-otp-cancel-mid/", helperIMPS.getMacID(), appKey, mid, acNo);

                    } else {
                        Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            case R.id.btn_paymntotpSubmit:

                resendORotp = 2;

                otp = txtOTP.getText().toString();

                // Input of only spaces counts as empty, but a non-empty OTP is sent untrimmed.
                if (otp.trim().isEmpty()) {
                    Toast.makeText(this, R.string.please_enter_the_otp, Toast.LENGTH_SHORT).show();

                } else {
                    if (cd.isConnectingToInternet()) {

                        // Verify arguments add reqID from GenerateOTP and the typed OTP, which
                        // match e_m[4] and e_m[5] in the submit branch.
                        new OTPVerification().execute(url + "verify-otp-cancel-mid/", helperIMPS.getMacID(), appKey, mid, reqID, otp);

                    } else {
                        Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                    }


                }

                break;

            default:
                break;
        }

    }

    /**
     * Returns true only when status is "true", ignoring case and surrounding spaces, and it also
     * needs result.error_code to be present. For example, {"status":"401"} sets status, then
     * getJSONObject("result") throws, errormsg becomes "Token Authentication Failed" and the
     * method returns false.
     */
    public boolean parseJsonResponse(String result) {
        boolean isNetworkError = false;

        try {
            jsonObject = new JSONObject(result);
            status = jsonObject.getString(TAG_Status);
            errorcode = jsonObject.getJSONObject("result").getString(TAG_ErrorCode);

            if (status.trim().equalsIgnoreCase("true")) {
                return true;
            } else {
                return false;
            }

        } catch (JSONException e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            if (status != null && (status.matches("403") || (status.matches("401")))) {
                errormsg = "Token Authentication Failed";
            } else {

                errormsg = e.getMessage();
            }
            e.printStackTrace();
            return isNetworkError;
        }
    }

    public class OTPVerification extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(IMPSCancelMMID_OTPActivity.this, R.style.CustomDialog);

        @Override

        protected String doInBackground(String... e_m) {

            // "false" is returned when resendORotp is neither 1 nor 2. onPostExecute cannot parse
            // it as a JSON object and ends in its catch with the generic toast.
            String json = "false";
            APIRequests rh = new APIRequests(context);
            if (resendORotp == 1) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair(TAG_macID, e_m[1]));
                params.add(new BasicNameValuePair(TAG_AppKey, e_m[2]));
                params.add(new BasicNameValuePair(TAG_MID, e_m[3]));
                params.add(new BasicNameValuePair(TAG_AccNo, e_m[4]));
                json = rh.postRequest(e_m[0], params);

                // errormsg gets a text for the current mode whatever the response was;
                // onPostExecute shows the server's message field instead.
                errormsg = "Resend OTP failed";

            } else if (resendORotp == 2) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair(TAG_macID, e_m[1]));
                params.add(new BasicNameValuePair(TAG_AppKey, e_m[2]));
                params.add(new BasicNameValuePair(TAG_MID, e_m[3]));
                params.add(new BasicNameValuePair(TAG_ReqID, e_m[4]));
                params.add(new BasicNameValuePair(TAG_OTP, e_m[5]));


                json = rh.postRequest(e_m[0], params);

                errormsg = "OTP verification failed";

            }
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("TAG", "onPostExecute: " + result);
            Dialog.dismiss();
            try {
                // A null or non-JSON result throws here and is caught by the generic catch below,
                // which shows "Something went wrong".
                jsonObject = new JSONObject(result);
                status = jsonObject.getString(TAG_Status);
                if (status.trim().equalsIgnoreCase("true")) {
                    if (resendORotp == 2) {


                        Toast.makeText(IMPSCancelMMID_OTPActivity.this, R.string.mmid_cancelled_successfully, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // RESULT_OK is the code IMPSCancelMMIDActivity checks before it fetches
                        // the MMID list again.
                        setResult(RESULT_OK, intent);
                        finish();

                    } else if (resendORotp == 1) {
                        // After one successful resend the button is hidden, so this screen allows
                        // no further resends.
                        btnOTPResend.setVisibility(View.GONE);
                    }
                } else {
                    // A failure shows the server's "message" text in an error dialog; if that key
                    // is missing, the catch shows the generic toast.
                    new CommonErrorDialog(IMPSCancelMMID_OTPActivity.this, "Error!",
                            jsonObject.getString("message")).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            }


        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.verifying_otp));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

    }

}
