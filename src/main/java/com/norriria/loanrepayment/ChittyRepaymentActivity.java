/*
 * Collects a chitty or RD installment payment for one account passed in the launching intent.
 * AccType "2" lists installment counts in a spinner, while other types take a typed count and a
 * submit button; either way GetPayDetails fetches the charges and fills the total. The pay button
 * opens paymentDialog, which branches three ways. An own-account debit goes through GenerateOTP to
 * NewOtpVerificationActivity. Gateway type "1" goes GenerateTransactionToken → showDialog →
 * doPayment → onPaymentVerify → VerifyCashfreeTransaction → StartTransaction → updateDB, and type
 * "2" goes GetPaymentGatewayParams → PaymentGatewayActivity. The steps share fields such as
 * finalAmount, orderId, cfToken, fromAcc, isPaymentGateway and enteredInstallmentCount, so each
 * step depends on the ones before it having set them.
 */
package com.norriria.loanrepayment;

import android.app.AlertDialog;
import android.content.Context;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.cashfree.pg.api.CFPaymentGatewayService;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.exception.CFException;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.ui.api.CFDropCheckoutPayment;
import com.cashfree.pg.ui.api.upi.intent.CFUPIIntentCheckout;
import com.cashfree.pg.ui.api.upi.intent.CFUPIIntentCheckoutPayment;
import com.norriria.DB.DatabaseHelper;
import com.norriria.directaccopening.OTPVerificationActivity;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.CommonErrorDialog;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.NewOtpVerificationActivity;
import com.talreria.mybank.bankpassbook.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself in onCreate as the checkout callback of the gateway SDK, so gateway results
 * come back through onPaymentVerify and onPaymentFailure on this instance.
 */
public class ChittyRepaymentActivity extends BaseActivity implements CFCheckoutResponseCallback {
    String AccType;
    String msg;
    String toAccNo;
    String appKey;
    String macID;
    String ip = "";
    String url;
    String accountDetailsUrl;    //Payments -- get-payment-details  paymentDetails API
    String tokenUrl;    //Payments -- initiate-payment
    String paymentDetailsUrl;    //Payments -- get-payment-gateway-details
    String newOtpGenerateUrl;
    TextView tvChtyAmt;
    Spinner spinnerInstlmtCount;
    TextView tvProductName,tvDueInslmt,etInstlmtCunt;
    /**
     * Set by a spinner selection for chitty or by the submit button for RD, and null until one of
     * them runs; btPay's RD check and the gateway requests read it.
     */
    String enteredInstallmentCount;
    TextView tvInstlmtAmt,tvDiscunt,tvForfitedDist,tvFine,tvOtherCharges,tvHeading,tvTotal;
    Button btPay;
    Button btSubmit;
    LinearLayout llPaymentDetails;

    String productName;
    EditText etPayableInstallment;
    TableRow trDiscount,trForfitedDiscount,trFine,trOthercharges;
    DatabaseHelper dbhelper;
    List<HashMap<String, String>> listAcno;
    List<String> mDisplayAccountList;

    SharedPreferences pref;
    HelperFunctions helperFunc;
    String productOperationCode;
    String fromAcc;
    AlertDialog alertDialog;
    AlertDialog alertDialog1;
    String accountType;
    /**
     * Loaded from the "impskey" preferences in onCreate with default "1". Value "1" starts the
     * session-token flow, "2" starts the hosted-page flow, and any other value makes a gateway
     * click send no request at all.
     */
    String PG_Type = "";
    String isNbfcActive;
    String remarkForCashfree;
    /**
     * Parsed from the total text on each pay click; both gateway requests send it formatted to two
     * decimals.
     */
    double pgCustomAmount;
    /**
     * Payment session id returned by GenerateTransactionToken; doPayment builds the SDK session
     * from it, so it must be set before showDialog runs.
     */
    String cfToken = "";
    /**
     * Set by showDialog: 1 is UPI intent checkout, 2 is the full drop checkout, and the initial 0
     * makes doPayment build a session but start nothing.
     */
    int paymentMode=0;
    /**
     * Filled from the token response, cleared on the own-account path, compared with the id the
     * SDK reports in onPaymentVerify, and sent by the verify and start requests.
     */
    String orderId="";
    String customerName = "";
    String mobileNo = "";
    String customerEmail = "";
    String instCount = "";
    /**
     * Chooses StartTransaction's success branch: true updates the passbook, false opens the OTP
     * screen.
     */
    boolean isPaymentGateway = false;
    /**
     * Starting value only; onCreate switches it from the resource string.
     */
    CFSession.Environment cfEnvironment= CFSession.Environment.SANDBOX;

    /**
     * These tag strings serve both as request keys and as intent extra names, so the receiving
     * side must use the same spellings.
     */
    String TAG_SenderAcc = "sender_acno";
    String TAG_ReciverAcc = "receiverAccNo";
    String TAG_OperationCode = "operCode";
    String TAG_Status = "status";
    String TAG_Message = "message";
    String TAG_ErrorCode = "error_code";
    /**
     * Base64 form of the stored mPin, sent by updateDB to the passbook validation call.
     */
    String encodedMpin = "";
    String loanId="";
    String webHookUrl="";
    /**
     * Copied from the total text at the moment of the dialog's pay click, then parsed again in
     * GenerateOTP and StartTransaction, so it must hold a plain number such as "990.00".
     */
    String finalAmount="";

