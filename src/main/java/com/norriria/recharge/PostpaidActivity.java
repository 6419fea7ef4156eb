/*
 * Postpaid mobile recharge screen. The user picks a debit account, operator and circle, enters a
 * mobile number (typed or taken from a contact), an amount and an account/bill field, then
 * submits. loadSpinners fills the operator and circle spinners from fixed name lists with numeric
 * ids, and fills the account spinner from accounts read through DatabaseHelper. Typing ten or more
 * characters starts GetVendorType, which asks the server for the number's operator and circle ids
 * and selects the matching spinner entries. The recharge button validates the inputs and starts
 * RechargeAmount, which posts the request and turns the JSON reply into a toast, in most cases
 * closing the screen.
 */
package com.norriria.recharge;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.RechargeResponse;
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

public class PostpaidActivity extends BaseActivity implements View.OnClickListener {
    Button btnRecharge, btnCancel;
    Spinner spnrAcNo, spnrOperator, spnrCircle;
    HelperIMPS helperIMPS;
    HelperFunctions helperFn;
    HelperFunctions helpersfn;
    /**
     * Maps display name to operator id. loadSpinners fills it, and onClick and GetVendorType both
     * read it.
     */
    public HashMap<String, String> operatorMap;
    public HashMap<String, String> circlerMap;
    /**
     * Spinner display order, which does not follow the ids: Kerala is shown first but has circle
     * id 11, because lookups go through the maps and not through positions.
     */
    public String[] operatorName, circleName;
    EditText txtMobNo, txtAmount, txtacbill;
    /**
     * RemitrAcNo holds the account number matched at the last recharge tap. url and vendorTypeUrl
     * are built in onCreate from the ip string resource.
     */
    String url, msg, RemitrAcNo,macID,appKey,vendorTypeUrl;
    ConnectionDetector cd;
    ArrayAdapter<String> operatorAdapter, circleAdapter;
    DatabaseHelper dbhelper;
    /**
     * Account rows from the database, each with shortName and accno. The account spinner labels
     * are built from these rows and must stay in step with them.
     */
    private List<HashMap<String,String>> listAcno;
    /**
     * Holds the last parsed recharge reply.
     */
    JSONObject jsonObject = null;
    /**
     * Keys of the top-level reply. The recharge reply supplies status, error_code and message, and
     * the operator lookup supplies status and result.
     */
    private String TAG_Status = "status";
    private String TAG_RESULT = "result";
    private String TAG_ErrorCode = "error_code";
    private String TAG_Message = "message";
    /**
     * Keys inside the nested result object of the operator lookup and inside its response object.
     */
    private String TAG_PONNUS_STATUS = "status";
    private String TAG_PONNUS_MESSAGE = "message";
    private String TAG_PONNUS_RESPONSE = "response";

    private String TAG_PONNUS_OPERATOR = "operator";
    private String TAG_PONNUS_OPERATOR_ID = "operator_id";

    private String TAG_PONNUS_CIRCLE = "circle";
    private String TAG_PONNUS_CIRCLE_ID = "circle_id";
    private String regUser;

