/*
 * Runs repayment of one loan account. On start it fetches the closing, overdue, minimum and
 * renewal amounts from the server. The user then picks loan closure, current due, a custom amount
 * or, for account type "4" with renewal enabled, gold renewal; the choice is validated against
 * those amounts. Payment goes either through an OTP flow that debits one of the user's stored
 * accounts, or through a payment gateway. Gateway type "1" gets a Cashfree session and runs the
 * SDK checkout, whose callback verifies the order and posts the transaction; type "2" opens
 * PaymentGatewayActivity with a URL from the server. Fields such as paymentAmount,
 * productOperationCode, collectionType, txnType and orderId are written by the spinner listener
 * and dialogs and read later by the async tasks, so each request sends whatever those fields hold
 * when it starts.
 */
package com.norriria.loanrepayment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.models.GoldPropertyModel;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.CommonAlertBox;
import com.talreria.mybank.CommonErrorDialog;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.NewOtpVerificationActivity;
import com.talreria.mybank.bankpassbook.R;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the pay button itself and receives Cashfree checkout results through onPaymentVerify and
 * onPaymentFailure, because onCreate registers this instance as the SDK's checkout callback.
 */
public class LoanRepaymentActivity extends BaseActivity implements View.OnClickListener, CFCheckoutResponseCallback {
    Spinner spRepaymentOption;
    Button btPay;
    EditText etCustomAmount;
    /**
     * minAmt, minAmtHint and minAmtRs start as they are in the layout and are made visible only
     * when the server's MinAmountForWaiveEligible value is above zero.
     */
    TextView tvCurrentDue, tvTotalDue, tvLoanAccountNo, minAmt, minAmtHint, minAmtRs;
    LinearLayout goldDetailsLyt;
    /**
     * totalDue and currentDue start as intent extras and are replaced by server values in
     * OtherExpenses. minPayableAmt stays empty until then, and the custom amount check treats
     * empty as zero.
     */
    String regUser = "", currentDue = "", totalDue, loanAccNo, productName, minPayableAmt = "",
            minAmtString;
    AlertDialog alertDialog;

    HelperFunctions helperFunc;
    /**
     * productOperationCode defaults to "2" and becomes "3" only when the closure option is chosen.
     * collectionType defaults to "1" and is set to "2" by the current due, custom and renewal
     * options. paymentAmount holds the last amount chosen and is recomputed at several points
     * before it is sent.
     */
    String url, tokenUrl, paymentDetailsUrl, macID, appKey, ip = "", productOperationCode = "2", collectionType = "1"
            , paymentAmount = "", expenseUrl, webHookUrl, goldLoanDetailsUrl, newOtpGenerateUrl;
    String TAG_Status = "status", TAG_Message = "message", TAG_ErrorCode = "error_code",
            TAG_SenderAcc = "sender_acno", TAG_ReciverAcc = "receiverAccNo", TAG_OperationCode = "operCode";
    String accType, IsGoldRenewalActive = "", IS_GOLD_RENEWAL_ADDITIONAL_ACTIVE = "";
    String renewalCharges;
    SharedPreferences pref;
    /**
     * Values read from the "impskey" preferences, with defaults used when a key is absent: closure
     * "1", gateway type "1", NBFC "0". Only PG_Type values "1" and "2" start a gateway request.
     */
    String isNbfcActive, isLoanClosureActive, PG_Type = "";
    /**
     * isPaymentGateway tells StartTransaction whether to refresh the local database or open the
     * OTP screen. isCustomAmount is set to true only by the custom amount option and to false by
     * the others.
     */
    boolean isPaymentGateway = false, isCustomAmount = false;
    String remarkForCashfree;
    /**
     * Numeric forms of the closing and overdue amounts. cTotalDue is the upper limit for a custom
     * amount, and it stays 0 until OtherExpenses parses a closing amount.
     */
    double cTotalDue = 0, cCurrentDue = 0;
    String txnType, txnRemark;

    /**
     * cftoken holds the payment_session_id returned by GenerateTransactionToken and is used to
     * build the CFSession in doPayment.
     */
    String cftoken = "";
    /**
     * orderId comes from the token response. It is compared with the order id the SDK reports in
     * onPaymentVerify and is sent to the verify and transaction endpoints. The OTP paths reset it
     * to an empty string.
     */
    String orderId = "", customerName = "", mobileNo = "", customerEmail = "";
    /**
     * Set by showDialog: 1 runs the UPI intent checkout, 2 runs the drop checkout. doPayment does
     * nothing while it is still 0.
     */
    int paymentMode = 0;
    AlertDialog cashFreePaymentTypeDialog;
    /**
     * Starts as SANDBOX; onCreate switches it to PRODUCTION only when the cashfree_trans_type
     * resource equals "PROD", ignoring case.
     */
    CFSession.Environment cfEnvironment = CFSession.Environment.SANDBOX;
    /**
     * Base64 form of the stored mPin, built at the end of onCreate and passed to updateDB.
     */
    String mpn = "";

    /**
     * Gold loan values are kept as the strings GetGoldLoanDetails received and are parsed with
     * Double.parseDouble wherever they are compared or shown. They stay null until that request
     * succeeds.
     */
    String goldROI, goldNetWeight, goldEligibleAmount, goldMarketValuePerGram, goldDurationMode, goldDuration, goldAmount;
    /**
     * goldAdditionalAmount starts empty. When renewal is paid it is read from the additional
     * amount input, and it is set to null when no extra amount is taken, which is why GenerateOTP
     * checks for null before sending it.
     */
    String goldTotalItems, goldTotalMarketValue, goldDueDate, goldNextDueDate, goldGrossWeight,
            goldTotalDueAmount, goldAdditionalAmount = "";


    /**
     * Rebuilt from the goldItems array on each gold details response and shown by
     * GoldLoanDetailsDialog from the view securities link.
     */
    ArrayList<GoldPropertyModel> goldPropertyModels = new ArrayList<>();
    /**
     * Bound only in setGoldLoanValues, so it stays null until gold details have loaded once.
     */
    EditText goldAdditionalAmountTv;

    DatabaseHelper dbHelper;

