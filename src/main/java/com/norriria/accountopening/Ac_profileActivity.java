/*
 * Collects a customer's profile (names, date of birth, profession, monthly income, city, postal
 * code and gender), then opens the screen chosen by the AccType extra. On start, the form is
 * filled from the profile stored in DatabaseHelper, or from the name extras when none is stored,
 * and a change counter is then reset. Submitting runs validate. If the counter shows enough edits,
 * the values go to the save-profile endpoint through the registerProfile task, which on success
 * stores them locally and calls continueToNext. Otherwise continueToNext runs at once. A 401 or
 * 403 status sends the user to Reg_mPinActivity instead.
 */
package com.norriria.accountopening;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Ac_profileActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    DatabaseHelper db;
    // **** local strings and constants
    static final String colFirstName = "FirstName", colLastName = "LastName", colDOB = "DOB",
            colProfession = "Profession", colMonthlyIncome = "MonthlyIncome", colCity = "City",
            colPostalCode = "PostalCode", colGender = "Gender";
    HelperFunctions helperFn;
    /**
     * Read from the AccType extra, with 0 when the extra is absent; continueToNext switches on it.
     */
    private int accType;
    private String appKey, url;
    private String[] sex;
    private EditText txtFirstName, txtLastName, txtMonthlyIncome, txtCity, txtPostalCode;
    private TextView tvDOB;
    private Button mBtnSubmit;
    private Spinner spnrGender, spinprofession;
    /**
     * Supplies the device UUID sent as macID and the customer name attached to error reports; the
     * separate helperFn instance is only asked LogOut in dispatchTouchEvent.
     */
    private HelperFunctions helper;
    private Calendar myCalendar;
    private DatePickerDialog datePickerDialog;
    private int Year, Day, Month, year;
    String[] profession;
    String[] arrProfession;
    static final int DATE_DIALOG_ID = 999;
    private int day;
    private int month;
    /**
     * Maps each gender spinner label to the one-letter code sent to the server and stored locally;
     * fillprofile maps the codes back to spinner positions.
     */
    HashMap<String, String> hashMapGender = new HashMap<>();
    /**
     * Counts text edits and spinner selections made after onCreate's reset; onClick sends the form
     * to the server only when this is above 2.
     */
    private int isProfileChanged = 0;
    private String regUser = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (validate()) {
                    // Spinners report their first selection after layout, which comes after the
                    // reset in onCreate, so the two spinners can add 2 without any user action.
                    // With those, one typed character gives 3 and sends the form, while an
                    // untouched form stays at 2 and goes straight to continueToNext.
                    if (isProfileChanged > 2) {
                        // Arguments are positional: index 0 is the URL, 1 the device UUID, 2 the
                        // app key, and 3 to 10 the form fields in the order doInBackground reads
                        // them. Gender is sent as its mapped code, so Female becomes F.
                        new registerProfile().execute(url, helper.getUUID(), appKey,
                                txtFirstName.getText().toString(), txtLastName.getText().toString(),
                                tvDOB.getText().toString(), spinprofession.getSelectedItem().toString(),
                                txtMonthlyIncome.getText().toString(), txtCity.getText().toString(),
                                txtPostalCode.getText().toString(), hashMapGender
                                        .get(spnrGender.getSelectedItem().toString().trim()));
                    } else {
                        continueToNext();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_profile);
        Intent intent = getIntent();
        accType = intent.getIntExtra("AccType", 0);
        String Ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // Same array as the profession spinner's adapter, so an index found in it by fillprofile
        // is also a spinner position.
        arrProfession = getResources().getStringArray(R.array.loan);
        url = Ip + "/accounts/save-profile/";
        helper = new HelperFunctions(this);
        // The customer name is used here only to tag error reports.
        regUser = helper.getCustomerName();
        db = new DatabaseHelper(this);
        helperFn = new HelperFunctions(this);

        mBtnSubmit = findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);
        txtFirstName = findViewById(R.id.txtFirstName);
        txtLastName = findViewById(R.id.txtLastName);
        txtMonthlyIncome = findViewById(R.id.txtmonthllyincome);
        txtCity = findViewById(R.id.txtcity);
        txtPostalCode = findViewById(R.id.txtpostalcode);

        spinprofession = findViewById(R.id.spinprofession);
        // Every selection, including ones made from code, raises the change counter.
        spinprofession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                isProfileChanged++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spnrGender = findViewById(R.id.optsex);
        spnrGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                isProfileChanged++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tvDOB = findViewById(R.id.txtdob);
        tvDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date, and the max date set below keeps it from
                // moving past today.
                final Calendar c = Calendar.getInstance();
                Year = c.get(Calendar.YEAR);
                Month = c.get(Calendar.MONTH);
                Day = c.get(Calendar.DAY_OF_MONTH);
                datePickerDialog = new DatePickerDialog(Ac_profileActivity.this,
                        R.style.CustomDatePickerSpinnerTheme,
                        new DatePickerDialog.OnDateSetListener() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {

                                // monthOfYear is zero-based, hence the +1. Parts are not
                                // zero-padded, so 5 March 1990 shows as 5/3/1990, and this text is
                                // what gets validated, sent and stored.
                                tvDOB.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, Year, Month, Day);
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.getDatePicker().setCalendarViewShown(false);
                datePickerDialog.getDatePicker().setSpinnersShown(true);
                datePickerDialog.show();
            }
        });

        txtFirstName.addTextChangedListener(this);
        txtLastName.addTextChangedListener(this);
        // Setting the date text from the picker also counts as an edit through afterTextChanged.
        tvDOB.addTextChangedListener(this);
        txtMonthlyIncome.addTextChangedListener(this);
        txtCity.addTextChangedListener(this);
        txtPostalCode.addTextChangedListener(this);
        // This order fixes the spinner positions 0, 1 and 2 that fillprofile selects for M, F and
        // T.
        sex = new String[]{"Male", "Female", "Transgender"};
        hashMapGender.put("Male", "M");
        hashMapGender.put("Female", "F");
        hashMapGender.put("Transgender", "T");

        ArrayAdapter<String> list = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, sex);
        list.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spnrGender.setAdapter(list);

        profession = getResources().getStringArray(R.array.loan);
        ArrayAdapter<String> listprof = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, profession);
        listprof.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinprofession.setAdapter(listprof);

        // A stored profile takes priority over the name extras from the intent.
        Hprofile = db.getProfile();
        if (Hprofile != null) {
            fillprofile(Hprofile);
        } else {
            Intent i = getIntent();
            String custFirstName = i.getStringExtra("customerFirstName");
            String custLastName = i.getStringExtra("customerLastName");
            txtFirstName.setText(custFirstName);
            txtLastName.setText(custLastName);

        }
        // The setText calls in fillprofile or in the else branch raised the counter through
        // afterTextChanged; resetting here means only later changes count.
        isProfileChanged = 0;

    }

    // **** Method to display a toast
    public void showToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When LogOut returns 1 the touch is swallowed and no view receives it.
        if (helperFn.LogOut() == 1)
            return false;
        return super.dispatchTouchEvent(event);
    }

    // **** method for validation of form entries
    public Boolean validate() {
        // Checks fields from top to bottom and stops at the first empty one, focusing it where it
        // can and showing its message. Only empty text fails, so a field holding just spaces
        // passes.
        if (txtFirstName.getText().toString().length() == 0) {
            txtFirstName.requestFocus();
            showToast(getString(R.string.enter_first_name));
            return false;
        } else if (txtLastName.getText().toString().length() == 0) {
            txtLastName.requestFocus();
            showToast(getString(R.string.enter_last_name));
            return false;
        } else if (tvDOB.getText().toString().length() == 0) {
            tvDOB.requestFocus();
            showToast(getString(R.string.select_date_of_birth));
            return false;
        } else if (spinprofession.getSelectedItemPosition() == 0) {
            showToast(getString(R.string.select_Profession));
            return false;
        } else if (txtMonthlyIncome.getText().toString().length() == 0) {
            txtMonthlyIncome.requestFocus();
            showToast(getString(R.string.enter_monthly_income));
            return false;
        } else if (txtCity.getText().toString().length() == 0) {
            txtCity.requestFocus();
            showToast(getString(R.string.enter_city));
            return false;
        } else if (txtPostalCode.getText().toString().length() == 0) {
            txtPostalCode.requestFocus();
            showToast(getString(R.string.enter_postal_code));
            return false;
        }
        return true;
    }

    /**
     * Posts the form in the background behind a non-cancelable progress dialog, then handles the
     * server's status on the UI thread.
     */
    public class registerProfile extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(Ac_profileActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {

            APIRequests httpPostRequest = new APIRequests(Ac_profileActivity.this);
            Log.e("doInBackground ", "doInBackground");
            // all post parameters will be set here....
            List<NameValuePair> params2 = new ArrayList<>();
            // params[1] carries the UUID from helper.getUUID under the name macID.
            params2.add(new BasicNameValuePair("macID", params[1]));
            params2.add(new BasicNameValuePair("appKey", params[2]));
            params2.add(new BasicNameValuePair("firstName", params[3]));
            params2.add(new BasicNameValuePair("lastName", params[4]));
            params2.add(new BasicNameValuePair("dob", params[5]));
            params2.add(new BasicNameValuePair("profession", params[6]));
            params2.add(new BasicNameValuePair("monthIncome", params[7]));
            params2.add(new BasicNameValuePair("city", params[8]));
            params2.add(new BasicNameValuePair("postCode", params[9]));
            params2.add(new BasicNameValuePair("gender", params[10]));

            // The raw response text is handed unchanged to onPostExecute.
            String httpPostResponse = httpPostRequest.postRequest(params[0], params2);
            return httpPostResponse;
        }

        @Override
        protected void onPostExecute(String result) {

            Log.e("post exe ", "" + result);
            // Stays "failed" unless a JSON status is read. A non-JSON reply therefore shows the
            // something-went-wrong toast and then, falling through, the unknown-error toast as
            // well.
            String status = "failed";
            if (result.startsWith("{") || result.startsWith("[")) {
                try {
                    JSONObject json = new JSONObject(result);
                    status = json.getString("status");
                    // matches treats the argument as a pattern for the whole string, so only
                    // exactly 403 or 401 qualifies. The dialog is dismissed here because the
                    // return skips the later dismiss.
                    if (status.matches("403") || status.matches("401")) {
                        Dialog.dismiss();
                        Toast.makeText(Ac_profileActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT)
                                .show();
                        Intent ireg = new Intent(Ac_profileActivity.this, Reg_mPinActivity.class);
                        startActivity(ireg);
                        finish();
                        return;
                    }
                    // Values are read again from the views rather than from the task arguments and
                    // saved through insertProfile; the returned row id is only logged.
                    if (status.equalsIgnoreCase("True")) {

                        String st_firstName = txtFirstName.getText().toString();
                        String st_lastName = txtLastName.getText().toString();
                        String st_dob = tvDOB.getText().toString();
                        String st_prof = spinprofession.getSelectedItem().toString();
                        String st_Motinc = txtMonthlyIncome.getText().toString();
                        String st_Gender = hashMapGender.get(spnrGender.getSelectedItem().toString().trim());
                        String st_pstCode = txtPostalCode.getText().toString();
                        String st_city = txtCity.getText().toString();
                        long i = db
                                .insertProfile(st_firstName, st_lastName, st_Gender, st_dob, st_prof, st_city, st_Motinc, st_pstCode);
                        Log.e("", "profile insertion i = " + i);
                    }
                } catch (JSONException e) {
                    // The error report is tagged with the customer name read in onCreate.
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    if (status.matches("403") || status.matches("401")) {
                        Toast.makeText(Ac_profileActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT)
                                .show();
                        Intent ireg = new Intent(Ac_profileActivity.this, Reg_mPinActivity.class);
                        startActivity(ireg);
                        finish();
                    }
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(Ac_profileActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time,
                        Toast.LENGTH_SHORT).show();
            }
            // Closed on every path that reaches this point, before any navigation or toast.
            Dialog.dismiss();
            // True in any case moves on, false shows the update error, and any other status shows
            // the unknown error.
            if (status.equalsIgnoreCase("True")) {
                continueToNext();
            } else if (status.equalsIgnoreCase("false")) {
                Toast.makeText(Ac_profileActivity.this, R.string.error_occured_while_updating_profile,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(Ac_profileActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.updating_profile));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }

    HashMap<String, String> Hprofile;

    /**
     * Copies the stored map into the form using the col keys. A null gender leaves the spinner
     * where it is, and an unrecognised code selects position 0, Male.
     */
    public void fillprofile(HashMap<String, String> Hprofile) {
        txtFirstName.setText(Hprofile.get(colFirstName));
        txtLastName.setText(Hprofile.get(colLastName));
        tvDOB.setText(Hprofile.get(colDOB));
        txtMonthlyIncome.setText(Hprofile.get(colMonthlyIncome));
        txtCity.setText(Hprofile.get(colCity));
        txtPostalCode.setText(Hprofile.get(colPostalCode));
        String gender = Hprofile.get(colGender);
        if (gender != null) {
            switch (gender) {
                case "M":
                    spnrGender.setSelection(0);
                    break;
                case "F":
                    spnrGender.setSelection(1);
                    break;
                case "T":
                    spnrGender.setSelection(2);
                    break;
                default:
                    spnrGender.setSelection(0);
                    break;
            }
        }
        String prof = Hprofile.get(colProfession);
        // arrProfession and the spinner's adapter both come from R.array.loan, so the list index
        // is the spinner position.
        int index = Arrays.asList(arrProfession).indexOf(prof);
        spinprofession.setSelection(index);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs once for each change in any of the six watched fields, so typing "abc" adds 3.
        isProfileChanged++;
    }

    /**
     * Values 1 to 4 pick deposit home, term deposits, loan home and NRI address; any other value,
     * including the default 0, opens the SB/CDCC screen. The profile activity then finishes, so
     * Back does not return to it.
     */
    public void continueToNext() {
        Intent intent = null;
        switch (accType) {
            case 1:
                intent = new Intent(this, DepositHomeActivity.class);
                break;
            case 2:
                intent = new Intent(this, TermDepositsActivity.class);
                break;
            case 3:
                intent = new Intent(this, LoanHomeActivity.class);
                break;
            case 4:
                intent = new Intent(this, Ac_openNRIAddressActivity.class);
                break;
            default:
                intent = new Intent(this, Ac_Open_SB_CDCCActivity.class);
                break;
        }
        startActivity(intent);
        finish();
    }
}
