/*
 * Lets a user pay an entered amount into the account passed in the launching intent through an
 * online payment gateway, then records the payment with the backend. The pay button feeds a
 * confirm dialog. The stored PG_Type then picks one of two flows: GenerateTransactionToken fetches
 * a payment session for the payment SDK, or GetPaymentGatewayParams fetches a hosted payment URL
 * that PaymentGatewayActivity opens. After the SDK reports back, VerifyCashfreeTransaction checks
 * the order with the server, StartTransaction posts the repayment, and updateDB refreshes local
 * passbook data before returning home. The fields paymentAmount, cftoken and orderId carry state
 * between these steps, so each step relies on an earlier one having set them.
 */
package com.norriria.loanrepayment;

import android.app.Activity;
import android.content.Context;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cashfree.pg.api.CFPaymentGatewayService;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.exception.CFException;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.ui.api.CFDropCheckoutPayment;
import com.cashfree.pg.ui.api.upi.intent.CFUPIIntentCheckout;
import com.cashfree.pg.ui.api.upi.intent.CFUPIIntentCheckoutPayment;
import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.CommonErrorDialog;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate registers this activity as the SDK checkout callback, so onPaymentVerify and
 * onPaymentFailure run on this instance when an SDK checkout ends.
 */
public class DepositActivity extends AppCompatActivity implements CFCheckoutResponseCallback {
    /**
     * url is the repayment endpoint. macID and appKey are sent with every request. mpn holds the
     * Base64 form of the stored mPin, which only the passbook refresh in updateDB uses.
     */
    String url, macID, appKey, accNo, ip, mpn;
    String tokenUrl, paymentDetailsUrl, webHookUrl;
    String productOperationCode, productName, txnType, txnRemark;
    /**
     * These are the request and response keys shared by StartTransaction and the two gateway
     * tasks.
     */
    String TAG_ReciverAcc = "receiverAccNo", TAG_Status = "status", TAG_Message = "message", TAG_ErrorCode = "error_code", TAG_SenderAcc = "sender_acno";
    DatabaseHelper dbHelper;
    HelperFunctions helperFunc;
    TextView tvAccountNo;
    Button btPayAmount;
    EditText etCustomAmount;

    AlertDialog alertDialog;
    String newOtpGenerateUrl;
    String collectionType,remarkForCashfree;
    /**
     * paymentDialog uses this to pick the gateway flow: "1" for the SDK session flow and "2" for
     * the payment-URL flow. With any other value, the pay button only dismisses the dialog.
     */
    String PG_Type = "";
    SharedPreferences pref;
    /* UPI */
    Boolean isPaymentGateway = false;
    AlertDialog cashFreePaymentTypeDialog;
    /**
     * showDialog sets this to 1 for UPI intent checkout or 2 for the drop-in checkout. While it is
     * still 0, doPayment builds a session but launches nothing.
     */
    int paymentMode = 0;
    /**
     * This is the raw text from etCustomAmount. Several tasks parse it with Double.parseDouble,
     * which throws NumberFormatException on non-numeric text.
     */
    String paymentAmount = "";
    String regUser = "";
    /**
     * The environment defaults to sandbox. onCreate switches it to production only when the
     * cashfree_trans_type resource equals PROD, ignoring case.
     */
    CFSession.Environment cfEnvironment = CFSession.Environment.SANDBOX;
    /**
     * GenerateTransactionToken fills cftoken and orderId. doPayment, onPaymentVerify and the
     * verify and start tasks then read them.
     */
    String cftoken = "";
    String orderId = "";
    String customerName = "", mobileNo = "", customerEmail = "";

