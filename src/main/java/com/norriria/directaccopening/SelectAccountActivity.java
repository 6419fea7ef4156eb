/*
 * Collects a term deposit's amount and tenure, fetches a maturity quote from the server and, once
 * the entries and the quote pass checks, sends the user on to MaturityInstructionTermDeposit.
 * Choosing a unit in the duration spinner triggers the quote. If amount and period are filled in
 * and non-zero, it records the unit code in Mode, works out the end instant in enteredDuration and
 * starts GetMaturityAmount, whose reply fills the ROI, maturity amount and maturity date views.
 * Touching a field rebuilds the spinner, and emptying a field clears the quote, so the unit has to
 * be picked again after edits. The forward button runs validate(), converts the tenure to months,
 * saves the entries through DatabaseHelper and starts the next screen.
 */
package com.norriria.directaccopening;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads its setup from the starting intent's extras: deposit_type, MinimumDurationInDays,
 * customDisplayAccountNumber, customDisplayAccPosition, MinimumOpeningAmount and ProductID.
 * MinimumOpeningAmount has to be a numeric string, because both the amount watcher and validate()
 * parse it with Double.parseDouble.
 */
public class SelectAccountActivity extends AppCompatActivity implements View.OnClickListener {
    private String appKey;
    String Url = "";
    DatabaseHelper dbhelper;
    String durations;
    String macID, ip, mode;
    private ArrayAdapter<String> durationAdapter;
    /**
     * maturityAmount first holds the nested maturityAmt JSON text from the server reply, then the
     * displayed maturity amount once the forward button is pressed.
     */
    String maturityAmount, maturityAmtValue;
    private JSONObject jsonObject;
    private TextView tvheading, tvRoi, tvMaturityAmount, tvMaturityDate;
    private Spinner spinner_duration, account_spinner;
    String ProductID, customDisplayAccount;
    private String status, depositType;
    private EditText etYears, etAmount;
    private ArrayList durationList;
    List<HashMap<String, String>> listAcno;
    Boolean B_amount = false, B_years = false;
    private ImageView nextButton;
    Calendar c;
    /**
     * All three are epoch milliseconds. actualDuration is the earliest allowed end date, which is
     * screen creation plus MinimumDurationInDays. enteredDuration is currentTime plus the entered
     * period in the chosen unit, and validate() rejects it if it falls before actualDuration.
     */
    long actualDuration, enteredDuration, currentTime;
    /**
     * This default is overwritten in onCreate by the customDisplayAccPosition extra, which is null
     * when that extra is absent.
     */
    String customDisplayAccPosition = "0";

    HelperFunctions helper;
    /**
     * Holds the unit code "Y", "M" or "D" and is set only in the spinner listener. onClick and
     * validate() can read it because validate() first requires a maturity amount, and only a
     * request started after Mode is set can supply one.
     */
    String Mode;
    int MinimumDurationInDays, durationcheck; //defining minimum duration for MOnths/Yrs/Days
    String MinimumOpeningAmount;

