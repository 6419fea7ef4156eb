/*
 * Collects a loan application on a five-page ViewPager whose visible page follows the profession
 * spinner, checks the current page's fields and builds a JSON request from them. onCreate wires
 * the spinner and the Next button, and onItemSelected moves the pager whenever the profession
 * changes. On Next, the click handler binds the shared view fields to the current page's views,
 * calls Validate with that page's index and fills Acopenobj. When IsCustomer is true the request
 * is posted by OutwardSync, which opens an alert screen with the returned reference; otherwise the
 * JSON string goes on to the selfie screen. Yes/no EMI answers from onRadioButtonClicked are kept
 * in HasEMI and HasEMIHomemeker, and both Validate and the request builder read them.
 */
package com.norriria.accountopening;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.Enumes;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.helpers.SharedPreferenceManager;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the loan pages and listens for selections on the profession spinner; the same view fields
 * are rebound to whichever page is current before each validation.
 */
public class LoanActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Key used to read the profession out of the stored profile map when the user is not a
     * customer.
     */
    static final String colProfession = "Profession";
    /**
     * Rebound on each Next press to the current page's branch box; the pages use IDs
     * Pref_branch_ln through Pref_branch_ln5.
     */
    public AutoCompleteTextView autoCompletebranch;
    MyPagerAdapter PagAdapter;
    ViewPager pager;
    /**
     * spinemptype picks the page; the other spinners are looked up again from the current page on
     * each Next press, so they point at whichever page was validated last.
     */
    Spinner spinemptype, spinner_emp, spinner_res_type, spinner_purpose, spinner_course;
    /**
     * Request body, rebuilt from scratch on every successful Next press and read by OutwardSync on
     * its worker thread, so it must be complete before the task starts.
     */
    JSONObject Acopenobj;
    String appKey;
    DatabaseHelper db;
    HashMap<String, String> Hprofile;
    String ProductScheme;
    /**
     * IsCustomer comes from the launching intent; both EMI flags start null, and a null flag makes
     * Validate reject the retired (2) or home maker (4) page until a radio button is chosen.
     */
    Boolean IsCustomer, HasEMI = null, HasEMIHomemeker = null;
    HelperIMPS helperIMPS;
    ConnectionDetector cd;

    /**
     * Like the spinners, these point at the current page's fields only after the Next handler has
     * looked them up.
     */
    EditText Institution, Timeperiod, amount, cmpny, no_years;
    /**
     * ip is the server base read from resources; url is built from it inside
     * OutwardSync.doInBackground.
     */
    String ip, url;

    //region Dynamic languages
    String languageToLoad;
    /**
     * Singleton preference store holding the chosen language, read and written back in onCreate.
     */
    SharedPreferenceManager sharedPreferenceManager;

    //endregion

    String[] arrProfession;
    /**
     * Supplies the customer name for error reports and the LogOut state checked on every touch.
     */
    HelperFunctions helperFn;
    /**
     * Customer name attached to each error report sent through ErrorReporting.
     */
    private String regUser;


    /**
     * Checks one page's fields, where type matches the pager index: 0 salaried, 1 self employed, 2
     * retired, 3 student, 4 home maker. Checks run in a fixed order and stop at the first failure,
     * which gets focus (or, for a spinner, has its dropdown opened by performClick) plus a toast,
     * and the method returns false. Spinner position 0 counts as nothing chosen. Any other type
     * returns false.
     */
    public boolean Validate(int type) {
        // Salaried page: company, years, purpose, residence type, branch, amount, then time
        // period.
        if (type == 0) {
            // The language preference is written back before the first toast, using the value read
            // in onCreate.
            if (cmpny.getText().toString().length() == 0) {
                //region Dynamic Language Changing
                sharedPreferenceManager.setLanguage(languageToLoad);
                //endregion
                cmpny.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_company_name, Toast.LENGTH_SHORT).show();
                return false;
            } else if (no_years.getText().toString().length() == 0) {
                no_years.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_number_of_years, Toast.LENGTH_SHORT).show();
                return false;
            } else if (spinner_purpose.getSelectedItemPosition() == 0) {
                spinner_purpose.performClick();
                Toast.makeText(LoanActivity.this, R.string.select_purpose, Toast.LENGTH_SHORT).show();
                return false;
            }else if (spinner_res_type.getSelectedItemPosition() == 0) {
                spinner_res_type.performClick();
                Toast.makeText(LoanActivity.this, R.string.please_select_residence_type, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if(autoCompletebranch.getText().toString().length()==0){
                autoCompletebranch.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_prefered_branch, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (amount.getText().toString().length() == 0) {
                amount.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_intended_amount, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (isZeroOrInvalid(amount)){
                amount.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_amount_greater_than_zero, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (Timeperiod.getText().toString().length() == 0) {
                Timeperiod.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_time_period, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (isZeroOrInvalid(Timeperiod)){
                Timeperiod.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_time_period_greater_than_zero, Toast.LENGTH_SHORT).show();
                return false;
            }
            // Reached only when every salaried check passed.
            return true;
        } else if (type == 1) {
            if (spinner_emp.getSelectedItemPosition() == 0) {
                spinner_emp.performClick();
                Toast.makeText(LoanActivity.this, R.string.please_select_type_of_employee, Toast.LENGTH_SHORT).show();
                return false;
            } else if (no_years.getText().toString().length() == 0) {
                no_years.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_number_of_years, Toast.LENGTH_SHORT).show();
                return false;
            }else if (spinner_purpose.getSelectedItemPosition() == 0) {
                spinner_purpose.performClick();
                Toast.makeText(LoanActivity.this, R.string.select_purpose, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (spinner_res_type.getSelectedItemPosition() == 0) {
                spinner_res_type.performClick();
                Toast.makeText(LoanActivity.this, R.string.please_select_residence_type, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if(autoCompletebranch.getText().toString().length()==0){
                autoCompletebranch.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_prefered_branch, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (amount.getText().toString().length() == 0) {
                amount.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_intended_amount, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (isZeroOrInvalid(amount)){
                amount.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_amount_greater_than_zero, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (Timeperiod.getText().toString().length() == 0) {
                Timeperiod.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_time_period, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (isZeroOrInvalid(Timeperiod)){
                Timeperiod.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_time_period_greater_than_zero, Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        } else if (type == 2) {
            if (spinner_purpose.getSelectedItemPosition() == 0) {
                spinner_purpose.performClick();
                Toast.makeText(LoanActivity.this, R.string.select_purpose, Toast.LENGTH_SHORT).show();
                return false;
            } else if (HasEMI == null) {
                hideSoftKeyboard();
                Toast.makeText(this, R.string.please_choose_existing_EMI_options, Toast.LENGTH_SHORT).show();
                return false;
            }else if (spinner_res_type.getSelectedItemPosition() == 0) {
                spinner_res_type.performClick();
                Toast.makeText(LoanActivity.this, R.string.please_select_residence_type, Toast.LENGTH_SHORT).show();
                return false;
            } else if(autoCompletebranch.getText().toString().length()==0){
                autoCompletebranch.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_prefered_branch, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (amount.getText().toString().length() == 0) {
                amount.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_intended_amount, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (isZeroOrInvalid(amount)){
                amount.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_amount_greater_than_zero, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (Timeperiod.getText().toString().length() == 0) {
                Timeperiod.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_time_period, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (isZeroOrInvalid(Timeperiod)){
                Timeperiod.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_time_period_greater_than_zero, Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        } else if (type == 3) {
            // The institution box is not given focus here; only the toast is shown.
            if (Institution.getText().toString().length() == 0) {
                Toast.makeText(LoanActivity.this, R.string.please_enter_institution, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (spinner_purpose.getSelectedItemPosition() == 0) {
                spinner_purpose.performClick();
                Toast.makeText(LoanActivity.this, R.string.select_purpose, Toast.LENGTH_SHORT).show();
                return false;
            }else if (spinner_res_type.getSelectedItemPosition() == 0) {
                spinner_res_type.performClick();
                Toast.makeText(LoanActivity.this, R.string.please_select_residence_type, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if(autoCompletebranch.getText().toString().length()==0){
                autoCompletebranch.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_prefered_branch, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (amount.getText().toString().length() == 0) {
                amount.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_intended_amount, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (isZeroOrInvalid(amount)){
                amount.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_amount_greater_than_zero, Toast.LENGTH_SHORT).show();
                return false;
            } else if (spinner_course.getSelectedItemPosition() == 0) {
                spinner_course.performClick();
                Toast.makeText(LoanActivity.this, R.string.please_select_course_of_study, Toast.LENGTH_SHORT).show();
                return false;
            }else if (Timeperiod.getText().toString().length() == 0) {
                Timeperiod.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_time_period, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (isZeroOrInvalid(Timeperiod)){
                Timeperiod.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_time_period_greater_than_zero, Toast.LENGTH_SHORT).show();
                return false;
            }
           return true;
        } else if (type == 4) {
            if (spinner_purpose.getSelectedItemPosition() == 0) {
                spinner_purpose.performClick();
                Toast.makeText(LoanActivity.this, R.string.select_purpose, Toast.LENGTH_SHORT).show();
                return false;
            } else if (HasEMIHomemeker == null) {
                hideSoftKeyboard();
                Toast.makeText(this, R.string.please_choose_existing_EMI_options, Toast.LENGTH_SHORT).show();
                return false;
            }else if (spinner_res_type.getSelectedItemPosition() == 0) {
                spinner_res_type.performClick();
                Toast.makeText(LoanActivity.this, R.string.please_select_residence_type, Toast.LENGTH_SHORT).show();
                return false;
            } else if(autoCompletebranch.getText().toString().length()==0){
                autoCompletebranch.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_prefered_branch, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (amount.getText().toString().length() == 0) {
                amount.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_intended_amount, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (isZeroOrInvalid(amount)){
                amount.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_amount_greater_than_zero, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (Timeperiod.getText().toString().length() == 0) {
                Timeperiod.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_time_period, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (isZeroOrInvalid(Timeperiod)){
                Timeperiod.requestFocus();
                Toast.makeText(LoanActivity.this, R.string.enter_time_period_greater_than_zero, Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;

        } else
            return false;
    }

    /**
     * Returns true when the text parses as a double equal to zero or does not parse at all. For
     * example "0" and "0.00" both give 0.0 and return true, "." throws NumberFormatException and
     * returns true, and "25000" gives 25000.0 and returns false.
     */
    private boolean isZeroOrInvalid(EditText field) {
        try {
            return Double.valueOf(field.getText().toString()) == 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Touches are passed on to the views only while helperFn.LogOut() is not 1.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super means the event reaches no view, so the screen
        // ignores input in that state.
        if(helperFn.LogOut() == 1){
            return false;
        }

        return super.dispatchTouchEvent(ev);

    }

    /**
     * Hides the soft keyboard of the window that holds the focused view; with no focused view it
     * does nothing.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Sets up language, the pager, resources, intent extras and helpers, then locks the profession
     * spinner where needed and wires the Next button. The spinner listener is registered before
     * any setSelection call, so the pager follows those preset selections.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan);
        //region Dynamic Language Changing
        sharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        languageToLoad = sharedPreferenceManager.getLanguage();
        sharedPreferenceManager.setLanguage(languageToLoad);
        //endregion

        pager = findViewById(R.id.viewPager);
        // Supplies the five profession pages, each built with ProductScheme, so ProductScheme must
        // be read from the intent before the pager asks for fragments.
        PagAdapter = new MyPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(PagAdapter);

        // Sent as appKey in every request body built below.
        appKey = getString(R.string.appKey);
        db = new DatabaseHelper(LoanActivity.this);

        ip = getString(R.string.ip);
        cd = new ConnectionDetector(this);

        Intent intent = getIntent();
        // Passed to every page fragment and sent as ProductScheme; it is also compared against
        // "Educational Loan" below.
        ProductScheme = intent.getStringExtra("ProductScheme");
        // Defaults to false when the extra is missing, which sends the user down the non-customer
        // path.
        IsCustomer = intent.getBooleanExtra("IsCustomer", false);
        helperIMPS=new HelperIMPS(this);
        helperFn = new HelperFunctions(this);
        // Captured once here for use in every error report from this screen.
        regUser = helperFn.getCustomerName();
        spinemptype = findViewById(R.id.spinneremptype);
        spinemptype.setOnItemSelectedListener(this);

        // Profession labels from resources, used to find the spinner position matching the stored
        // profile value.
        arrProfession = getResources().getStringArray(R.array.emptype);
        // For non-customers, the profession comes from the locally stored profile: its text is
        // looked up in arrProfession and the spinner is locked at that position.
        if (!IsCustomer) {

            Hprofile = db.getProfile();
            int selectedType = Arrays.asList(arrProfession).indexOf(Hprofile.get(colProfession));
            spinemptype.setEnabled(false);
            spinemptype.setSelection(selectedType);
        }
        // For this scheme the spinner is forced to position 3 and locked. This runs after the
        // profile branch, so it overrides the position chosen there.
        if (ProductScheme.equals("Educational Loan")) {
            spinemptype.setSelection(3);
            spinemptype.setEnabled(false);
        }
        Button btnnext = findViewById(R.id.btnnext);
        // Next handler: dispatches on the pager's current page, binds the shared fields to that
        // page's views by its own IDs (no suffix on page 0, suffixes 2 to 5 on pages 1 to 4),
        // validates, builds Acopenobj and then submits it or hands it on.
        btnnext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (pager.getCurrentItem() == 0) {
                    // Looked up on each press because the views belong to the page fragments and
                    // differ between pages.
                    cmpny = findViewById(R.id.cmpny);
                    no_years = findViewById(R.id.no_years);
                    amount = findViewById(R.id.amount);
                    spinner_res_type = findViewById(R.id.spinresidencetype);
                    Timeperiod = findViewById(R.id.timeperiod);
                    spinner_purpose = findViewById(R.id.spinpurpose);
                    autoCompletebranch= findViewById(R.id.Pref_branch_ln);

                    if (Validate(0)) {
                        try {
                            if (Validate(0)) {
                                // The residence spinner position is sent shifted by one, so
                                // position 2 is sent as 3. Because Validate rejects position 0,
                                // the value sent is at least 2.
                                int selectedhbID = spinner_res_type.getSelectedItemPosition() + 1;
                                Acopenobj=new JSONObject();
                                Acopenobj.put("appKey", appKey);
                                // ProductType is sent as the constant 2 on every page.
                                Acopenobj.put("ProductType", 2);
                                // Profession is sent as the profession spinner's displayed text,
                                // not its position.
                                Acopenobj.put("Profession", spinemptype.getSelectedItem().toString());
                                Acopenobj.put("ProductScheme", ProductScheme);
                                Acopenobj.put("macID",helperIMPS.getMacID());
                                Acopenobj.put("CompanyName", cmpny.getText().toString());
                                Acopenobj.put("Duration", Timeperiod.getText().toString());
                                Acopenobj.put("ResidenceType", selectedhbID);
                                Acopenobj.put("NoOfYears", no_years.getText().toString());
                                Acopenobj.put("LoanPurpose", spinner_purpose.getSelectedItem().toString());
                                Acopenobj.put("IntendedAmount", amount.getText().toString());
                                Acopenobj.put("PreferedBranch",autoCompletebranch.getText().toString());

                                // Customers submit straight to the server; everyone else continues
                                // to the selfie screen with the JSON as a string and a title, and
                                // this activity finishes so Back does not return to the form.
                                if(IsCustomer) {
                                    new OutwardSync().execute();
                                }
                                else{
                                    Intent intent = new Intent(LoanActivity.this, Ac_openSelfieActivity.class);
                                    intent.putExtra("Acopenobj",Acopenobj.toString());
                                    intent.putExtra("ActTitle","Loan Opening");
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } catch (Exception e) {

                            //region Error Logging
                            ErrorReporting.reportError(e, getClass().getName(), regUser);
                            Log.e("Exception", e.getMessage() + "");
                            //endregion
                        }
                    }
                } else if (pager.getCurrentItem() == 1) {
                    // Self-employed page: adds the employment type spinner and has no company
                    // field.
                    spinner_emp = findViewById(R.id.spinner_emp);
                    no_years = findViewById(R.id.no_years2);
                    amount = findViewById(R.id.amount2);
                    spinner_res_type = findViewById(R.id.spinresidencetype2);
                    Timeperiod = findViewById(R.id.timeperiod2);
                    spinner_purpose = findViewById(R.id.spinpurpose2);
                    autoCompletebranch= findViewById(R.id.Pref_branch_ln2);

                    if (Validate(1)) {

                        try {
                            // Same shift as on page 0: the position plus one becomes
                            // ResidenceType.
                            int selectedhbID = spinner_res_type.getSelectedItemPosition() + 1;

                            Acopenobj=new JSONObject();
                            Acopenobj.put("appKey", appKey);
                            Acopenobj.put("ProductType", 2);
                            Acopenobj.put("Profession", spinemptype.getSelectedItem().toString());
                            Acopenobj.put("ProductScheme", ProductScheme);
                            Acopenobj.put("macID",helperIMPS.getMacID());
                            Acopenobj.put("Duration", Timeperiod.getText().toString());
                            Acopenobj.put("ResidenceType", selectedhbID);
                            Acopenobj.put("NoOfYears", no_years.getText().toString());
                            Acopenobj.put("LoanPurpose", spinner_purpose.getSelectedItem().toString());
                            Acopenobj.put("IntendedAmount", amount.getText().toString());
                            // Unlike purpose and profession, employment type is sent as the
                            // spinner position, which Validate(1) guarantees is at least 1.
                            Acopenobj.put("EmploymentType", spinner_emp.getSelectedItemPosition());
                            Acopenobj.put("PreferedBranch",autoCompletebranch.getText().toString());

                            if(IsCustomer) {
                                new OutwardSync().execute();
                            }
                            else{
                                Intent intent = new Intent(LoanActivity.this, Ac_openSelfieActivity.class);
                                intent.putExtra("Acopenobj",Acopenobj.toString());
                                intent.putExtra("ActTitle","Loan Opening");
                                startActivity(intent);
                                finish();
                            }
                        } catch (Exception e) {
                            //region Error Logging
                            ErrorReporting.reportError(e, getClass().getName(), regUser);
                            e.printStackTrace();
                            //endregion
                        }

                    }
                } else if (pager.getCurrentItem() == 2) {
                    // Retired page: no company or years; the EMI answer is sent instead.
                    amount = findViewById(R.id.amount3);
                    spinner_res_type = findViewById(R.id.spinresidencetype3);
                    Timeperiod = findViewById(R.id.timeperiod3);
                    spinner_purpose = findViewById(R.id.spinpurpose3);
                    autoCompletebranch= findViewById(R.id.Pref_branch_ln3);
                    if (Validate(2)) {

                        try {
                            int selectedhbID = spinner_res_type.getSelectedItemPosition() + 1;

                            Acopenobj=new JSONObject();
                            Acopenobj.put("appKey", appKey);
                            Acopenobj.put("ProductType", 2);
                            Acopenobj.put("Profession", spinemptype.getSelectedItem().toString());
                            Acopenobj.put("ProductScheme", ProductScheme);
                            Acopenobj.put("macID",helperIMPS.getMacID());
                            Acopenobj.put("Duration", Timeperiod.getText().toString());
                            Acopenobj.put("ResidenceType", selectedhbID);
                            Acopenobj.put("LoanPurpose", spinner_purpose.getSelectedItem().toString());
                            Acopenobj.put("IntendedAmount", amount.getText().toString());
                            // Boolean from the retired page radio buttons; Validate(2) has already
                            // ensured it is not null.
                            Acopenobj.put("IsExistEMI", HasEMI);
                            Acopenobj.put("PreferedBranch",autoCompletebranch.getText().toString());
                            if(IsCustomer) {
                                new OutwardSync().execute();
                            }
                            else{
                                Intent intent = new Intent(LoanActivity.this, Ac_openSelfieActivity.class);
                                intent.putExtra("Acopenobj",Acopenobj.toString());
                                intent.putExtra("ActTitle","Loan Opening");
                                startActivity(intent);
                                finish();
                            }
                        } catch (Exception e) {
                            //region Error Logging
                            ErrorReporting.reportError(e, getClass().getName(), regUser);
                            e.printStackTrace();
                            //endregion
                        }

                    }
                } else if (pager.getCurrentItem() == 3) {
                    // Student page: adds the institution box and the course spinner.
                    Institution = findViewById(R.id.txt_institution);
                    amount = findViewById(R.id.amount4);
                    spinner_res_type = findViewById(R.id.spinresidencetype4);
                    Timeperiod = findViewById(R.id.timeperiod4);
                    spinner_course = findViewById(R.id.spinner_Course);
                    spinner_purpose = findViewById(R.id.spinpurpose4);
                    autoCompletebranch= findViewById(R.id.Pref_branch_ln4);

                    if (Validate(3)) {

                        try {
                            int selectedhbID = spinner_res_type.getSelectedItemPosition() + 1;

                            Acopenobj=new JSONObject();
                            Acopenobj.put("appKey", appKey);
                            Acopenobj.put("ProductType", 2);
                            Acopenobj.put("Profession", spinemptype.getSelectedItem().toString());
                            Acopenobj.put("ProductScheme", ProductScheme);
                            Acopenobj.put("macID",helperIMPS.getMacID());
                            Acopenobj.put("Duration", Timeperiod.getText().toString());
                            Acopenobj.put("ResidenceType", selectedhbID);
                            Acopenobj.put("LoanPurpose", spinner_purpose.getSelectedItem().toString());
                            Acopenobj.put("IntendedAmount", amount.getText().toString());
                            // The institution name and the course text are sent only from this
                            // page.
                            Acopenobj.put("InstitutionName", Institution.getText().toString());
                            Acopenobj.put("CourseOfStudy", spinner_course.getSelectedItem().toString());
                            Acopenobj.put("PreferedBranch",autoCompletebranch.getText().toString());

                            if(IsCustomer) {
                                new OutwardSync().execute();
                            }
                            else{
                                Intent intent = new Intent(LoanActivity.this, Ac_openSelfieActivity.class);
                                intent.putExtra("Acopenobj",Acopenobj.toString());
                                intent.putExtra("ActTitle","Loan Opening");
                                startActivity(intent);
                                finish();
                            }
                        } catch (Exception e) {
                            //region Error Logging
                            ErrorReporting.reportError(e, getClass().getName(), regUser);
                            e.printStackTrace();
                            //endregion
                        }
                    }
                } else if (pager.getCurrentItem() == 4) {
                    // Home maker page: same fields as the retired page, with its own EMI flag.
                    amount = findViewById(R.id.amount5);
                    spinner_res_type = findViewById(R.id.spinresidencetype5);
                    Timeperiod = findViewById(R.id.timeperiod5);
                    spinner_purpose = findViewById(R.id.spinpurpose5);
                    autoCompletebranch= findViewById(R.id.Pref_branch_ln5);

                    if (Validate(4)) {
                        try {
                            int selectedhbID = spinner_res_type.getSelectedItemPosition() + 1;
                            Acopenobj=new JSONObject();
                            Acopenobj.put("appKey", appKey);
                            Acopenobj.put("ProductType", 2);
                            Acopenobj.put("Profession", spinemptype.getSelectedItem().toString());
                            Acopenobj.put("ProductScheme", ProductScheme);
                            Acopenobj.put("macID",helperIMPS.getMacID());
                            Acopenobj.put("Duration", Timeperiod.getText().toString());
                            Acopenobj.put("ResidenceType", selectedhbID);
                            Acopenobj.put("LoanPurpose", spinner_purpose.getSelectedItem().toString());
                            Acopenobj.put("IntendedAmount", amount.getText().toString());
                            // Sent under the same IsExistEMI key as the retired page, but taken
                            // from HasEMIHomemeker.
                            Acopenobj.put("IsExistEMI", HasEMIHomemeker);
                            Acopenobj.put("PreferedBranch",autoCompletebranch.getText().toString());
                            if(IsCustomer) {
                                // On this page a customer's request starts only when
                                // ConnectionDetector reports a connection; otherwise a toast is
                                // shown and the built request is not sent.
                                if (cd.isConnectingToInternet()) {
                                    new OutwardSync().execute();
                                }
                                else {
                                    Toast.makeText(getApplicationContext(),R.string.no_internet_connection_please_check_your_connection_settings_and_try_again, Toast.LENGTH_SHORT).show();
                                }
                            }
                            else{
                                Intent intent = new Intent(LoanActivity.this, Ac_openSelfieActivity.class);
                                intent.putExtra("Acopenobj",Acopenobj.toString());
                                intent.putExtra("ActTitle","Loan Opening");
                                startActivity(intent);
                                finish();
                            }
                        } catch (Exception e) {
                            //region Error Logging
                            ErrorReporting.reportError(e, getClass().getName(), regUser);
                            e.printStackTrace();
                            //endregion
                        }

                    }
                }
            }

        });

    }

    /**
     * Moves the pager to match the profession text by exact string match: Salaried 0, Self
     * Employed 1, Retired 2, Student 3, Home maker 4. Any other text leaves the page unchanged.
     * Passing false to setCurrentItem switches pages without a scroll animation.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // Reads spinemptype directly, since it is the only spinner this activity registers as a
        // listener.
        String selectemptype = String.valueOf(spinemptype.getSelectedItem());
        if (selectemptype.contentEquals("Salaried")) {
            ViewPager vp = findViewById(R.id.viewPager);
            vp.setCurrentItem(0, false);
        } else if (selectemptype.contentEquals("Self Employed")) {
            ViewPager vp = findViewById(R.id.viewPager);
            vp.setCurrentItem(1, false);

        } else if (selectemptype.contentEquals("Retired")) {
            ViewPager vp = findViewById(R.id.viewPager);
            vp.setCurrentItem(2, false);
        } else if (selectemptype.contentEquals("Student")) {
            ViewPager vp = findViewById(R.id.viewPager);
            vp.setCurrentItem(3, false);
        } else if (selectemptype.contentEquals("Home maker")) {
            ViewPager vp = findViewById(R.id.viewPager);
            vp.setCurrentItem(4, false);
        }
    }

    /**
     * Nothing changes when the selection is cleared; the pager stays on its current page.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Records the EMI yes/no answers: radio_yes and radio_no set HasEMI, and the homemaker pair
     * sets HasEMIHomemeker. A value is written only when the clicked button ends up checked, so
     * once an answer is chosen the flag never returns to null.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        switch (view.getId()) {
            case R.id.radio_yes:
                if (checked) {
                    HasEMI = true;
                    Log.e("", "Yes EMI Clicked");
                }
                break;

            case R.id.radio_no:
                if (checked) {
                    HasEMI = false;
                }
                break;

            case R.id.radio_yes_homemeker:
                if (checked) {
                    HasEMIHomemeker = true;
                    Log.e("", "Yes EMI by homemeaker Clicked");
                }
                break;

            case R.id.radio_no_homemaker:
                if (checked) {
                    HasEMIHomemeker = false;
                }
                break;

            default:
                break;
        }
    }

    //**************************************************************for Swipping the pages*********************
    private class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds whatever setData stores; getItem does not read it.
         */
        public String data = "";

        public MyPagerAdapter(FragmentManager childFragmentManager) {
            super(childFragmentManager);
        }

        public void setData(String data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // Five pages, whose indexes match the type values in Validate and the pages chosen in
            // onItemSelected.
            return 5;
        }

        /**
         * Builds the fragment for a page, each with ProductScheme; FragmentPagerAdapter keeps a
         * fragment once it has been created for a position. Any position outside 0 to 4 falls back
         * to the salaried page.
         */
        @Override
        public Fragment getItem(int position) {
            Log.d("case", " " + 0);
            switch (position) {
                case 0:
                    return Loan_SalariedFragment.newInstance(ProductScheme);
                case 1:
                    return Loan_SelfemployeeFragment.newInstance(ProductScheme);
                case 2:
                    return Loan_RetiredFragment.newInstance(ProductScheme);
                case 3:
                    return Loan_StudentFragment.newInstance(ProductScheme);
                case 4:
                    return Loan_HomemakerFragment.newInstance(ProductScheme);
                default:
                    return Loan_SalariedFragment.newInstance(ProductScheme);
            }
        }
    }

    /**
     * Posts Acopenobj to the account opening endpoint. onPreExecute shows a blocking progress
     * dialog on the UI thread, doInBackground makes the request on a worker thread, and
     * onPostExecute dismisses the dialog, then opens the alert screen or shows a failure toast.
     */
    private class OutwardSync extends AsyncTask<String, String, HashMap<String,String>> {

        /**
         * Created together with the task instance, so each execute uses a new dialog.
         */
        private ProgressDialog prgDialog = new ProgressDialog(LoanActivity.this,R.style.CustomDialog);
        @Override
        protected HashMap<String,String> doInBackground(String... strings) {

            // Endpoint built from the resource base address plus a fixed path, and stored in the
            // shared url field.
            url=ip + "/accounts/acc-opening-request/";
            Log.e("url",url);
            APIRequests apiRequests=new APIRequests(LoanActivity.this);
            // The returned map is read by its "Status" and "Result" keys in onPostExecute; a null
            // result means no usable response.
            HashMap<String,String> result=apiRequests.OutwardSyncJSON(url,Acopenobj);
            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            prgDialog.dismiss();
            // A null result gets the generic "try later" toast and leaves the form open so the
            // user can press Next again.
            if (result != null) {

                String Status= result.get("Status");
                String Result= result.get("Result");
                // Status is read as the name of an Enumes.APIResponse constant; only HTTP_OK
                // counts as success.
                if (Enumes.APIResponse.valueOf(Status) == Enumes.APIResponse.HTTP_OK) {
                    Log.e("", "Status OK:");
                    Log.e("", "Result:" + Result);
                    // Stays empty when Result is not JSON or has no accountOpenID, and the alert
                    // screen is opened either way.
                    String RefID="";
                    try {
                        JSONObject myJsonobj = new JSONObject(Result);
                        Log.e("", "json:" + myJsonobj.getString("accountOpenID"));
                        RefID = myJsonobj.getString("accountOpenID");
                    } catch (JSONException e) {
                        //region Error Logging
                        ErrorReporting.reportError(e, getClass().getName(), regUser);
                        e.printStackTrace();
                        //endregion
                    }

                    // The alert screen receives the reference ID, and this activity finishes so
                    // the submitted form cannot be reached with Back.
                    Intent IAlert=new Intent(LoanActivity.this, Ac_openAlertActivity.class);
                    IAlert.putExtra("RefID",RefID);
                    startActivity(IAlert);
                    finish();
                } else {
                    // Server reported a non-OK status; the form stays open with its values so the
                    // user can retry.
                    Toast.makeText(getApplicationContext(), R.string.account_opening_request_failed, Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(getApplicationContext(), R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancellable, so the user cannot dismiss it while the request is running; only
            // onPostExecute closes it.
            prgDialog.setMessage(getString(R.string.registering_ac_opening_request));
            prgDialog.setCancelable(false);
            prgDialog.show();

        }

    }
}
