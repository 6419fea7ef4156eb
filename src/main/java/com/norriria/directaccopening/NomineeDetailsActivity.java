/*
 * Collects nominee details for a term-deposit opening and sends the whole request to the server.
 * onCreate reads the saved deposit values from DatabaseHelper and the launch extras, then starts
 * two lookups: the nominee relation list and the state list. Choosing a state loads its districts,
 * and choosing a district loads its post items; all three use GetPlaceDetails, and the distric and
 * post flags decide which spinner a response fills. The forward button either blanks the nominee
 * fields (switch set to Disabled) or runs validate() and reads the form. PostTermDepositRequest
 * then posts 28 named values and, on a "true" status, opens OTPVerificationActivity with the
 * returned temp id.
 */
package com.norriria.directaccopening;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.helpers.Utility;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the date-of-birth text and the forward button, and as the text
 * watcher for the age field.
 */
public class NomineeDetailsActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Holds the response most recently parsed by whichever task's onPostExecute ran last; each
     * callback reads it only right after parsing it.
     */
    private JSONObject jsonObject;
    /**
     * Shared status string that all three tasks reset to null, then set from the "status" key;
     * only the exact text "true" counts as success.
     */
    private String status;
    String appKey, macID, ip, message;
    String nomineeDob, nomineeAge;
    /**
     * Loaded in onCreate from the getDrctAccOpening row and passed on unchanged in the request.
     */
    public String maturityAmount, maturityOptionCode;
    HelperIMPS helperIMPS;
    public String termDepositType, productId, amount, tenureDuration, tenureMode, Roi;
    /**
     * The saved account number matched in onClick; it stays null, or keeps an earlier match, when
     * no saved account matches.
     */
    public String remitrAcNo;

    /**
     * frequecy is "1" for a "DR" launch and read from the extras for "FD"; the two flags come from
     * the extras.
     */
    public String frequecy, isActiveDemandProcessing, isStandingInstructionActive;


    private TextView tvDob;

    private ImageView btnForwardNext;
    Dataparts dataparts;
    private EditText etNominee;
    private EditText etCurrentAge;
    private TextView tvNomeeName;
    private EditText etAadharNumber, etMobileNumber;

    /**
     * nomineeList and nomineecodeList are filled in the same loop, so a relation's spinner
     * position is also its index in the code list.
     */
    private ArrayList nomineeList, districtcodeList, postcodeList, postList;
    private List<Dataparts> DatapartDataList;
    private ArrayList<String> nomineecodeList;
    /**
     * State codes from the latest response; null until the first GetPlaceDetails result arrives
     * and replaced with a new list on every result.
     */
    ArrayList codeList = null;
    private ArrayList districtList, stateList;
    private List<HashMap<String, String>> listAcno;

    private ArrayAdapter<String> nomineeAdapter;
    private ArrayAdapter<String> districtAdapter;
    private ArrayAdapter<String> stateAdapter;
    private ArrayAdapter<String> postAdapter;
    private Spinner spinnerRelationship;
    /**
     * nomineeCode is the relation code for the selected spinner row; it is sent as
     * nomineeRelation.
     */
    String nomineeRelatcode, nomineeCode;
    Switch sInterestTransferStatus;

    String Url = "";
    String Urladdress;
    String lookUpType;
    DatabaseHelper db;
    private int day, month, year;
    private static final int DATE_DIALOG_ID = 999;
    /**
     * Set as a side effect of getAge: true when the computed age is 17 or more.
     */
    private Boolean isValidAge = false;
    String id, nomineeAadhar, nomimobile_number, nomineeDistrict, nomineeState, mnominee, nomineePost, nomineeHouseName, nomineeResidence, nomineeGuardian;
    public String mrelation;
    EditText etResidence, etGuardianName, etHouseName;
    public String fromAccNo, toAccNo;
    DatabaseHelper dbhelper;
    /**
     * The complete parameter array of the last submission, forwarded as the "apiParams" extra to
     * the OTP screen.
     */
    String[] apiParams;

    TextView mandatorySign, tvNomineeDtls;

    LinearLayout Llnomeedetails;

    /**
     * distric and post pick the list a GetPlaceDetails result fills: both false gives states,
     * distric true gives districts, and post true with distric false gives post items.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    Boolean distric = false, post = false;

    /**
     * nomineeIsMinor is sent as "1" or "0"; switchValue mirrors the switch label and chooses the
     * branch in onClick.
     */
    String nomineeIsMinor = "0", switchValue = "Enabled";

    CheckBox checkboxMinor;
    LinearLayout linearLayoutminer;

    Spinner spinnerState, spinnerPin, spinnerDistrict;
    HelperFunctions helper;
    /**
     * stateDistrictCode holds the selected state's spinner position as text and is sent as
     * nomineeState; districtCode and postCode stay null until a district or post item is picked.
     */
    String stateCode, districtCode, postCode, stateDistrictCode;


    /**
     * Binds the views, loads the saved deposit values, wires every listener and starts the
     * relation and state lookups; the cascading spinners depend on listeners being set before
     * those results arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nominee_details);

        btnForwardNext = findViewById(R.id.btn_forward_next);
        sInterestTransferStatus = findViewById(R.id.sNomineeDetailsStatus);
        btnForwardNext.setOnClickListener(this);
        etNominee = findViewById(R.id.nominee);
        tvDob = findViewById(R.id.dob_date);
        tvNomineeDtls = findViewById(R.id.tvNomineeDtls);
        Llnomeedetails = findViewById(R.id.Llnomeedetails);
        etResidence = findViewById(R.id.et_Residence);
        etHouseName = findViewById(R.id.et_housename);
        spinnerDistrict = findViewById(R.id.spinner_district);
        spinnerPin = findViewById(R.id.spinner_pin);
        spinnerState = findViewById(R.id.spinner_state);
        checkboxMinor = findViewById(R.id.checkbox_minor);
        etGuardianName = findViewById(R.id.et_guardianname);
        etAadharNumber = findViewById(R.id.aadhar_number);
        etMobileNumber = findViewById(R.id.mobile_number);
        etCurrentAge = findViewById(R.id.current_age);
        etCurrentAge.addTextChangedListener(this);
        spinnerRelationship = findViewById(R.id.relationship_spinner);
        linearLayoutminer = findViewById(R.id.linearLayoutminer);
        tvNomeeName = findViewById(R.id.textView13);
        mandatorySign = findViewById(R.id.txtRup1);
        tvDob.setOnClickListener(this);

        helperIMPS = new HelperIMPS(this);
        helper = new HelperFunctions(this);

        // Precondition: the launching intent must carry extras with an "Activity" string, because
        // bundle and activity are dereferenced without null checks.
        Bundle bundle = getIntent().getExtras();

        db = new DatabaseHelper(NomineeDetailsActivity.this);
        // Map of the values saved for this deposit opening; every key read below may be absent, in
        // which case the field is null.
        HashMap<String, String> key = db.getDrctAccOpening();

        termDepositType = key.get("DepositType");
        productId = key.get("ProductID");
        maturityAmount = key.get("MaturityAmount");
        amount = key.get("Amount");
        tenureDuration = key.get("Duration");
        tenureMode = key.get("Mode");
        Roi = key.get("Roi");
        maturityOptionCode = key.get("MaturityOptionCode");
        toAccNo = key.get("toAccNo");

        dataparts = new Dataparts();
        DatapartDataList = new ArrayList<>();

        String activity = bundle.getString("Activity");
        // The account chosen to debit, as SelectAccountActivity stored it; the "AccountNo" extra
        // holds the interest-transfer or standing-instruction account.
        fromAccNo = key.get("AccountNo");
        dbhelper = new DatabaseHelper(this);


        // With "DR", frequency is fixed at "1"; with "FD", only the standing-instruction flag and
        // frequency come from the extras, so demand processing falls to the default below. Any
        // other value reads no extras.
        if (activity.equals("DR")) {
            isStandingInstructionActive = bundle.getString("isStandingInstructionActive");
            isActiveDemandProcessing = bundle.getString("isActiveDemandProcessing");
            frequecy = "1";
        } else if (activity.equals("FD")) {
            isStandingInstructionActive = bundle.getString("isStandingInstructionActive");
            frequecy = bundle.getString("frequecy");
        }


        // An absent or empty demand-processing flag is sent as "0".
        if (isActiveDemandProcessing == null || isActiveDemandProcessing.equals("") || isActiveDemandProcessing.isEmpty()) {
            isActiveDemandProcessing = "0";
        }

        // The label and switchValue change together; onClick reads switchValue, so Disabled both
        // hides the nominee layout and sends empty nominee fields without running validate().
        sInterestTransferStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {

                if (bChecked) {
                    compoundButton.setText("Enabled");
                    switchValue = "Enabled";
                    etNominee.setEnabled(true);
                    Llnomeedetails.setVisibility(View.VISIBLE);
                    tvNomineeDtls.setVisibility(View.GONE);
                    tvNomeeName.setVisibility(View.VISIBLE);
                    Llnomeedetails.setEnabled(true);
                    mandatorySign.setVisibility(View.VISIBLE);

                } else {
                    switchValue = "Disabled";
                    tvNomineeDtls.setVisibility(View.VISIBLE);
                    tvNomeeName.setVisibility(View.INVISIBLE);
                    compoundButton.setText("Disabled");
                    Llnomeedetails.setEnabled(false);
                    mandatorySign.setVisibility(View.GONE);
                    Llnomeedetails.setVisibility(View.GONE);
                }
            }
        });
        // Leaving the age field while it is empty marks the nominee a minor and shows the guardian
        // layout; a non-empty age leaves both unchanged.
        etCurrentAge.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {

                    if (etCurrentAge.getText().toString().isEmpty()) {

                        nomineeIsMinor = "1";
                        linearLayoutminer.setVisibility(View.VISIBLE);
                    }


                }
            }
        });
        // The minor checkbox only toggles the guardian layout here; onClick reads its checked
        // state to set nomineeIsMinor.
        checkboxMinor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    linearLayoutminer.setVisibility(View.VISIBLE);
                } else {
                    linearLayoutminer.setVisibility(View.GONE);
                }
            }
        });
        appKey = getString(R.string.appKey);
        macID = helper.getUUID();
        ip = getString(R.string.ip);
        nomineeList = new ArrayList();
        nomineecodeList = new ArrayList<>();
        Url = ip + "/term-deposit/get-nominee-relat/";
        // The relation lookup takes its arguments as url, lookUpType, appKey, id; here lookUpType
        // "0" and id "0".
        new NomineeDetails().execute(Url, "0", appKey, "0");


        spinnerRelationship.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                // No placeholder row is added to the relation list, so position i maps directly to
                // nomineecodeList.get(i).
                nomineeCode = nomineecodeList.get(i);


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Urladdress = ip + "/term-deposit/get-address/";
        lookUpType = "2";
        id = "1";

        // GetPlaceDetails takes url, lookUpType, id, appKey (id before appKey, the reverse of
        // NomineeDetails); type "2" with id "1" requests the states.
        new GetPlaceDetails().execute(Urladdress, lookUpType, id, appKey);


        spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String mstate = spinnerState.getSelectedItem().toString();

                // The id sent for the district lookup is the state's spinner position, not the
                // Code from the response: "-Nil-" is position 0, so the third row sends "2".
                String State_Code = String.valueOf(i);
                stateDistrictCode = State_Code;
                if (mstate.equals("-Nil-")) {
                } else {
                    lookUpType = "3";
                    distric = true;
                    // districtList is created by the first GetPlaceDetails result, which must
                    // arrive before the state spinner has any rows to select, so it is never null
                    // here.
                    districtList.clear();
                    if (districtAdapter != null) districtAdapter.notifyDataSetChanged();
                    // Clearing the post adapter also empties the list behind it, so a new state
                    // leaves no stale post items.
                    if (postAdapter != null) postAdapter.clear();
                    new GetPlaceDetails().execute(Urladdress, lookUpType, State_Code, appKey);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerPin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String mdistrict = spinnerPin.getSelectedItem().toString();
                postCode = String.valueOf(codeList.get(i));
                if (mdistrict.equals("-Nil-")) {

                } else {

                    if (dataparts.getDisplayName().equals(mdistrict)) {

                        postCode = String.valueOf(codeList.get(i));
                    }


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String mstate = spinnerDistrict.getSelectedItem().toString();

                String District_code = "";
                // Finds the code by display name in DatapartDataList; if no entry matches,
                // District_code stays "" and that empty id is sent.
                for (Dataparts dataparts : DatapartDataList) {

                    if (TextUtils.equals(dataparts.getDisplayName(), mstate)) {

                        District_code = dataparts.getCode();

                        break;
                    }
                }
                districtCode = District_code;


                if (mstate.equals("-Nil-")) {
                } else {

                    // Type "46" requests post items; post is set and distric cleared so the result
                    // fills spinnerPin, not spinnerDistrict.
                    lookUpType = "46";
                    post = true;
                    distric = false;

                    new GetPlaceDetails().execute(Urladdress, lookUpType, District_code, appKey);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerPin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String mdistrict = spinnerPin.getSelectedItem().toString();

                // postcodeList has no entry for the "-Nil-" item, so it is indexed one below the position.
                postCode = position == 0 ? null : String.valueOf(postcodeList.get(position - 1));
                if (mdistrict.equals("-Nil-")) {

                } else {

                    if (dataparts.getDisplayName().equals(mdistrict)) {

                        postCode = String.valueOf(postcodeList.get(position - 1));
                    }


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> p1) {

            }
        });
    }


    /**
     * Checks current age and update min age checkbox
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        // Stores the picked date, shows it, fills the age and adjusts the minor checkbox from that
        // age.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            Calendar dob = Calendar.getInstance();
            dob.set(year, month, day);

            // getAge also sets isValidAge, so it must run before the check below.
            String age = getAge(year, month, day);
            String CurrentDate = new SimpleDateFormat("dd/MM/yyyy").format(dob.getTime());

            tvDob.setText(CurrentDate);
            // Setting this text runs afterTextChanged, which blanks tvDob and sets the checkbox
            // and nomineeIsMinor from the age text.
            etCurrentAge.setText(age);
            if (Integer.parseInt(etCurrentAge.getText().toString()) >= 17) {
                checkboxMinor.setVisibility(View.GONE);
            } else {
                checkboxMinor.setVisibility(View.VISIBLE);

            }

            // tvDob is set again in both branches because the age text set above blanked it.
            // Example: age 5 is checked and minor "1" from the watcher, shown by the line above,
            // then hidden here; age 30 is unchecked, minor "0", and hidden.
            if (isValidAge) {
                tvDob.setText(CurrentDate);
            } else {
                tvDob.setText(CurrentDate);
                checkboxMinor.setVisibility(View.GONE);
                checkboxMinor.setChecked(true);
                nomineeIsMinor = "1";


            }
        }
    };

    /**
     * Whole years between the two dates, less one if today's month and day come before the birth
     * month and day. Example: born in July, today is in April thirty years later, so 30
     * - 1 = 29.
     */
    private String getAge(int year, int month, int day) {
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        dob.set(year, month, day);

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }

        // The 17 threshold matches the visibility check in the date listener.
        Integer ageInt = new Integer(age);
        String ageS = ageInt.toString();
        isValidAge = ageInt >= 17;
        return ageS;
    }

    /**
     * While helper.LogOut() returns 1, every touch is dropped by returning false, so no view in
     * this screen reacts.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (helper.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dob_date:
                // Opens the shared date picker, which writes the chosen date into tvDob as
                // dd/MM/yyyy.
                Utility.getDatePicker(NomineeDetailsActivity.this, tvDob, "dd/MM/yyyy");
                break;


            case R.id.btn_forward_next:

                // The Disabled branch skips validate() and sends empty nominee strings and minor
                // "0"; nomineeCode is still sent with whatever relation row is selected, or null
                // if the list never loaded.
                if (switchValue.equals("Disabled")) {
                    mnominee = "";
                    nomineeAge = "";
                    mrelation = "";
                    nomineeDob = "";
                    nomineeAadhar = "";
                    nomimobile_number = "";
                    nomineeResidence = "";
                    nomineeGuardian = "";
                    nomineeDistrict = "";
                    nomineeState = "";
                    nomineeHouseName = "";
                    nomineeIsMinor = "0";
                    appKey = getString(R.string.appKey);
                    helperIMPS = new HelperIMPS(this);
                    Url = ip + "/term-deposit/term-deposit-request/";
                    // remitrAcNo becomes the first saved "accno" found inside fromAccNo; for
                    // example, fromAccNo "001234 SB" matches a saved "001234". fromAccNo must not
                    // be null.
                    listAcno = dbhelper.getAllAccnoWithShortName();
                    String fromAccountNo = fromAccNo;
                    for (HashMap<String, String> cn : listAcno) {
                        if (fromAccountNo.contains(cn.get("accno"))) {
                            remitrAcNo = (cn.get("accno"));
                            break;
                        }
                    }

                    // Argument positions must match the indices read in
                    // PostTermDepositRequest.doInBackground: index 0 is the URL, 3 is remitrAcNo,
                    // 23 is stateDistrictCode and 28 is toAccNo.
                    new PostTermDepositRequest().execute(Url, macID, termDepositType, remitrAcNo, productId, amount,
                            tenureDuration, tenureMode, mnominee, nomineeCode, "remark", appKey, maturityAmount, nomineeAge, nomineeDob, nomineeAadhar,
                            nomimobile_number, maturityOptionCode, isActiveDemandProcessing, isStandingInstructionActive, frequecy, nomineeIsMinor, nomineeGuardian, stateDistrictCode,
                            districtCode, postCode, nomineeResidence, nomineeHouseName, toAccNo);


                } else if (validate()) {

                    mnominee = etNominee.getText().toString();
                    nomineeAge = etCurrentAge.getText().toString();
                    mrelation = spinnerRelationship.getSelectedItem().toString();
                    nomineeDob = tvDob.getText().toString();
                    nomineeAadhar = etAadharNumber.getText().toString();
                    nomimobile_number = etMobileNumber.getText().toString();
                    nomineeResidence = etResidence.getText().toString();
                    nomineeGuardian = etGuardianName.getText().toString();
                    nomineeHouseName = etHouseName.getText().toString();
                    // getSelectedItem returns null for a spinner with no rows, so toString throws;
                    // the catch then blanks both values.
                    try {
                    nomineeDistrict = spinnerDistrict.getSelectedItem().toString();
                    nomineeState = spinnerState.getSelectedItem().toString();
                    }catch (NullPointerException e){

                        nomineeDistrict = "";
                        nomineeState = "";

                    }

                    // The checkbox sets the final minor flag, overriding whatever the age watcher
                    // stored.
                    if (checkboxMinor.isChecked()) {
                        nomineeIsMinor = "1";
                    } else {
                        nomineeIsMinor = "0";
                    }

                    appKey = getString(R.string.appKey);
                    helperIMPS = new HelperIMPS(this);
                    Url = ip + "/term-deposit/term-deposit-request/";
                    listAcno = dbhelper.getAllAccnoWithShortName();
                    String fromAccountNo = fromAccNo;
                    for (HashMap<String, String> cn : listAcno) {
                        if (fromAccountNo.contains(cn.get("accno"))) {
                            remitrAcNo = (cn.get("accno"));
                            break;
                        }
                    }

                    new PostTermDepositRequest().execute(Url, macID, termDepositType, remitrAcNo, productId, amount,
                            tenureDuration, tenureMode, mnominee, nomineeCode, "remark", appKey, maturityAmount, nomineeAge, nomineeDob, nomineeAadhar,
                            nomimobile_number, maturityOptionCode, isActiveDemandProcessing, isStandingInstructionActive, frequecy, nomineeIsMinor, nomineeGuardian, stateDistrictCode,
                            districtCode, postCode, nomineeResidence, nomineeHouseName, toAccNo);
                }
                break;

        }
    }

    /**
     * Only DATE_DIALOG_ID builds a dialog: a picker opened at today with today as the latest date,
     * so a future birth date cannot be picked. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                final Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dpd = new DatePickerDialog(this, datePickerListener, year, month, day);
                dpd.getDatePicker().setMaxDate(System.currentTimeMillis());

                return dpd;
        }
        return null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Each age edit blanks the birth date to a single space, then sets the minor state from the
     * text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Example: "7" matches the one-character class and "15" is in the list, so both give minor
        // "1" with the box checked and hidden; "18", "25" or an empty field give minor "0" with
        // the box unchecked and its visibility left as it was.
        tvDob.setText(" ");
        // ages below 18 mark the nominee as a minor
        if (s.toString().matches(
                "^[0-9,1-2,3-4,5-6,7-8]$")) {
            checkboxMinor.setVisibility(View.GONE);
            checkboxMinor.setChecked(true);
            nomineeIsMinor = "1";

        } else if (s.toString().equals("10") ||
                s.toString().equals("11") ||
                s.toString().equals("12") ||
                s.toString().equals("13") ||
                s.toString().equals("14") ||
                s.toString().equals("15") ||
                s.toString().equals("16") ||
                s.toString().equals("17")) {

            checkboxMinor.setVisibility(View.GONE);
            checkboxMinor.setChecked(true);
            nomineeIsMinor = "1";

        } else {
            nomineeIsMinor = "0";
            checkboxMinor.setChecked(false);
        }
    }

    /**
     * Fetches the nominee relations and fills the relation spinner, with names and codes kept in
     * matching order.
     */
    public class NomineeDetails extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(NomineeDetailsActivity.this, R.style.CustomDialog);

        protected String doInBackground(String... p1) {
            String jsonResponse = null;
            APIRequests apiParams = new APIRequests(NomineeDetailsActivity.this);

            List params = new ArrayList();
            params.add(new BasicNameValuePair("lookUpType", p1[1]));
            params.add(new BasicNameValuePair("appKey", p1[2]));
            params.add(new BasicNameValuePair("id", p1[3]));
            jsonResponse = apiParams.postRequest(p1[0], params);
            return jsonResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Dialog.dismiss();
            // Reset first, so a response that cannot be parsed leaves status null and the spinner
            // untouched.
            status = null;

            try {
                jsonObject = new JSONObject(result);
                status = jsonObject.getString("status");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if ("true".equals(status)) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("nomineeRelat");

                    // Rows are appended without clearing; onCreate starts this task once, so each
                    // relation appears once.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        String relationName = jsonObject1.getString("DisplayName");


                        nomineeRelatcode = jsonObject1.getString("Code");
                        nomineecodeList.add(nomineeRelatcode);
                        nomineeList.add(relationName);

                    }


                    nomineeAdapter = new ArrayAdapter<String>(NomineeDetailsActivity.this, android.R.layout.simple_spinner_dropdown_item, nomineeList);

                    spinnerRelationship.setAdapter(nomineeAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Runs the state, district and post-item lookups; the flags as they stand when the result
     * arrives decide which spinner it fills.
     */
    public class GetPlaceDetails extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(NomineeDetailsActivity.this, R.style.CustomDialog);

        protected String doInBackground(String... p1) {
            String jsonResponse = null;
            APIRequests apiParams = new APIRequests(NomineeDetailsActivity.this);

            List params = new ArrayList();
            params.add(new BasicNameValuePair("lookUpType", p1[1]));
            params.add(new BasicNameValuePair("id", p1[2]));
            params.add(new BasicNameValuePair("appKey", p1[3]));
            jsonResponse = apiParams.postRequest(p1[0], params);

            return jsonResponse;
        }


        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("result-placedetails", result);
            Dialog.dismiss();
            String name;
            status = null;
            try {
                jsonObject = new JSONObject(result);
                status = jsonObject.getString("status");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Every result swaps in fresh lists; spinners not refilled by this result keep their
            // adapters and the lists those adapters already hold.
            stateList = new ArrayList<>();
            districtList = new ArrayList<>();

            codeList = new ArrayList();

            districtcodeList = new ArrayList();
            postcodeList = new ArrayList<>();

            postList = new ArrayList<String>();
            if ("true".equals(status)) {
                try {
                    // Each list starts with "-Nil-" at position 0; the spinner listeners skip that
                    // row, and the post listener offsets its index by one for it.
                    stateList.add("-Nil-");
                    districtList.add("-Nil-");
                    postList.add("-Nil-");
                    // Only a district load clears DatapartDataList, so post items are appended
                    // after the current districts.
                    if (distric.equals(true)) DatapartDataList.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("result");

                    // The adapter is rebuilt and set after each row, so after the loop the spinner
                    // shows every row of this response.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                        String code = jsonObject1.getString("Code");
                        name = jsonObject1.getString("DisplayName");

                        dataparts = new Dataparts(code, name);

                        dataparts.setCode(code);
                        dataparts.setDisplayName(name);
                        // DatapartDataList is cleared when districts load, so it holds the current
                        // districts and any post items loaded after them. The district listener
                        // takes the first entry whose display name matches.
                        DatapartDataList.add(dataparts);

                        // distric is checked before post, so a state picked after a district still
                        // fills the district spinner even though post is still true.
                        if (distric.equals(true)) {
                            districtList.add(dataparts.getDisplayName());
                            districtcodeList.add(dataparts.getCode());
                            districtAdapter = new ArrayAdapter<>(NomineeDetailsActivity.this, android.R.layout.simple_spinner_dropdown_item, districtList);
                            spinnerDistrict.setAdapter(districtAdapter);

                        } else if (post.equals(true)) {
                            postList.add(dataparts.getDisplayName());
                            postcodeList.add(dataparts.getCode());
                            postAdapter = new ArrayAdapter<>(NomineeDetailsActivity.this, android.R.layout.simple_spinner_dropdown_item, postList);
                            spinnerPin.setAdapter(postAdapter);

                        } else {
                            stateList.add(dataparts.getDisplayName());
                            codeList.add(dataparts.getCode());
                            stateAdapter = new ArrayAdapter<>(NomineeDetailsActivity.this, android.R.layout.simple_spinner_dropdown_item, stateList);
                            spinnerState.setAdapter(stateAdapter);

                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Posts the full deposit request and, on success, moves to OTP verification.
     */
    public class PostTermDepositRequest extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(NomineeDetailsActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.processing));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        /**
         * Params follow the argument order built in onClick; each index maps to one named form
         * value.
         */
        protected String doInBackground(String... Params) {

            APIRequests apiParams = new APIRequests(NomineeDetailsActivity.this);

            List params = new ArrayList();
            params.add(new BasicNameValuePair("mac_id", Params[1]));
            params.add(new BasicNameValuePair("termDepositType", Params[2]));
            params.add(new BasicNameValuePair("fromAccNo", Params[3]));
            params.add(new BasicNameValuePair("productId", Params[4]));
            params.add(new BasicNameValuePair("amount", Params[5]));
            params.add(new BasicNameValuePair("tenuireDuration", Params[6]));
            params.add(new BasicNameValuePair("tenureMode", Params[7]));
            params.add(new BasicNameValuePair("nomineeName", Params[8]));
            params.add(new BasicNameValuePair("nomineeRelation", Params[9]));
            params.add(new BasicNameValuePair("remarks", Params[10]));
            params.add(new BasicNameValuePair("appKey", Params[11]));
            params.add(new BasicNameValuePair("maturityAmount", Params[12]));
            params.add(new BasicNameValuePair("nomineeAge", Params[13]));
            params.add(new BasicNameValuePair("nomineeDob", Params[14]));
            params.add(new BasicNameValuePair("nomineeAadhar", Params[15]));
            params.add(new BasicNameValuePair("nomineeMobile", Params[16]));
            params.add(new BasicNameValuePair("maturityOptionCode", Params[17]));
            params.add(new BasicNameValuePair("isActiveDemandProcessing", Params[18]));
            params.add(new BasicNameValuePair("isStandingInstructionActive", Params[19]));
            params.add(new BasicNameValuePair("instFrequency", Params[20]));
            params.add(new BasicNameValuePair("nomineeIsMinor", Params[21]));
            params.add(new BasicNameValuePair("nomineeGuardian", Params[22]));
            params.add(new BasicNameValuePair("nomineeState", Params[23]));
            params.add(new BasicNameValuePair("nomineeDistrict", Params[24]));
            params.add(new BasicNameValuePair("nomineePost", Params[25]));
            params.add(new BasicNameValuePair("nomineeResidence", Params[26]));
            params.add(new BasicNameValuePair("nomineeHouseName", Params[27]));
            params.add(new BasicNameValuePair("toAccNo", Params[28]));
            // Stores the array for onPostExecute, which runs only after this method returns.
            NomineeDetailsActivity.this.apiParams = Params;
            return apiParams.postRequest(Params[0], params);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("Responce", "............" + result);
            Dialog.dismiss();
            String Temp_id = "";
            status = null;
            try {
                jsonObject = new JSONObject(result);
                // status is a field shared with the two lookup tasks. It is cleared above, so it
                // stays null if it cannot be read.
                status = jsonObject.getString("status");
                message = jsonObject.getString("status_message");
                Temp_id = jsonObject.getString("temp_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On "true", the OTP screen gets the matched account, the mobile text, the temp id
            // (empty if missing) and the stored parameters; otherwise the toast shows message,
            // which keeps an earlier value if status_message could not be read.
            if ("true".equals(status)) {

                Intent intent = new Intent(NomineeDetailsActivity.this, OTPVerificationActivity.class);
                intent.putExtra("termDepositType", termDepositType);
                intent.putExtra("type", "1");
                intent.putExtra("fromAccNo", remitrAcNo);
                intent.putExtra("mobile_number", etMobileNumber.getText().toString());
                intent.putExtra("tempId", Temp_id);
                intent.putExtra("apiParams", apiParams);
                startActivity(intent);
            } else {
                Toast.makeText(NomineeDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stops at the first failing rule and returns false; true means all rules passed.
     */
    public Boolean validate() {

        // The nominee name is required; this failure sets an error without moving focus.
        if (etNominee.getText().toString().length() == 0) {

            etNominee.setError(getString(R.string.please_enter_nominee_name));
            return false;

        } else if (etMobileNumber.getText().toString().length() != 0) {

            // The mobile number is optional, but a non-empty one needs at least 10 characters;
            // only the length is checked, so "98765" fails and any 12 characters pass.
            if (etMobileNumber.getText().toString().length() < 10) {
                etMobileNumber.requestFocus();
                etMobileNumber.setError(getString(R.string.enter_valid_mobile_number));
                return false;
            }

        }
        // A relation row must be selected and must not read "[NIL]"; with no rows loaded,
        // getSelectedItem is null and validation fails.
        if (spinnerRelationship.getSelectedItem() == null || spinnerRelationship.getSelectedItem().toString().equals("[NIL]")) {
            Toast.makeText(this, R.string.please_select_relationship, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