    HelperIMPS helperIMPS;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When helper.LogOut() returns 1, the event is not passed on to any view, so the screen
        // ignores the touch.
        int Logout = helper.LogOut();
        if (Logout == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forward:
                // validate() returns true on any failure, so this branch runs only when every
                // check has passed.
                if (!validate()) {
                    String str_amount = etAmount.getText().toString();
                    String str_years = etYears.getText().toString();
                    int year = Integer.parseInt(str_years);
                    String years = null;
                    // Converts the tenure to whole months, rounding up. For example, 2 years gives
                    // 2 * 365 * 0.032855 = 23.98, and the ceiling is 24.0.
                    if (Mode.equals("Y")) {
                        double month = Integer.parseInt(String.valueOf(str_years)) * 365 * 0.032855;
                        String months = String.valueOf(month);
                        double parseduration = Math.ceil(Double.parseDouble(months));    //taking celling to the value
                        String durationmnths = String.valueOf(parseduration);
                        // Keeps the whole months before the point, so "24.0" becomes "24".
                        String durationmonths = durationmnths.substring(0, durationmnths.indexOf('.'));
                        years = durationmonths;
                    } else if (Mode.equals("D")) {
                        // Days are rounded up the same way: 45 days gives 45 * 0.032855 = 1.48,
                        // which becomes 2 months.
                        int durationmon = (int) Math.ceil(year * 0.032855);
                        years = String.valueOf(durationmon);
                    } else if (Mode.equals("M")) {
                        years = str_years;
                    }

                    Intent intent = new Intent(SelectAccountActivity.this, MaturityInstructionTermDeposit.class);

                    // Copies every extra this screen was started with into the new intent, so the
                    // next screen also receives deposit_type, ProductID and the others.
                    if (getIntent().getExtras() != null) {
                        intent.putExtras(getIntent().getExtras());
                    }

                    maturityAmount = tvMaturityAmount.getText().toString();
                    String roi = tvRoi.getText().toString();
                    String DueDate = tvMaturityDate.getText().toString();
                    // Stores the tenure as entered, in its own unit alongside Mode, rather than
                    // the converted month count that is passed on below.
                    dbhelper.insertDrctAccOpeningSelectAcc(customDisplayAccount, maturityAmount, str_amount, str_years, Mode, roi, DueDate);

                    if (str_amount.equals("0")) {
                        Toast.makeText(SelectAccountActivity.this, R.string.please_enter_the_amount_greater_than_zero, Toast.LENGTH_SHORT).show();
                    } else {
                        intent.putExtra("acno", customDisplayAccount);
                        // durationInMonth carries the converted month count, not the raw entry.
                        intent.putExtra("durationInMonth", years);
                        intent.putExtra("customDisplayAccountNumber", customDisplayAccPosition);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_account);

        account_spinner = findViewById(R.id.account_spinner);
        spinner_duration = findViewById(R.id.spinner_duration);

        tvMaturityAmount = findViewById(R.id.edt_maturity_amount);
        tvMaturityDate = findViewById(R.id.edt_maturity_date);

        nextButton = findViewById(R.id.btn_forward);
        helperIMPS = new HelperIMPS(SelectAccountActivity.this);
        etYears = findViewById(R.id.edt_years);
        etAmount = findViewById(R.id.edt_amount);

        nextButton.setOnClickListener(this);
        ip = getString(R.string.ip);
        helper = new HelperFunctions(SelectAccountActivity.this);
        Intent intent = getIntent();
        dbhelper = new DatabaseHelper(SelectAccountActivity.this);

        depositType = intent.getStringExtra("deposit_type");
        MinimumDurationInDays = intent.getIntExtra("MinimumDurationInDays", 0);
        customDisplayAccount = intent.getStringExtra("customDisplayAccountNumber");
        customDisplayAccPosition = intent.getStringExtra("customDisplayAccPosition");
        MinimumOpeningAmount = intent.getStringExtra("MinimumOpeningAmount");
        Calendar selectedDurationCal = Calendar.getInstance();
        // For example, a MinimumDurationInDays of 180 puts actualDuration 180 days after now; with
        // the default of 0 it is now. currentTime below is also fixed once here, so every later
        // end-date calculation counts from when the screen opened.
        selectedDurationCal.add(Calendar.DATE, MinimumDurationInDays);
        actualDuration = selectedDurationCal.getTimeInMillis();

        tvRoi = findViewById(R.id.tv_roi);
        appKey = getString(R.string.appKey);

        c = Calendar.getInstance();
        currentTime = c.getTimeInMillis();

        tvRoi = findViewById(R.id.tv_roi);
        appKey = getString(R.string.appKey);

        ProductID = intent.getStringExtra("ProductID");

        // Touching this field rebuilds the spinner adapter, which puts the spinner back on
        // "-select-". A unit must then be chosen again and a fresh quote fetched. Returning false
        // lets the EditText handle the touch as usual, for cursor and keyboard.
        etYears.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                etYears.setFocusable(true);
                etYears.setFocusableInTouchMode(true);
                B_years = true;
                spinner_duration();
                return false;
            }
        });

        etAmount.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                etAmount.setFocusable(true);
                etAmount.setFocusableInTouchMode(true);
                B_amount = true;
                spinner_duration();
                return false;
            }
        });

        // Fills the spinner before its selection listener is attached further down.
        spinner_duration();

        dbhelper = new DatabaseHelper(SelectAccountActivity.this);

        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Warns on every edit that leaves the amount below the minimum. Typing 1500 with a
                // minimum of 1000 warns at 1, 15 and 150, then stops at 1500. The amount is not
                // blocked here; validate() blocks it later.
                if (!etAmount.getText().toString().isEmpty()) {
                    double amt = Double.parseDouble(etAmount.getText().toString());
                    double min = Double.parseDouble(MinimumOpeningAmount);

                    if (amt < min) {
                        Toast.makeText(SelectAccountActivity.this, "Minimum opening amount is " + min, Toast.LENGTH_SHORT).show();
                        etAmount.requestFocus();
                    }
                }
                // An empty amount wipes the quote, and the empty maturity amount then makes
                // validate() fail.
                if (TextUtils.isEmpty(s.toString())) {
                    tvMaturityAmount.setText("");
                    tvMaturityDate.setText("");
                    tvRoi.setText("");
                }
            }
        });

        etYears.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the quote in the same way when the period field is emptied.
                if (TextUtils.isEmpty(s.toString())) {
                    tvMaturityAmount.setText("");
                    tvMaturityDate.setText("");
                    tvRoi.setText("");
                }
            }
        });


        // Selection is the only trigger for a quote request. Nothing is sent until amount and
        // period are both non-empty and non-zero and a real unit is chosen.
        spinner_duration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int durationMode;

                String years = etYears.getText().toString();
                String str_amount = etAmount.getText().toString();

                // Reads the period as an int for the Calendar offset; an empty field counts as 0.
                if (!years.equals("")) {
                    durationMode = Integer.parseInt(years);
                } else {
                    durationMode = 0;
                }

                if (!str_amount.isEmpty() && !years.isEmpty()) {
                    mode = spinner_duration.getSelectedItem().toString();

                    double selectDuration = Double.parseDouble(years);
                    double amount = Double.parseDouble(str_amount);
                    if (selectDuration != 0 && amount != 0 && !mode.equals("-select-")) {

                        macID = helper.getUUID();
                        Url = ip + "/term-deposit/get-maturity-amount/";

                        switch (mode) {
                            case "Month(s)":
                                Mode = "M";
                                // Each case restarts c from currentTime, so repeated selections do
                                // not add up. For example, 6 months from the first day of a
                                // non-leap year lands on day 182, past a 180-day minimum on day
                                // 181, while 5 months lands on day 152, before it.
                                c.setTime(new Date(currentTime));
                                c.add(Calendar.MONTH, durationMode);
                                enteredDuration = c.getTimeInMillis();
                                break;
                            case "Day(s)":
                                Mode = "D";
                                c.setTime(new Date(currentTime));
                                c.add(Calendar.DAY_OF_MONTH, durationMode);
                                enteredDuration = c.getTimeInMillis();
                                break;
                            case "Year(s)":
                                Mode = "Y";
                                c.setTime(new Date(currentTime));
                                c.add(Calendar.YEAR, durationMode);
                                enteredDuration = c.getTimeInMillis();
                                break;

                        }

                        GetMaturityAmount getMaturityAmount = new GetMaturityAmount();
                        // The arguments are positional and must match the indexes doInBackground
                        // reads: URL, device ID, product, amount, period in its own unit, unit
                        // code and app key.
                        getMaturityAmount.execute(Url, macID, ProductID, str_amount, years, Mode, appKey);

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tvheading = findViewById(R.id.tvheading);

        // Picks the heading from deposit_type; any other or missing value gets the general
        // term-deposit heading.
        if (TextUtils.equals(depositType, "FD")) {
            tvheading.setText(R.string.enter_fixed_deposit_details);
        } else if (TextUtils.equals(depositType, "RD")) {
            tvheading.setText(R.string.enter_recurring_deposit_details);
        } else if (TextUtils.equals(depositType, "CC")) {
            tvheading.setText(R.string.enter_cumulative_deposit_details);
        } else {
            tvheading.setText(R.string.enter_term_deposit_details);
        }

        mode = spinner_duration.getSelectedItem().toString();
        durations = etYears.getText().toString();

    }

    /**
     * Recurring deposits ("RD") get no Day(s) option. Every list starts with the "-select-"
     * placeholder, which the listener and validate() treat as no choice. Setting a new adapter
     * also returns the spinner to its first entry.
     */
    public void spinner_duration() {
        durationList = new ArrayList();
        if (TextUtils.equals(depositType, "RD")) {
            durationList.add("-select-");
            durationList.add("Year(s)");
            durationList.add("Month(s)");
        } else {
            durationList.add("-select-");
            durationList.add("Year(s)");
            durationList.add("Month(s)");
            durationList.add("Day(s)");
        }

        durationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, durationList);
        spinner_duration.setAdapter(durationAdapter);
    }

    /**
     * Stops at the first failed check, shows its message and returns true. It returns false only
     * when all checks pass: amount present, not "0" and at least MinimumOpeningAmount; period
     * present and not "0"; a quote on screen; a unit chosen; and an end date not before the
     * minimum. A missing quote fails without any message.
     */
    public boolean validate() {
        Date actualDate = new Date(actualDuration);
        Date enteredDate = new Date(enteredDuration);

        if (etAmount.getText().toString().length() <= 0) {
            etAmount.setError("Please provide amount");
            return true;
        } else if (etAmount.getText().toString().equals("0")) {
            Toast.makeText(SelectAccountActivity.this, R.string.amount_should_not_be_less_than_1, Toast.LENGTH_SHORT).show();
            return true;
        } else {
            double amt = Double.parseDouble(etAmount.getText().toString());
            double min = Double.parseDouble(MinimumOpeningAmount);

            if (amt < min) {
                Toast.makeText(SelectAccountActivity.this, getString(R.string.minium_opening_amount_should_be) + min, Toast.LENGTH_SHORT).show();
                etAmount.requestFocus();
                return true;
            }
        }

        if (etYears.getText().toString().length() <= 0) {
            etYears.setError("Please provide period");
            return true;
        } else if (etYears.getText().toString().equals("0")) {
            Toast.makeText(SelectAccountActivity.this, R.string.tenure_deposit_should_not_be_less_than_1, Toast.LENGTH_SHORT).show();
            return true;
        }
        if (tvMaturityAmount.getText().toString().length() <= 0) {
            return true;
        }
        if (spinner_duration.getSelectedItem().toString().equals("-select-")) {
            Toast.makeText(SelectAccountActivity.this, R.string.select_duration, Toast.LENGTH_SHORT).show();
            return true;
        }
        // States the minimum in the largest unit that divides it exactly, depending on the chosen
        // unit. In Year(s) mode, 365 days reads as 1 year, 180 as 6 months and 100 as 100 days.
        // Month(s) mode skips the year step, and Day(s) mode always shows days.
        if (enteredDate.before(actualDate)) {
            if (Mode.equals("Y")) {
                int year = MinimumDurationInDays / 365;
                int remaindersAfterYears = MinimumDurationInDays % 365;

                if (remaindersAfterYears == 0) {
                    Toast.makeText(SelectAccountActivity.this, "Duration should not be less than " + year + " year(s)", Toast.LENGTH_SHORT).show();
                } else {
                    int months = MinimumDurationInDays / 30;
                    int remaindersAfterMonths = MinimumDurationInDays % 30;

                    if (remaindersAfterMonths == 0) {
                        Toast.makeText(SelectAccountActivity.this, "Duration should not be less than " + months + " month(s)", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SelectAccountActivity.this, "Duration should not be less than " + MinimumDurationInDays + " day(s)", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (Mode.equals("M")) {
                int months = MinimumDurationInDays / 30;
                int remaindersAfterMonths = MinimumDurationInDays % 30;
                if (remaindersAfterMonths == 0) {
                    Toast.makeText(SelectAccountActivity.this, "Duration should not be less than " + months + " month(s)", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SelectAccountActivity.this, "Duration should not be less than " + MinimumDurationInDays + " day(s)", Toast.LENGTH_SHORT).show();
                }
            } else if (Mode.equals("D")) {
                Toast.makeText(SelectAccountActivity.this, "Duration should not be less than " + MinimumDurationInDays + " day(s)", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return false;
    }


    /**
     * A new task is built for each selection, since an AsyncTask can be executed only once. Its
     * progress dialog is created together with it.
     */
    public class GetMaturityAmount extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(SelectAccountActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            String response;
            APIRequests api = new APIRequests(SelectAccountActivity.this);
            // These are the form fields posted to the maturity endpoint, taken from the positions
            // the caller passes.
            List<NameValuePair> pairs = new ArrayList();
            pairs.add(new BasicNameValuePair("mac_id", params[1]));
            pairs.add(new BasicNameValuePair("productId", params[2]));
            pairs.add(new BasicNameValuePair("amount", params[3]));
            pairs.add(new BasicNameValuePair("duration", params[4]));
            pairs.add(new BasicNameValuePair("mode", params[5]));
            pairs.add(new BasicNameValuePair("appKey", params[6]));
            // Returns the reply unparsed; onPostExecute handles the JSON on the main thread.
            response = api.postRequest(params[0], pairs);


            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Dialog.dismiss();
            Log.e("result", " " + s);
            // Resets status and clears the three views first. A reply whose status is not "true"
            // therefore leaves the quote empty, and validate() keeps failing.
            status = null;
            tvRoi.setText("");
            tvMaturityAmount.setText("");
            tvMaturityDate.setText("");
            try {
                // If parsing fails, status stays null and no figures are shown.
                jsonObject = new JSONObject(s);
                status = jsonObject.getString("status");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if ("true".equals(status)) {
                try {
                    // maturityAmt is itself JSON text, so it is parsed a second time. jsonObject
                    // is replaced by that inner object, which holds MaturityAmtValue, ROI and
                    // DueDate.
                    maturityAmount = jsonObject.getString("maturityAmt");
                    jsonObject = new JSONObject(maturityAmount);
                    maturityAmtValue = jsonObject.getString("MaturityAmtValue");
                    String roi = jsonObject.getString("ROI");
                    String DueDate = jsonObject.getString("DueDate");
                    tvRoi.setText(roi);
                    tvMaturityAmount.setText(maturityAmtValue);
                    // Only the first ten characters of DueDate are shown.
                    tvMaturityDate.setText(DueDate.substring(0, 10));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage("Processing");
            // While the request runs, the user cannot dismiss the dialog and the keyboard is
            // hidden; onPostExecute dismisses the dialog.
            Dialog.setCancelable(false);
            Dialog.show();
            InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(tvRoi.getWindowToken(), 0);
            super.onPreExecute();
        }
    }
}