    /**
     * Request code that onActivityResult matches to send the picked contact to contactPicked.
     */
    private static final int RESULT_PICK_CONTACT =12;
    ImageButton btnContact;
    /**
     * Request code for the contacts permission; onRequestPermissionsResult opens the picker when
     * it is granted.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 10;
    Context context;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // While helperFn.LogOut() returns 1, every touch is swallowed by returning false instead
        // of reaching the views.
        if (helperFn.LogOut() == 1)
            return false;
        else
            return super.dispatchTouchEvent(ev);
    }

    /**
     * Reverse lookup by linear scan. It returns the key of the first entry, in map iteration
     * order, whose value equals value, or null if none does. value must be non-null because equals
     * is called on it. Example: getKey(circlerMap, "11") gives "Kerala".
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
        operatorMap = new HashMap<>();
        operatorName = new String[] { "Airtel", "Vodafone", "BSNL Mobile", "Reliance CDMA", "Reliance GSM", "Idea",
                "Tata Indicom", "LOOP Mobile", "Tata Docomo GSM", "Reliance Jio" };

        circleName = new String[] { "Kerala", "Andhra Pradesh", "Assam", "Bihar & Jharkhand", "Chennai", "Delhi", "Gujarat", "Haryana",
                "Himachal Pradesh", "Jammu & Kashmir", "Karnataka", "Kolkata", "Maharashtra & Goa (except Mumbai)",
                "Madhya Pradesh & Chhattisgarh", "Mumbai", "North East", "Orissa", "Punjab", "Rajasthan", "Tamil Nadu",
                "Uttar Pradesh - East", "Uttar Pradesh - West", "West Bengal" };

        // These ids are sent as the operator parameter, and GetVendorType maps server ids back to
        // names through the same values.
        operatorMap.put("Airtel", "31");
        operatorMap.put("Vodafone", "33");
        operatorMap.put("BSNL Mobile", "36");
        operatorMap.put("Reliance CDMA", "35");
        operatorMap.put("Reliance GSM", "34");
        operatorMap.put("Idea", "32");
        operatorMap.put("Tata Indicom", "39");
        operatorMap.put("LOOP Mobile", "40");
        operatorMap.put("Tata Docomo GSM", "38");
        operatorMap.put("Reliance Jio", "34");
        // Circle ids run 1 to 23 in alphabetical-style order, unlike the spinner order above.
        circlerMap = new HashMap<>();
        circlerMap.put("Andhra Pradesh", "1");
        circlerMap.put("Assam", "2");
        circlerMap.put("Bihar & Jharkhand", "3");
        circlerMap.put("Chennai", "4");
        circlerMap.put("Delhi", "5");
        circlerMap.put("Gujarat", "6");
        circlerMap.put("Haryana", "7");
        circlerMap.put("Himachal Pradesh", "8");
        circlerMap.put("Jammu & Kashmir", "9");
        circlerMap.put("Karnataka", "10");
        circlerMap.put("Kerala", "11");
        circlerMap.put("Kolkata", "12");
        circlerMap.put("Maharashtra & Goa (except Mumbai)", "13");
        circlerMap.put("Madhya Pradesh & Chhattisgarh", "14");
        circlerMap.put("Mumbai", "15");
        circlerMap.put("North East", "16");
        circlerMap.put("Orissa", "17");
        circlerMap.put("Punjab", "18");
        circlerMap.put("Rajasthan", "19");
        circlerMap.put("Tamil Nadu", "20");
        circlerMap.put("Uttar Pradesh - East", "21");
        circlerMap.put("Uttar Pradesh - West", "22");
        circlerMap.put("West Bengal", "23");
        // Each adapter holds its name array, so getPosition on a display name gives that name's
        // spinner index.
        operatorAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, operatorName);
        operatorAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spnrOperator.setAdapter(operatorAdapter);
        circleAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, circleName);
        circleAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spnrCircle.setAdapter(circleAdapter);
        // Each label is built as "shortName - accno". onClick recovers the account by rebuilding
        // each label and comparing it with the selected label.
        listAcno = dbhelper.getAllAccnoWithShortName();
        List<String> list = new ArrayList<String>();
        for (HashMap<String, String> hashMap : listAcno) {
            list.add(hashMap.get("shortName")+" - "+hashMap.get("accno"));
        }
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        // attaching data adapter to spinner
        spnrAcNo.setAdapter(dataAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("in here", "msg");
        // Only a successful pick for RESULT_PICK_CONTACT is acted on. A cancelled pick only logs,
        // and other request codes are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_PICK_CONTACT:
                    contactPicked(data);
                    break;
            }
        } else {
            Log.e("MainActivity", "Failed to pick contact");
        }
    }

    private void contactPicked(Intent data) {
        try {
            txtMobNo = findViewById(R.id.txtRcMobile);
            String phone = "";
            Uri contactData = data.getData();
            Cursor contacts = getContentResolver().query(contactData, null, null, null, null);
            try {
            if (contacts != null&&contacts.moveToFirst()) {
                // Reads the phone NUMBER column of the first row only.
                String index = contacts.getString(contacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Keeps only digits, and when more than ten remain, keeps only the last ten.
                // Example: "+91 12345-67890" becomes "911234567890" and then "1234567890".
                phone = index.replaceAll("[^0-9]", "");
                if (phone.length() > 10) {
                    phone = phone.substring(phone.length() - 10, phone.length());
                }
                // Setting the text fires the TextWatcher from onCreate, so a picked ten-digit
                // number also starts the operator lookup.
                txtMobNo.setText(phone);
            }
            } finally {
                // The cursor is closed in finally, even when reading a column throws.
                if (contacts != null) contacts.close();
            }
        } catch (Exception e) {
            // Any failure is reported with the customer name and swallowed; the mobile field keeps
            // its old text.
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recharge:
                // Selected display names become the ids the server expects; for example, "Idea"
                // becomes "32".
                String operator = operatorMap.get(spnrOperator.getSelectedItem().toString().trim());
                String circle = circlerMap.get(spnrCircle.getSelectedItem().toString().trim());
                String amount = txtAmount.getText().toString().trim();
                String mobile = txtMobNo.getText().toString().trim();
                // With no account selected, for example when no accounts are stored and the
                // spinner is empty, processing stops here with the fill-all-fields message.
                if (spnrAcNo.getSelectedItem() == null) {
                    Toast.makeText(PostpaidActivity.this, R.string.please_fill_all_field_or_missing_circleid_or_operator,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                String sltItem=spnrAcNo.getSelectedItem().toString();
                // The first account whose label equals the selected label wins. If none
                // matches, RemitrAcNo keeps its previous value.
                for (HashMap<String, String> map : listAcno) {
                    if(sltItem.equals(map.get("shortName")+" - "+map.get("accno"))) {
                        RemitrAcNo = map.get("accno");
                        break;
                    }
                }
                String ac = txtacbill.getText().toString().trim();
                // validate rejects the request when operator, circle, amount or mobile is empty.
                // The account/bill text in ac is not checked and may be sent empty.
                if (validate(operator, circle, amount, mobile)) {
                    // The length test keeps parseInt within int range: input of up to nine
                    // characters is parsed, and longer input skips parsing here. Example: "5"
                    // parses to 5, which is below 10, so the minimum message is shown.
                    if (amount.length() <= 9 && Integer.parseInt(amount) < 10) {
                        Toast.makeText(PostpaidActivity.this, R.string.minimum_amount_should_be_10,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Ten or more characters fail on length alone and short-circuit before
                    // parseInt; otherwise the value must be at most 9999. Example: "10000" is
                    // rejected and "9999" passes.
                    if (amount.length() > 9 || Integer.parseInt(amount) > 9999) {
                        Toast.makeText(PostpaidActivity.this, R.string.maximum_amount_should_be_9999,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only a minimum length is checked; longer numbers are sent as typed.
                    if (mobile.length() < 10) {
                        Toast.makeText(PostpaidActivity.this, R.string.please_enter_valid_mobile_number,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Without a connection, the screen closes after the toast instead of letting
                    // the user retry.
                    if (cd.isConnectingToInternet()) {
                        // Argument order must match the indices read in
                        // RechargeAmount.doInBackground: url, device id, mobile (receiver_id),
                        // amount, circle id, operator id, account/bill text, sending account,
                        // appKey, then the operator display name (biller_name).
                        new RechargeAmount().execute(url, helperIMPS.getMacID(), mobile, amount, circle, operator, ac, RemitrAcNo,appKey,spnrOperator.getSelectedItem().toString().trim());
                    } else {
                        Toast.makeText(PostpaidActivity.this, R.string.please_check_your_connection_and_try_again,
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }


                } else {
                    Toast.makeText(PostpaidActivity.this, R.string.please_fill_all_field_or_missing_circleid_or_operator,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_Rccancel:
                finish();
                break;
            case R.id.btn_contact:
                // Without READ_CONTACTS, the permission is requested first, and the picker then
                // opens from onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(PostpaidActivity.this,
                        Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(PostpaidActivity.this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            MY_PERMISSIONS_REQUEST_READ_CONTACTS);

                } else {
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postpaid);
        // Kept so RechargeAmount can build APIRequests from it.
        context=PostpaidActivity.this;
        btnRecharge = findViewById(R.id.btn_recharge);
        btnRecharge.setOnClickListener(this);
        btnCancel = findViewById(R.id.btn_Rccancel);
        btnCancel.setOnClickListener(this);
        btnContact = findViewById(R.id.btn_contact);
        btnContact.setOnClickListener(this);
        spnrAcNo = findViewById(R.id.spinRcAccnt);
        spnrOperator = findViewById(R.id.spinRcoprtr);
        spnrCircle = findViewById(R.id.spinRccircle);
        txtMobNo = findViewById(R.id.txtRcMobile);
        txtAmount = findViewById(R.id.txtRcAmount);
        txtacbill = findViewById(R.id.txtacbill);
        cd = new ConnectionDetector(this);
        helperFn = new HelperFunctions(this);
        // Customer name attached to error reports from contactPicked and RechargeAmount.
        regUser = helperFn.getCustomerName();
        dbhelper = new DatabaseHelper(this);
        helperIMPS = new HelperIMPS(this);
        helpersfn = new HelperFunctions(this);
        String ip=getString(R.string.ip);
        appKey=getString(R.string.appKey);
        url=ip + "/imps/postpaidRecharge/";
        vendorTypeUrl=ip + "/imps/get-mobile-operator/";
        // macID, from getUUID, identifies the device for the operator lookup. The recharge itself
        // sends helperIMPS.getMacID() instead.
        macID = helpersfn.getUUID();
        //mobile postpaid logic
        loadSpinners();
        txtMobNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str=editable.toString();
                // Fires on every edit once the text has at least ten characters. Each further
                // keystroke or paste therefore starts another lookup, each with its own progress
                // dialog.
                if (str.length()>=10)
                {
                    new GetVendorType().execute(vendorTypeUrl,macID,appKey,str);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS:
                // A denial or an empty result does nothing, and the user must tap the contact
                // button again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
                }
                return;
        }
    }
    /**
     * Returns false if any argument is empty; every argument is checked, even after one fails. A
     * null argument throws rather than counting as empty.
     */
    public boolean validate(String... params) {
        boolean valid = true;
        for (String param : params) {
            if (param.isEmpty()) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Operator and circle lookup for a mobile number. Its parameters are the endpoint url, the
     * device id, appKey and the mobile number, and the request type is always postpaid. A
     * recognised reply moves the operator and circle spinners to the server's choice; any other
     * reply leaves them unchanged.
     */
    public class GetVendorType extends AsyncTask<String, Void, String> {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute. Because it is not cancelable, it
         * blocks the screen while the request runs.
         */
        private ProgressDialog Dialog = new ProgressDialog(PostpaidActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... arg0) {
            APIRequests apiRequests = new APIRequests(PostpaidActivity.this);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("macID", arg0[1]));
            nameValuePairs.add(new BasicNameValuePair("appKey", arg0[2]));
            nameValuePairs.add(new BasicNameValuePair("mobile_number", arg0[3]));
            nameValuePairs.add(new BasicNameValuePair("type", "postpaid"));
            // Runs off the main thread, and the returned body is handed to onPostExecute.
            return apiRequests.postRequest(arg0[0], nameValuePairs);
        }

        @Override
        protected void onPostExecute(String s) {
            Dialog.dismiss();
            Log.e("response", "'" + s);
            // A null or empty reply changes nothing.
            if (!TextUtils.isEmpty(s)) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.getString(TAG_Status);
                    if (status.equalsIgnoreCase("true")) {
                        // result object
                        String resultObj = jsonObject.getString(TAG_RESULT);
                        JSONObject result = new JSONObject(resultObj);
                        String product_status = result.getString(TAG_PONNUS_STATUS);
                        if (product_status.equalsIgnoreCase("true")) {
                            String message = result.getString(TAG_PONNUS_RESPONSE);
                            JSONObject response = new JSONObject(message);
                            //in below lines, we are getting operator and circle
                            String operator = response.getString(TAG_PONNUS_OPERATOR);
                            String operator_id = response.getString(TAG_PONNUS_OPERATOR_ID);
                            String circle = response.getString(TAG_PONNUS_CIRCLE);
                            String circle_id = response.getString(TAG_PONNUS_CIRCLE_ID);
                            String op_id= operatorMap.get(operator_id);
                            String cl_id=circlerMap.get(circle_id);
                            // getting operator key from the operatorMap
                            String operatorKey=getKey(operatorMap,operator_id.trim());
                            // getting circlekey from circlerMap
                            String circlekey =getKey(circlerMap,circle_id.trim());
                            // setting selected items of operator and circle spinners
                            int op_position = operatorAdapter.getPosition(operatorKey);
                            int cl_position = circleAdapter.getPosition(circlekey);
                             spnrOperator.setSelection(op_position);
                             spnrCircle.setSelection(cl_position);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
     * Posts the recharge and reports the outcome. Its parameters follow the order built in
     * onClick, and custName is read from DatabaseHelper on the background thread.
     */
    public class RechargeAmount extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(PostpaidActivity.this, R.style.CustomDialog);
        RechargeResponse objRchrgResponse;

        @Override
        protected String doInBackground(String... arg0) {
            Log.d("params","msg" +arg0.length);
            APIRequests apiRequests = new APIRequests(context);
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("mac_id", arg0[1]));
            nameValuePairs.add(new BasicNameValuePair("receiver_id", arg0[2]));
            nameValuePairs.add(new BasicNameValuePair("txn_amt", arg0[3]));
            nameValuePairs.add(new BasicNameValuePair("circle", arg0[4]));
            nameValuePairs.add(new BasicNameValuePair("operator", arg0[5]));
            nameValuePairs.add(new BasicNameValuePair("account", arg0[6]));
            nameValuePairs.add(new BasicNameValuePair("sender_acno", arg0[7]));
            nameValuePairs.add(new BasicNameValuePair("appKey", arg0[8]));
            nameValuePairs.add(new BasicNameValuePair("biller_name", arg0[9]));
            nameValuePairs.add(new BasicNameValuePair("custName", dbhelper.getCustomerName()));
            return apiRequests.postRequest(arg0[0], nameValuePairs);
        }

        @Override
        protected void onPostExecute(String s) {

            Dialog.dismiss();
            // Only a body starting with { or [ is parsed as JSON. Any other body goes to
            // helpersfn.respMessage, and the text it returns is shown.
            if (s.startsWith("{") || s.startsWith("[")) {
                String status = "";
                String errCode = "";
                String message = "";
                try {
                    // status, error_code and message must all be present; a missing one throws and
                    // ends processing in the catch below.
                    jsonObject = new JSONObject(s);
                    status = jsonObject.getString(TAG_Status);
                    errCode = jsonObject.getString(TAG_ErrorCode);
                    message = jsonObject.getString(TAG_Message);
                } catch (JSONException e) {
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    // status keeps whatever was read before the failure, so a reply with status
                    // "401" or "403" but no error_code still reaches the token branch and opens
                    // Reg_mPinActivity. matches with these patterns requires the whole string to
                    // equal the code.
                    if (status.matches("403") || (status.matches("401"))) {
                        Toast.makeText(PostpaidActivity.this, R.string.token_authentication_failed,
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(PostpaidActivity.this, Reg_mPinActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(PostpaidActivity.this, R.string.please_contact_administrator,
                                Toast.LENGTH_SHORT).show();
                    }
                    e.printStackTrace();
                    return;
                }

                // With status "true", every branch closes the screen. error_code is tested before
                // message, so code 101 shows recharge failed even when the message says invalid
                // amount. Any other code, for example "100", counts as success.
                if (status.equalsIgnoreCase("true")) {
                    if (errCode.equalsIgnoreCase("101")) {
                        Toast.makeText(PostpaidActivity.this, R.string.recharge_failed, Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (message.toLowerCase().contains("invalid amount")) {
                        Toast.makeText(PostpaidActivity.this,
                                R.string.invalid_tariff_please_try_again_with_a_valid_tariff, Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (errCode.equalsIgnoreCase("103")) {
                        Toast.makeText(PostpaidActivity.this, R.string.recharge_on_pending, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(PostpaidActivity.this, R.string.successfull, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    // Any other status keeps the screen open and shows the text that
                    // helpersfn.respMessage returns for errCode.
                    Log.d("in else","post paid"+ errCode);
                    String resString = helpersfn.respMessage(errCode);
                    Toast.makeText(PostpaidActivity.this, resString, Toast.LENGTH_LONG).show();
                }
            } else {
                String resString = helpersfn.respMessage(s);
                Toast.makeText(PostpaidActivity.this, resString, Toast.LENGTH_SHORT).show();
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
}
