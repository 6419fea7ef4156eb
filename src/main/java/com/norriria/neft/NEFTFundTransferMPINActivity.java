/*
 * Collects the MPIN for the receiver_id beneficiary flow and forwards it, with the beneficiary
 * extras received from the list, to NEFTFundTrnsfrActivity, then closes itself. A second button
 * asks the server to send the MPIN again and reports the outcome through a toast. ForgotMPIN runs
 * the request; its onPostExecute reads the reply through parseJsonResponse, which fills the shared
 * status and errormsg fields. All touch input is dropped while helpersfn.LogOut() returns 1.
 */
package com.norriria.neft;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles both buttons through the single onClick below.
 */
public class NEFTFundTransferMPINActivity extends BaseActivity implements View.OnClickListener {

    EditText txtMPIN;
    Button btnMPINSubmit;
    Button btnforgotMPIN;

    Context context;
    String url;
    String errorcode;
    String status;
    JSONObject jsonObject = null;
    String errormsg;
    String appKey;
    String receiverID;
    String BenefAcNo;
    String BenefName;
    ConnectionDetector cd;

    HelperIMPS helperIMPS;
    HelperFunctions helpersfn;
    private String regUser;
    private String mode;
    private Boolean IsIMPS;


    /**
     * The dispatchTouchEvent() method is called when a touch event is
     * dispatched to this Activity.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Returning false here drops every touch event before any view sees it; helpersfn is set
        // in onCreate.
        if (helpersfn.LogOut() == 1) {
            return false;
        }

        return super.dispatchTouchEvent(ev);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neftfund_transfer_mpin);
        context = this;

        btnMPINSubmit = findViewById(R.id.btn_Submit);
        btnMPINSubmit.setOnClickListener(this);
        mode = getIntent().getStringExtra("mode");
        // getExtras() must be non-null; these keys are the ones the beneficiary list sets for the
        // untyped flow.
        receiverID = getIntent().getExtras().getString("receiverID");
        BenefAcNo = getIntent().getExtras().getString("acNo");
        BenefName = getIntent().getExtras().getString("name");
        btnforgotMPIN = findViewById(R.id.btn_forgotMPIN);
        btnforgotMPIN.setOnClickListener(this);
        txtMPIN = findViewById(R.id.txtMPIN);
        helperIMPS = new HelperIMPS(this);
        helpersfn = new HelperFunctions(this);
        regUser = helpersfn.getCustomerName();
        IsIMPS = getIntent().getBooleanExtra("isIMPS", false);
        cd = new ConnectionDetector(getApplicationContext());
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // Base URL; the forgot-MPIN request appends "get-mpin/".
        url = ip + "/imps/";
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_Submit:

                String mpin = txtMPIN.getText().toString();

                // Only an all-whitespace entry is rejected. The untrimmed text is forwarded, so "
                // 1234 " passes with its spaces.
                if (mpin.trim().isEmpty()) {
                    Toast.makeText(this, R.string.mpin_should_not_empty,  Toast.LENGTH_SHORT)
                            .show();
                } else {
                        Intent intent = new Intent(NEFTFundTransferMPINActivity.this,
                                NEFTFundTrnsfrActivity.class);
                        intent.putExtra("receiverID", receiverID);
                        intent.putExtra("acNo", BenefAcNo);
                        intent.putExtra("name", BenefName);
                        // The IFSC code is copied straight from this activity's own intent without
                        // being stored in a field.
                        intent.putExtra("ReceiverIFSC", getIntent().getStringExtra("ReceiverIFSC"));
                        intent.putExtra("mpin", mpin);
                        intent.putExtra("mode", mode);
                        intent.putExtra("isIMPS",IsIMPS);
                        startActivity(intent);
                        // Finishing removes the MPIN screen, so Back from the transfer screen
                        // skips it.
                        finish();
                }
                break;


            case R.id.btn_forgotMPIN:
                // The request runs only when connected; its params are URL, MAC id and app key, in
                // that order.
                if (cd.isConnectingToInternet()) {
                    ForgotMPIN getMPIN = new ForgotMPIN();
                    getMPIN.execute(url + "get-mpin/",
                            helperIMPS.getMacID(), appKey);

                } else {

                    Toast.makeText(this, R.string.please_check_your_connection_and_try_again,  Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The parseJsonResponse parses the MPIN request response.
     *
     * @param responseJson the response body
     * @return true if the response status is "true"
     */

    public boolean parseJsonResponse(String responseJson) {
        // Returns true only when status, after trimming, equals "true" in any case (for example "
        // TRUE ") and a message field is also present. A missing message throws, so the method
        // returns false even when the status is true.
        boolean sts = false;

        try {
            jsonObject = new JSONObject(responseJson);
            status = jsonObject.getString(TAG_Status);
            errorcode = jsonObject.getString(TAG_Message);
            // The server's message becomes the text shown when the request fails.
            errormsg = errorcode;

            if (status.trim().equalsIgnoreCase("true"))
                sts = true;

        } catch (JSONException e) {
            //Error report
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            try {
                // jsonObject is set only when parsing succeeds, so after a malformed reply it
                // keeps the object from an earlier call, or stays null on the first call.
                status = jsonObject != null ? jsonObject.getString(TAG_Status) : null;
            } catch (JSONException e1) {
                status = null;
                ErrorReporting.reportError(e1, getClass().getName(), regUser);
                e1.printStackTrace();
            }
            // A 403 or 401 status sends the user to MPIN registration and closes this screen.
            if (status != null && (status.matches("403") || status.matches("401"))) {
                Toast.makeText(NEFTFundTransferMPINActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(NEFTFundTransferMPINActivity.this, Reg_mPinActivity.class));
                finish();
            }
            e.printStackTrace();
        }
        return sts;

    }

    // JSON Node names
    private String TAG_Status = "status";
    private String TAG_macID = "mac_id";
    private String TAG_AppKey = "appKey";
    private String TAG_ErrorCode = "error_code";
    private String TAG_Message = "message";

    /**
     * Shows a non-cancelable dialog, posts mac_id and appKey to the get-mpin endpoint, then toasts
     * the outcome.
     */
    public class ForgotMPIN extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(
                NEFTFundTransferMPINActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.sending_mpin));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            APIRequests api = new APIRequests(context);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    3);
            nameValuePairs.add(new BasicNameValuePair(TAG_macID,
                    params[1]));
            nameValuePairs.add(new BasicNameValuePair(TAG_AppKey,
                    params[2]));

            String strResponce = api.postRequest(params[0], nameValuePairs);
            // errormsg is reset before the reply is handled; parseJsonResponse or respMessage sets
            // it again in onPostExecute.
            errormsg = "";
            Log.d("respotp", strResponce);
            return strResponce;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            Log.d("otp send or resend", result);

            // A JSON reply with a true status shows the success text; any other JSON reply shows
            // the server message; a non-JSON reply is turned into text by helpersfn.respMessage.
            if (result.startsWith("{") || result.startsWith("[")) {
                if (parseJsonResponse(result)) {

                    Toast.makeText(NEFTFundTransferMPINActivity.this, R.string.mpin_sent_succesfull, Toast.LENGTH_SHORT).show();


                }
                else
                {
                    Toast.makeText(NEFTFundTransferMPINActivity.this, errormsg,  Toast.LENGTH_LONG).show();

                }
            } else {
                errormsg = helpersfn.respMessage(result);
                Toast.makeText(NEFTFundTransferMPINActivity.this, errormsg,  Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }


}
