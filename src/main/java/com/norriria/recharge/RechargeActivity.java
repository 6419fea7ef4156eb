/*
 * Prepaid recharge screen. onCreate finds the views, builds the helpers and calls loadSpinners.
 * loadSpinners fills the operator and circle spinners from fixed name lists with code maps, and
 * the account spinner from the database. When the mobile field reaches exactly 10 characters, by
 * typing or through the contact picker, GetVendorType looks the reported codes back up and
 * preselects both spinners. Browse plans runs RechargePlans, whose fragment writes the chosen
 * amount back through mRecyclerViewSubmitListener; the recharge button validates and runs
 * RechargeAmount. Operator and circle names are turned into codes through operatorMap and
 * circlerMap before every request.
 */
package com.norriria.recharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prepaid mobile recharge. A 10-digit number looks up its operator and circle
 * (get-mobile-operator, type "prepaid"); "browse plans" fills the amount; the recharge posts to
 * ip + "/imps/prepaidRecharge/" and is answered like the other recharges.
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    Spinner spnrAcNo, spnrOperator, spnrCircle;
    EditText txtAmount, txtMobNo;
    /**
     * Display name to service code; the codes within each map are distinct, which lets getKey turn
     * a code back into the one matching name.
     */
    HashMap<String, String> operatorMap, circlerMap;
    ArrayAdapter<String> operatorAdapter, circleAdapter;
    /**
     * One map per account with shortName and accno; spinner labels are built from it in the same
     * "shortName - accno" form, and onClick matches the selected label back against it.
     */
    private List<HashMap<String, String>> listAcno;
    /**
     * macID comes from getUUID and is sent by GetVendorType; RechargeAmount is given
     * helperIMPS.getMacID() instead.
     */
    String appKey, ip, url, macID, regUser;
    ConnectionDetector cd;
    HelperFunctions helperFn;
    HelperIMPS helperIMPS;
    DatabaseHelper dbhelper;
    Context context;
    /**
     * Request code for the contact picker; onActivityResult ignores results carrying any other
     * code.
     */
    private static final int RESULT_PICK_CONTACT = 85501;
    /**
     * Assigned on each browse-plans click before RechargePlans runs, and read in its onPostExecute
     * to build the plan fragment.
     */
    private RecyclerViewSubmitListener mRecyclerViewSubmitListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While LogOut() returns 1 touches are swallowed.
        if (helperFn.LogOut() == 1) return false;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reverse lookup: returns the key of the first entry whose value equals value, or null when
     * none does. HashMap order is unspecified, so a single answer depends on the values being
     * unique, as they are in both maps. value must not be null.
     */
    public <K, V> K getKey(Map<K, V> map, V value) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    public void loadSpinners() {
        String[] operatorName = {"Airtel", "Vodafone", "BSNL Mobile", "Reliance CDMA", "Reliance GSM", "Idea",
                "Tata Indicom", "Uninor", "Tata Docomo GSM", "MTNL", "Videocon", "LOOP Mobile", "MTS", "Reliance Jio"};
        String[] circleName = {"Kerala", "Andhra Pradesh", "Assam", "Bihar & Jharkhand", "Chennai", "Delhi",
                "Gujarat", "Haryana", "Himachal Pradesh", "Jammu & Kashmir", "Karnataka", "Kolkata",
                "Maharashtra & Goa (except Mumbai)", "Madhya Pradesh & Chhattisgarh", "Mumbai", "North East", "Orissa",
                "Punjab", "Rajasthan", "Tamil Nadu", "Uttar Pradesh - East", "Uttar Pradesh - West", "West Bengal"};
        // Prepaid operator codes are 1-14, in the order above; circle codes follow the alphabet.
        operatorMap = new HashMap<>();
        // Operator codes follow position: Airtel is "1", Vodafone "2" and so on up to Reliance Jio
        // "14".
        for (int i = 0; i < operatorName.length; i++)
            operatorMap.put(operatorName[i], String.valueOf(i + 1));
        circlerMap = new HashMap<>();
        // Starts at 1 to skip Kerala. Positions 1 to 10 keep their index and later ones shift up
        // by one to leave 11 free, e.g. Karnataka (10) is "10", Kolkata (11) is "12" and West
        // Bengal (22) is "23". Kerala then takes "11", so each code from 1 to 23 is used once.
        for (int i = 1; i < circleName.length; i++)
            circlerMap.put(circleName[i], String.valueOf(i < 11 ? i : i + 1));
        circlerMap.put("Kerala", "11");

        // The adapters are kept in fields because GetVendorType calls getPosition on them to turn
        // a name into a spinner index.
        operatorAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, operatorName);
        operatorAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spnrOperator.setAdapter(operatorAdapter);
        circleAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, circleName);
        circleAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spnrCircle.setAdapter(circleAdapter);

        // Labels use the same form that onClick compares against when it looks for the debit
        // account.
        listAcno = dbhelper.getAllAccnoWithShortName();
        List<String> list = new ArrayList<>();
        for (HashMap<String, String> dt : listAcno) {
            list.add(dt.get("shortName") + " - " + dt.get("accno"));
        }
        ArrayAdapter<String> adapterA = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        adapterA.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spnrAcNo.setAdapter(adapterA);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        context = this;
        ((Button) findViewById(R.id.btn_recharge)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_Rccancel)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.btn_contact)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtbrowseplans)).setOnClickListener(this);
        spnrAcNo = findViewById(R.id.spinRcAccnt);
        spnrOperator = findViewById(R.id.spinRcoprtr);
        spnrCircle = findViewById(R.id.spinRccircle);
        txtMobNo = findViewById(R.id.txtRcMobile);
        txtAmount = findViewById(R.id.txtRcAmount);
        cd = new ConnectionDetector(this);
        helperFn = new HelperFunctions(this);
        helperIMPS = new HelperIMPS(this);
        dbhelper = new DatabaseHelper(this);
        regUser = helperFn.getCustomerName();
        macID = helperFn.getUUID();
        ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url = ip + "/imps/prepaidRecharge/";
        // Must come after the spinners and dbhelper are assigned, since loadSpinners uses both.
        loadSpinners();
        txtMobNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires each time the text becomes exactly 10 characters, including when the
                // contact picker sets it; text of any other length makes no request. Without a
                // connection nothing is sent and no message is shown.
                if (editable.length() == 10 && cd.isConnectingToInternet())
                    new GetVendorType().execute(ip + "/imps/get-mobile-operator/", editable.toString());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any result other than RESULT_OK, changes nothing.
        if (resultCode == RESULT_OK && requestCode == RESULT_PICK_CONTACT) {
            try {
                Uri uri = data.getData();
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                try {
                if (cursor != null && cursor.moveToFirst()) {
                    // All non-digits are dropped, so "+91 12345-67890" becomes "911234567890", and
                    // the step below keeps "1234567890"; a number of 10 digits or fewer is kept as
                    // is.
                    String cno = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            .replaceAll("[^0-9]", "");
                    // keep only the last 10 digits
                    if (cno.length() > 10)
                        cno = cno.substring(cno.length() - 10);
                    // Setting the text triggers the TextWatcher, so a 10-digit result starts the
                    // operator lookup.
                    txtMobNo.setText(cno);
                }
                } finally {
                    // Closed in finally so the cursor is released even when a column read throws.
                    if (cursor != null) cursor.close();
                }
            } catch (Exception e) {
                // Any failure here, such as a null data intent, is reported and the field keeps
                // its previous text.
                ErrorReporting.reportError(e, getClass().getName(), regUser);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_recharge:
                // Every spinner item comes from the same arrays that built the maps, so these
                // lookups find a code for any selection.
                String opCode = operatorMap.get(spnrOperator.getSelectedItem().toString());
                String crCode = circlerMap.get(spnrCircle.getSelectedItem().toString());
                String amt = txtAmount.getText().toString().trim();
                String mobNo = txtMobNo.getText().toString().trim();
                String remitrAcNo = "";
                // The account is found by label text, not by position; if two accounts share a
                // label the first match wins.
                Object accnt = spnrAcNo.getSelectedItem();
                for (HashMap<String, String> dt : listAcno) {
                    if (accnt != null && accnt.toString().equals(dt.get("shortName") + " - " + dt.get("accno"))) {
                        remitrAcNo = dt.get("accno");
                        break;
                    }
                }
                // Checks run in order and the first failure wins. First any empty field, where an
                // empty remitrAcNo means no account matched. Next one to nine digits only, so
                // "12.5" or "-5" is rejected and parseInt cannot overflow, since 999999999 fits in
                // an int. Then the 10 to 9999 range, where "5" and "10000" each get their own
                // toast. Last, a mobile number shorter than 10 characters.
                if (amt.isEmpty() || mobNo.isEmpty() || remitrAcNo.isEmpty()) {
                    Toast.makeText(this, R.string.please_fill_all_field_or_missing_circleid_or_operator, Toast.LENGTH_SHORT).show();
                } else if (!amt.matches("[0-9]{1,9}")) {
                    Toast.makeText(this, R.string.please_enter_a_valid_amount, Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(amt) < 10) {
                    Toast.makeText(this, R.string.minimum_amount_should_be_10, Toast.LENGTH_LONG).show();
                } else if (Integer.parseInt(amt) > 9999) {
                    Toast.makeText(this, R.string.maximum_amount_should_be_9999, Toast.LENGTH_LONG).show();
                } else if (mobNo.length() < 10) {
                    Toast.makeText(this, R.string.please_enter_valid_mobile_number, Toast.LENGTH_SHORT).show();
                } else if (cd.isConnectingToInternet()) {
                    // Argument order must match RechargeAmount.doInBackground; the last argument
                    // is the operator's display name, sent as biller_name.
                    new RechargeAmount().execute(url, helperIMPS.getMacID(), mobNo, amt, crCode, opCode, remitrAcNo, appKey,
                            spnrOperator.getSelectedItem().toString());
                } else {
                    Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_Rccancel:
                finish();
                break;
            case R.id.btn_contact:
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI),
                        RESULT_PICK_CONTACT);
                break;
            case R.id.txtbrowseplans:
                // Choosing a plan puts its amount into the amount field and closes the plan list.
                mRecyclerViewSubmitListener = new RecyclerViewSubmitListener() {
                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int i) {
                    }

                    @Override
                    public void onSubmit(int position, String s) {
                        txtAmount.setText(s);
                        getSupportFragmentManager().popBackStack();
                    }
                };
                // Plan type "3" is prepaid mobile (datacard is "1", DTH "2").
                new RechargePlans().execute(ip + "/imps/getRechargePlans/",
                        circlerMap.get(spnrCircle.getSelectedItem().toString()),
                        operatorMap.get(spnrOperator.getSelectedItem().toString()), "3");
                break;
        }
    }

    /** Preselects the operator and circle the server reports for the number. */
    public class GetVendorType extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... arg0) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("macID", macID));
            nameValuePairs.add(new BasicNameValuePair("appKey", appKey));
            nameValuePairs.add(new BasicNameValuePair("mobile_number", arg0[1]));
            nameValuePairs.add(new BasicNameValuePair("type", "prepaid"));
            // arg0[0] is the service URL and arg0[1] the 10-digit number; no progress dialog is
            // shown for this lookup.
            return new APIRequests(context).postRequest(arg0[0], nameValuePairs);
        }

        @Override
        protected void onPostExecute(String s) {
            // Three levels must all succeed. The outer status must be "true"; then "result",
            // parsed from its text, must carry its own status "true"; then "response", parsed from
            // its text, must hold operator_id and circle_id. Any other status leaves the spinners
            // untouched.
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                    JSONObject result = new JSONObject(jsonObject.getString("result"));
                    if (result.getString("status").equalsIgnoreCase("true")) {
                        JSONObject response = new JSONObject(result.getString("response"));
                        // Ids are trimmed and looked up backwards, e.g. circle_id "11" maps back
                        // to Kerala, position 0 in the circle spinner. An unknown id gives null,
                        // and that spinner is not moved.
                        String operatorKey = getKey(operatorMap, response.getString("operator_id").trim());
                        String circlekey = getKey(circlerMap, response.getString("circle_id").trim());
                        if (operatorKey != null)
                            spnrOperator.setSelection(operatorAdapter.getPosition(operatorKey));
                        if (circlekey != null)
                            spnrCircle.setSelection(circleAdapter.getPosition(circlekey));
                    }
                }
            } catch (JSONException e) {
                // JSON errors, including a reply that is not JSON, are only printed; the user sees
                // nothing and the spinners keep their selection.
                e.printStackTrace();
            }
        }
    }

    /** Arguments: url, mac id, mobile, amount, circle, operator, sender account, appKey, operator name. */
    public class RechargeAmount extends AsyncTask<String, Void, String> {
        /**
         * The back key cannot dismiss this dialog; onPostExecute dismisses it first.
         */
        private ProgressDialog Dialog = new ProgressDialog(RechargeActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... root) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mac_id", root[1]));
            nameValuePairs.add(new BasicNameValuePair("receiver_id", root[2]));
            nameValuePairs.add(new BasicNameValuePair("txn_amt", root[3]));
            nameValuePairs.add(new BasicNameValuePair("circle", root[4]));
            nameValuePairs.add(new BasicNameValuePair("operator", root[5]));
            nameValuePairs.add(new BasicNameValuePair("sender_acno", root[6]));
            nameValuePairs.add(new BasicNameValuePair("appKey", root[7]));
            // The customer name is read from the database helper at send time rather than passed
            // as an argument.
            nameValuePairs.add(new BasicNameValuePair("custName", dbhelper.getCustomerName()));
            nameValuePairs.add(new BasicNameValuePair("biller_name", root[8]));
            return new APIRequests(context).postRequest(root[0], nameValuePairs);
        }

        @Override
        protected void onPostExecute(String s) {
            Dialog.dismiss();
            // A reply not starting with { or [ becomes a message through respMessage.
            if (!s.startsWith("{") && !s.startsWith("[")) {
                Toast.makeText(RechargeActivity.this, helperFn.respMessage(s), Toast.LENGTH_SHORT).show();
                return;
            }
            // Defaults to empty so the catch can test status even when parsing failed before
            // status was read.
            String status = "", errorCode = "", message = "";
            try {
                JSONObject jsonObject = new JSONObject(s);
                // status, error_code and message are all required; a reply missing any of them
                // ends in the catch.
                status = jsonObject.getString("status");
                errorCode = jsonObject.getString("error_code");
                message = jsonObject.getString("message");
            } catch (JSONException e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                // A 401 or 403 status read before the failure sends the user to mPIN registration;
                // any other failure, including a missing status, shows the contact-administrator
                // toast. The screen stays open in both cases.
                if (status.matches("403") || status.matches("401")) {
                    Toast.makeText(RechargeActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(RechargeActivity.this, Reg_mPinActivity.class));
                } else {
                    Toast.makeText(RechargeActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // With status "true" the outcome is chosen in this order: error code 101 is a failure,
            // then a message containing "invalid amount" in any case is a bad tariff, then 103 is
            // pending, and anything else is success.
            if (status.equalsIgnoreCase("true")) {
                if (errorCode.equalsIgnoreCase("101")) {
                    Toast.makeText(RechargeActivity.this, R.string.recharge_failed, Toast.LENGTH_SHORT).show();
                } else if (message.toLowerCase().contains("invalid amount")) {
                    Toast.makeText(RechargeActivity.this, R.string.invalid_tariff_please_try_again_with_a_valid_tariff, Toast.LENGTH_SHORT).show();
                } else if (errorCode.equalsIgnoreCase("103")) {
                    Toast.makeText(RechargeActivity.this, R.string.recharge_on_pending, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RechargeActivity.this, R.string.successfull, Toast.LENGTH_SHORT).show();
                }
                // Closes the screen for all four outcomes above, including the failed and pending
                // ones.
                finish();
            } else {
                // Any status other than "true" leaves the screen open and shows the text
                // respMessage gives for the error code.
                Toast.makeText(RechargeActivity.this, helperFn.respMessage(errorCode), Toast.LENGTH_LONG).show();
            }
        }
    }

    /** status "success" hands the whole reply to the plan list; otherwise its message is shown. */
    public class RechargePlans extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(RechargeActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Only circle, operator and plan type are sent; no mac id or appKey goes with this
            // request.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("circle", strings[1]));
            nameValuePairs.add(new BasicNameValuePair("operator", strings[2]));
            nameValuePairs.add(new BasicNameValuePair("type", strings[3]));
            return new APIRequests(context).postRequest(strings[0], nameValuePairs);
        }

        @Override
        protected void onPostExecute(String s) {
            Dialog.dismiss();
            try {
                JSONObject json = new JSONObject(s);
                // The compare is case-sensitive and must equal "success"; the fragment receives
                // the whole raw reply, not a parsed part.
                if (json.getString("status").equals("success")) {
                    RechargePlanFragment dialog = new RechargePlanFragment(RechargeActivity.this, s, mRecyclerViewSubmitListener);
                    // Added over android.R.id.content and put on the back stack, so the back key
                    // or the popBackStack in the plan listener removes it.
                    getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .add(android.R.id.content, dialog).addToBackStack(null).commit();
                } else {
                    // Any other status shows the reply's message; a missing message throws and
                    // falls through to respMessage below.
                    Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A reply that is not JSON, or that has no status, is shown through respMessage.
                Toast.makeText(context, helperFn.respMessage(s), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