    /**
     * Builds and shows the confirm dialog for the entered amount. Its pay button starts the
     * gateway request chosen by PG_Type. The dialog is kept in alertDialog so the click handler
     * can dismiss it.
     */
    private void paymentDialog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.payment_dialog_design, viewGroup, false);
        RadioGroup rgPaymentOption = dialogView.findViewById(R.id.rgPaymentOption);
        TextView tvDebitFrom = dialogView.findViewById(R.id.tvDebitFrom);
        Spinner spDebitAccount = dialogView.findViewById(R.id.spDebitAccount);
        RadioButton rbOtherBanks = dialogView.findViewById(R.id.rbOtherBanks);
        RadioButton rbOwnBanks = dialogView.findViewById(R.id.rbOwnBanks);
        TextView tvPaymentDialogHeading = dialogView.findViewById(R.id.tvPaymentDialogHeading);
        Button btPayAmount = dialogView.findViewById(R.id.btPayAmount);

        // Only the other-banks option is offered, and it is preselected: there is no account to
        // debit from.
        rbOwnBanks.setVisibility(View.GONE);
        rbOtherBanks.setChecked(true);
        tvDebitFrom.setVisibility(View.GONE);
        spDebitAccount.setVisibility(View.GONE);
        // The heading shows the amount with two decimals, so "12.5" becomes "Pay ₹ 12.50". This
        // format uses the default locale, while the amounts sent to the server use Locale.US.
        tvPaymentDialogHeading.setText("Pay " + "\u20B9 " + String.format("%.2f", Double.parseDouble(paymentAmount)));
        final String PREF_FLAG = "isScreenshotActive";
        // FLAG_SECURE is set on the activity window unless the screenshotActiveKey preference
        // holds something other than "0"; an unset preference counts as "0". The flag stays on the
        // window after the dialog closes.
        SharedPreferences ssSettings = getSharedPreferences("screenshotActiveKey", Context.MODE_PRIVATE);
        String screenShotReaderFlag = ssSettings.getString(PREF_FLAG, "0");
        if (screenShotReaderFlag.equals("0")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        }
        btPayAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaymentGateway = true;
                // Locale.US keeps a dot as the decimal separator whatever the device locale, so
                // 1500 is sent as "1500.00".
                double tranamt = Double.parseDouble(paymentAmount);
                if (TextUtils.equals(PG_Type, "1")) {
                    // Call the GenerateTransactionToken class
                    new GenerateTransactionToken().execute(tokenUrl, macID, appKey, String.format(Locale.US, "%.2f", tranamt), accNo, productOperationCode, txnType, remarkForCashfree);
                } else if (TextUtils.equals(PG_Type, "2")) {
                    // Call the GetPaymentGatewayParams class
                    new GetPaymentGatewayParams().execute(paymentDetailsUrl, macID, appKey, String.format(Locale.US, "%.2f", tranamt), accNo, txnType, productOperationCode, collectionType, remarkForCashfree);
                }
                // The dialog is dismissed right after the task starts, and the task shows its own
                // progress dialog.
                alertDialog.dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Offers UPI or other modes once a payment session exists. A choice sets paymentMode and calls
     * doPayment at once, with no confirm step. The dialog cannot be cancelled, so the user must
     * pick an option.
     */
    private void showDialog() {
        CharSequence[] options = {" UPI Payments", " Other Payment modes"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Payment Mode");
        builder.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into options: 0 maps to mode 1 (UPI intent) and 1 maps to
                // mode 2 (drop-in checkout).
                switch (which) {
                    case 0:
                        paymentMode = 1;
                        break;
                    case 1:
                        paymentMode = 2;
                        break;
                }
                doPayment();
                cashFreePaymentTypeDialog.dismiss();
            }
        });
        builder.setCancelable(false);
        cashFreePaymentTypeDialog = builder.create();
        cashFreePaymentTypeDialog.show();
    }

    /**
     * Builds an SDK session from cfEnvironment, cftoken and orderId, then opens the checkout for
     * paymentMode. Results come back through onPaymentVerify or onPaymentFailure. A CFException
     * from building or launching is only printed, so the user sees nothing.
     */
    void doPayment() {

        try {
            CFSession cfSession = new CFSession.CFSessionBuilder().setEnvironment(cfEnvironment).setPaymentSessionID(cftoken).setOrderId(orderId).build();

            if (paymentMode == 1) {
                // The two lists set the preferred order of UPI apps, first by SDK enum value and
                // then by Android package name.
                CFUPIIntentCheckout cfUpiIntentCheckout = new CFUPIIntentCheckout.CFUPIIntentBuilder()
                        .setOrder(Arrays.asList(CFUPIIntentCheckout.CFUPIApps.BHIM, CFUPIIntentCheckout.CFUPIApps.PHONEPE))
                        .setOrderUsingPackageName(Arrays.asList("com.dreamplug.androidapp", "in.org.npci.upiapp")).build();
                CFUPIIntentCheckoutPayment cfUPIIntentCheckoutPayment = new CFUPIIntentCheckoutPayment.CFUPIIntentPaymentBuilder().setSession(cfSession).setCfUPIIntentCheckout(cfUpiIntentCheckout).build();

                CFPaymentGatewayService.getInstance().doPayment(this, cfUPIIntentCheckoutPayment);

            } else if (paymentMode == 2) {
                CFDropCheckoutPayment cfDropCheckoutPayment = new CFDropCheckoutPayment.CFDropCheckoutPaymentBuilder().setSession(cfSession).build();
                CFPaymentGatewayService.getInstance().doPayment(this, cfDropCheckoutPayment);
            }
        } catch (CFException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a payment result delivered as an activity result. It copies each extra readable as a
     * string into a JSON object for logging. It starts server verification only when the txStatus
     * extra equals SUCCESS, ignoring case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //UPI result map comes from here
        Log.e("LoanRepayment", "API Response : ");
        JSONObject jsonObject = new JSONObject();
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // Extras that getString cannot read as a string are neither logged nor copied.
                for (String key : bundle.keySet()) {
                    if (bundle.getString(key) != null) {
                        Log.d("LoanRepayment", key + " : " + bundle.getString(key));
                        try {
                            jsonObject.put(key, JSONObject.wrap(bundle.get(key)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        String payment_data = jsonObject.toString();
        // A null intent, a missing txStatus or any other value, such as FAILED, is treated as not
        // completed.
        if (data != null && "SUCCESS".equalsIgnoreCase(data.getStringExtra("txStatus"))) {
            Log.i("tranAmoun", "" + paymentAmount);
            // The server confirms the order by orderId, so the status extra alone never completes
            // a deposit.
            new DepositActivity.VerifyCashfreeTransaction().execute(ip + "/imps/verify-cashfree-transaction/", macID, appKey, orderId);
        } else {
            Toast.makeText(this, "Transaction was not completed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the target account and product from the intent and builds every endpoint from the ip
     * resource. It then fixes the operation codes and registers this activity as the SDK callback
     * before wiring the pay button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        btPayAmount = findViewById(R.id.btPayAmount);
        etCustomAmount = findViewById(R.id.etCustomAmount);
        tvAccountNo = findViewById(R.id.tvAccountNo);

        productName = getIntent().getStringExtra("productName");
        accNo = getIntent().getStringExtra("AccNo");

        dbHelper = new DatabaseHelper(this);

        helperFunc = new HelperFunctions(this);
        macID = helperFunc.getUUID();
        appKey = getString(R.string.appKey);

        ip = getString(R.string.ip);
        // Loan Repayment Url
        url = ip + "/imps/loan-repayment/";
        tokenUrl = ip + "/payments/initiate-payment/";
        paymentDetailsUrl = ip + "/payments/get-payment-gateway-details/";
        webHookUrl = ip + "/block-atm/cashfree-webhook-transaction/";
        newOtpGenerateUrl = ip + "/imps/initiate-all-payments/";


        // This remark goes to both gateway requests; product "RD" with account "1234" gives
        // "RD-1234".
        remarkForCashfree = productName+"-"+accNo;
        // This screen always sends operation code "2", collection type "2" and type "savings" to
        // the gateway and repayment endpoints.
        productOperationCode = "2";

        collectionType = "2";
        txnType = "savings";
        txnRemark = "savings";
        tvAccountNo.setText(accNo);
        //  Base64 encoding for getting encoded string
        mpn = Base64.encodeToString(getSharedPreferences("mPin", Context.MODE_PRIVATE).getString("mPin", null).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

        // The impskey preference picks the gateway flow and defaults to "1", the SDK session flow,
        // when unset.
        PG_Type = getSharedPreferences("impskey", Context.MODE_PRIVATE).getString("PG_Type", "1");

            /*UPI*/
        if (getResources().getString(R.string.cashfree_trans_type).equalsIgnoreCase("PROD"))
            cfEnvironment = CFSession.Environment.PRODUCTION;
        else if (getResources().getString(R.string.cashfree_trans_type).equalsIgnoreCase("TEST"))
            cfEnvironment = CFSession.Environment.SANDBOX;
        // If registering the callback fails, the exception is only printed and the screen carries
        // on.
        try {
            CFPaymentGatewayService.getInstance().setCheckoutCallback(this);
        } catch (
                CFException e) {
            e.printStackTrace();
        }
        /*-UPI-*/

        btPayAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the dialog
                paymentAmount = etCustomAmount.getText().toString();
                // Empty input and the exact text "0" are rejected. Anything else, "0.00" included,
                // reaches paymentDialog.
                if (paymentAmount.isEmpty()) {
                    Toast.makeText(DepositActivity.this, "Please enter the amount", Toast.LENGTH_LONG).show();
                } else if (paymentAmount.equals("0")) {
                    Toast.makeText(DepositActivity.this, "Amount should not be greater than zero", Toast.LENGTH_LONG).show();
                } else {
                    paymentDialog();
                }
            }
        });
    }


    /*UPI*/
    @Override
    public void onPaymentFailure(CFErrorResponse cfErrorResponse, String orderID) {
        // Any SDK failure only shows a toast. The order is not checked with the server and the
        // screen stays open, so the user can press pay again.
        Toast.makeText(this, "Transaction was not completed", Toast.LENGTH_LONG).show();
    }


    /**
     * The SDK calls this when a checkout ends and the order should be checked. Only an orderID
     * equal to the one from GenerateTransactionToken goes to the server. A different id shows a
     * dialog that leads back to the home screen. RESULT_OK is set with an empty intent in both
     * cases.
     */
    @Override
    public void onPaymentVerify(String orderID) {
        Log.e("onPaymentVerify", "verifyPayment triggered");

        Intent returnIntent = new Intent();

        if (orderID.equals(orderId)) {
            new DepositActivity.VerifyCashfreeTransaction().execute(ip + "/imps/verify-cashfree-transaction/", macID, appKey, orderId);

        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("OrderId is different please contact administrator");
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(DepositActivity.this, HomePageGridActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a home activity already in the stack and
                    // removes the activities above it, this one included.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }

            });
            dialog.show();
        }
        setResult(Activity.RESULT_OK, returnIntent);


    }

    /**
     * Asks the server for the status of orderId and, when the server reports SUCCESS, starts
     * StartTransaction with the entered amount. The params are the url, macID and appKey.
     */
    class VerifyCashfreeTransaction extends AsyncTask<String, String, String> {
        private final ProgressDialog Dialog = new ProgressDialog(DepositActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiurl = new APIRequests(DepositActivity.this);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair("macID", params[1]));
            listParams.add(new BasicNameValuePair("appKey", params[2]));
            // The order id comes from the field; the fourth execute argument carries the same
            // value but is not read.
            listParams.add(new BasicNameValuePair("order_id", orderId));


            String response = apiurl.postRequest(params[0], listParams);
            return response;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("Verity Transaction", "'" + result);
            Dialog.dismiss();
            Log.e("verifytransactiom", "verifyresponce" + result);

            try {
                // The reply is expected as {"status": ..., "resp_data": ...}. getString turns
                // resp_data into text whether it is a nested object or a JSON string, and that
                // text is parsed again below.
                JSONObject jsonobject = new JSONObject(result);
                String status = jsonobject.getString("status");
                String response_data = jsonobject.getString("resp_data");

                // When status is not "true", nothing is shown and the user stays on this screen.
                if (status.equalsIgnoreCase("true")) {
                    JSONObject jsonobject1 = new JSONObject(response_data);
                    String payment_status = jsonobject1.getString("payment_status");
                    if (payment_status.equals("SUCCESS")) {
                        double tranamt = Double.parseDouble(paymentAmount);
                        AsyncTask<String, String, String> st = new StartTransaction();
                        // The arguments follow StartTransaction's order: url, macID, appKey,
                        // amount, an empty sender account, receiver accNo, operation code, type,
                        // remark and orderId. The remark joins txnRemark with the whole verify
                        // reply, for example "savings-{...}".
                        st.execute(url, macID, appKey, String.format(Locale.US, "%.2f", tranamt), "", accNo, productOperationCode, txnType, txnRemark + "-" + result, orderId);
                    } else {
                        Toast.makeText(DepositActivity.this, "Transaction was not completed", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (org.json.JSONException e) {
                // Malformed JSON or a missing status, resp_data or payment_status key ends up
                // here.
                Toast.makeText(DepositActivity.this, R.string.please_contact_administrator, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            // The progress dialog cannot be cancelled and is shown on the UI thread before the
            // request starts. onPostExecute dismisses it.
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

    }

    /*-UPI-*/
    class StartTransaction extends AsyncTask<String, String, String> {

        private final ProgressDialog Dialog = new ProgressDialog(DepositActivity.this, R.style.CustomDialog);

        /**
         * Posts the repayment using params by position: [0] url, [1] mac id, [2] appKey, [3]
         * amount, [4] sender account (empty when VerifyCashfreeTransaction starts it), [5]
         * receiver account, [6] operation code, [7] type, [8] remark. collectionType and orderId
         * come from fields, not params.
         */
        @Override
        protected String doInBackground(String... params) {
            APIRequests apiurl = new APIRequests(DepositActivity.this);

            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair("mac_id", params[1]));
            listParams.add(new BasicNameValuePair("appKey", params[2]));
            listParams.add(new BasicNameValuePair("txn_amt", params[3]));
            listParams.add(new BasicNameValuePair(TAG_SenderAcc, params[4]));
            listParams.add(new BasicNameValuePair(TAG_ReciverAcc, params[5]));
            listParams.add(new BasicNameValuePair("productOperCode", params[6]));
            listParams.add(new BasicNameValuePair("type", params[7]));
            listParams.add(new BasicNameValuePair("remark", params[8]));
            listParams.add(new BasicNameValuePair("collectionType", collectionType));
            listParams.add(new BasicNameValuePair("orderId", orderId));

            String response = apiurl.postRequest(params[0], listParams);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("Start Transaction", "'" + result);
            Dialog.dismiss();

            // Only text starting with { or [ is parsed. Anything else, such as an HTML error page,
            // goes to the last branch.
            if (result.startsWith("{") || result.startsWith("[")) {
                // The empty defaults let the checks below run even when parsing stops partway.
                String message = "", error_code = "", status = "";
                try {
                    JSONObject jsonobject = new JSONObject(result);
                    status = jsonobject.getString(TAG_Status);
                    error_code = jsonobject.getString(TAG_ErrorCode);
                    message = jsonobject.getString(TAG_Message);
                } catch (JSONException e) {
                    // status holds a value only if its key was read before the exception. A status
                    // of 401 or 403 sends the user to mPin login; anything else asks them to
                    // contact the administrator.
                    ErrorReporting.reportError(e, getClass().getName(), regUser);

                    if (status.matches("403") || status.matches("401")) {

                        Toast.makeText(DepositActivity.this, R.string.session_expired_please_re_login, Toast.LENGTH_SHORT).show();
                        Intent intent2 = new Intent(DepositActivity.this, Reg_mPinActivity.class);
                        startActivity(intent2);
                    } else {
                        Toast.makeText(DepositActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
                    }

                    e.printStackTrace();
                }
                // When status is "true", error code 101, an "invalid amount" message and error
                // code 103 each show a toast and close the screen, checked in that order. Any
                // other success refreshes the passbook through updateDB with mpn, macID and
                // appKey.
                if (status.equalsIgnoreCase("true")) {
                    if (error_code.equalsIgnoreCase("101")) {

                        Toast.makeText(DepositActivity.this, R.string.recharge_failed, Toast.LENGTH_SHORT).show();
                        finish();

                    } else if (message.toLowerCase().contains("invalid amount")) {
                        Toast.makeText(DepositActivity.this, R.string.invalid_tariff_please_try_again_with_a_valid_tariff, Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (error_code.equalsIgnoreCase("103")) {
                        Toast.makeText(DepositActivity.this, R.string.recharge_initiated_successfully, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        new updateDB().execute(ip + "/passbook/validate/", mpn, macID, appKey);
                    }
                } else {
                    // A status other than "true" shows the server message as received.
                    Toast.makeText(DepositActivity.this, message, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(DepositActivity.this, "", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

    }

    /**
     * Fetches fresh account data with the encoded mPin and stores it through dbHelper. It then
     * shows a completion toast and returns to the home screen whether or not the local update
     * succeeded.
     */
    private class updateDB extends AsyncTask<String, Void, String> {
        private final ProgressDialog Dialog = new ProgressDialog(DepositActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            JsonParser jParser = new JsonParser(DepositActivity.this);
            // The whole params array goes to getTransactionDetails in execute order: validate url,
            // encoded mPin, macID, appKey.
            String jsonString = jParser.getTransactionDetails(params);
            return jsonString;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            Log.e("OTPVerification--- ", "onPostExecute: " + result);

            // A result of 0 shows a contact-administrator toast before the completion toast; 1 and
            // other values add nothing visible.
            int rowsInserted = dbHelper.update_db(result);
            if (rowsInserted == 1) {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("acno", Context.MODE_PRIVATE);
            } else if (rowsInserted == 0) {
                Toast.makeText(DepositActivity.this, R.string.oops_please_contact_adminisrator, Toast.LENGTH_SHORT).show();

            }

            Toast.makeText(DepositActivity.this, "Transaction Completed", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(DepositActivity.this, HomePageGridActivity.class);
            // NEW_TASK with CLEAR_TOP brings the home screen forward and clears the activities
            // above it, and finish() closes this one in any case.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.processing));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }

    /*Token*/
    private class GetPaymentGatewayParams extends AsyncTask<String, Void, String> {


        private final ProgressDialog Dialog = new ProgressDialog(DepositActivity.this, R.style.CustomDialog);

        /**
         * Requests a hosted payment page using params in the order paymentDialog passes them: [0]
         * url, [1] macID, [2] appKey, [3] amount, [4] account, [5] type, [6] operation code, [7]
         * collection type, [8] remark.
         */
        @Override
        protected String doInBackground(String... params) {
            APIRequests apiurl = new APIRequests(DepositActivity.this);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair("macID", params[1]));
            listParams.add(new BasicNameValuePair("appKey", params[2]));
            listParams.add(new BasicNameValuePair("paymentAmount", params[3]));
            listParams.add(new BasicNameValuePair(TAG_ReciverAcc, params[4]));
            listParams.add(new BasicNameValuePair("type", params[5]));
            listParams.add(new BasicNameValuePair("productOperCode", params[6]));
            listParams.add(new BasicNameValuePair("collectionType", params[7]));
            listParams.add(new BasicNameValuePair("remark", params[8]));
            String response = apiurl.postRequest(params[0], listParams);
            Log.d("listParams", listParams.toString());
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // A null response shows a generic Error toast. The progress dialog is dismissed after
            // the response is handled.
            if (response != null) {
                try {
                    Log.e("@@@", "onPostExecute: " + response);
                    JSONObject jsonObject1 = new JSONObject(response);
                    // With status "true", the result object must hold payment_url and ref_no.
                    // These go to PaymentGatewayActivity with the amount formatted to two
                    // decimals. Any other status shows the server message in an error dialog.
                    if (jsonObject1.getString("status").equalsIgnoreCase("true")) {
                        try {
                            double tranamt = Double.parseDouble(paymentAmount);
                            JSONObject jsonObject = jsonObject1.getJSONObject("result");

                            String paymentUrl = jsonObject.getString("payment_url");
                            String refNo = jsonObject.getString("ref_no");

                            Intent intent = new Intent(DepositActivity.this, PaymentGatewayActivity.class);
                            intent.putExtra("paymentUrl", paymentUrl);
                            intent.putExtra("refNo", refNo);
                            intent.putExtra("amt", String.format("%.2f", tranamt));
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.e("error from parsing ==>", e.getMessage());
                        }
                    } else
                        new CommonErrorDialog(DepositActivity.this, "Error!", jsonObject1.getString("message")).show();

                } catch (Exception e) {
                    Log.e("error !! ==>", e.getMessage());
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            }
            Dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getResources().getString(R.string.loading));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }


    /*-Token-*/

    class GenerateTransactionToken extends AsyncTask<String, String, String>{
        private final ProgressDialog pDialog = new ProgressDialog(DepositActivity.this, R.style.CustomDialog);

        /**
         * Asks the server to start a payment, sending the amount under both paymentAmount and
         * txn_amt. The params follow paymentDialog: [0] url, [1] macID, [2] appKey, [3] amount,
         * [4] account, [5] operation code, [6] type, [7] remark; collectionType comes from the
         * field.
         */
        @Override
        protected String doInBackground(String... params) {
            APIRequests apiRequests = new APIRequests(DepositActivity.this);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("macID", params[1]));
            nameValuePairs.add(new BasicNameValuePair("appKey", params[2]));
            nameValuePairs.add(new BasicNameValuePair("paymentAmount", params[3]));
            nameValuePairs.add(new BasicNameValuePair("collectionType", collectionType));
            nameValuePairs.add(new BasicNameValuePair("txn_amt", params[3]));
            nameValuePairs.add(new BasicNameValuePair(TAG_ReciverAcc, params[4]));
            nameValuePairs.add(new BasicNameValuePair("productOperCode", params[5]));
            nameValuePairs.add(new BasicNameValuePair("type", params[6]));
            nameValuePairs.add(new BasicNameValuePair("remark", params[7]));
            String response = apiRequests.postRequest(params[0], nameValuePairs);

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            Log.e("Generatetoken", "tokenresponce" + result);
            JSONObject jsonobject = null;
            try {
                jsonobject = new JSONObject(result);
                Boolean status = jsonobject.getBoolean("status");
                // On a true status, the session id and orderId are saved to fields before
                // showDialog, because doPayment and the verify steps read them from there. A false
                // status shows the server message. A parse failure is only printed, leaving no
                // dialog and no message.
                if (status) {
                    cftoken = jsonobject.getString("payment_session_id");
                    orderId = jsonobject.getString("orderId");
                    customerName = jsonobject.getString("custName");
                    customerEmail = jsonobject.getString("custEmail");
                    mobileNo = jsonobject.getString("custMobile");

                    showDialog();
                } else {
                    String message = jsonobject.getString("message");
                    Toast.makeText(DepositActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be cancelled, and onPostExecute dismisses it before the
            // response is parsed.
            pDialog.setMessage(getString(R.string.please_wait));
            pDialog.setCancelable(false);
            pDialog.show();
        }
    }
}
