/*
 * Collects the MPIN for an IMPS transfer and forwards it, with the beneficiary details from the
 * launching intent, to IMPSFundTrnsfrActivity; here the MPIN is only checked for being non-blank,
 * not verified. A second button asks the server to resend the MPIN: onClick starts ForgotMPIN with
 * the endpoint, device MAC ID and app key. The task posts these in the background, then either
 * parses a JSON reply through parseJsonResponse or turns a non-JSON reply into a message with
 * respMessage. The task and parseJsonResponse share the status, errormsg and jsonObject fields.
 * While the helper's LogOut check returns 1, touches are swallowed.
 */
package com.norriria.imps;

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

public class IMPSFundTransferMPINActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    HelperIMPS helperIMPS;
    String receiverID, BenefAcNo, BenefName;
    EditText txtMPIN;
    String url, appKey;
    JSONObject jsonObject = null;
    /**
     * Shared between ForgotMPIN and parseJsonResponse; errormsg ends up holding the server's
     * message, which is shown when the reply is not a success.
     */
    String status, errorcode, errormsg;
    private String TAG_Status = "status", TAG_macID = "mac_id",
            TAG_AppKey = "appKey", TAG_ErrorCode = "error_code",
            TAG_Message = "message";
    ConnectionDetector cd;
    HelperFunctions helpersfn;
    private String regUser;
    Button btnMPINSubmit, btnforgotMPIN;
    private String mode;
    String ReceiverIFSC;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impsfund_transfer_mpin);
        context = this;

        btnMPINSubmit = findViewById(R.id.btn_Submit);
        btnMPINSubmit.setOnClickListener(this);

        mode=getIntent().getStringExtra("mode");

        // These reads need the intent to carry extras, because getExtras() returns null when it
        // has none and the chained getString would then throw. mode, read above with
        // getStringExtra, is simply null when missing.
        receiverID = getIntent().getExtras().getString("receiverID");
        BenefAcNo = getIntent().getExtras().getString("acNo");
        BenefName = getIntent().getExtras().getString("name");
        ReceiverIFSC = getIntent().getExtras().getString("ReceiverIFSC");
        btnforgotMPIN = findViewById(R.id.btn_forgotMPIN);
        btnforgotMPIN.setOnClickListener(this);
        txtMPIN = findViewById(R.id.txtMPIN);
        helperIMPS = new HelperIMPS(IMPSFundTransferMPINActivity.this);
        helpersfn = new HelperFunctions(IMPSFundTransferMPINActivity.this);
        regUser = helpersfn.getCustomerName();
        cd = new ConnectionDetector(getApplicationContext());
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // Base for endpoint paths; the forgot button appends "get-mpin/", giving ip +
        // "/imps/get-mpin/".
        url = ip + "/imps/";
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_Submit:
                String mpin = txtMPIN.getText().toString();
                // The trim is only used for the emptiness test, so "   " is rejected while " 1234
                // " is forwarded untrimmed.
                if (mpin.trim().isEmpty()) {
                    Toast.makeText(IMPSFundTransferMPINActivity.this,
                            R.string.mpin_should_not_empty, Toast.LENGTH_SHORT)
                            .show();
                } else {

                    Intent afterSuccessMpin = new Intent(IMPSFundTransferMPINActivity.this, IMPSFundTrnsfrActivity.class);
                    afterSuccessMpin.putExtra("receiverID", receiverID);
                    afterSuccessMpin.putExtra("acNo", BenefAcNo);
                    afterSuccessMpin.putExtra("name", BenefName);
                    afterSuccessMpin.putExtra("mpin", mpin);
                    afterSuccessMpin.putExtra("mode", mode);
                    afterSuccessMpin.putExtra("ReceiverIFSC", ReceiverIFSC);
                    startActivity(afterSuccessMpin);
                    // Finishing here means that going back from the transfer screen skips MPIN
                    // entry.
                    finish();
                }
                break;

            case R.id.btn_forgotMPIN:
                if (cd.isConnectingToInternet()) {
                    ForgotMPIN mpinForgot = new ForgotMPIN();
                    // The arguments are read by position in doInBackground: args[0] is the URL,
                    // args[1] the MAC ID and args[2] the app key.
                    mpinForgot.execute(url + "get-mpin/", helperIMPS.getMacID(),
                            appKey);
                } else {
                    Toast.makeText(IMPSFundTransferMPINActivity.this,
                            R.string.please_check_your_connection_and_try_again,
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    public class ForgotMPIN extends AsyncTask<String, Void, String> {

        /**
         * Created when the task object is built on the UI thread, so the dialog belongs to this
         * activity.
         */
        private ProgressDialog Dialog = new ProgressDialog(
                IMPSFundTransferMPINActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... args) {

            APIRequests objAPIReq = new APIRequests(context);
            List<NameValuePair> params = new ArrayList<NameValuePair>(3);
            params.add(new BasicNameValuePair(TAG_macID, args[1]));
            params.add(new BasicNameValuePair(TAG_AppKey, args[2]));
            String strResp = objAPIReq.postRequest(args[0], params);
            // Cleared on each request, so a parse that fails before reading the message leaves an
            // empty toast instead of an earlier request's text.
            errormsg = "";
            Log.d("respotp", strResp);
            return strResp;
        }

        @Override
        protected void onPostExecute(String result) {

            Dialog.dismiss();
            Log.d("otp send or resend", result);
            // Only replies that start with a brace or bracket go to JSON parsing. A reply starting
            // with "[" cannot become a JSONObject, so it takes the exception path and counts as
            // failure.
            if (result.startsWith("{") || result.startsWith("[")) {
                boolean res = parseJsonResponse(result);
                if (res) {
                    Toast.makeText(IMPSFundTransferMPINActivity.this,
                            R.string.mpin_sent_succesfull, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(IMPSFundTransferMPINActivity.this, errormsg, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                errormsg = helpersfn.respMessage(result);
                Toast.makeText(IMPSFundTransferMPINActivity.this, errormsg,
                        Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.sending_mpin));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Returns true only when the trimmed status equals "true" in any case, so "True " succeeds.
     * When the status key or message key is missing or the text is malformed, the catch branch
     * checks for a 401 or 403 status and sends the user back to MPIN registration.
     */
    public boolean parseJsonResponse(String results) {
        boolean sucess = false;
        try {

            jsonObject = new JSONObject(results);
            status = jsonObject.getString(TAG_Status);
            errorcode = jsonObject.getString(TAG_Message);
            errormsg = errorcode;
            sucess = status.trim().equalsIgnoreCase("true");
        } catch (JSONException e) {

            ErrorReporting.reportError(e, getClass().getName(), regUser);


            try {
                // Status is read again so the token check below still works when status parsed but
                // message was missing. It is null when no object was ever built.
                status = jsonObject == null ? null : jsonObject.getString(TAG_Status);
            } catch (JSONException e1) {
                ErrorReporting.reportError(e1, getClass().getName(), regUser);

                e1.printStackTrace();
            }

            // matches with a plain literal compares the whole string, so only exactly "403" or
            // "401" redirects; " 403" does not.
            if (status != null && (status.matches("403") || status.matches("401"))) {
                Toast.makeText(IMPSFundTransferMPINActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                Intent replace = new Intent(IMPSFundTransferMPINActivity.this, Reg_mPinActivity.class);
                startActivity(replace);
                finish();

            }
            e.printStackTrace();
        }
        return sucess;
    }

    /**
     * Returning false while LogOut reports 1 stops any view in this screen from receiving the
     * touch.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (helpersfn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
