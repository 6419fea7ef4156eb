/*
 * Confirms a pending NEFT or IMPS fund transfer with an OTP the user types in, or asks the server
 * to resend that OTP. onCreate reads the transfer details from the intent into fields, in one of
 * two shapes chosen by NEFTKey. onClick sets resendORotp to 1 (resend) or 2 (verify) and starts
 * OTPVerification with a positional argument list. doInBackground reads resendORotp and NEFTKey
 * again to map each index to a form field, so the argument order built in onClick and the order
 * read in doInBackground must change together. A successful verify opens the transaction summary
 * and closes this screen, while a successful resend hides the resend button.
 */
package com.norriria.neft;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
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
import com.norriria.models.TrnResponse;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.TransactionSummaryActivity;
import com.talreria.mybank.bankpassbook.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NEFTOTPVerfcnFndTrnsfrActivity extends BaseActivity implements View.OnClickListener {
    Button btnOTPResend, btnOTPSubmit;
    EditText txtOTP;
    TextView txtTxnID;
    /**
     * Filled by parseJsonResponse and read in onPostExecute; errormsg may also be replaced by an
     * exception message or by helpersfn.respMessage for non-JSON replies.
     */
    String errormsg, status, errorcode;
    JSONObject jsonObject = null;

    String url;
    /**
     * In key mode "1"/"2" only BenefAcNo, ReceicerID, Amount and OtpRefNo are set; otherwise
     * receiverID, AcNo, txnID, uTxnID, OtpRefNo and Amount come from the TrnResponse extra.
     * ReceicerID and receiverID are separate fields used by different branches.
     */
    String uTxnID, appKey, txnID, AcNo, BenefAcNo, receiverID, OtpRefNo,md;
    String ReceicerID, Amount;
    /**
     * 1 means resend and 2 means verify; doInBackground reads this field, and any other value
     * posts nothing and returns "false".
     */
    int resendORotp = 0;
    ConnectionDetector cd;
    TrnResponse objResponse;
    DatabaseHelper dbhelper;
    Context context;
    HelperIMPS helperIMPS;
    HelperFunctions helpersfn;
    SimpleDateFormat dateformat;
    Calendar c;
    /**
     * timeStart is set once in onCreate and timeEnd on each resend click; their gap gates the
     * resend.
     */
    String timeStart, timeEnd;
    Date d1 = null;
    Date d2 = null;
    private String TransactionId;
    private String BenefType, ReceiverIFSC, ReceiverName, ReceiverAccNo;
    private String date;
    private String regUser;
    /**
     * When true, NEFTKey is forced to "1" in onCreate, so IMPS always takes the flat-extras
     * branch.
     */
    Boolean IsIMPS = false;
    private String TAG_macID = "mac_id";
    private String TAG_RcvrID = "receiver_id";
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
    /**
     * Overwritten in onCreate from shared preferences (default "0"); "1" or "2" selects the
     * flat-extras branch, and any other value selects the TrnResponse branch.
     */
    private String NEFTKey = "1";
    private String mode;
    /**
     * elapsedRealtime of the last accepted submit click; only the submit button uses it.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neftpayment_otp);

        context = this;
        cd = new ConnectionDetector(getApplicationContext());
        helperIMPS = new HelperIMPS(this);
        mode = getIntent().getStringExtra("mode");
        helpersfn = new HelperFunctions(this);
        regUser = helpersfn.getCustomerName();
        IsIMPS = getIntent().getBooleanExtra("isIMPS", false);

        // The stored key is read first and then overridden for IMPS; md travels to the server as
        // the "md" parameter on verify.
        NEFTKey = context.getSharedPreferences("impskey", Context.MODE_PRIVATE).getString("neftkey", "0");
        if(IsIMPS){
            NEFTKey="1";
            md="IMPS";
        }else{
            md="NEFT";
        }

        // Day, abbreviated month and year in the device locale, passed to the summary screen as
        // "Date".
        Calendar c1 = Calendar.getInstance();
        Date d = c1.getTime();
        SimpleDateFormat dformat = new SimpleDateFormat("dd/MMM/yyyy", Locale.getDefault());
        date = dformat.format(d);

        BenefType = getIntent().getExtras().getString("BenefType");
        ReceiverIFSC = getIntent().getExtras().getString("ReceiverIFSC");
        ReceiverName = getIntent().getExtras().getString("ReceiverName");
        ReceiverAccNo = getIntent().getExtras().getString("ReceiverAccNo");

        btnOTPSubmit = findViewById(R.id.btn_paymntotpSubmit);
        btnOTPSubmit.setOnClickListener(this);
        btnOTPResend = findViewById(R.id.btn_paymntotprsnd);
        btnOTPResend.setOnClickListener(this);
        txtOTP = findViewById(R.id.txtpaymntOTP);
        txtTxnID = findViewById(R.id.txtmsg);

        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);

        url = ip + "/imps/";

        // Must use the same test as onClick and doInBackground, or the fields read here will not
        // be the ones the request uses.
        if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
            BenefAcNo = getIntent().getExtras().getString("BenefAcNo");
            ReceicerID = getIntent().getExtras().getString("ReceicerID");
            Log.e("receiverid", ReceicerID);
            Amount = getIntent().getExtras().getString("Amount");
            OtpRefNo = getIntent().getStringExtra("otpRefNo");
        } else {
            receiverID = getIntent().getExtras().getString("receiver_id");
            AcNo = getIntent().getExtras().getString("acno");
            // TrnResponse supplies the fees, amount, transaction ID and OTP reference; the
            // transaction ID is shown to the user.
            objResponse = (TrnResponse) getIntent().getSerializableExtra("responseObj");
            txnID = objResponse.getTxnID();
            uTxnID = "";
            OtpRefNo = objResponse.getOtpRefNo();
            Amount = objResponse.getTrnAmount();
            // The sender account is copied into BenefAcNo so the summary's "SenderAccno" extra is
            // filled in both branches.
            BenefAcNo = AcNo;
            txtTxnID.setText("Your TransactionID : " + txnID);
        }

        // Seconds-resolution timestamp; formatting and re-parsing later drops milliseconds before
        // the minute difference is taken.
        dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        c = Calendar.getInstance();
        timeStart = dateformat.format(c.getTime());
        dbhelper = new DatabaseHelper(this);

    }

    @Override
    public void onClick(View v1) {
        switch (v1.getId()) {
            case R.id.btn_paymntotpSubmit:
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Set before the task starts, because doInBackground picks its branch from this
                // field rather than from its arguments.
                resendORotp = 2;
                String otp = txtOTP.getText().toString();

                // A blank or whitespace-only OTP stops here with a prompt; a non-blank OTP is sent
                // as typed, without trimming.
                if (otp.trim().isEmpty()) {
                    Toast.makeText(this, getString(R.string.enter_received_otp), Toast.LENGTH_SHORT).show();
                } else {
                    if (cd.isConnectingToInternet()) {
                        Log.d("mode","msg"+md);
                        // Key 1/2 sends 10 arguments: url, mode, mac, BenefAcNo, otp, appKey, md,
                        // ReceicerID, Amount, OtpRefNo (indices 0–9). The other branch sends 13,
                        // with otp at index 6 and OtpRefNo at 12.
                        if (NEFTKey.equals("1") || NEFTKey.equals("2"))

                            new OTPVerification().execute(url + "paymentVerification/",mode, helperIMPS.getMacID(), BenefAcNo, otp, appKey, md, ReceicerID, Amount,OtpRefNo);

                        else
                            new OTPVerification().execute(url + "paymentVerification/", mode, helperIMPS.getMacID(), uTxnID, AcNo, txnID,
                                    otp, objResponse.getFees(), objResponse.getTrnAmount(), appKey, md,receiverID,OtpRefNo);
                    } else
                        Toast.makeText(this, getString(R.string.please_check_your_connection_and_try_again), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_paymntotprsnd:
                resendORotp = 1;

                // Integer division yields whole minutes since onCreate: at 59 seconds diffMinutes
                // is 0 and the resend is refused, while at 61 seconds it is 1 and the resend goes
                // ahead.
                c = Calendar.getInstance();
                timeEnd = dateformat.format(c.getTime());

                try {
                    d1 = dateformat.parse(timeStart);
                    d2 = dateformat.parse(timeEnd);
                } catch (ParseException e) {
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    e.printStackTrace();
                }

                long diff = d2.getTime() - d1.getTime();
                long diffMinutes = diff / (60 * 1000);
                Log.d("diffMinutes", Long.toString(diffMinutes));
                if (diffMinutes <= 0) {
                    Toast.makeText(this, getString(R.string.please_try_after_one_minute), Toast.LENGTH_SHORT).show();
                } else {
                    if (cd.isConnectingToInternet()) {
                        // Key 1/2 sends 6 arguments (url, mode, mac, BenefAcNo, appKey, OtpRefNo);
                        // the other branch sends 8, ending with receiverID and OtpRefNo.
                        if (NEFTKey.equals("1") || NEFTKey.equals("2"))
                            new OTPVerification().execute(url + "rePaymentVerification/", mode, helperIMPS.getMacID(), BenefAcNo, appKey, OtpRefNo);
                        else
                            new OTPVerification().execute(url + "rePaymentVerification/", mode, helperIMPS.getMacID(), uTxnID, txnID, appKey,receiverID,OtpRefNo);
                    } else
                        Toast.makeText(this, getString(R.string.please_check_your_connection_and_try_again), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Returns true only when "status" is "true" (case and surrounding spaces ignored) and the
     * success payload parses. "status", "error_code" and "message" must all be present, or a
     * JSONException leaves the result false. On that exception, a status already read as exactly
     * "403" or "401" sends the user to the mPIN screen and closes this one. errormsg then holds
     * the exception text.
     */
    public boolean parseJsonResponse(String strjson) {
        boolean flag = false;
        try {
            jsonObject = new JSONObject(strjson);
            status = jsonObject.getString(TAG_Status);
            errorcode = jsonObject.getString(TAG_ErrorCode);
            errormsg = jsonObject.getString(TAG_ErrorMessage);

            // On success "message" holds an object; getString above has already read it as JSON
            // text, and getJSONObject now reads CBS_TransID from it.
            if (status.trim().equalsIgnoreCase("true")) {
                flag = true;
                JSONObject obj1 = jsonObject.getJSONObject("message");
                TransactionId = obj1.getString("CBS_TransID");
            }
        } catch (JSONException e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            if (status != null && (status.matches("403")||status.matches("401"))) {
                Toast.makeText(this, getString(R.string.token_authentication_failed), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, Reg_mPinActivity.class));
                finish();
            }
            errormsg = e.getMessage();
            e.printStackTrace();
        }

        return flag;
    }

    public class OTPVerification extends AsyncTask<String, Void, String> {

        /**
         * One non-cancelable dialog per task instance, shown for the whole request and dismissed
         * first in onPostExecute.
         */
        private ProgressDialog Dialog = new ProgressDialog(
                NEFTOTPVerfcnFndTrnsfrActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.verifying_otp));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The default "false" is returned when neither branch runs; it does not start with "{"
            // or "[", so onPostExecute hands it to helpersfn.respMessage.
            APIRequests httpRequest = new APIRequests(context);
            String resp = "false";
            if (resendORotp == 1) {
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                // beneficiaryType is added before the mode-specific block and the receiver IFSC
                // and account after it, so both branches send them. The indices inside must match
                // the order built in onClick.
                parameters.add(new BasicNameValuePair("beneficiaryType", BenefType));
                if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
                    parameters.add(new BasicNameValuePair("mode_type", params[1]));
                    parameters.add(new BasicNameValuePair(TAG_macID, params[2]));
                    parameters.add(new BasicNameValuePair(TAG_Acno, params[3]));
                    parameters.add(new BasicNameValuePair(TAG_AppKey, params[4]));
                    parameters.add(new BasicNameValuePair(TAG_OTPRefNO, params[5]));
                } else {
                    parameters.add(new BasicNameValuePair("mode_type", params[1]));
                    parameters.add(new BasicNameValuePair(TAG_macID, params[2]));
                    parameters.add(new BasicNameValuePair(TAG_UtxnID, params[3]));
                    parameters.add(new BasicNameValuePair(TAG_TxnID, params[4]));
                    parameters.add(new BasicNameValuePair(TAG_AppKey, params[5]));
                    parameters.add(new BasicNameValuePair(TAG_RcvrID, params[6]));
                    parameters.add(new BasicNameValuePair(TAG_OTPRefNO, params[7]));
                }
                parameters.add(new BasicNameValuePair("receiver_IFSC_code", ReceiverIFSC));
                parameters.add(new BasicNameValuePair("receiver_accno", ReceiverAccNo));
                resp = httpRequest.postRequest(params[0], parameters);
            } else if (resendORotp == 2) {
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                // Verify builds its request the same way as resend, adding the OTP, md and amount.
                // The key 1/2 layout reads indices 1–9 and the other layout reads 1–12.
                parameters.add(new BasicNameValuePair("beneficiaryType", BenefType));
                if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
                    parameters.add(new BasicNameValuePair("mode_type", params[1]));
                    parameters.add(new BasicNameValuePair(TAG_macID, params[2]));
                    parameters.add(new BasicNameValuePair(TAG_Acno, params[3]));
                    parameters.add(new BasicNameValuePair(TAG_OTP, params[4]));
                    parameters.add(new BasicNameValuePair(TAG_AppKey, params[5]));
                    parameters.add(new BasicNameValuePair("md", params[6]));
                    parameters.add(new BasicNameValuePair("ReceiverID", params[7]));
                    parameters.add(new BasicNameValuePair("Amount", params[8]));
                    parameters.add(new BasicNameValuePair(TAG_OTPRefNO, params[9]));
                    // The customer name is read from the local database on the background thread
                    // and sent with the verify request.
                    parameters.add(new BasicNameValuePair("custName",dbhelper.getCustomerName()));
                } else {
                    parameters.add(new BasicNameValuePair("mode_type", params[1]));
                    parameters.add(new BasicNameValuePair(TAG_macID, params[2]));
                    parameters.add(new BasicNameValuePair(TAG_UtxnID, params[3]));
                    parameters.add(new BasicNameValuePair(TAG_Acno, params[4]));
                    parameters.add(new BasicNameValuePair(TAG_TxnID, params[5]));
                    parameters.add(new BasicNameValuePair(TAG_OTP, params[6]));
                    parameters.add(new BasicNameValuePair(TAG_Fees, params[7]));
                    parameters.add(new BasicNameValuePair(TAG_TrnAmount, params[8]));
                    parameters.add(new BasicNameValuePair(TAG_AppKey, params[9]));
                    parameters.add(new BasicNameValuePair("md", params[10]));
                    parameters.add(new BasicNameValuePair(TAG_RcvrID, params[11]));
                    parameters.add(new BasicNameValuePair(TAG_OTPRefNO, params[12]));
                    // The other branch sends fees and txn_amt taken from the TrnResponse, plus the
                    // same custName.
                    parameters.add(new BasicNameValuePair("custName",dbhelper.getCustomerName()));
                }
                parameters.add(new BasicNameValuePair("receiver_IFSC_code", ReceiverIFSC));
                parameters.add(new BasicNameValuePair("receiver_accno", ReceiverAccNo));
                resp = httpRequest.postRequest(params[0], parameters);
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String resp) {
            Dialog.dismiss();
            Log.e("res", resp);

            // Only text that starts like JSON is parsed; any other reply, including the "false"
            // default, goes through helpersfn.respMessage.
            if (resp.startsWith("{") || resp.startsWith("[")) {
                boolean rep = parseJsonResponse(resp);
                if (rep) {
                    if (resendORotp == 2) {
                        // A successful status with error code "101" shows a reversal message
                        // instead of the summary; the activity closes in both cases.
                        if (errorcode.equals("101")) {
                            Toast.makeText(context,
                                    getString(R.string.fund_reversed_successfully),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Amount, BenefAcNo and TransactionId come from fields; the last is
                            // only filled by a successful parse.
                            startActivity(new Intent(
                                    NEFTOTPVerfcnFndTrnsfrActivity.this,
                                    TransactionSummaryActivity.class).putExtra(
                                    "Activity",
                                    "NEFTOTPVerfcnFndTrnsfrActivity")
                                    .putExtra("ReceiverName", ReceiverName)
                                    .putExtra("ReceiverIFSC", ReceiverIFSC)
                                    .putExtra("ReceiverAccNo", ReceiverAccNo)
                                    .putExtra("SenderAccno", BenefAcNo)
                                    .putExtra("TransactionId", TransactionId)
                                    .putExtra("Amount", Amount)
                                    .putExtra("Date", date)
                                    .putExtra("BenefType",BenefType)
                                    .putExtra("mode",mode));
                        }
                        // Finishing here removes the OTP screen from the back stack after a verify
                        // reply that parsed as success.
                        finish();
                    } else if (resendORotp == 1) {
                        // After a successful resend the button is hidden, so each instance of this
                        // screen allows at most one successful resend.
                        btnOTPResend.setVisibility(View.GONE);
                    }
                } else {
                    // Shows the server's "message" text, or the JSON exception text if parsing
                    // failed.
                    Toast.makeText(NEFTOTPVerfcnFndTrnsfrActivity.this, errormsg, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Non-JSON replies are turned into a user-facing message by the helper before
                // being shown.
                errormsg = helpersfn.respMessage(resp);
                Toast.makeText(NEFTOTPVerfcnFndTrnsfrActivity.this, errormsg, Toast.LENGTH_SHORT).show();
            }
        }
    }


}
