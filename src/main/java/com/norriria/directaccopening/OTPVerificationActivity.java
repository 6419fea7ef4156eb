/*
 * Runs the OTP step shared by several requests. The submit button posts the typed OTP, plus the
 * request's fields, to a type-specific endpoint on a background task. The reply then either moves
 * on to that type's next screen or is shown as a message. The resend button asks for a fresh OTP
 * and may replace tempId, which later submits then use. Endpoints and follow-up screens are all
 * keyed by the type string read in onCreate, and most request fields are read from the launching
 * intent at submit time rather than stored.
 */
package com.norriria.directaccopening;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.accountopening.Ac_openAlertActivity;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.loanrepayment.SummaryActivity;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirms, with the OTP sent to the customer, a request the server holds under "tempId". The
 * "type" extra names the request: "1" online term deposit (NomineeDetailsActivity), "2" loan or
 * chitty repayment and "5" gold renewal (LoanRepayment/ChittyRepayment), "3" ATM card block, "4"
 * ATM card unblock, "6" TDS exemption (TDSLandingActivity, started for a result: RESULT_OK when
 * verified).
 */
public class OTPVerificationActivity extends BaseActivity implements View.OnClickListener {

    /** Form names of NomineeDetailsActivity's term-deposit request, in the order of its apiParams (index 0 is the URL). */
    private static final String[] TD_REQUEST_KEYS = {null, "mac_id", "termDepositType", "fromAccNo", "productId", "amount",
            "tenuireDuration", "tenureMode", "nomineeName", "nomineeRelation", "remarks", "appKey", "maturityAmount",
            "nomineeAge", "nomineeDob", "nomineeAadhar", "nomineeMobile", "maturityOptionCode", "isActiveDemandProcessing",
            "isStandingInstructionActive", "instFrequency", "nomineeIsMinor", "nomineeGuardian", "nomineeState",
            "nomineeDistrict", "nomineePost", "nomineeResidence", "nomineeHouseName", "toAccNo"};

    Button resendOtpBtn, submitBtn;
    EditText txtpaymntOTP;
    /**
     * tempId identifies the pending request on the server and can change after a resend; type
     * picks every branch below.
     */
    String type, tempId, ip, appKey, macID, regUser;
    /**
     * Only ResendOtp reads this, and only for type "1". Element 0 is the URL, and the rest line up
     * with TD_REQUEST_KEYS.
     */
    String[] apiParams;
    HelperFunctions helper;
    /**
     * The time of the last accepted submit tap, taken from elapsedRealtime, used to drop taps that
     * come less than a second apart.
     */
    private long mLastClickTime = 0;

