/*
 * Shows an account statement screen. onCreate reads a JSON summary from the launching Intent and
 * fills the limit, availed and available amounts. It builds a heading from the product name saved
 * in the "PCADetails" preferences, picked by the current language. Tapping the month field opens a
 * MonthYearPickerDialog, whose listener stores the month and year. Go then passes those, with the
 * MAC id and app key, to the updateDB task. That task posts them to the bill-statement endpoint,
 * then clears and rebuilds the transaction area from the reply. A 401 or 403 status sends the user
 * to Reg_mPinActivity.
 */
package com.norriria.PCA;

import android.app.ActionBar.LayoutParams;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.MonthYearPickerDialog;
import com.norriria.helpers.SharedPreferenceManager;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MonthlyStatementActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Raw JSON from the Intent extra "PCAStatementdata", parsed once by setPCAStatementData at the
     * end of onCreate.
     */
    String PCAStatementData;
    TextView ac_due_mac_credit_amt, ac_available, ac_availed;
    EditText medtdate;
    Button mBtnGo;
    String Url = "";
    String appKey;
    /**
     * Stay empty until the picker listener sets both together; Go refuses to send while either is
     * empty.
     */
    String month = "", year = "";
    String languageToLoad, Heading = "";
    LinearLayout lay_header;
    LinearLayout lay_transaction;
    LinearLayout lay_transaction_topbox;
    String macID;
    SimpleDateFormat dateFormat, dateFormat2;
    ArrayList<HashMap<String, String>> list_trnscn;
    Context context;
    HelperFunctions helperFn;
    private String regUser;
    TextView txt_head;
    DatabaseHelper dbhelper;

    /**
     * Builds a full-width white row holding one centered, bold, red, 16sp text made of trnsc, a
     * space and entityid; used for the due-amount line. If building the text throws, the error is
     * reported and the row is returned without text.
     */
    LinearLayout createSingleRow1(String trnsc, String entityid) {
        LinearLayout lay_singleRow = null;
        lay_singleRow = new LinearLayout(this);
        lay_singleRow.setBackgroundResource(R.color.white);
        lay_singleRow.setOrientation(0); // 0: horizontal
        lay_singleRow.setGravity(Gravity.CENTER);
        lay_singleRow.setPadding(0, 0, 0, 20);
        lay_singleRow.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        try {
            TextView txt_trnsc = new TextView(this);
            txt_trnsc.setTextColor(getResources().getColor(R.color.red));
            txt_trnsc.setText(trnsc + " " + entityid);
            txt_trnsc.setGravity(Gravity.CENTER_HORIZONTAL);
            txt_trnsc.setBackgroundResource(R.color.white);
            txt_trnsc.setTextSize(16);
            txt_trnsc.setTypeface(Typeface.create("Arial", Typeface.BOLD));
            // Weight 1 with MATCH_PARENT width makes the text span the row, so the centred gravity
            // centres it on screen.
            TableLayout.LayoutParams params0 = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
            txt_trnsc.setLayoutParams(params0);
            lay_singleRow.addView(txt_trnsc);
        } catch (Exception ex) {
            ErrorReporting.reportError(ex, this.getClass().getName(), regUser);
            Log.d("Ex", ex.getMessage());
        }
        return lay_singleRow;
    }

    /**
     * Same row shape as createSingleRow1, but in grey at 13sp, and entityid is upper-cased and
     * made bold through Html.fromHtml; used for the month heading of a statement.
     */
    LinearLayout createSingleRow2(String trnsc, String entityid) {
        LinearLayout lay_singleRow = null;
        lay_singleRow = new LinearLayout(this);
        lay_singleRow.setBackgroundResource(R.color.white);
        lay_singleRow.setOrientation(0); // 0: horizontal
        lay_singleRow.setGravity(Gravity.CENTER);
        lay_singleRow.setPadding(0, 0, 0, 20);
        lay_singleRow.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        try {
            TextView txt_trnsc = new TextView(this);
            txt_trnsc.setTextColor(getResources().getColor(R.color.grey4));
            txt_trnsc.setText(Html.fromHtml(
                    trnsc + " <b>" + entityid.toUpperCase() + "</b> "));
            txt_trnsc.setGravity(Gravity.CENTER_HORIZONTAL);
            txt_trnsc.setBackgroundResource(R.color.white);
            txt_trnsc.setTextSize(13);
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
            txt_trnsc.setLayoutParams(params);
            lay_singleRow.addView(txt_trnsc);


        } catch (Exception ex) {
            ErrorReporting.reportError(ex, this.getClass().getName(), regUser);
            Log.d("Ex", ex.getMessage());
        }
        return lay_singleRow;
    }

    /**
     * While helperFn.LogOut() returns 1, every touch is dropped so the screen ignores input; other
     * values pass it on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (helperFn.LogOut() == 1) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Maps 1 to 12 to localized month names, for example 3 gives R.string.march. Any other value,
     * 0 included, gives an empty string.
     */
    public String getMonthName(int value){
        switch (value){
            case 1:
                return getString(R.string.january);
            case 2:
                return getString(R.string.february);
            case 3:
                return getString(R.string.march);
            case 4:
                return getString(R.string.april);
            case 5:
                return getString(R.string.may);
            case 6:
                return getString(R.string.june);
            case 7:
                return getString(R.string.july);
            case 8:
                return getString(R.string.august);
            case 9:
                return getString(R.string.september);
            case 10:
                return getString(R.string.october);
            case 11:
                return getString(R.string.november);
            case 12:
                return getString(R.string.december);
            default:
                return "";
        }
    }

    /**
     * Views are looked up before setPCAStatementData runs at the end, because that call writes
     * into ac_due_mac_credit_amt, ac_availed, ac_available, txt_head and lay_transaction_topbox.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_statement);

        context = this;

        Intent i = getIntent();
        PCAStatementData = i.getStringExtra("PCAStatementdata");
        list_trnscn = new ArrayList<HashMap<String, String>>();

        ac_due_mac_credit_amt = findViewById(R.id.ac_due_mac_credit_amt);
        ac_availed = findViewById(R.id.ac_availed);
        ac_available = findViewById(R.id.ac_available);
        txt_head = findViewById(R.id.txt_head);
        dbhelper = new DatabaseHelper(this);
        helperFn = new HelperFunctions(MonthlyStatementActivity.this);
        // Passed as the user tag to every ErrorReporting.reportError call in this class.
        regUser = helperFn.getCustomerName();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat2 = new SimpleDateFormat("dd-MMM-yyyy");
        // The statement endpoint is the configured server address with the fixed path appended.
        Url = getString(R.string.ip) + "/accounts/get-bill-statement/";

        languageToLoad = SharedPreferenceManager.getInstance(this).getLanguage();


        // get Product details from SharedPreferences
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                "PCADetails", Context.MODE_PRIVATE);
        String productName = prefs.getString("PCAProductName", "");
        String productNameRegional = prefs.getString(
                "PCAProductNameRegional", "");
        // A stored language of "empty" is treated as English. So "empty" becomes "en" and the
        // heading uses PCAProductName, while any other code uses PCAProductNameRegional. With no
        // saved product name the heading is just a space plus the statement suffix.
        if (languageToLoad.equals("empty")) {
            languageToLoad = "en";
        }
        if (languageToLoad.equals("en")) {
            Heading = productName;
        } else {
            Heading = productNameRegional;
        }
        Heading = Heading + " " + getString(R.string.credit_AC_Statement);
        // Sent to the server under the field name "macID".
        macID = helperFn.getUUID();
        appKey = getString(R.string.appKey);

        lay_header = findViewById(R.id.linear_lay);
        lay_header.setBackgroundResource(R.color.white);

        lay_transaction = findViewById(R.id.lay_transaction_outline);
        lay_transaction_topbox = findViewById(R.id.lay_transaction_topbox);

        // The heading row is built in code: one full-width, centred, black, 20sp text holding
        // Heading, added to lay_header.
        LinearLayout lay_singleRow = new LinearLayout(this);
        lay_singleRow.setOrientation(0); // 0: horizontal
        lay_singleRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LayoutParams lparams = (new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView txt_catgry = new TextView(this);
        txt_catgry.setGravity(Gravity.CENTER_HORIZONTAL);
        txt_catgry.setText(Heading);
        txt_catgry.setTextColor(Color.parseColor("#000000"));
        txt_catgry.setBackgroundResource(R.color.white);
        txt_catgry.setLayoutParams(lparams);
        txt_catgry.setPadding(0, 0, 0, 0);
        txt_catgry.setTextSize(20);
        txt_catgry.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
        lay_singleRow.addView(txt_catgry);

        lay_header.addView(lay_singleRow);

        medtdate = findViewById(R.id.txtmonthandyear);
        // Not focusable but clickable, so a tap reaches onClick and opens the picker instead of
        // raising the keyboard.
        medtdate.setFocusable(false);
        medtdate.setClickable(true);
        medtdate.setOnClickListener(this);
        mBtnGo = findViewById(R.id.btn_go);
        mBtnGo.setOnClickListener(this);

        setPCAStatementData(PCAStatementData);
    }

    @Override
    public void onClick(View view) {
        MonthYearPickerDialog dialogFragment;
        int id = view.getId();
        if (id == R.id.txtmonthandyear) {

            dialogFragment = new MonthYearPickerDialog();

            dialogFragment
                    .setListener(datePickerListener);
            dialogFragment.show(getSupportFragmentManager(),
                    "MonthYearPickerDialog");

        } else if (id == R.id.btn_go) {

            // Both values come only from the picker listener, so this checks that a month was
            // actually chosen.
            if (!month.isEmpty() && !year.isEmpty()) {
                // Argument order matches the indices read in doInBackground: URL, MAC id, app key,
                // year, month.
                new updateDB().execute(Url, macID, appKey, year, month);
            } else {
                Toast.makeText(MonthlyStatementActivity.this,
                        R.string.select_month_and_year, Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Stores the month and year exactly as the dialog reports them and ignores the day. The same
     * month number is also used to look up the displayed name.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            month = String.valueOf(selectedMonth);
            String month_name = getMonthName(selectedMonth);
            year = String.valueOf(selectedYear);

            // Shown as "<month name> - <year>". updateDB later reads this text back for the
            // statement heading.
            medtdate.setText(month_name + " - " + selectedYear);

        }
    };

    /**
     * Reads three numeric strings and formats each with "#.00": "5000" gives "5000.00", and "0.5"
     * gives ".50", because # drops a leading zero. A missing key or a non-numeric value throws,
     * and the catch only reports it, so the top box is not made visible.
     */
    public void setPCAStatementData(String PCAStatementData) {
        try {
            JSONObject jsonstatistics = new JSONObject(PCAStatementData);
            DecimalFormat formatNumber = new DecimalFormat("#.00");
            String DebitLimit = jsonstatistics.getString("DebitLimit");
            String AvailedBalance = jsonstatistics
                    .getString("AvailedBalance");
            String CurrentBalance = jsonstatistics
                    .getString("CurrentBalance");
            Double availedFraction = Double.valueOf(DebitLimit);
            Double demandFraction = Double.valueOf(AvailedBalance);
            Double availableFraction = Double.valueOf(CurrentBalance);
            // DebitLimit ends up in ac_due_mac_credit_amt, AvailedBalance in ac_availed and
            // CurrentBalance in ac_available, whatever the local names suggest.
            String avai_amt = formatNumber.format(availableFraction);
            String due_amt = formatNumber.format(availedFraction);
            String AvailedBalance_amt = formatNumber.format(demandFraction);
            ac_due_mac_credit_amt.setText(" ₹ " + due_amt);
            ac_availed.setText(" ₹ " + AvailedBalance_amt);
            ac_available.setText(" ₹ " + avai_amt);

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            // The "as on" date is the device's current date in dd-MM-yyyy, not a date taken from
            // the JSON.
            Date resultdate = new Date(Calendar.getInstance().getTime().getTime());
            String dtstatus = sdf.format(resultdate);
            txt_head.setText(getString(R.string.acc_status_as_on) + " " + dtstatus);
            // Reached only after all three amounts parsed and were set.
            lay_transaction_topbox.setVisibility(LinearLayout.VISIBLE);

        } catch (Exception ex) {
            ErrorReporting.reportError(ex, this.getClass().getName(), regUser);
            ex.printStackTrace();
        }


    }

    /**
     * Posts the chosen year and month in the background, then renders the statement or handles the
     * error status on the main thread.
     */
    private class updateDB extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(MonthlyStatementActivity.this, R.style.CustomDialog);


        @Override
        protected String doInBackground(String... arg) {

            APIRequests ORDService = new APIRequests(context);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("macID", arg[1]));
            nameValuePairs.add(new BasicNameValuePair("appKey", arg[2]));
            nameValuePairs.add(new BasicNameValuePair("year", arg[3]));
            nameValuePairs.add(new BasicNameValuePair("month", arg[4]));

            String jsonStr = ORDService.postRequest(arg[0], nameValuePairs);

            return jsonStr;
        }


        @Override
        protected void onPostExecute(String result) {

            // Starts as "failed", so the catch block redirects to sign-in only if a 401 or 403
            // status had already been read before the failure.
            String statuscode = "failed";
            // Cleared before any check, so a failed or empty reply never leaves an earlier month's
            // rows on screen.
            lay_transaction.removeAllViews();
            // A reply that doesn't open with a brace or bracket, such as an empty string, shows
            // unknown_error. A top-level array passes this check, but the JSONObject constructor
            // then throws into the catch.
            if (result.startsWith("{") || result.startsWith("[")) {

                try {
                    String msg = "failed";
                    JSONObject json = new JSONObject(result);

                    statuscode = json.getString("status");

                    // Only the status string "true", in any letter case, counts as success. "401"
                    // and "403" return to sign in; any other status shows no_details_found.
                    if (statuscode.equalsIgnoreCase("true")) {
                        // "data" holds a JSON document as a string, so it is parsed a second time.
                        msg = json.getString("data");

                        JSONObject jsonstatistics = new JSONObject(msg);
                        JSONArray arr = (JSONArray) jsonstatistics.getJSONArray("Transactions");
                        DecimalFormat formatNumber = new DecimalFormat("#.00");
                        String amount = jsonstatistics.getString("DueAmount");
                        // Only a positive due amount is formatted: 1234.5 shows "1234.50", while 0
                        // or -20 stays "0.00".
                        Double fraction = Double.valueOf(amount);
                        String amt = "0.00";
                        if (fraction > 0) {
                            amt = formatNumber.format(fraction);
                        }

                        // The heading reuses the picker's text rather than the month and year
                        // sent.
                        String due_detail = medtdate.getText().toString();
                        lay_transaction.addView(createSingleRow2(getString(R.string.acc_statementfor_month), due_detail));
                        lay_transaction.addView(createSingleRow1(getString(R.string.due_amount) + " ₹ ", amt));
                        // Each transaction adds three views in order: a divider, a row with the
                        // particular and the amount, then a row with the date. CrOrDr is parsed as
                        // an int and passed to both helper rows.
                        for (int i = 0; i < arr.length(); i++) {

                            JSONObject jsonobj = arr.getJSONObject(i);
                            String particular = jsonobj.getString("Particular");
                            String trnDtTime = jsonobj.getString("TrnDate");
                            String trnamt = jsonobj.getString("Amount");
                            String statuscr = jsonobj.getString("CrOrDr");
                            Double fraction1 = Double.valueOf(trnamt);
                            String amt1 = formatNumber.format(fraction1);

                            // TrnDate must match MM/dd/yyyy HH:mm:ss. It is redisplayed as
                            // dd-MM-yyyy, with day and month swapped and the time dropped. A
                            // mismatch throws ParseException into the catch, leaving the rows
                            // added so far on screen.
                            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            Date resultdate = sdf.parse(trnDtTime);
                            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
                            String date = sdf1.format(resultdate);


                            lay_transaction.addView(helperFn.createdeviderRow(""));
                            lay_transaction.addView(helperFn.createRowforTrnscn(particular, amt1, Integer.parseInt(statuscr)));
                            lay_transaction.addView(helperFn.createRowforTrnscn1(date, Integer.parseInt(statuscr), null));
                        }
                    } else if (statuscode.equals("403") || statuscode.equals("401")) {
                        Toast.makeText(MonthlyStatementActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(MonthlyStatementActivity.this, Reg_mPinActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(MonthlyStatementActivity.this,
                                R.string.no_details_found, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // After reporting, the status decides the outcome. A 401 or 403 read earlier
                    // leads to sign-in. In every case a toast shows "status" followed by the
                    // exception message.
                    ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                    if (statuscode.matches("403") || statuscode.matches("401")) {
                        Toast.makeText(MonthlyStatementActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(MonthlyStatementActivity.this, Reg_mPinActivity.class);
                        startActivity(i);
                        finish();
                    }
                    Toast.makeText(MonthlyStatementActivity.this,
                            "status"+e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();

                }
            } else {
                Toast.makeText(MonthlyStatementActivity.this,
                        R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }
            // Reached on every path, since the catch takes any Exception from parsing or
            // rendering.
            Dialog.dismiss();
        }


        @Override
        protected void onPreExecute() {
            // Shown before the request starts and stays until onPostExecute dismisses it.
            Dialog.setMessage(getString(R.string.getting_monthly_bill_details));
            Dialog.show();
            super.onPreExecute();
        }
    }
}