    /**
     * Shared by btPay and the dialog's pay button for a one-second double-tap guard.
     */
    private long mLastClickTime = 0L;

    /**
     * Builds the payment-option dialog over the account list from onCreate; its pay button works
     * out the amount and starts the chosen flow. Resetting mLastClickTime first keeps the btPay
     * tap that opened the dialog from blocking a dialog tap less than a second later.
     */
    private void paymentDialog(){
        mLastClickTime=0;
        ViewGroup viewGroup = findViewById(android.R.id.content);
        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.payment_dialog_design, viewGroup, false);
        RadioGroup rgPaymentOption = dialogView.findViewById(R.id.rgPaymentOption);
        TextView tvDebitFrom=dialogView.findViewById(R.id.tvDebitFrom);
        Spinner spDebitAccount=dialogView.findViewById(R.id.spDebitAccount);
        RadioButton rbPaymentGatway=dialogView.findViewById(R.id.rbOtherBanks);
        Button btPayAmount=dialogView.findViewById(R.id.btPayAmount);
        RadioButton rbOwnBanks = dialogView.findViewById(R.id.rbOwnBanks);

        // Lists mDisplayAccountList, whose entries follow listAcno in order, so the selected text
        // can be matched back to a stored account number.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,mDisplayAccountList);

        arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spDebitAccount.setAdapter(arrayAdapter);

        // With IsNbfcActive "1" the own-bank option is hidden, and the click handler below then
        // sends every payment to the gateway.
        if (isNbfcActive.equals("1")) {
            rbOwnBanks.setVisibility(View.GONE);
        }
        else {
            rbOwnBanks.setVisibility(View.VISIBLE);
        }