    /**
     * Each map carries "shortName" and "accno". mDisplayAccountList holds labels in the same
     * order, formed as "shortName - accno". fromAcc is found either by matching a label's suffix
     * or by taking the first entry.
     */
    List<HashMap<String, String>> listAcno;
    List<String> mDisplayAccountList;
    String fromAcc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_repayment);

        // Any resource value other than "PROD" or "TEST" keeps the SANDBOX default.
        if (getResources().getString(R.string.cashfree_trans_type).equalsIgnoreCase("PROD"))
            cfEnvironment = CFSession.Environment.PRODUCTION;
        else if (getResources().getString(R.string.cashfree_trans_type).equalsIgnoreCase("TEST"))
            cfEnvironment = CFSession.Environment.SANDBOX;

        try {
            // Registering here, before any checkout starts, routes the SDK's verify and failure
            // events to this activity. If registration throws, the exception is only printed and
            // checkout results will not reach these callbacks.
            CFPaymentGatewayService.getInstance().setCheckoutCallback(LoanRepaymentActivity.this);
        } catch (CFException e) {
            e.printStackTrace();
        }

        tvCurrentDue = findViewById(R.id.tvCurrentDue);
        tvTotalDue = findViewById(R.id.tvTotalDue);
        tvLoanAccountNo = findViewById(R.id.tvLoanAccountNo);
        spRepaymentOption = findViewById(R.id.spRepaymentOption);
        etCustomAmount = findViewById(R.id.etCustomAmount);
        btPay = findViewById(R.id.btPay);
        goldDetailsLyt = findViewById(R.id.goldDetailsLyt);
        minAmt = findViewById(R.id.minAmt);
        minAmtHint = findViewById(R.id.minAmtHint);
        minAmtRs = findViewById(R.id.minAmtRs);

        // Only the pay button is wired to onClick; the payment choice itself is taken from the
        // spinner listener set below.
        btPay.setOnClickListener(this);


        helperFunc = new HelperFunctions(this);
        // macID and appKey go with nearly every request made by the async tasks below.
        macID = helperFunc.getUUID();
        appKey = getString(R.string.appKey);

        ip = getString(R.string.ip);
        // Every endpoint is the base ip plus a fixed path, so changing the ip resource moves all
        // requests together.
        url = ip + "/imps/loan-repayment/";

        tokenUrl = ip + "/payments/initiate-payment/";
        paymentDetailsUrl = ip + "/payments/get-payment-gateway-details/";
        webHookUrl = ip + "/block-atm/cashfree-webhook-transaction/";
        goldLoanDetailsUrl = ip + "/payments/get-payment-details/";
        newOtpGenerateUrl = ip + "/imps/initiate-all-payments/";

        // AccType and IsGoldRenewalActive are compared with equals below and in onClick, so these
        // extras must be present. IS_GOLD_RENEWAL_ADDITIONAL is needed as well once renewal is
        // validated.
        Intent intent = getIntent();
        loanAccNo = intent.getStringExtra("AccNo");
        totalDue = intent.getStringExtra("balAmt");
        currentDue = intent.getStringExtra("AmountOD");
        productName = intent.getStringExtra("productName");
        expenseUrl = ip + "/imps/get-other-expenses/";
        IsGoldRenewalActive = intent.getStringExtra("IsGoldRenewalActive");
        IS_GOLD_RENEWAL_ADDITIONAL_ACTIVE = intent.getStringExtra("IS_GOLD_RENEWAL_ADDITIONAL");
        accType = intent.getStringExtra("AccType");

        pref = getSharedPreferences("impskey", MODE_PRIVATE);
        isLoanClosureActive = pref.getString("IsLoanClosureActive", "1");
        PG_Type = pref.getString("PG_Type", "1");
        isNbfcActive = pref.getString("IsNbfcActive", "0");
        // Sent as the gateway remark. For example, product "PL" and account "1001" give "PL-1001".
        remarkForCashfree = productName + "-" + loanAccNo;

        // Started before the spinner is set up. Its result fills tvTotalDue and tvCurrentDue, and
        // the spinner listener and pay click read the amounts from those views.
        new OtherExpenses().execute(expenseUrl, loanAccNo, appKey);

        if (loanAccNo != null)
            tvLoanAccountNo.setText(loanAccNo);

        dbHelper = new DatabaseHelper(this);
        listAcno = dbHelper.getAllAccnoWithShortNameForLoanRepayment();
        mDisplayAccountList = new ArrayList<>();

        // Builds the debit account labels once; paymentDialog puts this list in its account
        // spinner, and the pay click maps the chosen label back to an account number.
        for (HashMap<String, String> acc : listAcno) {
            String shortName = acc.get("shortName");
            String accNo = acc.get("accno");
            String shortFormatName = shortName + " - " + accNo;

            mDisplayAccountList.add(shortFormatName);
        }

        // Spinner positions are fixed: 0 is closure, or a placeholder when closure is off, 1 is
        // current due, 2 is custom amount, and 3 is renewal, added only for account type "4" with
        // renewal active. The rest of the class selects behaviour by these position numbers.
        List<String> repaymentModes = new ArrayList<>();
        repaymentModes.add(isLoanClosureActive.equals("1") ? "Close Loan" : "-select-");
        repaymentModes.add("Pay Current Due");
        repaymentModes.add("Pay Custom amount");
        if (accType.equals("4") && IsGoldRenewalActive.equals("1"))
            repaymentModes.add("Renewal");

        ArrayAdapter<String> repaymentModeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, repaymentModes);
        repaymentModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRepaymentOption.setAdapter(repaymentModeAdapter);

        // Each selection rewrites the shared payment fields. Android also calls this for the first
        // selection when the spinner is laid out, so the position 0 branch sets up the starting
        // state.
        spRepaymentOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Custom amount: the amount is only a placeholder here, because onClick and the
                // dialog read the edit text again at click time.
                if (position == 2) {
                    paymentAmount = etCustomAmount.getText().toString();
                    isCustomAmount = true;
                    productOperationCode = "2";
                    collectionType = "2";
                    txnType = "loan";
                    txnRemark = "Mobile Loan Repayment";
                    etCustomAmount.setVisibility(View.VISIBLE);
                    goldDetailsLyt.setVisibility(View.GONE);

                } else if (position == 0) {
                    // With closure disabled, position 0 is the placeholder and changes nothing;
                    // validateLoanClosure then blocks payment. On closure, productOperationCode
                    // becomes "3" and collectionType keeps whatever value it had.
                    if (isLoanClosureActive.equals("1")) {
                        paymentAmount = tvTotalDue.getText().toString();
                        isCustomAmount = false;
                        productOperationCode = "3";
                        txnType = "loan";
                        txnRemark = "Mobile Loan Repayment";
                        etCustomAmount.setVisibility(View.GONE);
                        goldDetailsLyt.setVisibility(View.GONE);
                    }
                } else if (position == 3) {
                    // Renewal uses the server's RenewalCharges as the amount. The gold layout is
                    // shown by setGoldLoanValues only after GetGoldLoanDetails returns.
                    paymentAmount = renewalCharges;
                    isCustomAmount = false;
                    productOperationCode = "2";
                    collectionType = "2";
                    txnType = "gold";
                    txnRemark = "Mobile Gold Renewal";
                    etCustomAmount.setVisibility(View.GONE);

                    new GetGoldLoanDetails().execute(goldLoanDetailsUrl,
                            macID,
                            appKey,
                            loanAccNo,
                            accType
                    );
                } else {
                    // Covers position 1, current due; the amount is the formatted overdue value
                    // shown in tvCurrentDue.
                    paymentAmount = tvCurrentDue.getText().toString();
                    isCustomAmount = false;
                    productOperationCode = "2";
                    collectionType = "2";
                    txnType = "loan";
                    txnRemark = "Mobile Loan Repayment";
                    etCustomAmount.setVisibility(View.GONE);
                    goldDetailsLyt.setVisibility(View.GONE);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The stored mPin is read once here and Base64-encoded for the later updateDB request.
        SharedPreferences sp = getSharedPreferences("mPin", Context.MODE_PRIVATE);
        mpn = sp.getString("mPin", null);
        mpn = Base64.encodeToString(mpn.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

    }

    /**
     * Shared by the pay button and the dialog's pay button. Two clicks less than 1000 ms apart are
     * ignored.
     */
    private long mLastClickTime = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btPay:
                // Example: a click 400 ms after the last accepted one returns here without doing
                // anything.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (isCustomAmount) {
                    // The amount is reread from the edit text because the spinner listener
                    // captured it before the user typed.
                    paymentAmount = etCustomAmount.getText().toString();
                    if (!TextUtils.isEmpty(paymentAmount)) {
                        double customAmount = Double.parseDouble(paymentAmount);
                        // An empty minimum counts as 0. For example, with minimum 500 and closing
                        // 12000, an entry of 300 shows the minimum toast, 15000 shows the closure
                        // limit toast, and 5000 opens the payment dialog.
                        double minAmtFloat = TextUtils.isEmpty(minPayableAmt) ? 0 : Double.parseDouble(minPayableAmt);

                        if (customAmount < minAmtFloat) {
                            Toast.makeText(this,
                                    getString(R.string.transaction_amount_should_not_be_less_than)
                                            + String.format("%.2f", minAmtFloat),
                                    Toast.LENGTH_LONG).show();
                        } else if (Double.parseDouble(paymentAmount) <= cTotalDue) {
                            paymentDialog(false);
                        } else {
                            Toast.makeText(this, R.string.amount_should_not_be_greater_than_closure_amount
                                    , Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.please_enter_a_valid_amount, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Non-custom path: closure must be allowed, the loan must not exceed the
                    // eligible gold amount, and for renewal the due date must have arrived. Each
                    // failure shows its own message below.
                    if (validateLoanClosure()) {
                        if (validateGoldAmount()) {
                            if (validateDate(formatGoldDate(goldDueDate))) {
                                // The amount checked against zero: with operation code "2" it is
                                // renewal charges at position 3 and the shown current due
                                // otherwise; with "3" it is the shown closing amount. For example,
                                // a current due of "0.00" on position 1 shows the no current due
                                // toast.
                                double minPayableAmtFloat = TextUtils.equals(productOperationCode, "2") ?
                                        Double.parseDouble(spRepaymentOption.getSelectedItemPosition() == 3 ?
                                                renewalCharges : tvCurrentDue.getText().toString()) :
                                        Double.parseDouble(tvTotalDue.getText().toString());

                                if (spRepaymentOption.getSelectedItemPosition() == 3) {
                                    // The additional amount input exists only after
                                    // setGoldLoanValues, which has run whenever position 3 has
                                    // loaded gold details.
                                    goldAdditionalAmount = goldAdditionalAmountTv.getText().toString();
                                }

                                // Renewal with zero charges skips the payment dialog and debits
                                // the first stored account directly through the OTP flow.
                                if (accType.equals("4") && IsGoldRenewalActive.equals("1") &&
                                        spRepaymentOption.getSelectedItemPosition() == 3
                                        && Double.parseDouble(paymentAmount) == 0) {
                                    fromAcc = listAcno.get(0).get("accno");
                                    isPaymentGateway = false;
                                    orderId = "";


                                    // An entered additional amount must exceed the charges, and
                                    // the loan balance plus the additional amount must not exceed
                                    // the eligible amount. Example: balance 50000, eligible 60000,
                                    // additional 20000 gives 70000, which is an error; additional
                                    // 8000 gives 58000, which opens the confirmation.
                                    if (!goldAdditionalAmount.equals("") &&
                                            !goldAdditionalAmount.equals(".") && !goldAdditionalAmount.equals("0")) {
                                        if (Double.parseDouble(goldAdditionalAmount) > Double.parseDouble(paymentAmount)) {
                                            if (Double.parseDouble(goldAdditionalAmount) + Double.parseDouble(goldAmount)
                                                    > Double.parseDouble(goldEligibleAmount)) {
                                                new CommonErrorDialog(this, "Error!", "Total Renewal Amount (Loan Balance + Additional amount) should be less than Eligible Amount").show();
                                            } else {
                                                showAdditionalAmountConfirmation(false);
                                            }
                                        } else {
                                            new CommonErrorDialog(this, "Error!", "Additional Amount should be greater than Renewal Charges!.").show();
                                        }
                                    } else {
                                        // Null marks that no extra amount is taken, so GenerateOTP
                                        // leaves the goldAdditionalAmount extra out.
                                        goldAdditionalAmount = null;
                                        new GenerateOTP().execute(newOtpGenerateUrl, macID, appKey, loanAccNo);
                                    }
                                } else {
                                    // Renewal with charges repeats the additional amount checks,
                                    // but confirming opens paymentDialog in credit mode instead of
                                    // going straight to OTP.
                                    if (minPayableAmtFloat != 0) {
                                        if (accType.equals("4") && IsGoldRenewalActive.equals("1") &&
                                                spRepaymentOption.getSelectedItemPosition() == 3) {

                                            if (!goldAdditionalAmount.equals("") &&
                                                    !goldAdditionalAmount.equals(".") && !goldAdditionalAmount.equals("0")) {
                                                if (Double.parseDouble(goldAdditionalAmount) > Double.parseDouble(paymentAmount)) {
                                                    if (Double.parseDouble(goldAdditionalAmount) + Double.parseDouble(goldAmount)
                                                            > Double.parseDouble(goldEligibleAmount)) {
                                                        new CommonErrorDialog(this, "Error!", "Total Renewal Amount (Loan Balance + Additional amount) should be less than Eligible Amount").show();
                                                    } else {
                                                        showAdditionalAmountConfirmation(true);
                                                    }
                                                } else {
                                                    new CommonErrorDialog(this, "Error!", "Additional Amount should be greater than Renewal Charges!.").show();
                                                }
                                            } else {
                                                // Renewal without an extra amount is paid like any
                                                // other due, through the normal payment dialog.
                                                goldAdditionalAmount = null;
                                                paymentDialog(false);
                                            }
                                        } else {
                                            goldAdditionalAmount = null;
                                            paymentDialog(false);
                                        }
                                    } else {
                                        // A zero amount is reported by operation code: "2" for
                                        // current due or renewal charges, otherwise closure.
                                        if (TextUtils.equals(productOperationCode, "2")) {

                                            Toast.makeText(this, R.string.no_current_due_available, Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(this, "No closure amount available", Toast.LENGTH_LONG).show();
                                        }

                                    }
                                }

                            } else {
                                // Reached when validateDate returns false: the due date is still
                                // ahead, or it could not be parsed.
                                Toast.makeText(this, "Renewal cannot be possible at this time", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Suggested remittance is charges minus eligible plus loan balance.
                            // Example: charges 500, eligible 40000, balance 42000 give "2500.00".
                            String gText = "Loan amount exceeds eligible limit. Please remit \u20B9 " + String.format("%.2f", (Double.parseDouble(renewalCharges) - Double.parseDouble(goldEligibleAmount) + Double.parseDouble(goldAmount))) + " through custom pay before renewal";
                            new CommonAlertBox(this, null, gText).show(getSupportFragmentManager(), "CommonAlertBoxTag");
                        }
                    } else {
                        Toast.makeText(this, "Select a Repayment option!...", Toast.LENGTH_LONG).show();
                    }
                }

                break;
        }
    }

    /**
     * Only position 0 with closure disabled fails, since that entry is then the placeholder; every
     * other position passes.
     */
    boolean validateLoanClosure() {
        boolean res;
        if (spRepaymentOption.getSelectedItemPosition() == 0) {
            res = isLoanClosureActive.equals("1");
        } else {
            res = true;
        }
        return res;
    }

    /**
     * Fails only on renewal when the eligible amount is below the loan balance. Equal amounts
     * pass.
     */
    boolean validateGoldAmount() {
        boolean res;
        if (spRepaymentOption.getSelectedItemPosition() == 3 && Double.parseDouble(goldEligibleAmount) < Double.parseDouble(goldAmount)) {
            res = false;
        } else {
            res = true;
        }
        return res;
    }

    // Renewal is allowed once the due date has been reached, or when an additional amount can be taken
    @SuppressLint("SimpleDateFormat")
    boolean validateDate(String goldDueDate) {
        // Starts true, so every option other than renewal passes without any date check.
        boolean validateDate = true;
        if (spRepaymentOption.getSelectedItemPosition() == 3) {
            // When an additional amount can be taken, that is enough; the due date is not checked.
            if (IS_GOLD_RENEWAL_ADDITIONAL_ACTIVE.equals("1")
                    && Double.parseDouble(goldEligibleAmount) > Double.parseDouble(goldAmount)) {
                validateDate = true;
            } else {
                // Today is formatted to dd-MM-yyyy and parsed back, so both sides are midnight
                // values and only the calendar day counts. A due date equal to today or earlier
                // passes, and one a day later fails.
                Date c = Calendar.getInstance().getTime();
                SimpleDateFormat currentDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                String currentdateString = currentDateFormat.format(c);
                String pattern = "dd-MM-yyyy";
                DateFormat df = new SimpleDateFormat(pattern);
                validateDate = false;
                try {
                    if (df.parse(goldDueDate).before(df.parse(currentdateString))) {
                        validateDate = true;
                    } else if (df.parse(goldDueDate).equals(df.parse(currentdateString))) {
                        validateDate = true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return validateDate;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;

        // When HelperFunctions.LogOut returns 1, every touch is swallowed and none reaches the
        // views. Any other value dispatches normally.
        if (helperFunc.LogOut() != 1) {
            ret = super.dispatchTouchEvent(ev);
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Builds the choice between a stored account debit and the gateway. In credit mode
     * (showNbfcRadioButton true) the other-banks option is hidden, the label reads "Credit To",
     * and the heading shows the additional amount minus charges. Example: 8000 minus 500 gives
     * "Pay ₹ 7500.00".
     */
    private void paymentDialog(final boolean showNbfcRadioButton) {
        // Resetting the debounce time lets the dialog's pay button respond at once, even though
        // the outer button was just clicked.
        mLastClickTime = 0;

        final ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(LoanRepaymentActivity.this).inflate(R.layout.payment_dialog_design, viewGroup, false);
        final RadioGroup rgPaymentOption = dialogView.findViewById(R.id.rgPaymentOption);
        final TextView tvDebitAcc = dialogView.findViewById(R.id.tvDebitFrom);
        final Spinner spDebitAcc = dialogView.findViewById(R.id.spDebitAccount);
        final RadioButton rbOtherBanks = dialogView.findViewById(R.id.rbOtherBanks);
        final RadioButton rbNbfcBank = dialogView.findViewById(R.id.rbOwnBanks);
        TextView tvPaymentDialogHeading = dialogView.findViewById(R.id.tvPaymentDialogHeading);
        Button btPayAmount = dialogView.findViewById(R.id.btPayAmount);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mDisplayAccountList);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spDebitAcc.setAdapter(dataAdapter);

        if (showNbfcRadioButton) {
            tvDebitAcc.setVisibility(View.VISIBLE);
            rbOtherBanks.setVisibility(View.GONE);
            tvDebitAcc.setText(" Credit To :");
            tvPaymentDialogHeading.setText("Pay " + "\u20B9 " + String.format("%.2f", (Double.parseDouble(goldAdditionalAmount) - Double.parseDouble(paymentAmount))));
        } else {
            tvDebitAcc.setText(R.string.debit_from);
            tvPaymentDialogHeading.setText("Pay " + "\u20B9 " + String.format("%.2f", Double.parseDouble(paymentAmount)));
        }
        // The own-bank option is hidden when NBFC is active; the click handler then sends the
        // payment to the gateway in normal mode.
        rbNbfcBank.setVisibility(isNbfcActive.equals("1") ? View.GONE : View.VISIBLE);

        SharedPreferences sp = getSharedPreferences("screenshotActiveKey", Context.MODE_PRIVATE);
        String IS_SCREENSHOT_ACTIVE = sp.getString("isScreenshotActive", "0");
        // FLAG_SECURE is set on the activity window, so it stays in force after the dialog closes.
        // The preference default "0" turns it on.
        if (IS_SCREENSHOT_ACTIVE.equals("0")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // The debit account label and spinner are visible only while the own-bank option is
        // checked.
        rgPaymentOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbOwnBanks) {
                    tvDebitAcc.setVisibility(View.VISIBLE);
                    spDebitAcc.setVisibility(View.VISIBLE);
                } else {
                    tvDebitAcc.setVisibility(View.GONE);
                    spDebitAcc.setVisibility(View.GONE);
                }
            }
        });

        btPayAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The amount is recomputed at click time from the views and fields, so changes
                // made after the dialog opened are used. Closure always pays the shown closing
                // amount.
                switch (productOperationCode) {
                    case "2":
                        if (isCustomAmount) {
                            paymentAmount = etCustomAmount.getText().toString();
                            if (TextUtils.isEmpty(paymentAmount)) {
                                etCustomAmount.setError("Please Enter Amount");
                            }
                        } else {
                            paymentAmount = spRepaymentOption.getSelectedItemPosition() == 3 ? renewalCharges : tvCurrentDue.getText().toString();
                        }
                        break;
                    case "3":
                        paymentAmount = tvTotalDue.getText().toString();
                        break;
                    default:
                        paymentAmount = "-1";
                }

                // In credit mode the own-bank option must be checked; otherwise the dialog stays
                // open with a toast.
                if (showNbfcRadioButton && !rbNbfcBank.isChecked()) {
                    Toast.makeText(getApplicationContext(), "Select an Option", Toast.LENGTH_SHORT).show();
                } else {
                    // OTP path when other-banks is not checked and either credit mode is on or
                    // NBFC is inactive. Example: NBFC active in normal mode always takes the
                    // gateway branch.
                    if (!rbOtherBanks.isChecked() && (showNbfcRadioButton || !isNbfcActive.equals("1"))) {
                        isPaymentGateway = false;
                        orderId = "";
                        // The account is found by the " - accno" suffix of the chosen label. If
                        // nothing matches, fromAcc keeps its earlier value.
                        String selectedAcc = spDebitAcc.getSelectedItem().toString().trim();

                        for (HashMap<String, String> acc : listAcno) {
                            if (selectedAcc.endsWith(" - " + acc.get("accno"))) {
                                fromAcc = acc.get("accno");
                                break;
                            }
                        }
                        new GenerateOTP().execute(newOtpGenerateUrl, macID, appKey, loanAccNo);
                    } else {
                        isPaymentGateway = true;
                        // The amount is formatted with Locale.US to two decimals, so the server
                        // always gets a dot separator. Example: "1234.5" is sent as "1234.50".
                        double cTxnAmt = Double.parseDouble(paymentAmount);
                        if (TextUtils.equals(PG_Type, "1")) {
                            new GenerateTransactionToken().execute(tokenUrl, macID, appKey,
                                    String.format(Locale.US, "%.2f", cTxnAmt), loanAccNo, productOperationCode,
                                    txnType, remarkForCashfree);
                        } else if (TextUtils.equals(PG_Type, "2")) {
                            // The argument order here places txnType before productOperationCode,
                            // unlike GenerateTransactionToken; GetPaymentGatewayParams reads its
                            // params by these positions.
                            new GetPaymentGatewayParams().execute(paymentDetailsUrl, macID, appKey,
                                    String.format(Locale.US, "%.2f", cTxnAmt), loanAccNo,
                                    txnType, productOperationCode, collectionType, remarkForCashfree);
                        }
                    }
                    // Reached after either path has started or found nothing to start, so the
                    // dialog closes whenever the option check passes.
                    alertDialog.dismiss();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        // The shared alertDialog field now points at this dialog, and the pay button's dismiss
        // call above uses that field.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows the additional amount, the loan balance, the eligible amount and their new total,
     * which is balance plus additional. Example: 50000 plus 8000 shows "₹ 58000.00".
     */
    private void showAdditionalAmountConfirmation(boolean showNbfcRadioButton) {
        final ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(LoanRepaymentActivity.this).inflate(R.layout.gold_additional_amount_details, viewGroup, false);
        TextView additionalAmount = dialogView.findViewById(R.id.additionalAmount);
        TextView renewalAmount = dialogView.findViewById(R.id.renewalAmount);
        TextView loanBalance = dialogView.findViewById(R.id.loanBalance);
        TextView eligibleAmount = dialogView.findViewById(R.id.eligibleAmount);
        Button btOk = dialogView.findViewById(R.id.btOk);

        additionalAmount.setText("\u20B9 " + String.format("%.2f", Double.parseDouble(goldAdditionalAmount)));
        loanBalance.setText("\u20B9 " + String.format("%.2f", Double.parseDouble(goldAmount)));
        eligibleAmount.setText("\u20B9 " + String.format("%.2f", Double.parseDouble(goldEligibleAmount)));
        renewalAmount.setText("\u20B9 " + String.format("%.2f", Double.parseDouble(goldAmount) + Double.parseDouble(goldAdditionalAmount)));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.show();

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Credit mode continues to the payment dialog. Otherwise, with zero charges, the
                // flow goes straight to OTP using the first stored account already set in onClick.
                if (showNbfcRadioButton) {
                    paymentDialog(true);
                } else {
                    new GenerateOTP().execute(newOtpGenerateUrl, macID, appKey, loanAccNo);
                }
            }
        });


    }

    /**
     * Fetches the closing, overdue, minimum payable, renewal charge and waiver minimum amounts for
     * the loan account. It posts acc_no and appKey to the URL in args[0].
     */
    class OtherExpenses extends AsyncTask<String, String, String> {
        private final ProgressDialog Dialog = new ProgressDialog(LoanRepaymentActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            APIRequests req = new APIRequests(LoanRepaymentActivity.this);
            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair("acc_no", args[1]));
            params.add(new BasicNameValuePair("appKey", args[2]));
            return req.postRequest(args[0], params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Dialog.dismiss();

            String status = "";
            String message;
            Log.e("OtherExpense ", "'" + result);

            try {
                JSONObject jsonObject = new JSONObject(result);
                status = jsonObject.getString("status");
                // "result" is a JSON string that is parsed again below. Any missing key throws
                // JSONException and lands in the catch block.
                message = jsonObject.getString("result");
                if (status.equalsIgnoreCase("true")) {
                    JSONObject jb = new JSONObject(message);
                    totalDue = jb.getString("ClosingAmt");
                    currentDue = jb.getString("OverdueAmt");
                    minPayableAmt = jb.getString("minPayableAmt");
                    renewalCharges = jb.getString("RenewalCharges");
                    minAmtString = jb.getString("MinAmountForWaiveEligible");

                    // MinAmountForWaiveEligible must be numeric; a non-numeric value throws
                    // NumberFormatException, which this catch does not handle.
                    double minAmtFloat = Double.parseDouble(minAmtString);
                    if (minAmtFloat > 0) {
                        minAmt.setText(String.format("%.2f", minAmtFloat));
                        minAmt.setVisibility(View.VISIBLE);
                        minAmtRs.setVisibility(View.VISIBLE);
                        minAmtHint.setVisibility(View.VISIBLE);
                    }

                    Log.e("totalDue", "due-amount" + totalDue);
                    // A negative closing amount closes the screen, and an empty one is treated as
                    // zero.
                    if (!totalDue.equalsIgnoreCase("")) {
                        cTotalDue = Double.parseDouble(totalDue);
                        if (cTotalDue < 0){
                            Toast.makeText(LoanRepaymentActivity.this, "No pending amount to pay", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else
                        cTotalDue = 0;

                    if (!currentDue.equalsIgnoreCase(""))
                        cCurrentDue = Double.parseDouble(currentDue);
                    else
                        cCurrentDue = 0;

                    // These two-decimal strings are what the spinner listener and pay checks read
                    // back. Example: "1234.5" becomes "1234.50".
                    tvTotalDue.setText(String.format("%.2f", cTotalDue));
                    tvCurrentDue.setText(String.format("%.2f", cCurrentDue));
                    // The closure amount is the starting choice until the spinner listener
                    // overwrites it.
                    paymentAmount = tvTotalDue.getText().toString();
                } else {
                    Toast.makeText(LoanRepaymentActivity.this, "Failed to retrieve final amount", Toast.LENGTH_SHORT).show();
                    // On a false status the intent extras are shown unformatted, or "Nil" when an
                    // extra is missing.
                    if (totalDue != null)
                        tvTotalDue.setText(totalDue);
                    else
                        tvTotalDue.setText("Nil");
                    if (currentDue != null)
                        tvCurrentDue.setText(currentDue);
                    else
                        tvCurrentDue.setText("Nil");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // status holds a value only if the "status" key was read before the exception. A
                // "401" or "403" status followed by a missing "result" key sends the user to mPin
                // login.
                if (status.matches("403") || status.matches("401")) {
                    Toast.makeText(LoanRepaymentActivity.this, R.string.session_expired_please_re_login, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(LoanRepaymentActivity.this, Reg_mPinActivity.class);
                    startActivity(intent);
                } else
                    Toast.makeText(LoanRepaymentActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Asks the server for a Cashfree payment session. args holds: URL, macID, appKey, amount (sent
     * as both paymentAmount and txn_amt), loan account, operation code, type and remark.
     * collectionType is read from the field.
     */
    class GenerateTransactionToken extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog = new ProgressDialog(LoanRepaymentActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage(getString(R.string.please_wait));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            APIRequests req = new APIRequests(LoanRepaymentActivity.this);
            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair("macID", args[1]));
            params.add(new BasicNameValuePair("appKey", args[2]));
            params.add(new BasicNameValuePair("paymentAmount", args[3]));
            params.add(new BasicNameValuePair("collectionType", collectionType));
            params.add(new BasicNameValuePair("txn_amt", args[3]));
            params.add(new BasicNameValuePair(TAG_ReciverAcc, args[4]));
            params.add(new BasicNameValuePair("productOperCode", args[5]));
            params.add(new BasicNameValuePair("type", args[6]));
            params.add(new BasicNameValuePair("remark", args[7]));
            return req.postRequest(args[0], params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();

            Log.e("Generatetoken", "tokenresponce received");
            JSONObject jsonObject;
            boolean status;
            try {
                jsonObject = new JSONObject(result);
                status = jsonObject.getBoolean("status");

                if (status) {
                    // The session id, order id and customer details come from the server;
                    // doPayment needs cftoken and orderId to build the session.
                    cftoken = jsonObject.getString("payment_session_id");
                    orderId = jsonObject.getString("orderId");
                    customerName = jsonObject.getString("custName");
                    customerEmail = jsonObject.getString("custEmail");
                    mobileNo = jsonObject.getString("custMobile");

                    // Checkout begins only after the user chooses UPI or other modes in
                    // showDialog.
                    showDialog();
                } else {
                    Toast.makeText(LoanRepaymentActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(LoanRepaymentActivity.this, R.string.please_contact_administrator, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Confirms a Cashfree order with the server by sending the orderId field. On SUCCESS it posts
     * the repayment through StartTransaction.
     */
    class VerifyCashfreeTransaction extends AsyncTask<String, String, String> {
        private final ProgressDialog Dialog = new ProgressDialog(LoanRepaymentActivity.this, R.style.CustomDialog);


        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            APIRequests req = new APIRequests(LoanRepaymentActivity.this);
            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair("macID", args[1]));
            params.add(new BasicNameValuePair("appKey", args[2]));
            params.add(new BasicNameValuePair("order_id", orderId));

            return req.postRequest(args[0], params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("Verity Transaction", "'" + result);
            Dialog.dismiss();
            Log.e("verifytransactiom", "verifyresponce" + result);
            JSONObject jb;
            String status, respData = "";

            try {
                jb = new JSONObject(result);

                status = jb.getString("status");
                // resp_data is a JSON string parsed again below to read payment_status.
                respData = jb.getString("resp_data");
                if (status.equalsIgnoreCase("true")) {
                    JSONObject jsonObject = new JSONObject(respData);
                    String paymentStatus = jsonObject.getString("payment_status");

                    if (paymentStatus.equals("SUCCESS")) {
                        // The transaction uses the current paymentAmount at two decimals and an
                        // empty sender account. The remark is txnRemark joined with "-" to the
                        // whole verify response.
                        double txnAmt = Double.parseDouble(paymentAmount);
                        new StartTransaction().execute(url, macID, appKey, String.format(Locale.US, "%.2f", txnAmt), "", loanAccNo, productOperationCode,
                                txnType, txnRemark + "-" + result, orderId);
                    } else {
                        Toast.makeText(LoanRepaymentActivity.this, "Transaction was not completed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LoanRepaymentActivity.this, R.string.please_contact_administrator, Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(LoanRepaymentActivity.this, R.string.please_contact_administrator, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the gold renewal block from the gold fields. The additional amount input is offered
     * only when eligible exceeds the loan balance and additional renewal is active; if eligible
     * does not exceed the balance, the block is hidden and its max value label is cleared.
     */
    void setGoldLoanValues() {
        goldDetailsLyt.setVisibility(View.VISIBLE);

        TextView roiTv = findViewById(R.id.roiTv);
        TextView netWeightTv = findViewById(R.id.netWeightTv);
        TextView eligibleAmountTv = findViewById(R.id.eligibleAmountTv);
        TextView marketValuePerGramTv = findViewById(R.id.marketValuePerGramTv);
        TextView newLoanBalanceTv = findViewById(R.id.newLoanBalanceTv);
        TextView amountTv = findViewById(R.id.amountTv);
        TextView totalDueDateTv = findViewById(R.id.totalDueDateTv);
        TextView dueDateTv = findViewById(R.id.dueDateTv);
        TextView viewSecuritiesTv = findViewById(R.id.viewSecuritiesTv);
        RelativeLayout additionalAmountLyt = findViewById(R.id.additionalAmountLyt);
        TextView additionalAmountMaxValue = findViewById(R.id.additionalAmountMaxValue);

        goldAdditionalAmountTv = findViewById(R.id.additionalAmountTv);
        // Limits the additional amount input using DecimalDigitsInputFilter with 7 and 2.
        goldAdditionalAmountTv.setFilters(new InputFilter[]{new LoanRepaymentActivity.DecimalDigitsInputFilter(7, 2)});
        if (Double.parseDouble(goldEligibleAmount) > Double.parseDouble(goldAmount)) {
            if (IS_GOLD_RENEWAL_ADDITIONAL_ACTIVE.equals("1")) {
                additionalAmountLyt.setVisibility(View.VISIBLE);
                // The maximum is eligible minus balance, printed as a plain double. Example: 60000
                // minus 50000 shows "Max value: 10000.0".
                additionalAmountMaxValue.setText("Max value: " +
                        String.valueOf((Double.parseDouble(goldEligibleAmount) - Double.parseDouble(goldAmount))));
                goldAdditionalAmountTv.requestFocus();
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
                newLoanBalanceTv.setText(goldAmount);
                // Each edit updates the new loan balance shown to balance plus the entered amount.
                // An empty field shows the balance alone, and a parse failure is only logged.
                goldAdditionalAmountTv.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        String addAmt = goldAdditionalAmountTv.getText().toString();
                        if (!addAmt.isEmpty()) {
                            try {
                                newLoanBalanceTv.setText(String.valueOf((Double.parseDouble(addAmt) + Double.parseDouble(goldAmount))));
                            } catch (Exception e) {
                                Log.e("TAG", "afterTextChanged: Exception: " + e.getMessage());
                            }
                        } else {
                            newLoanBalanceTv.setText(goldAmount);
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
            }
        } else {
            additionalAmountMaxValue.setText("");
            additionalAmountLyt.setVisibility(View.GONE);
        }

        roiTv.setText(goldROI + "%");
        netWeightTv.setText(goldNetWeight + " g");
        eligibleAmountTv.setText("\u20B9 " + String.format("%.2f", Double.parseDouble(goldEligibleAmount)));
        marketValuePerGramTv.setText("\u20B9 " + String.format("%.2f", Double.parseDouble(goldMarketValuePerGram)));
        amountTv.setText("\u20B9 " + String.format("%.2f", Double.parseDouble(goldAmount)));
        // Shows goldTotalDueAmount, which GetGoldLoanDetails computed as loan balance plus renewal
        // charges.
        totalDueDateTv.setText("\u20B9 " + String.format("%.2f", Double.parseDouble(goldTotalDueAmount)));
        // Shows the next renewal date converted by formatGoldDate, or nothing when conversion
        // returns null.
        dueDateTv.setText(formatGoldDate(goldNextDueDate));

        viewSecuritiesTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GoldLoanDetailsDialog(LoanRepaymentActivity.this, goldPropertyModels).show();
            }
        });
    }

    /**
     * Confirms a finished renewal with the account, loan amount, next due date and rate. It cannot
     * be dismissed by back or an outside touch; its button returns to the home grid with
     * CLEAR_TOP.
     */
    void showGoldSuccessDialog() {
        final ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(LoanRepaymentActivity.this).inflate(R.layout.gold_success_dialog, viewGroup, false);

        TextView accNo = dialogView.findViewById(R.id.accNo);
        TextView amount = dialogView.findViewById(R.id.amount);
        TextView due = dialogView.findViewById(R.id.due);
        TextView roi = dialogView.findViewById(R.id.roi);
        Button btPayAmount = dialogView.findViewById(R.id.btPayAmount);

        accNo.setText(loanAccNo);
        amount.setText("\u20B9 " + String.format("%.2f", Double.parseDouble(goldAmount)));
        due.setText(formatGoldDate(goldNextDueDate));
        roi.setText(goldROI + "%");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.show();

        btPayAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent i = new Intent(LoanRepaymentActivity.this, HomePageGridActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
    }

    /**
     * Starts the Cashfree checkout with the session id and order id from the token response. Mode
     * 1 opens UPI intent checkout with a fixed app order, mode 2 opens drop checkout, and other
     * modes start nothing. SDK exceptions are only printed.
     */
    void doPayment() {
        try {
            CFSession cfSession = new CFSession.CFSessionBuilder()
                    .setEnvironment(cfEnvironment)
                    .setPaymentSessionID(this.cftoken)
                    .setOrderId(this.orderId)
                    .build();

            if (paymentMode == 1) {
                CFUPIIntentCheckout upiIntentCheckout =
                        new CFUPIIntentCheckout.CFUPIIntentBuilder()
                                .setOrder(Arrays.asList(
                                        CFUPIIntentCheckout.CFUPIApps.BHIM,
                                        CFUPIIntentCheckout.CFUPIApps.PHONEPE
                                ))
                                .setOrderUsingPackageName(Arrays.asList(
                                        "com.dreamplug.androidapp",
                                        "in.org.npci.upiapp"
                                ))
                                .build();

                CFUPIIntentCheckoutPayment upiIntentCheckoutPayment =
                        new CFUPIIntentCheckoutPayment.CFUPIIntentPaymentBuilder()
                                .setSession(cfSession)
                                .setCfUPIIntentCheckout(upiIntentCheckout)
                                .build();

                CFPaymentGatewayService gatewayService = CFPaymentGatewayService.getInstance();
                gatewayService.doPayment(this, upiIntentCheckoutPayment);

            } else if (paymentMode == 2) {
                CFDropCheckoutPayment cfDropCheckoutPayment = new CFDropCheckoutPayment.CFDropCheckoutPaymentBuilder()
                        .setSession(cfSession)
                        .build();

                CFPaymentGatewayService gatewayService = CFPaymentGatewayService.getInstance();
                gatewayService.doPayment(this, cfDropCheckoutPayment);
            }
        } catch (CFException e) {
            e.printStackTrace();
        }
    }

    private void showDialog() {
        // Item 0 maps to UPI intent (mode 1) and item 1 to the drop checkout (mode 2).
        final CharSequence[] items = {" UPI Payments", " Other Payment modes"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Payment Mode");
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        paymentMode = 1;
                        break;
                    case 1:
                        paymentMode = 2;
                        break;
                    default:
                }
                // Checkout starts as soon as an item is tapped; there is no confirm button. The
                // dialog cannot be cancelled, so a mode must be chosen.
                doPayment();
                cashFreePaymentTypeDialog.dismiss();
            }
        });

        builder.setCancelable(false);

        cashFreePaymentTypeDialog = builder.create();
        cashFreePaymentTypeDialog.show();
    }

    /**
     * Converts a server timestamp in the form yyyy-MM-dd'T'HH:mm:ss into dd-MM-yyyy. Returns null
     * for null, empty or unparseable input, which validateDate and the due date views receive
     * unchanged.
     */
    @SuppressLint("SimpleDateFormat")
    String formatGoldDate(String date) {
        String strDate = null;
        if (date != null && !date.equals("")) {
            String dateString = date;
            SimpleDateFormat fromUser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy");
            try {
                strDate = myFormat.format(fromUser.parse(dateString));

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return strDate;
    }

    /**
     * Appends a unit label to goldDuration by mode. Example: "6" with "Months" gives "6 Month(s)".
     * With any other mode, or an empty one, the raw duration is returned.
     */
    String getGoldLoanDuration() {
        String date = goldDuration;
        if (goldDurationMode != null && !TextUtils.isEmpty(goldDurationMode))
            switch (goldDurationMode) {
                case "Months":
                    date = goldDuration + " Month(s)";
                    break;
                case "Days":
                    date = goldDuration + " Day(s)";
                    break;
                case "Years":
                    date = goldDuration + " Year(s)";
                    break;
            }
        return date;
    }

    /**
     * Requests a gateway payment URL and reference number for gateway type "2", then opens
     * PaymentGatewayActivity with them and the amount. params holds: URL, macID, appKey, amount,
     * loan account, type, operation code, collection type and remark.
     */
    private class GetPaymentGatewayParams extends AsyncTask<String, Void, String> {
        private final ProgressDialog Dialog = new ProgressDialog(LoanRepaymentActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getResources().getString(R.string.loading));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiRequests = new APIRequests(LoanRepaymentActivity.this);

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("macID", params[1]));
            nameValuePairs.add(new BasicNameValuePair("appKey", params[2]));
            nameValuePairs.add(new BasicNameValuePair("paymentAmount", params[3]));
            nameValuePairs.add(new BasicNameValuePair(TAG_ReciverAcc, params[4]));
            nameValuePairs.add(new BasicNameValuePair("type", params[5]));
            nameValuePairs.add(new BasicNameValuePair("productOperCode", params[6]));
            nameValuePairs.add(new BasicNameValuePair("collectionType", params[7]));
            nameValuePairs.add(new BasicNameValuePair("remark", params[8]));


            String result = apiRequests.postRequest(params[0], nameValuePairs);

            Log.d("listParams", nameValuePairs.toString());
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    Log.e("@@@", "onPostExecute: " + result);

                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        try {
                            // The amount passed on is the current paymentAmount at two decimals in
                            // the default locale.
                            double cAmt = Double.parseDouble(paymentAmount);
                            JSONObject resultObject = jsonObject.getJSONObject("result");

                            String paymentUrl = resultObject.getString("payment_url");
                            String referenceNo = resultObject.getString("ref_no");

                            Intent intent = new Intent(LoanRepaymentActivity.this, PaymentGatewayActivity.class);
                            intent.putExtra("paymentUrl", paymentUrl);
                            intent.putExtra("refNo", referenceNo);
                            intent.putExtra("amt", String.format("%.2f", cAmt));
                            startActivity(intent);

                        } catch (Exception e) {
                            Log.e("error from parsing ==>", e.getMessage());
                        }

                    } else {
                        new CommonErrorDialog(LoanRepaymentActivity.this, "Error!", jsonObject.getString("message")).show();
                    }
                } catch (Exception e) {
                    Log.e("error !! ==>", e.getMessage());
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            // The progress dialog is dismissed after every branch, including a null result and
            // parse errors.
            Dialog.dismiss();
        }
    }

    /**
     * Asks the server to start an OTP for the loan account. It then opens
     * NewOtpVerificationActivity with a tempId and all the payment fields needed to finish the
     * debit.
     */
    private class GenerateOTP extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(LoanRepaymentActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getResources().getString(R.string.loading));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiRequests = new APIRequests(LoanRepaymentActivity.this);

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("macID", params[1]));
            nameValuePairs.add(new BasicNameValuePair("appKey", params[2]));
            nameValuePairs.add(new BasicNameValuePair("accNo", params[3]));

            return apiRequests.postRequest(params[0], nameValuePairs);

        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    Log.e("@@@", "onPostExecute: " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        try {
                            String tempId = jsonObject.getString("tempId");

                            Intent intent = new Intent(getApplicationContext(), NewOtpVerificationActivity.class);
                            // The action type is "5" for renewal (position 3) and "2" for every
                            // other option.
                            intent.putExtra("actionType", (spRepaymentOption.getSelectedItemPosition() == 3 ? "5" : "2"));
                            intent.putExtra("tempId", tempId);

                            // fromAcc was set either from the dialog's account spinner or from the
                            // first stored account on the zero-charge renewal path.
                            intent.putExtra("senderAcc", fromAcc);
                            intent.putExtra("receiverAcc", loanAccNo);
                            intent.putExtra("amount", String.format(Locale.US, "%.2f", Double.parseDouble(paymentAmount)));
                            intent.putExtra("prodOpCode", productOperationCode);
                            intent.putExtra("type", txnType);
                            intent.putExtra("remark", txnRemark);
                            intent.putExtra("orderId", "");
                            intent.putExtra("goldAmount", goldAmount);
                            intent.putExtra("goldDueDate", goldNextDueDate);
                            intent.putExtra("goldROI", goldROI);
                            intent.putExtra("collectionType", collectionType);

                            // The extra amount is sent only when it holds a real value; null,
                            // empty, "0" and "." are left out.
                            if (goldAdditionalAmount != null && !goldAdditionalAmount.equals("") && !goldAdditionalAmount.equals("0") && !goldAdditionalAmount.equals(".")) {
                                intent.putExtra("goldAdditionalAmount", goldAdditionalAmount);
                            }
                            // This screen closes before the OTP screen opens, so back does not
                            // return here.
                            finish();
                            startActivity(intent);

                        } catch (Exception e) {
                            Log.e("error from parsing  ==>", e.getMessage());
                        }
                    } else {

                        new CommonErrorDialog(LoanRepaymentActivity.this, "Error!", jsonObject.getString("message")).show();

                    }
                } catch (Exception e) {
                    Log.e("error !! ==>", e.getMessage());
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            Dialog.dismiss();
        }
    }

    /**
     * Posts the repayment with sender and receiver accounts, amount, operation code, type, remark,
     * collectionType and orderId. It then routes on the response: error toasts, a database refresh
     * for gateway payments, or the OTP screen otherwise.
     */
    class StartTransaction extends AsyncTask<String, String, String> {
        private final ProgressDialog Dialog = new ProgressDialog(LoanRepaymentActivity.this, R.style.CustomDialog);


        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            APIRequests req = new APIRequests(LoanRepaymentActivity.this);
            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair("mac_id", args[1]));
            params.add(new BasicNameValuePair("appKey", args[2]));
            params.add(new BasicNameValuePair("txn_amt", args[3]));
            params.add(new BasicNameValuePair(TAG_SenderAcc, args[4]));
            params.add(new BasicNameValuePair(TAG_ReciverAcc, args[5]));
            params.add(new BasicNameValuePair("productOperCode", args[6]));
            params.add(new BasicNameValuePair("type", args[7]));
            params.add(new BasicNameValuePair("remark", args[8]));
            params.add(new BasicNameValuePair("collectionType", collectionType));
            params.add(new BasicNameValuePair("orderId", orderId));

            return req.postRequest(args[0], params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("Start Transaction", "'" + result);
            Dialog.dismiss();

            // Only a body that starts like JSON is parsed; anything else shows a toast with no
            // text.
            if (result.startsWith("{") || result.startsWith("[")) {
                JSONObject jb;
                String status = "", message = "", errorCode = "";

                // status, error_code and message must all be present. If one is missing, the
                // fields read before it keep their values and the fallback toast or re-login
                // follows.
                try {
                    jb = new JSONObject(result);
                    status = jb.getString(TAG_Status);
                    errorCode = jb.getString(TAG_ErrorCode);
                    message = jb.getString(TAG_Message);
                } catch (JSONException e) {
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    if (status.matches("403") || status.matches("401")) {
                        Toast.makeText(LoanRepaymentActivity.this, R.string.session_expired_please_re_login, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(LoanRepaymentActivity.this, Reg_mPinActivity.class);
                        startActivity(intent);
                    } else
                        Toast.makeText(LoanRepaymentActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                if (status.equalsIgnoreCase("true")) {

                    // Error codes "101" and "103" and an "invalid amount" message each show their
                    // own toast and close the screen.
                    if (errorCode.equalsIgnoreCase("101")) {
                        Toast.makeText(LoanRepaymentActivity.this, R.string.recharge_failed, Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (message.toLowerCase().contains("invalid amount")) {
                        Toast.makeText(LoanRepaymentActivity.this, R.string.invalid_tariff_please_try_again_with_a_valid_tariff, Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (errorCode.equalsIgnoreCase("103")) {
                        Toast.makeText(LoanRepaymentActivity.this, R.string.recharge_initiated_successfully, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // Gateway payments are already settled, so the app only refreshes local
                        // balances. Other payments continue on the OTP screen with the same
                        // accounts, amount and gold details.
                        if (isPaymentGateway) {
                            new LoanRepaymentActivity.updateDB().execute(ip + "/passbook/validate/", mpn, macID, appKey);
                        } else {
                            Toast.makeText(LoanRepaymentActivity.this, "OTP sent successfully", Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(LoanRepaymentActivity.this, OTPVerificationActivity.class);
                            // Uses the same renewal-versus-other type rule as GenerateOTP: "5" for
                            // position 3, "2" otherwise.
                            intent.putExtra("type", (spRepaymentOption.getSelectedItemPosition() == 3 ? "5" : "2"));
                            intent.putExtra(TAG_SenderAcc, fromAcc);
                            intent.putExtra(TAG_OperationCode, productOperationCode);
                            intent.putExtra(TAG_ReciverAcc, loanAccNo);
                            intent.putExtra("loanAccNo", loanAccNo);

                            intent.putExtra("customAmount", paymentAmount);

                            intent.putExtra("goldAmount", goldAmount);
                            intent.putExtra("goldDueDate", goldDueDate);
                            intent.putExtra("goldROI", goldROI);

                            startActivity(intent);
                        }
                    }
                } else {
                    Toast.makeText(LoanRepaymentActivity.this, message, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(LoanRepaymentActivity.this, "", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches transaction details with the validate URL, mpn, macID and appKey and stores them
     * through DatabaseHelper.update_db. Afterwards it shows the gold success dialog for renewal,
     * or returns home for other options.
     */
    private class updateDB extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(LoanRepaymentActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.processing));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return new JsonParser(LoanRepaymentActivity.this).getTransactionDetails(params);
        }

        @Override
        protected void onPostExecute(String result) {

            Dialog.dismiss();
            Log.e("OTPVerification--- ", "onPostExecute: " + result);
            // A result of 0 from update_db shows an error toast, but the flow still moves on to
            // the success screen below.
            int status = dbHelper.update_db(result);
            if (status == 1) {
                getApplicationContext().getSharedPreferences("acno", Context.MODE_PRIVATE);
            } else if (status == 0) {
                //Error
                Toast.makeText(LoanRepaymentActivity.this, R.string.oops_please_contact_adminisrator, Toast.LENGTH_SHORT).show();
            }
            if (spRepaymentOption.getSelectedItemPosition() == 3) {
                showGoldSuccessDialog();
            } else {
                Toast.makeText(LoanRepaymentActivity.this, "Transaction Completed", Toast.LENGTH_LONG).show();

                Intent i = new Intent(LoanRepaymentActivity.this, HomePageGridActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                LoanRepaymentActivity.this.finish();
            }
        }
    }

    /**
     * Loads the gold loan figures and pledged items for renewal and then fills the gold block
     * through setGoldLoanValues. Any failure inside is only logged, so the gold fields can stay
     * null.
     */
    private class GetGoldLoanDetails extends AsyncTask<String, Void, String> {
        private final ProgressDialog Dialog = new ProgressDialog(LoanRepaymentActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getApplicationContext().getResources().getString(R.string.loading));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            APIRequests req = new APIRequests(LoanRepaymentActivity.this);
            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("macID", arg0[1]));
            params.add(new BasicNameValuePair("appKey", arg0[2]));
            params.add(new BasicNameValuePair("acNo", arg0[3]));
            params.add(new BasicNameValuePair("accType", arg0[4]));

            return req.postRequest(arg0[0], params);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    Log.e("@@@", "onPostExecute: " + result);

                    JSONObject jsonObject = new JSONObject(result);

                    // matches("true") needs the whole status to be exactly "true", unlike the
                    // case-insensitive checks in the other tasks.
                    if (jsonObject.getString("status").matches("true")) {
                        try {
                            String paymentDetailsString = jsonObject.getString("paymentDetails");
                            JSONObject obj = new JSONObject(paymentDetailsString);

                            goldROI = obj.getString("ROI");
                            goldNetWeight = obj.getString("NetWeight");
                            goldEligibleAmount = obj.getString("EligibleAmount");
                            goldMarketValuePerGram = obj.getString("MarketValuePerGram");
                            goldDurationMode = obj.getString("DurationMode");
                            goldDuration = obj.getString("Duration");
                            goldAmount = obj.getString("Amount");
                            goldTotalItems = obj.getString("TotalItems");
                            goldTotalMarketValue = obj.getString("TotalMarketValue");
                            goldDueDate = obj.getString("DueDate");
                            goldNextDueDate = obj.getString("NextRenewalDate");
                            goldGrossWeight = obj.getString("GrossWeight");
                            // Total due is loan balance plus renewal charges, kept as a double
                            // string. Example: 50000 plus 500 gives "50500.0". renewalCharges must
                            // already be set by OtherExpenses.
                            goldTotalDueAmount = String.valueOf(Double.parseDouble(goldAmount) + Double.parseDouble(renewalCharges));

                            JSONArray jsonArray = obj.getJSONArray("goldItems");
                            Log.e("count object  ==>", String.valueOf(jsonArray.length()));

                            // The list is cleared before refilling, so choosing renewal again does
                            // not add the same items twice.
                            goldPropertyModels.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                GoldPropertyModel model = new GoldPropertyModel();
                                model.setItem(jsonObject1.getString("ItemName"));
                                model.setWeight(jsonObject1.getString("ItemWeight"));
                                model.setQuantity(jsonObject1.getString("ItemQty"));

                                goldPropertyModels.add(model);
                            }

                            setGoldLoanValues();

                        } catch (Exception e) {
                            Log.d("error from parsing  ==>", e.getMessage());
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.d("error !! ==>", e.getMessage());
                }
            } else
                Toast.makeText(LoanRepaymentActivity.this, "Error", Toast.LENGTH_SHORT).show();

            Dialog.dismiss();
        }
    }

    /**
     * Called by the Cashfree SDK after checkout. The order proceeds to server verification only if
     * its id matches the one from the token response; otherwise an alert offers a way back to the
     * home grid.
     */
    @Override
    public void onPaymentVerify(String orderId) {
        Log.e("onPaymentVerify", "verifyPayment triggered");

        Intent intent = new Intent();

        if (orderId.equals(this.orderId)) {
            new VerifyCashfreeTransaction().execute(ip + "/imps/verify-cashfree-transaction/", macID, appKey, this.orderId);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("OrderId is different please contact administrator");
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(LoanRepaymentActivity.this, HomePageGridActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                }
            });
            builder.show();
        }

        // RESULT_OK is set in both cases, with an empty intent.
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onPaymentFailure(CFErrorResponse cfErrorResponse, String s) {
        // Any SDK failure shows one generic toast; the error response and order id are not used.
        Toast.makeText(this, "Transaction was not completed", Toast.LENGTH_LONG).show();
    }

    /**
     * Handles results that come back through onActivityResult. String extras are logged and copied
     * into a JSON object, and only a txStatus of SUCCESS, in any case, starts verification of the
     * stored order.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.e("LoanRepayment", "API Response : ");

        JSONObject result = new JSONObject();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    if (bundle.getString(key) != null) {
                        Log.d("LoanRepayment", key + " : " + bundle.getString(key));
                        try {
                            result.put(key, JSONObject.wrap(bundle.get(key)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // A null intent or missing txStatus counts as not completed.
        String cfTxStatus = intent != null ? intent.getStringExtra("txStatus") : null;

        if ("SUCCESS".equalsIgnoreCase(cfTxStatus)){
            Log.i("tranAmoun", ""+paymentAmount);
            new VerifyCashfreeTransaction().execute(ip + "/imps/verify-cashfree-transaction/", macID, appKey, orderId);
        }else {
            Toast.makeText(this, "Transaction was not completed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Limits text by matching the field's current content (destination) against a pattern of
     * digits before and after a dot. Returning "" drops the inserted text, and null keeps it
     * unchanged.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // With 7 and 2 the pattern allows up to six digits, then optionally a dot and up to
            // one digit, or a lone dot, or empty text. Example: "123456" matches and "1234567"
            // does not.
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned destination, int destinationStart, int destinationEnd) {
            Matcher matcher = mPattern.matcher(destination);
            if (!matcher.matches())
                return "";
            return null;
        }
    }
}
