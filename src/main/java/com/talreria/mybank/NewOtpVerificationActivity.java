/*
 * Collects an OTP for a payment that an earlier screen set up, then submits it or requests a
 * resend. onCreate copies the transaction details from Intent extras, along with the app key, the
 * server base address, the device id and the Base64-encoded stored mPin. Submit runs
 * StartTransaction against the loan-repayment endpoint, and resend runs GetRestOtp. On success,
 * StartTransaction routes by actionType: types 2, 3 and 5 toast and start updateDB to refresh the
 * local passbook, then open the summary screen or, for type 5, the gold dialog; type 6 returns to
 * the home grid. The tasks read fields set in onCreate, and passbookTask is kept so that onDestroy
 * can close its dialog.
 */
package com.talreria.mybank;

import android.app.AlertDialog;
import android.content.Context;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.loanrepayment.SummaryActivity;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.bankpassbook.R;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewOtpVerificationActivity extends BaseActivity implements View.OnClickListener {

    Button resendOtpBtn, submitBtn;
    EditText txtpaymntOTP;
    /**
     * These values are copied from the launching Intent in onCreate. type is the actionType extra
     * that picks the success path, apiType is the separate type extra sent to the server, and url
     * is rewritten on each click before a task starts.
     */
    private String otp, tempId, encodedMpin, senderAcc, receiverAcc, macID, appKey, ip, type, amount, remark, prodOpCode, apiType,
            url, goldAmount, goldDueDate, goldROI, installmentCount, goldAdditionalAmount, collectionType;
    DatabaseHelper db;
    /**
     * Stays empty in this class and is passed as the user argument whenever a JSON failure is
     * reported.
     */
    private String regUser = "";
    /**
     * Elapsed-realtime timestamp of the last accepted submit tap, used by the one-second debounce
     * in onClick.
     */
    private long mLastClickTime = 0;
    HelperFunctions helper;
    /**
     * Held so that onDestroy can dismiss this task's progress dialog if the activity ends while
     * the passbook refresh is still running.
     */
    private updateDB passbookTask;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the helper's LogOut check returns 1, the event is consumed before it reaches any
        // view, so the screen stops reacting to touches.
        if (helper.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Turns a due date in the form yyyy-MM-dd'T'HH:mm:ss into dd-MM-yyyy for the gold dialog.
     * SimpleDateFormat.parse reads from the start of the text and ignores anything after the
     * seconds. Text that does not match the pattern is logged and null is returned.
     */
    String formatGoldDate(String goldDueDate) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date date = format.parse(goldDueDate);
            DateFormat format1 = new SimpleDateFormat("dd-MM-yyyy");
            return format1.format(Objects.requireNonNull(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling finishes this activity, the home grid is started with
        // CLEAR_TOP and SINGLE_TOP. An existing home instance is brought forward and the
        // activities above it are removed, instead of a new copy being stacked.
        super.onBackPressed();
        Intent i = new Intent(this, HomePageGridActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_paymntotpSubmit:
                // Ignores a submit within 1000 ms of the last accepted one, so a double tap does
                // not post the same OTP transaction twice.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                otp = txtpaymntOTP.getText().toString();
                url = ip + "/imps/loan-repayment/";
                // StartTransaction reads these arguments by position: 0 url, 1 device id, 2 app
                // key, 3 txn_amt, 4 and 5 sender and receiver accounts, 6 operation code, 7
                // apiType, 8 remark, 9 OTP, 10 tempId, 11 total_amount, 12 collectionType. For
                // actionType 3, txn_amt carries the installment count while total_amount still
                // carries the amount.
                new StartTransaction().execute(url, macID, appKey, type.equals("3") ? installmentCount : amount, senderAcc, receiverAcc, prodOpCode, apiType,
                        remark, otp, tempId, amount, collectionType);
                break;

            case R.id.btn_paymntotprsnd:
                url = ip + "/imps/otp-resend-for-all-payments/";
                // A resend needs only the device id, the app key and the tempId that identifies
                // the pending transaction.
                new GetRestOtp().execute(url, macID, appKey, tempId);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_otp_verification);
        submitBtn = findViewById(R.id.btn_paymntotpSubmit);
        resendOtpBtn = findViewById(R.id.btn_paymntotprsnd);
        txtpaymntOTP = findViewById(R.id.txtpaymntOTP);
        // An extra that the launching screen did not supply stays null. type must be present,
        // because onClick and both result handlers call equals or switch on it.
        type = getIntent().getStringExtra("actionType");
        remark = getIntent().getStringExtra("remark");
        prodOpCode = getIntent().getStringExtra("prodOpCode");
        senderAcc = getIntent().getStringExtra("senderAcc");
        receiverAcc = getIntent().getStringExtra("receiverAcc");
        amount = getIntent().getStringExtra("amount");
        tempId = (getIntent().getStringExtra("tempId"));
        apiType = getIntent().getStringExtra("type");
        goldAmount = (getIntent().getStringExtra("goldAmount"));
        goldDueDate = (getIntent().getStringExtra("goldDueDate"));
        goldROI = (getIntent().getStringExtra("goldROI"));
        installmentCount = (getIntent().getStringExtra("installmentCount"));
        goldAdditionalAmount = (getIntent().getStringExtra("goldAdditionalAmount"));
        collectionType = (getIntent().getStringExtra("collectionType"));
        db = new DatabaseHelper(this);
        appKey = getString(R.string.appKey);
        ip = getString(R.string.ip);
        helper = new HelperFunctions(NewOtpVerificationActivity.this);
        // This device id goes out with every request, as macID or mac_id depending on the
        // endpoint.
        macID = helper.getUUID();
        submitBtn.setOnClickListener(this);
        resendOtpBtn.setOnClickListener(this);
        // The stored mPin is encoded once here. updateDB later sends it to the passbook validation
        // endpoint.
        SharedPreferences spmPin = getSharedPreferences("mPin", Context.MODE_PRIVATE);
        String mPinFromPref = spmPin.getString("mPin", null);
        try {
            encodedMpin = Base64.encodeToString(mPinFromPref.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // A success path can start a task-clearing activity while updateDB is still running.
        // Closing its dialog here keeps the dialog from outliving the activity's window.
        if (passbookTask != null && passbookTask.Dialog.isShowing()) {
            passbookTask.Dialog.dismiss();
        }
        super.onDestroy();
    }

    void showGoldSuccessDialog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.gold_success_dialog, viewGroup, false);
        String acc = receiverAcc;
        ((TextView) dialogView.findViewById(R.id.accNo)).setText(acc);
        // The amount is shown with two decimals after a rupee sign; for example, an amount extra
        // of 1500 becomes "₹ 1500.00".
        double parsar = Double.parseDouble(amount);
        String update = "\u20B9 " + String.format("%.2f", parsar);
        ((TextView) dialogView.findViewById(R.id.amount)).setText(update);
        ((TextView) dialogView.findViewById(R.id.due)).setText(formatGoldDate(goldDueDate));
        ((TextView) dialogView.findViewById(R.id.roi)).setText(goldROI + "%");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button payAmount = dialogView.findViewById(R.id.btPayAmount);
        payAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                Intent i = new Intent(getApplicationContext(), HomePageGridActivity.class);
                // NEW_TASK with CLEAR_TOP removes the activities above an existing home grid
                // instance, this screen included.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        // Back and outside touches cannot close this dialog, so the pay button, which returns to
        // the home grid, is the only way out.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
    }

    /**
     * Posts the OTP resend request off the UI thread behind a non-cancelable progress dialog, then
     * reports the outcome with a toast on the UI thread.
     */
    public class GetRestOtp extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(NewOtpVerificationActivity.this, R.style.CustomDialog);

        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.processing));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            APIRequests httpsPost = new APIRequests(NewOtpVerificationActivity.this);
            List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
            httpParams.add(new BasicNameValuePair("macID", params[1]));
            httpParams.add(new BasicNameValuePair("appKey", params[2]));
            httpParams.add(new BasicNameValuePair("tempId", params[3]));
            String result = httpsPost.postRequest(params[0], httpParams);
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("OTP rrr", "result" + result);
            Dialog.dismiss();
            try {
                JSONObject mainJson = new JSONObject(result);
                String status = mainJson.getString("status");
                String message = mainJson.getString("result");
                // On success, the server's result text is shown only for actionType 6, and other
                // types resend silently. Any status other than true shows the result text.
                if (status.equalsIgnoreCase("true")) {
                    if (type.equals("6")) {
                        Toast.makeText(NewOtpVerificationActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(NewOtpVerificationActivity.this, message, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A body that is not a JSON object, or that lacks status or result, ends up here
                // and shows the parser's message.
                e.printStackTrace();
                Toast.makeText(NewOtpVerificationActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Submits the OTP-confirmed payment. onPreExecute shows the wait dialog, doInBackground builds
     * the form body from the positional arguments, and onPostExecute routes the UI by outcome on
     * the main thread.
     */
    class StartTransaction extends AsyncTask<String, String, String> {
        private ProgressDialog Dialog = new ProgressDialog(NewOtpVerificationActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests httpsPost = new APIRequests(NewOtpVerificationActivity.this);
            List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
            httpParams.add(new BasicNameValuePair("mac_id", params[1]));
            httpParams.add(new BasicNameValuePair("appKey", params[2]));
            httpParams.add(new BasicNameValuePair("txn_amt", params[3]));
            httpParams.add(new BasicNameValuePair("sender_acno", params[4]));
            httpParams.add(new BasicNameValuePair("receiverAccNo", params[5]));
            httpParams.add(new BasicNameValuePair("productOperCode", params[6]));
            httpParams.add(new BasicNameValuePair("type", params[7]));
            httpParams.add(new BasicNameValuePair("remark", params[8]));
            httpParams.add(new BasicNameValuePair("otp", params[9]));
            httpParams.add(new BasicNameValuePair("tempId", params[10]));
            httpParams.add(new BasicNameValuePair("total_amount", params[11]));
            httpParams.add(new BasicNameValuePair("collectionType", params[12]));
            // additionalAmount is sent only when the launching Intent supplied
            // goldAdditionalAmount.
            if (goldAdditionalAmount != null) {
                httpParams.add(new BasicNameValuePair("additionalAmount", goldAdditionalAmount));
            }
            String result = httpsPost.postRequest(params[0], httpParams);
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Starts empty, so the catch block below can tell whether status had been read before
            // parsing failed.
            String status = "";
            Log.e("Start Transaction", "'" + result);
            Dialog.dismiss();
            // Only a body that begins with a brace or bracket is parsed, and any other body gets a
            // generic toast. A body starting with [ still fails JSONObject parsing and reaches the
            // catch with status still empty.
            if (result.startsWith("{") || result.startsWith("[")) {
                try {
                    JSONObject mainJson = new JSONObject(result);
                    status = mainJson.getString("status");
                    if (status.equalsIgnoreCase("true")) {
                        String transType = "";
                        // Maps actionType to a flow name. A type other than 2, 3, 5 or 6 leaves it
                        // empty, so no case below matches and nothing more happens after the
                        // progress dialog closes.
                        switch (type) {
                            case "2":
                                transType = "fundTransfer";
                                break;
                            case "5":
                                transType = "gold";
                                break;
                            case "6":
                                transType = "quickAddMoney";
                                break;
                            case "3":
                                transType = "repayment";
                        }

                        switch (transType) {
                            case "repayment":
                            case "gold":
                            case "fundTransfer":
                                Toast.makeText(getApplicationContext(), R.string.fund_successfully_transferred, Toast.LENGTH_LONG).show();
                                String url = ip + "/passbook/validate/";
                                // The passbook refresh starts before this screen navigates away.
                                // updateDB.onPostExecute writes its result to the local database.
                                passbookTask = new updateDB();
                                passbookTask.execute(url, encodedMpin, macID, appKey);
                                Intent i = new Intent(getApplicationContext(), SummaryActivity.class);
                                // getString throws if transID is missing. That failure is caught
                                // below after the toast and the passbook refresh have already
                                // started.
                                i.putExtra("TranferId", mainJson.getString("transID"));
                                i.putExtra("senderAccNo", senderAcc);
                                i.putExtra("reciverAccNo", receiverAcc);
                                i.putExtra("loanAccNo", receiverAcc);
                                i.putExtra("customAmount", amount);
                                // A gold repayment stays on this screen and shows the gold dialog.
                                // The other flows replace the whole task with the summary screen.
                                if (type.equals("5")) {
                                    showGoldSuccessDialog();
                                } else {
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                }
                                break;
                            case "quickAddMoney":
                                Toast.makeText(NewOtpVerificationActivity.this, "Transaction Success", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(NewOtpVerificationActivity.this, HomePageGridActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                break;
                        }
                    } else {
                        // A status other than true shows the server's message in a blocking
                        // dialog. If message is missing, the catch below runs with status already
                        // set.
                        CommonErrorDialog commonErrorDialog = new CommonErrorDialog(NewOtpVerificationActivity.this, "Error!", mainJson.getString("message"));
                        commonErrorDialog.show();
                    }
                } catch (JSONException e) {
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    // status holds whatever was read before the failure. For example, a response
                    // with status 401 and no message reaches here with status 401, which shows the
                    // session-expired toast and opens the mPin screen. A failure before status was
                    // read leaves it empty and takes the default toast.
                    switch (status) {
                        case "403":
                        case "401":
                            Toast.makeText(NewOtpVerificationActivity.this, R.string.session_expired_please_re_login, Toast.LENGTH_SHORT).show();
                            Intent pinIntent = new Intent(NewOtpVerificationActivity.this, Reg_mPinActivity.class);
                            startActivity(pinIntent);
                            break;
                        default:
                            Toast.makeText(NewOtpVerificationActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
                    }
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(NewOtpVerificationActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
            }

        }

        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Refreshes the local passbook after a successful transfer. The background step fetches
     * transaction details using the url, the encoded mPin, the device id and the app key, and the
     * UI step stores them in the database.
     */
    private class updateDB extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(NewOtpVerificationActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            JsonParser JsonParser = new JsonParser(getApplicationContext());
            return JsonParser.getTransactionDetails(params);
        }

        protected void onPostExecute(String result) {
            if (Dialog.isShowing()) {
                Dialog.dismiss();
            }
            int rowCount;
            DatabaseHelper db = new DatabaseHelper(getApplicationContext());
            // The value update_db returns decides the feedback: 0 shows the contact-administrator
            // toast, 1 continues without any message, and any other value is ignored.
            rowCount = db.update_db(result);
            if (rowCount == 1) {
                getApplicationContext().getSharedPreferences("acno", Context.MODE_PRIVATE);
            } else if (rowCount == 0) {
                Toast.makeText(getApplicationContext(), R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
            }
        }

        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.processing));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }
}