        // The debit account picker is only meaningful for the own-bank option, so it is hidden
        // whenever another option is checked.
        rgPaymentOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId ==R.id.rbOwnBanks){
                    tvDebitFrom.setVisibility(View.VISIBLE);
                    spDebitAccount.setVisibility(View.VISIBLE);
                }
                else{
                    tvDebitFrom.setVisibility(View.GONE);
                    spDebitAccount.setVisibility(View.GONE);
                }
            }
        });

        btPayAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a tap that comes within 1000 ms of the last accepted one; for example,
                // taps at 5000 ms and 5600 ms give a gap of 600, and the second is dropped.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                finalAmount = "";
                // The total comes from GetPayDetails as text with two decimals, and btPay refuses
                // to open this dialog while it is empty.
                finalAmount = tvTotal.getText().toString();

                pgCustomAmount = Double.parseDouble(finalAmount);

                // While the own-account option is offered, anything other than the gateway option
                // being checked takes the own-account path. That includes no option selected, since
                // neither button is checked by default here. orderId is cleared so this path
                // carries no gateway order.
                if (!rbPaymentGatway.isChecked() && !isNbfcActive.equals("1")){
                    isPaymentGateway = false;
                    orderId = "";

                    String acntDetails = spDebitAccount.getSelectedItem().toString().trim();

                    // Display entries are "shortName - accno", so the first stored account whose
                    // number ends the chosen text wins. If none matches, fromAcc keeps its
                    // earlier value, which is null until an earlier selection set it.
                    for (HashMap<String, String> accountData : listAcno) {
                        if (acntDetails.endsWith(" - " + accountData.get("accno"))) {
                            fromAcc = accountData.get("accno");
                            break;
                        }
                    }

                    // Start Generate OTP Task
                    new GenerateOTP().execute(newOtpGenerateUrl, macID, appKey, toAccNo);
                }
                else{

                    isPaymentGateway = true;
                    pgCustomAmount = Double.parseDouble(finalAmount);

                    // Locale.US keeps a dot as the decimal separator in the amount, so 1520.5 is
                    // sent as "1520.50".
                    if (TextUtils.equals(PG_Type, "1")) {

                        new GenerateTransactionToken().execute(tokenUrl, macID, appKey, String.format(Locale.US, "%.2f",pgCustomAmount), toAccNo,productOperationCode,accountType,enteredInstallmentCount,remarkForCashfree);
                    }
                    else if (TextUtils.equals(PG_Type, "2")){

                        //Start Get Payment Gateway Params AsyncTask
                        new GetPaymentGatewayParams().execute(paymentDetailsUrl, macID, appKey, enteredInstallmentCount, toAccNo, accountType, productOperationCode, remarkForCashfree, String.format(Locale.US, "%.2f",pgCustomAmount));
                    }
                }

                // The tasks run asynchronously, so the dialog closes right away, before any
                // response arrives.
                alertDialog.dismiss();
            }
        });

        //now we need an alert dialog builder
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Offers the two checkout modes as a single-choice list with nothing preselected (-1). The
     * first tap records the mode, starts doPayment and closes the list, and the list cannot be
     * cancelled, so the user has to pick one.
     */
    private void showDialog() {
        CharSequence[] items = new CharSequence[2];
        items[0] = " UPI Payments";
        items[1] = " Other Payment modes";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Select Payment Mode");
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        paymentMode = 1; // upi
                        break;
                    case 1:
                        paymentMode = 2; // all modes
                        break;
                }
                // doPayment needs cfToken and orderId, which GenerateTransactionToken stored
                // before it called this dialog.
                doPayment();
                alertDialog1.dismiss();
            }
        });

        builder.setCancelable(false);
        alertDialog1 = builder.create();
        alertDialog1.show();
    }

    /**
     * Builds an SDK session from cfToken, orderId and cfEnvironment, then hands it to a UPI-intent
     * or drop checkout according to paymentMode. A CFException is only printed, so the user sees
     * nothing, and the outcome arrives later through the callbacks registered in onCreate.
     */
    void doPayment(){
        try {
            CFSession cfSession = new CFSession.CFSessionBuilder()
                    .setEnvironment(cfEnvironment)
                    .setPaymentSessionID(cfToken)
                    .setOrderId(orderId)
                    .build();


            if (paymentMode == 1) {
                // Fixes the order in which UPI apps are listed, first by SDK enum and then by
                // package name.
                CFUPIIntentCheckout cfUPIIntentCheckout = new CFUPIIntentCheckout.CFUPIIntentBuilder()
                        .setOrder(Arrays.asList(CFUPIIntentCheckout.CFUPIApps.BHIM,CFUPIIntentCheckout.CFUPIApps.PHONEPE))
                        .setOrderUsingPackageName(Arrays.asList(
                                "com.dreamplug.androidapp",
                                "in.org.npci.upiapp"))
                        .build();
                CFUPIIntentCheckoutPayment upiIntentPayment = new CFUPIIntentCheckoutPayment
                        .CFUPIIntentPaymentBuilder()
                        .setSession(cfSession)
                        .setCfUPIIntentCheckout(cfUPIIntentCheckout)
                        .build();
                // Launches the checkout from this activity; this call returns no result.
                CFPaymentGatewayService.getInstance().doPayment(this, upiIntentPayment);

            } else if (paymentMode == 2){
                // Drop checkout needs only the session and lets the user choose any payment mode.
                CFDropCheckoutPayment cfDropCheckoutPayment = new CFDropCheckoutPayment
                        .CFDropCheckoutPaymentBuilder()
                        .setSession(cfSession)
                        .build();
                CFPaymentGatewayService.getInstance().doPayment(this, cfDropCheckoutPayment);
            }

        } catch (CFException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chitty_repayment);

        // Any resource value other than "PROD" or "TEST" leaves the SANDBOX default in place.
        if (getResources().getString(R.string.cashfree_trans_type).equalsIgnoreCase("PROD")) {
            cfEnvironment = CFSession.Environment.PRODUCTION;
        } else if (getResources().getString(R.string.cashfree_trans_type).equalsIgnoreCase("TEST")) {
            cfEnvironment = CFSession.Environment.SANDBOX;
        }


        helperFunc = new HelperFunctions(this);
        macID =  helperFunc.getUUID();
        appKey = this.getString(R.string.appKey);
        ip = this.getString(R.string.ip);
        // Every endpoint is built from the same ip base, so changing that resource moves all
        // requests together.
        url = ip + "/imps/loan-repayment/";

        accountDetailsUrl = ip+"/payments/get-payment-details/";
        tokenUrl = ip+"/payments/initiate-payment/";
        paymentDetailsUrl = ip+"/payments/get-payment-gateway-details/";
        webHookUrl = ip+"/block-atm/cashfree-webhook-transaction/";
        newOtpGenerateUrl = ip+"/imps/initiate-all-payments/";
        tvChtyAmt = findViewById(R.id.tvChtyAmt);
        spinnerInstlmtCount = findViewById(R.id.spinnerInstlmtCount);
        tvProductName = findViewById(R.id.tvProductName);
        tvDueInslmt = findViewById(R.id.tvDueInslmt);
        etInstlmtCunt = findViewById(R.id.etInstlmtCunt);
        tvInstlmtAmt = findViewById(R.id.tvInstlmtAmt);
        tvDiscunt = findViewById(R.id.tvDiscunt);
        tvForfitedDist = findViewById(R.id.tvForfitedDist);
        tvFine = findViewById(R.id.tvFine);
        tvOtherCharges = findViewById(R.id.tvOtherCharges);
        trForfitedDiscount=findViewById(R.id.trForfitedDiscount);
        trDiscount=findViewById(R.id.trDiscount);
        trFine=findViewById(R.id.trFine);
        trOthercharges=findViewById(R.id.trOthercharges);
        tvHeading = findViewById(R.id.tvHeading);
        tvTotal= findViewById(R.id.tvTotal);
        btPay= findViewById(R.id.btPay);
        llPaymentDetails= findViewById(R.id.llpaymentDetails);

        etPayableInstallment = findViewById(R.id.edit_payable_installment);
        btSubmit= findViewById(R.id.btSubmit);

        mDisplayAccountList = new ArrayList<String>();
        Intent intent = getIntent();

        // AccType "2" selects the chitty layout, and any other value selects the RD layout.
        AccType = intent.getStringExtra("AccType");
        toAccNo = intent.getStringExtra("AccNo");
        String DueInslAmount = intent.getStringExtra("balAmt");
        intent.getStringExtra("AmountOD");
        instCount = intent.getStringExtra("instCount");
        productName = intent.getStringExtra("productName");

        tvProductName.setText(productName);
        etInstlmtCunt.setText(instCount);
        tvDueInslmt.setText(DueInslAmount);
        tvChtyAmt.setText(toAccNo);

        // The same operation code "2" is sent on every path in this screen.
        productOperationCode = "2";
        pref = getSharedPreferences("impskey", Context.MODE_PRIVATE);
        PG_Type = pref.getString("PG_Type", "1");
        // Read once here, so a later change to the preference does not reach an open screen.
        isNbfcActive = pref.getString("IsNbfcActive", "0"); // "0"->Disable, "1" -> Enable

        // Remark sent with gateway requests; a product "Gold" on account "1234" gives "Gold-1234".
        remarkForCashfree = productName+"-"+toAccNo;

        // A chitty account with an empty count or "0" due hides the payment-details block.
        if(AccType.equals("2")){
            if(instCount.isEmpty() || instCount.equals("0")){
                llPaymentDetails.setVisibility(View.GONE);
            }

        }
        else{
            if(instCount.isEmpty()){
                llPaymentDetails.setVisibility(View.VISIBLE);
            }
        }
        // An empty installment count means there are no installments to list
        int size = instCount.isEmpty() ? 0 : Integer.parseInt(instCount);
        List<String> id = new ArrayList<String>();
        for (int i = 1; i <= size; i++) {
            id.add(String.valueOf(i));
        }

        dbhelper = new DatabaseHelper(this);
        // Each map holds "shortName" and "accno" keys, which are used to build the labels and to
        // match the selected label back to an account.
        listAcno = dbhelper.getAllAccnoWithShortName();

        mDisplayAccountList = new ArrayList<String>();

        // Labels take the form "shortName - accno", the pattern paymentDialog's endsWith lookup
        // relies on.
        for (HashMap<String, String> accountData : listAcno) {
                String fullAcnt = accountData.get("shortName") + " - " + accountData.get("accno");
                mDisplayAccountList.add(fullAcnt);
        }

        if(AccType.equals("2")){

            tvHeading.setText(R.string.chitty_payment);
            spinnerInstlmtCount.setVisibility(View.VISIBLE);
            accountType = "chitty";

            //Creating the ArrayAdapter instance having the   list
            ArrayAdapter countAdapter = new ArrayAdapter(this,
                    android.R.layout.simple_spinner_item, android.R.id.text1, id);
            countAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerInstlmtCount.setAdapter(countAdapter);

            // Each selection stores the chosen count and fetches fresh charges, so the total
            // always matches the count shown.
            spinnerInstlmtCount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    enteredInstallmentCount = spinnerInstlmtCount.getSelectedItem().toString().trim();

                    new GetPayDetails().execute(accountDetailsUrl, appKey,helperFunc.getUUID() , toAccNo , enteredInstallmentCount , AccType);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        else{
            // RD totals include no discount or forfeited discount, so both rows are hidden and
            // GetPayDetails keeps those values at 0.
            accountType = "rd";
            tvHeading.setText(R.string.rd_collection);
            trForfitedDiscount.setVisibility(View.GONE);
            etPayableInstallment.setVisibility(View.VISIBLE);
            btSubmit.setVisibility(View.VISIBLE);
            trDiscount.setVisibility(View.GONE);

            btSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    enteredInstallmentCount = etPayableInstallment.getText().toString();

                    // Rejects an empty entry and exactly "0"; other text such as "00" is still
                    // sent to the server.
                    if(!enteredInstallmentCount.isEmpty() && !enteredInstallmentCount.equals("0")) {
                        new GetPayDetails().execute(accountDetailsUrl, appKey, helperFunc.getUUID(), toAccNo, enteredInstallmentCount, AccType);
                    }
                    else{
                        Toast.makeText(getApplicationContext(), "Please enter installment count", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

        // Any edit to the count clears every amount, so btPay finds an empty total and refuses to
        // pay a figure fetched for an older count.
        etPayableInstallment.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                tvInstlmtAmt.setText("");
                tvDiscunt.setText("");
                tvForfitedDist.setText("");
                tvFine.setText("");
                tvOtherCharges.setText("");
                tvTotal.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });


        btPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                String strTotal = tvTotal.getText().toString();

                if(AccType.equals("2")){
                    // The chitty path checks the due count and that a total has been fetched.
                    if (!instCount.equals("0") && !strTotal.equals("")) {
                        paymentDialog();
                    } else {
                        Toast.makeText(ChittyRepaymentActivity.this, R.string.there_is_no_installment_to_pay, Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    // For RD the typed count must have been submitted and must not be "0", and a
                    // total must have been fetched.
                    if(enteredInstallmentCount != null && !enteredInstallmentCount.equals("0") && !enteredInstallmentCount.equals("") && !strTotal.equals("")) {
                        paymentDialog();
                    }
                    else{
                        Toast.makeText(ChittyRepaymentActivity.this, R.string.there_is_no_installment_to_pay, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        String mpin = getSharedPreferences("mPin", Context.MODE_PRIVATE).getString("mPin", null);

        try {
            // Base64.DEFAULT ends the encoded text with a line break, and that text is sent as it
            // is.
            encodedMpin = Base64.encodeToString(mpin.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {

            // Without this registration, checkout results would not reach onPaymentVerify or
            // onPaymentFailure here.
            CFPaymentGatewayService.getInstance().setCheckoutCallback(this);

        } catch (CFException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPaymentFailure(CFErrorResponse cfErrorResponse, String s) {
        // Only a message is shown; orderId and cfToken stay as they are, and no server call is
        // made.
        Toast.makeText(this, "Transaction was not completed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPaymentVerify(String s) {
        // The SDK passes the order id it finished; only an id equal to the stored orderId starts
        // server verification.
        Log.e("onPaymentVerify", "verifyPayment triggered");
        Intent result = new Intent();
        if(s.equals(orderId)){
            new VerifyCashfreeTransaction().execute(ip+"/imps/verify-cashfree-transaction/",macID,appKey,orderId);
        }
        // The result is set whether or not verification was started, and it carries no extras.
        setResult(RESULT_OK, result);
    }
    /**
     * Asks the server for the gateway order's status and, on "SUCCESS", records the repayment
     * through StartTransaction.
     */
    class VerifyCashfreeTransaction extends AsyncTask<String, String, String> {

        private ProgressDialog Dialog = new ProgressDialog(ChittyRepaymentActivity.this, R.style.CustomDialog);
        @Override
        protected String doInBackground(String... args) {
            APIRequests jsonParser = new APIRequests(ChittyRepaymentActivity.this);
            // Building Parameters

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("macID", args[1]));
            params.add(new BasicNameValuePair("appKey", args[2]));
            // Uses the orderId field, which at call time matches args[3] from onPaymentVerify.
            params.add(new BasicNameValuePair("order_id", orderId));

            String resp = jsonParser.postRequest(args[0], params);

            return resp;
        }

        /**
         * After completing background task
         **/
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            Log.e("Verity Transaction", "'" + response);
            Dialog.dismiss();
            JSONObject jObj;
            Log.e("verifytransactiom", "verifyresponce" + response);
            try {
                jObj = new JSONObject(response);
                String Status = jObj.getString("status");
                String s = jObj.getString("resp_data");

                // resp_data is itself a JSON string and is parsed a second time. A status other
                // than "true" shows nothing, and a parse failure shows the administrator message.
                if (Status.equalsIgnoreCase("true")) {

                    JSONObject data = new JSONObject(s);
                    String Order_status= data.getString("payment_status");
                    // The status must be exactly "SUCCESS" in upper case; any other value counts
                    // as not completed.
                    if(Order_status.equals("SUCCESS"))
                    {
                        // The sender account goes as "" because a gateway payment debits no own
                        // account, and the remark carries the whole verification response.
                        new StartTransaction().execute(url, macID, appKey, enteredInstallmentCount, "", toAccNo, productOperationCode, accountType,"Mobile Loan Repayment -"+response,orderId);
                    }
                    else{
                        Toast.makeText(ChittyRepaymentActivity.this, "Transaction was not completed", Toast.LENGTH_SHORT).show();
                       }
                }
            } catch (JSONException e) {
                Toast.makeText(ChittyRepaymentActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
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
     * Asks the server to start an own-account payment and, on success, hands the returned tempId
     * and payment fields to the OTP screen.
     */
    private class GenerateOTP extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(ChittyRepaymentActivity.this, R.style.CustomDialog);

        protected String doInBackground(String... args) {
            APIRequests jsonParser = new APIRequests(ChittyRepaymentActivity.this);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("macID", args[1]));
            params.add(new BasicNameValuePair("appKey", args[2]));
            params.add(new BasicNameValuePair("accNo", args[3]));
            return jsonParser.postRequest(args[0], params);
        }

        protected void onPostExecute(String response) {
            if (response != null) {
                try {

                    Log.e("@@@", "onPostExecute: " + response);
                    JSONObject jObj = new JSONObject(response);

                    String Status = jObj.getString("status");
                    // The status is compared as text, so "true" in any letter case passes.
                    if (Status.equalsIgnoreCase("true")) {
                        try {

                            String tempId= jObj.getString("tempId");

                            Intent intent = new Intent(getApplicationContext(), NewOtpVerificationActivity.class);

                            // Action type "3" and an empty orderId mark this as an own-account
                            // payment with no gateway order.
                            intent.putExtra("actionType","3");
                            intent.putExtra("tempId", tempId);
                            // Re-parsing and formatting with Locale.US normalises the amount;
                            // "990.00" stays "990.00".
                            intent.putExtra("amount", String.format(Locale.US, "%.2f",Double.parseDouble(finalAmount)));
                            intent.putExtra("senderAcc", fromAcc);
                            intent.putExtra("receiverAcc", toAccNo);
                            intent.putExtra("prodOpCode", productOperationCode);
                            intent.putExtra("type", accountType);
                            intent.putExtra("remark", "Mobile Loan Repayment");
                            intent.putExtra("orderId", "");
                            intent.putExtra("installmentCount", enteredInstallmentCount);
                            // Finishing first takes this screen off the back stack, so going back
                            // from the OTP screen does not return here.
                            finish();
                            startActivity(intent);


                        } catch (Exception e) {
                            Log.e("error from parsing  ==>", e.getMessage());
                        }



                    } else {

                        // A false status shows the server's message; a missing message key makes
                        // getString throw, and the outer catch then shows the generic toast.
                        new CommonErrorDialog(ChittyRepaymentActivity.this, "Error!", jObj.getString("message")).show();
                    }
                } catch (Exception e) {
                    Log.e("error !! ==>", e.getMessage());
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            }
            // Reached on every branch, so the progress dialog never stays open.
            Dialog.dismiss();
        }

        protected void onPreExecute() {
            Dialog.setMessage(getResources().getString(R.string.loading));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Runs after a gateway payment: it fetches transaction details with (url, encodedMpin, macID,
     * appKey) and stores them through DatabaseHelper before going to the home grid.
     */
    private class updateDB extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(ChittyRepaymentActivity.this, R.style.CustomDialog);

        protected String doInBackground(String... args) {

            JsonParser jsonParser = new JsonParser(ChittyRepaymentActivity.this);

            return jsonParser.getTransactionDetails(args);
        }

        protected void onPostExecute(String response) {


            Dialog.dismiss();
            Log.e("OTPVerification--- ", "onPostExecute: " + response);

            int returnValue = 0;
            // Inserting JSONObjectResponse in Database
            DatabaseHelper dbHelper = new DatabaseHelper(ChittyRepaymentActivity.this);

            // update_db returns 1 on success, 0 for the administrator message, and anything else
            // for "no data".
            returnValue = dbHelper.update_db(response);
            if (returnValue == 1) {
                ChittyRepaymentActivity.this.getApplicationContext().getSharedPreferences("acno", Context.MODE_PRIVATE).getString("acno", "");

                try {
                    JSONObject json = new JSONObject(response);
                    // A missing loanId is only printed; navigation continues either way.
                    loanId = json.getString("loanId");

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                Intent intent = new Intent(ChittyRepaymentActivity.this, HomePageGridActivity.class);
                // NEW_TASK with CLEAR_TASK makes the home grid the only screen left, so back
                // cannot return to this payment.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                dbHelper.deleteDrctAccOpengMaturityOptCode();
                ChittyRepaymentActivity.this.startActivity(intent);

            } else if (returnValue == 0) {
                Toast.makeText(ChittyRepaymentActivity.this,R.string.oops_please_contact_adminisrator, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ChittyRepaymentActivity.this, R.string.sorry_no_data, Toast.LENGTH_SHORT).show();
            }
        }

        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.processing));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Gateway type "2": requests a hosted payment page and opens it in PaymentGatewayActivity with
     * the page URL, the reference number and the amount.
     */
    private class GetPaymentGatewayParams extends AsyncTask<String, Void, String> {

        private final ProgressDialog Dialog = new ProgressDialog(ChittyRepaymentActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... args) {
            APIRequests jsonParser = new APIRequests(ChittyRepaymentActivity.this);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("macID", args[1]));
            params.add(new BasicNameValuePair("appKey", args[2]));
            params.add(new BasicNameValuePair("paymentAmount", args[3]));
            params.add(new BasicNameValuePair(TAG_ReciverAcc, args[4]));     // Loan Acc
            params.add(new BasicNameValuePair("type", args[5]));
            params.add(new BasicNameValuePair("productOperCode", args[6]));
            // collectionType is always sent empty, as in GenerateTransactionToken.
            params.add(new BasicNameValuePair("collectionType", ""));
            params.add(new BasicNameValuePair("remark",args[7]));
            params.add(new BasicNameValuePair("total_amount",args[8]) );
            return jsonParser.postRequest(args[0], params);
        }

        protected void onPostExecute(String response) {
            if (response != null) {
                try {
                    Log.e("@@@", "onPostExecute: " + response);
                    JSONObject jObj = new JSONObject(response);

                    String Status = jObj.getString("status");
                    // Both the URL and the reference must be present; if either is missing, the
                    // inner catch only logs and no page opens.
                    if (Status.equalsIgnoreCase("true")) {

                        try {
                            JSONObject jData = jObj.getJSONObject("result");

                            String paymentUrl = jData.getString("payment_url");
                            String refNo = jData.getString("ref_no");

                            Intent in = new Intent(ChittyRepaymentActivity.this, PaymentGatewayActivity.class);
                            in.putExtra("paymentUrl", paymentUrl);
                            in.putExtra("refNo", refNo);
                            // The amount goes to the next screen as display text with two
                            // decimals.
                            in.putExtra("amt", String.format("%.2f",pgCustomAmount));
                            startActivity(in);

                        } catch (Exception e) {
                            Log.e("error from parsing ==>", e.getMessage());
                        }

                    } else {

                        new CommonErrorDialog(ChittyRepaymentActivity.this, "Error!", jObj.getString("message")).show();
                    }
                } catch (Exception e) {
                    Log.e("error !! ==>", e.getMessage());
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            }
            Dialog.dismiss();
        }

        protected void onPreExecute() {
            Dialog.setMessage(getResources().getString(R.string.loading));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Gateway type "1": asks the server to create an order and returns its session id, which
     * showDialog and doPayment need.
     */
    class GenerateTransactionToken extends AsyncTask<String, String, String> {

        private ProgressDialog pDialog =new ProgressDialog(ChittyRepaymentActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... args) {
            APIRequests jsonParser = new APIRequests(ChittyRepaymentActivity.this);

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("macID", args[1]));
            params.add(new BasicNameValuePair("appKey", args[2]));
            params.add(new BasicNameValuePair("paymentAmount", args[3]));    // Custom Amount
            // The same formatted amount is sent under both keys.
            params.add(new BasicNameValuePair("txn_amt", args[3]));          // Custom Amount
            params.add(new BasicNameValuePair(TAG_ReciverAcc, args[4]));     // Loan Acc
            params.add(new BasicNameValuePair("productOperCode", args[5]));
            params.add(new BasicNameValuePair("type", args[6]));
            params.add(new BasicNameValuePair("collectionType", ""));
            params.add(new BasicNameValuePair("installment_count", args[7]));
            params.add(new BasicNameValuePair("remark", args[8]));
            String resp = jsonParser.postRequest(args[0], params);

            return resp;
        }

        /**
         * After completing background task
         **/
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            pDialog.dismiss();
            Log.e("Generate token", "'" + response);
            JSONObject jObj;
            try {
                jObj = new JSONObject(response);
                // getBoolean throws on a missing or non-boolean status, and the catch only prints,
                // so the user gets no message.
                if(jObj.getBoolean("status")){
                    //Get all fields to start transaction when it is completed
                    cfToken = jObj.getString("payment_session_id");
                    // These fields must all be read before showDialog, because the checkout and
                    // later verification use cfToken and orderId.
                    orderId = jObj.getString("orderId");
                    customerName = jObj.getString("custName");
                    customerEmail = jObj.getString("custEmail");
                    mobileNo = jObj.getString("custMobile");

                    //Make dialog to show banks and other payment options
                    showDialog();

                } else {
                    Toast.makeText(ChittyRepaymentActivity.this, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage(getString(R.string.please_wait));
            pDialog.setCancelable(false);
            pDialog.show();
        }
    }

    /**
     * Records a completed repayment on the server and then routes on the returned status, error
     * code and message.
     */
    class StartTransaction extends AsyncTask<String, String, String> {

        private ProgressDialog Dialog = new ProgressDialog(ChittyRepaymentActivity.this, R.style.CustomDialog);
        @Override
        protected String doInBackground(String... args) {
            APIRequests jsonParser = new APIRequests(ChittyRepaymentActivity.this);
            // Building Parameters

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mac_id", args[1]));
            params.add(new BasicNameValuePair("appKey", args[2]));
            params.add(new BasicNameValuePair("txn_amt", args[3]));
            params.add(new BasicNameValuePair(TAG_SenderAcc, args[4]));
            params.add(new BasicNameValuePair(TAG_ReciverAcc, args[5]));
            params.add(new BasicNameValuePair("productOperCode", args[6]));
            params.add(new BasicNameValuePair("type", args[7]));
            params.add(new BasicNameValuePair("remark", args[8]));
            // Reads the orderId field directly, which holds the gateway order being verified.
            params.add(new BasicNameValuePair("orderId", orderId));
            // Re-formats finalAmount with Locale.US; "990.00" is sent as "990.00".
            params.add(new BasicNameValuePair("total_amount", String.format(Locale.US, "%.2f",Double.parseDouble(finalAmount))));

            String resp = jsonParser.postRequest(args[0], params);

            return resp;
        }

        /**
         * After completing background task
         **/
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            Log.e("Start Transaction", "'" + response);
            Dialog.dismiss();
            // Only a response that starts like JSON is parsed; anything else goes to the last else
            // branch.
            if (response.startsWith("{") || response.startsWith("[")) {
                String st = "";
                String error_Code = "";
                String message = "";
                // The keys are read in order, so if a later key is missing, the values read before
                // it stay set.
                try {
                    JSONObject jObj = new JSONObject(response);
                    st = jObj.getString(TAG_Status);
                    error_Code = jObj.getString(TAG_ErrorCode);
                    message = jObj.getString(TAG_Message);
                } catch (JSONException e) {
                    // This check runs only after a parse failure; for example, a status of "401"
                    // with no error_code leaves st as "401", so the user is sent to log in again.
                    if (st.matches("403") || st.matches("401")) {
                        Toast.makeText(ChittyRepaymentActivity.this, R.string.session_expired_please_re_login, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ChittyRepaymentActivity.this, Reg_mPinActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(ChittyRepaymentActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
                    }

                    e.printStackTrace();
                }

                // The branches are checked in order: code 101, then a message containing "invalid
                // amount", then code 103, then the gateway flag. A "true" status with code "103"
                // therefore shows the initiated message and finishes, even after a gateway
                // payment.
                if (st.equalsIgnoreCase("true")) {
                    if (error_Code.equalsIgnoreCase("101")) {
                        Toast.makeText(ChittyRepaymentActivity.this, R.string.recharge_failed, Toast.LENGTH_SHORT).show();
                        finish();

                    } else if (message.toLowerCase().contains("invalid amount")) {
                        Toast.makeText(ChittyRepaymentActivity.this, R.string.invalid_tariff_please_try_again_with_a_valid_tariff, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    else if (error_Code.equalsIgnoreCase("103")) {
                        Toast.makeText(ChittyRepaymentActivity.this, R.string.recharge_initiated_successfully, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else if (isPaymentGateway){
                        Toast.makeText(ChittyRepaymentActivity.this, R.string.transaction_completed_successfully, Toast.LENGTH_LONG).show();

                        // Start update Passbook task
                        new updateDB().execute(ip + "/passbook/validate/", encodedMpin, macID, appKey);
                    }
                    else {
                        Toast.makeText(ChittyRepaymentActivity.this, R.string.otp_sent_successfully, Toast.LENGTH_SHORT).show();
                        // A non-gateway success sends the user to OTP verification with type "2"
                        // and the debit and receiving accounts.
                        Intent in = new Intent(ChittyRepaymentActivity.this, OTPVerificationActivity.class);
                        in.putExtra("type", "2");
                        in.putExtra(TAG_SenderAcc, fromAcc);
                        in.putExtra(TAG_OperationCode, productOperationCode);
                        in.putExtra(TAG_ReciverAcc, toAccNo);
                        in.putExtra("customAmount", finalAmount);
                        startActivity(in);
                    }
                } else {
                    // Any status other than "true", including an empty one left by a parse
                    // failure, shows the server message as it stands.
                    Toast.makeText(ChittyRepaymentActivity.this, message, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ChittyRepaymentActivity.this, "", Toast.LENGTH_LONG).show();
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
     * Fetches the charges for one installment count and account type, then shows each amount and
     * their sum with two decimals.
     */
    public class GetPayDetails  extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(ChittyRepaymentActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {

            APIRequests jsonParser = new APIRequests(ChittyRepaymentActivity.this);
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();

            parameters.add(new BasicNameValuePair("appKey", params[1]));
            // params[2] carries the device id from helperFunc.getUUID(), sent under the key
            // "macID".
            parameters.add(new BasicNameValuePair("macID", params[2]));
            parameters.add(new BasicNameValuePair("acNo", params[3]));
            parameters.add(new BasicNameValuePair("instCount", params[4]));
            parameters.add(new BasicNameValuePair("accType", params[5]));

            return jsonParser.postRequest(params[0], parameters);

        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("result ", "result "+result);
            super.onPostExecute(result);
            Dialog.dismiss();

            try {

                JSONObject jObj = new JSONObject(result);
                String status = jObj.getString("status");

                if (status.equals("true")) {
                    JSONObject jPayDetails = jObj.getJSONObject("paymentDetails");

                    double instAmt = 0;
                    double finePer = 0;
                    double discPer = 0;
                    double forfitedDisiPer = 0;
                    double charges = 0;
                    double totalPayAmt;

                    // Every amount arrives as text and is parsed to a double.
                    instAmt =Double.parseDouble(jPayDetails.getString("InstalmntAmt"));
                    finePer =Double.parseDouble(jPayDetails.getString("Fine"));
                    charges= Double.parseDouble(jPayDetails.getString("OtherCharges"));

                    // Discount and forfeited discount are read only for chitty; RD leaves both at
                    // 0.
                    if(AccType.equals("2")) {
                        discPer =Double.parseDouble(jPayDetails.getString("Discount"));
                        forfitedDisiPer = Double.parseDouble(jPayDetails.getString("ForfeitDiscount"));
                    }

                    // Forfeited discount, fine and charges are added and the discount is taken
                    // off: 1000 + 20 + 15 + 5 − 50 = 990, shown as "990.00".
                    totalPayAmt = instAmt + forfitedDisiPer + finePer + charges- discPer ;

                    tvInstlmtAmt.setText(String.format("%.2f",instAmt));
                    tvDiscunt.setText(String.format("%.2f",discPer));
                    tvForfitedDist.setText(String.format("%.2f",forfitedDisiPer));
                    tvFine.setText(String.format("%.2f",finePer));
                    tvOtherCharges.setText(String.format("%.2f",charges));
                    // This text is what the dialog later copies into finalAmount, and its
                    // emptiness is what btPay checks.
                    tvTotal.setText(String.format("%.2f",totalPayAmt));

                } else {

                    // Keeping the message in a field lets the catch below show it after a later
                    // parse failure.
                    msg = jObj.getString("message");
                    Toast.makeText(ChittyRepaymentActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                // Shows the message kept from an earlier failed response, since a parse failure
                // brings no new one.
                Toast.makeText(ChittyRepaymentActivity.this, msg, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }

    }
}