    /**
     * While helper.LogOut() returns 1, every touch is dropped before it reaches the views, so no
     * button can be pressed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (helper.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_otp_verification);
        submitBtn = findViewById(R.id.btn_paymntotpSubmit);
        resendOtpBtn = findViewById(R.id.btn_paymntotprsnd);
        txtpaymntOTP = findViewById(R.id.txtpaymntOTP);
        submitBtn.setOnClickListener(this);
        resendOtpBtn.setOnClickListener(this);
        type = getIntent().getStringExtra("type");
        // A missing extra becomes "", which no case matches, so every switch takes its default
        // branch: the TDS exemption flow.
        if (type == null)
            type = "";
        tempId = getIntent().getStringExtra("tempId");
        // May be null; only the type "1" resend needs it, and that resend checks for null.
        apiParams = getIntent().getStringArrayExtra("apiParams");
        // Created in onCreate before any click can run, since dispatchTouchEvent and both tasks
        // depend on it.
        helper = new HelperFunctions(this);
        regUser = helper.getCustomerName();
        macID = helper.getUUID();
        appKey = getString(R.string.appKey);
        ip = getString(R.string.ip);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_paymntotpSubmit:
                // Taps within 1000 ms of the last accepted one are ignored. For example, taps at
                // 5000 and 5600 ms send only one request.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Trimmed, so an OTP made only of spaces counts as empty.
                String otp = txtpaymntOTP.getText().toString().trim();
                if (otp.isEmpty()) {
                    Toast.makeText(this, R.string.please_enter_the_otp, Toast.LENGTH_SHORT).show();
                } else {
                    new VerifyOtp().execute(otp);
                }
                break;
            case R.id.btn_paymntotprsnd:
                // Resend has no debounce, so each tap starts its own task.
                new ResendOtp().execute();
                break;
        }
    }

    /** The request each type's OTP confirms, with the otp added. */
    private String verify(String otp) {
        // Runs on the background thread from VerifyOtp; it only reads the intent and fields and
        // touches no views.
        Intent in = getIntent();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String url;
        // Each case sets the URL and its type-specific fields. The common appKey, tempId and otp
        // are added after the switch, so every request ends with those three.
        switch (type) {
            case "1":
                url = ip + "/term-deposit/term-deposit-otp-verify/";
                params.add(new BasicNameValuePair("mac_id", macID));
                params.add(new BasicNameValuePair("termDepositType", in.getStringExtra("termDepositType")));
                params.add(new BasicNameValuePair("fromAccNo", in.getStringExtra("fromAccNo")));
                params.add(new BasicNameValuePair("mobile_number", in.getStringExtra("mobile_number")));
                break;
            case "2":
            // Loan, chitty and gold renewal share one endpoint and are told apart by the type
            // value sent.
            case "5":
                url = ip + "/imps/loan-repayment/";
                params.add(new BasicNameValuePair("mac_id", macID));
                params.add(new BasicNameValuePair("txn_amt", in.getStringExtra("customAmount")));
                params.add(new BasicNameValuePair("sender_acno", in.getStringExtra("sender_acno")));
                params.add(new BasicNameValuePair("receiverAccNo", in.getStringExtra("receiverAccNo")));
                params.add(new BasicNameValuePair("productOperCode", in.getStringExtra("operCode")));
                params.add(new BasicNameValuePair("type", type));
                break;
            case "3":
            case "4":
                url = ip + "/block-atm/verify-otp/";
                params.add(new BasicNameValuePair("mac_id", macID));
                params.add(new BasicNameValuePair("type", type));
                // Only the block request ("3") carries the account and remarks; unblock sends just
                // mac_id and type besides the common fields. The form field "remarks" is filled
                // from the extra named "remark".
                if (type.equals("3")) {
                    params.add(new BasicNameValuePair("acc_no", in.getStringExtra("acc_no")));
                    params.add(new BasicNameValuePair("remarks", in.getStringExtra("remark")));
                }
                break;
            default:
                url = ip + "/passbook/verify-tdsexemption-otp/";
                // The TDS call names the device field "macID", unlike the "mac_id" used by the
                // other branches.
                params.add(new BasicNameValuePair("macID", macID));
                params.add(new BasicNameValuePair("ExemptionID", in.getStringExtra("exemptionId")));
                break;
        }
        params.add(new BasicNameValuePair("appKey", appKey));
        params.add(new BasicNameValuePair("tempId", tempId));
        params.add(new BasicNameValuePair("otp", otp));
        // Returns the raw reply string; parsing happens in onPostExecute on the main thread.
        return new APIRequests(this).postRequest(url, params);
    }

    /** What a verified OTP leads to. */
    private void onVerified(JSONObject json) throws JSONException {
        // Called only when status is "true". json.getString throws if an expected key is missing,
        // and VerifyOtp turns that into a contact-administrator message.
        Intent in = getIntent();
        switch (type) {
            case "1":
                Intent alert = new Intent(this, Ac_openAlertActivity.class);
                alert.putExtra("termDepositType", in.getStringExtra("termDepositType"));
                alert.putExtra("acNo", json.getString("acNo"));
                // The new task replaces the whole back stack, so Back cannot return to this screen
                // or to the form.
                alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(alert);
                break;
            case "2":
                Toast.makeText(this, R.string.fund_successfully_transferred, Toast.LENGTH_LONG).show();
                Intent summary = new Intent(this, SummaryActivity.class);
                // The key spellings "TranferId" and "reciverAccNo" are part of the contract with
                // the receiving screen, so both sides must use the same names.
                summary.putExtra("TranferId", json.getString("transID"));
                summary.putExtra("senderAccNo", in.getStringExtra("sender_acno"));
                summary.putExtra("reciverAccNo", in.getStringExtra("receiverAccNo"));
                summary.putExtra("loanAccNo", in.getStringExtra("loanAccNo"));
                summary.putExtra("customAmount", in.getStringExtra("customAmount"));
                summary.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(summary);
                break;
            case "5":
                showGoldSuccessDialog();
                // Returns before finish, so this activity stays behind the dialog until its button
                // is pressed.
                return;
            case "3":
            case "4":
                Toast.makeText(this, json.optString("message"), Toast.LENGTH_LONG).show();
                Intent home = new Intent(this, HomePageGridActivity.class);
                // CLEAR_TOP together with SINGLE_TOP brings an existing home screen forward and
                // removes the activities above it.
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(home);
                break;
            default:
                Toast.makeText(this, json.optString("message"), Toast.LENGTH_LONG).show();
                // This result reaches the caller that started this screen for a result; the other
                // types set no result.
                setResult(RESULT_OK);
                break;
        }
        // Every case except "5" ends here.
        finish();
    }

