/*
 * Shows a daily deposit account's details fetched from the server and lets the user ask for a
 * partial withdrawal credited to one of the accounts stored in the local database. onCreate fills
 * the debit-account spinner and starts GetDailyDepositDetails, whose success stores the server
 * values in shared fields and only then attaches the proceed button's listener. onClick checks the
 * entered amount against those fields and validateDate, then showConfirmationAlert starts
 * GenerateOTP. On success, GenerateOTP opens NewOtpVerificationActivity with the returned temp id,
 * the spinner's account and the amount. Because the listener is attached last, the checks in
 * onClick read fields that a successful details response has already set.
 */
package com.norriria.loanrepayment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.CommonErrorDialog;
import com.talreria.mybank.NewOtpVerificationActivity;
import com.talreria.mybank.bankpassbook.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DailyDepositWithdrawActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Server values stay as strings and are parsed with Double.parseDouble or Integer.parseInt
     * only when checked; withdrawalAmount is captured in onClick and later sent by GenerateOTP,
     * and dateAfterDaysLimit is written by validateDate for onClick's message.
     */
    String url, name, daysLimit, dueDate, accNo, duration, roi, balance, eligibleAmount, openDate, lastPaidDate, appKey, macID, tempId, dateAfterDaysLimit, withdrawalAmount;
    LinearLayout ddDetailsLyt;
    TextView durationTv, eligibleAmountTv, dueDateTv, openDateTv, lastPaidDateTv, balanceTv;
    Button proceedBtn;
    EditText withdrawalAmountET;
    DatabaseHelper dbHelper;
    /**
     * Each map carries the keys "shortName" and "accno"; mDisplayAccountList holds the matching
     * spinner text in the same order.
     */
    List<HashMap<String, String>> listAcno;
    Spinner spDebitAccount;
    List<String> mDisplayAccountList;
    HelperIMPS helperIMPS;
    String urlForOTP;

    /**
     * Converts the server's "MM/dd/yyyy hh:mm:ss aa" text to "dd MMM yyyy"; null or empty input
     * gives "---". The output formatter uses the device's default locale, so month names follow
     * the device language.
     */
    String formattedDate(String inputDate) {
        String outputDate;
        if (inputDate != null && !inputDate.equals("")) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.ENGLISH);
            Date date;
            try {
                date = inputFormat.parse(inputDate);
            } catch (ParseException e) {
                // An unparseable date becomes an unchecked exception, which reaches the callers'
                // generic catch blocks, so a bad date shows a toast instead of a formatted value.
                throw new RuntimeException(e);
            }

            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
            outputDate = outputFormat.format(date);
            return outputDate;
        } else {
            return "---";
        }
    }

    /**
     * Returns null when nothing is selected or when no entry matches.
     */
    String getSelectedSB() {
        try {
            // When the spinner is empty, getSelectedItem returns null and toString throws; the
            // catch below then shows a toast and the method returns null.
            String data = spDebitAccount.getSelectedItem().toString().trim();
            // The first matching entry wins; the " - " in the test keeps an accno of "234" from
            // matching the text "SB - 1234".
            for (HashMap<String, String> val : listAcno) {
                // Matches the entry whose account number ends the selected "shortName - accno"
                // text.
                if (data.endsWith(" - " + val.get("accno"))) {
                    return val.get("accno");
                }
            }

        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
            Log.e("TAG", "getSelectedSB: Exception: " + e);
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // proceedBtn is the only view that gets this listener.
        if (v.getId() == proceedBtn.getId()) {
            withdrawalAmount = withdrawalAmountET.getText().toString();
            try {
                // The checks run in this order: non-empty and non-zero amount, non-zero eligible
                // amount, date window, amount not above eligible. isEmpty is tested first so
                // parseDouble never sees empty text, and non-numeric text throws
                // NumberFormatException into the catch below. Example: with eligible 500, entering
                // 500 reaches the confirmation, while 500.01 gets the toast.
                if (!withdrawalAmount.isEmpty() && Double.parseDouble(withdrawalAmount) != 0.0) {
                    if (Double.parseDouble(eligibleAmount) != 0.0) {

                        // validateDate also stores dateAfterDaysLimit, which is used in the
                        // message below.
                        if (validateDate()) {
                            if (Double.parseDouble(withdrawalAmount) <= Double.parseDouble(eligibleAmount)) {
                                showConfirmationAlert();
                            } else {
                                Toast.makeText(this, "Withdrawal amount should be less than Eligible amount!", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            // If validateDate failed before storing the date, the earlier value is
                            // used, or null, which formattedDate shows as "---".
                            Toast.makeText(this, "Partial withdrawal will be permitted only after " + formattedDate(dateAfterDaysLimit), Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(this, "Your Eligible Amount is '0'", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Enter Withdrawal Amount", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "An error occurred" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_deposit_withdraw);
        ddDetailsLyt = findViewById(R.id.ddDetailsLyt);
        durationTv = findViewById(R.id.durationTv);
        eligibleAmountTv = findViewById(R.id.amountTv);
        dueDateTv = findViewById(R.id.dueDateTv);
        openDateTv = findViewById(R.id.openDateTv);
        spDebitAccount = findViewById(R.id.spDebitAccount);
        proceedBtn = findViewById(R.id.button_pay);
        withdrawalAmountET = findViewById(R.id.withdrawalAmountEt);
        lastPaidDateTv = findViewById(R.id.lastPaidDateTv);
        balanceTv = findViewById(R.id.balanceTv);
        dbHelper = new DatabaseHelper(DailyDepositWithdrawActivity.this);
        helperIMPS = new HelperIMPS(this);
        mDisplayAccountList = new ArrayList<>();
        // The daily deposit account arrives in the intent; it is sent with both requests and later
        // passed on as receiverAcc.
        accNo = getIntent().getStringExtra("AccNo");
        macID = helperIMPS.getMacID();
        appKey = getResources().getString(R.string.appKey);
        url = getString(R.string.ip) + "/payments/get-daily-deposit-account-details/";
        urlForOTP = getString(R.string.ip) + "/imps/initiate-all-payments/";
        // The spinner text is built in listAcno order, so getSelectedSB can map a selection back
        // to its accno.
        listAcno = dbHelper.getAllAccnoWithShortNameForLoanRepayment();
        for (HashMap<String, String> val : listAcno) {
            String displayAcno = val.get("shortName") + " - " + val.get("accno");
            mDisplayAccountList.add(displayAcno);
        }
        ArrayAdapter<String> debit_ad = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mDisplayAccountList);
        debit_ad.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spDebitAccount.setAdapter(debit_ad);

        // The argument order url, macID, appKey, accNo matches urls[0] to urls[3] in
        // doInBackground.
        new GetDailyDepositDetails().execute(url, macID, appKey, accNo);
    }

    void showConfirmationAlert() {
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle("Daily Deposit Withdrawal")
                .setMessage("Are you sure want to continue?")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The request sends the daily deposit account, not the spinner choice; the
                        // choice is read only when the response arrives, so changing the spinner
                        // meanwhile changes senderAcc.
                        new GenerateOTP().execute(urlForOTP, macID, appKey, accNo);
                    }
                })

                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private class GetDailyDepositDetails extends AsyncTask<String, Void, String> {
        /**
         * The progress dialog belongs to this task instance, and each execute call uses a new task
         * because an AsyncTask runs only once.
         */
        private ProgressDialog Dialog = new ProgressDialog(DailyDepositWithdrawActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... urls) {
            APIRequests h = new APIRequests(DailyDepositWithdrawActivity.this);
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("macID", urls[1]));
            nameValuePairs.add(new BasicNameValuePair("appKey", urls[2]));
            nameValuePairs.add(new BasicNameValuePair("acNo", urls[3]));

            return h.postRequest(urls[0], nameValuePairs);

        }

        /**
         * Runs on the UI thread. A null result gets a plain "Error" toast. Otherwise the response
         * must be JSON whose "status" equals "true" in any letter case; any other status shows the
         * server's "message" in a dialog.
         */
        protected void onPostExecute(String result) {

            if (result != null) {

                try {
                    Log.e("@@@", "onPostExecute: " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                        try {
                            withdrawalAmountET.requestFocus();
                            // "result" is read as a string and parsed again, which works both when
                            // the server nests an object and when it sends the object as JSON
                            // text.
                            String response = jsonObject.getString("result");
                            JSONObject res = new JSONObject(response);
                            name = res.getString("Name");
                            openDate = res.getString("OpenDate");
                            duration = res.getString("Duration");
                            dueDate = res.getString("DueDate");
                            roi = res.getString("ROI");
                            balance = res.getString("Balance");
                            eligibleAmount = res.getString("EligibleAmount");
                            lastPaidDate = res.getString("LastPaidDate");
                            // All nine keys must be present, because a missing one throws
                            // JSONException into the catch below and leaves the button without a
                            // listener.
                            daysLimit = res.getString("DaysLimit");

                            openDateTv.setText(formattedDate(openDate));
                            dueDateTv.setText(formattedDate(dueDate));
                            durationTv.setText(duration);
                            eligibleAmountTv.setText(eligibleAmount);
                            lastPaidDateTv.setText(formattedDate(lastPaidDate));
                            balanceTv.setText(balance);
                            spDebitAccount.setVisibility(View.VISIBLE);
                            // Attached last, so only a fully parsed response lets the user
                            // proceed.
                            proceedBtn.setOnClickListener(DailyDepositWithdrawActivity.this);
                        } catch (Exception ex) {
                            Log.e("error from parsing  ==>", ex.getMessage());
                            Toast.makeText(DailyDepositWithdrawActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        String message = jsonObject.getString("message");
                        new CommonErrorDialog(DailyDepositWithdrawActivity.this, "Error!", message).show();
                    }

                } catch (Exception ex) {
                    Log.e("error !! ==>", ex.getMessage());
                    Toast.makeText(DailyDepositWithdrawActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(DailyDepositWithdrawActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }
            // Every exception above is caught, so the dialog is dismissed on each path.
            Dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(DailyDepositWithdrawActivity.this.getApplicationContext().getResources().getString(R.string.loading));
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Adds daysLimit days to the last paid date, or to the open date when there is none, and
     * returns true only when the device clock is strictly past that moment. Example: with a
     * daysLimit of 30 and a last payment at 10:00 AM on some day, withdrawal opens after 10:00 AM
     * thirty days later. A parse failure, a null openDate or a non-integer daysLimit leaves the
     * result false.
     */
    boolean validateDate() {
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.ENGLISH);
        boolean isValid = false;
        try {
            Date date;
            if (lastPaidDate != null && !lastPaidDate.equals("")) {
                date = inputFormat.parse(lastPaidDate);
            } else {
                date = inputFormat.parse(openDate);
            }

            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.DATE, Integer.parseInt(daysLimit));
            Date newDate = c.getTime();
            // Kept in the server's input format so formattedDate can parse it for the message in
            // onClick.
            dateAfterDaysLimit = inputFormat.format(c.getTime());
            Log.e("TAG", "validateDate: " + dateAfterDaysLimit);
            Date cd = new Date();

            // after() is strict, so the exact boundary moment still counts as too early.
            isValid = cd.after(newDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

    private class GenerateOTP extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(DailyDepositWithdrawActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... urls) {
            APIRequests h = new APIRequests(DailyDepositWithdrawActivity.this);
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("macID", urls[1]));
            nameValuePairs.add(new BasicNameValuePair("appKey", urls[2]));
            // Same request shape as the details call, with the account parameter named "accNo".
            nameValuePairs.add(new BasicNameValuePair("accNo", urls[3]));

            return h.postRequest(urls[0], nameValuePairs);

        }

        /**
         * Runs on the UI thread and handles null, status and error message the same way as the
         * details task.
         */
        protected void onPostExecute(String result) {
            if (result != null) {

                try {
                    Log.e("@@@", "onPostExecute: " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        try {

                            // The temp id identifies this pending payment for the verification
                            // screen.
                            String tempId = jsonObject.getString("tempId");
                            Intent goForMpinVerification = new Intent(getApplicationContext(), NewOtpVerificationActivity.class);
                            goForMpinVerification.putExtra("actionType", "6");
                            goForMpinVerification.putExtra("tempId", tempId);
                            // May be null when the spinner is empty or its text matches no stored
                            // entry.
                            goForMpinVerification.putExtra("senderAcc", getSelectedSB());
                            goForMpinVerification.putExtra("receiverAcc", accNo);
                            // The raw text from the amount field as captured in onClick, not a
                            // parsed number.
                            goForMpinVerification.putExtra("amount", withdrawalAmount);
                            goForMpinVerification.putExtra("prodOpCode", "2");
                            goForMpinVerification.putExtra("type", "daily deposit withdrawal");
                            goForMpinVerification.putExtra("remark", "Daily Deposit Withdrawal");
                            // This activity is not finished, so it stays on the back stack beneath
                            // the verification screen.
                            startActivity(goForMpinVerification);
                        } catch (Exception ex) {
                            // A failure here is only logged; the user sees no toast.
                            Log.e("error from parsing  ==>", ex.getMessage());
                        }

                    } else {
                        String message = jsonObject.getString("message");
                        new CommonErrorDialog(DailyDepositWithdrawActivity.this, "Error!", message).show();
                    }

                } catch (Exception ex) {
                    Log.e("error !! ==>", ex.getMessage());
                    Toast.makeText(DailyDepositWithdrawActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(DailyDepositWithdrawActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }
            // Dismissed on every path, because all exceptions above are caught.
            Dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(DailyDepositWithdrawActivity.this.getApplicationContext().getResources().getString(R.string.loading));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }

}