    /** Gold renewal done: the renewed loan, the amount paid, the new due date and rate. */
    void showGoldSuccessDialog() {
        Intent in = getIntent();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.gold_success_dialog, null);
        ((TextView) dialogView.findViewById(R.id.accNo)).setText(in.getStringExtra("loanAccNo"));
        ((TextView) dialogView.findViewById(R.id.amount)).setText("\u20B9 " + in.getStringExtra("customAmount"));
        ((TextView) dialogView.findViewById(R.id.due)).setText(in.getStringExtra("goldDueDate"));
        ((TextView) dialogView.findViewById(R.id.roi)).setText(in.getStringExtra("goldROI") + "%");
        // The dialog is not cancelable, so its button is the only way out.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(dialogView).setCancelable(false).show();
        dialogView.findViewById(R.id.btPayAmount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent i = new Intent(OTPVerificationActivity.this, HomePageGridActivity.class);
                // CLEAR_TOP removes the screens above an existing home screen.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
    }

    /** A 401/403 status sends the user back to mPIN entry. */
    private boolean tokenFailed(String status) {
        // matches treats its argument as a whole-string pattern, so only exactly "403" or "401"
        // counts.
        if (status.matches("403") || status.matches("401")) {
            Toast.makeText(this, R.string.session_expired_please_re_login, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, Reg_mPinActivity.class));
            // finish runs after mPIN entry is started, so this screen does not stay behind it.
            finish();
            return true;
        }
        return false;
    }

    private class VerifyOtp extends AsyncTask<String, Void, String> {
        /**
         * Created along with the task, on the UI thread, using the activity as its window.
         */
        private ProgressDialog Dialog = new ProgressDialog(OTPVerificationActivity.this, R.style.CustomDialog);

        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.verifying_otp));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the trimmed OTP passed in from onClick.
            return verify(params[0]);
        }

        protected void onPostExecute(String result) {
            Dialog.dismiss();
            Log.e("OTP verify", "'" + result);
            // A reply that is not a JSON object, such as an error text, is shown through
            // helper.respMessage and nothing else happens.
            if (!result.startsWith("{")) {
                Toast.makeText(OTPVerificationActivity.this, helper.respMessage(result), Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                String status = json.getString("status");
                // Any letter case of "true" counts as success; any other status is either a
                // session failure or a message to show.
                if (status.equalsIgnoreCase("true")) {
                    onVerified(json);
                } else if (!tokenFailed(status)) {
                    // Prefers "message" and falls back to "status_message"; if neither exists,
                    // optString gives "".
                    Toast.makeText(OTPVerificationActivity.this,
                            json.optString("message", json.optString("status_message")), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(OTPVerificationActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Type "1" sends the term-deposit request again, which mails a new OTP under a new temp_id;
     * the others ask for the OTP of tempId again.
     */
    private class ResendOtp extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(OTPVerificationActivity.this, R.style.CustomDialog);

        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.processing));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Without apiParams, a type "1" resend falls through to the common resend below.
            if (type.equals("1") && apiParams != null) {
                // Stops at the shorter of the two arrays, so extra apiParams beyond the key list
                // are dropped and missing ones are simply not sent. Index 0, the URL, is skipped.
                for (int i = 1; i < apiParams.length && i < TD_REQUEST_KEYS.length; i++)
                    params.add(new BasicNameValuePair(TD_REQUEST_KEYS[i], apiParams[i]));
                // Posts to the URL held in apiParams[0], so the reply follows that endpoint's
                // format.
                return new APIRequests(OTPVerificationActivity.this).postRequest(apiParams[0], params);
            }
            // The common resend names the device field "macID" and sends no otp.
            params.add(new BasicNameValuePair("macID", macID));
            params.add(new BasicNameValuePair("appKey", appKey));
            params.add(new BasicNameValuePair("tempId", tempId));
            return new APIRequests(OTPVerificationActivity.this).postRequest(ip + "/imps/otp-resend-for-all-payments/", params);
        }

        protected void onPostExecute(String result) {
            Dialog.dismiss();
            try {
                // There is no "{" check here; a reply that is not JSON throws and reaches the
                // catch, which shows helper.respMessage.
                JSONObject json = new JSONObject(result);
                String status = json.getString("status");
                if (status.equalsIgnoreCase("true")) {
                    // Storing the new id means the next submit sends it as tempId in verify.
                    if (json.has("temp_id"))
                        tempId = json.getString("temp_id");
                    Toast.makeText(OTPVerificationActivity.this, R.string.otp_sent_successfully, Toast.LENGTH_SHORT).show();
                } else if (!tokenFailed(status)) {
                    // Failure text comes from "result", or else from "status_message".
                    Toast.makeText(OTPVerificationActivity.this,
                            json.optString("result", json.optString("status_message")), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(OTPVerificationActivity.this, helper.respMessage(result), Toast.LENGTH_LONG).show();
            }
        }
    }
}
