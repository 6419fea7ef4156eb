/*
 * Runs an LPG refill payment from one of the customer's stored accounts. onCreate finds the views,
 * creates the helpers and builds the endpoint URL, then loadSpinners fills the operator and
 * account pickers. The recharge button checks the amount range and mobile length, then starts
 * RechargeAmount, which posts the form off the main thread. Its onPostExecute reads status,
 * error_code and message from the JSON reply and shows a toast for the outcome. A picked contact
 * can fill the mobile field with digits only, and touches are blocked while the logout check
 * returns 1.
 */
package com.norriria.recharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LpgActivity extends BaseActivity  implements View.OnClickListener {

    public HashMap<String,String> operatorMap;
    DatabaseHelper dbhelper;
    String RemitrAcNo;
    public String[] operatorName;
    /**
     * Request code that onActivityResult matches to send a picked contact to contactPicked.
     */
    private static final int RESULT_PICK_CONTACT = 85500;
    /**
     * Rows with "shortName" and "accno" keys. loadSpinners builds the account labels from them,
     * and onClick searches them again to turn the chosen label back into an account number.
     */
    private List<HashMap<String, String>> listAcno;
    Spinner spnrAcNo, spnrOperator;
    EditText txtMobNo, txtAmount;
    Button btnRecharge, btnCancel;
    String url;
    String appKey;
    ConnectionDetector cd;
    HelperFunctions helpersfn;
    Context context;
    HelperIMPS helperIMPS;
    HelperFunctions helperFn;

    // JSON Node names
    JSONObject jsonObject = null;
    /**
     * Customer name from helperFn, sent with every error report from this screen.
     */
    private String regUser;
    /**
     * Keys read from the server reply in onPostExecute. A reply that lacks any of them goes to the
     * JSONException branch.
     */
    private String TAG_Status = "status";
    private String TAG_ErrorCode = "error_code";
    private String TAG_Message = "message";

    /**
     * When helperFn.LogOut() returns 1, the event is not dispatched to any view, so the screen
     * ignores all input. Any other value dispatches it normally.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        int logOutStatus = helperFn.LogOut();
        if (logOutStatus == 1) {

            return false;
        } else {

            return super.dispatchTouchEvent(event);
        }
    }

    public void loadSpinners() {
        operatorMap = new HashMap<>();
        // The one label ends with a space that the map key does not have. onClick trims the
        // selected label before the lookup, so it still resolves to code "47".
        operatorName = new String[]{"Mahanagar Gas "};
        operatorMap.put("Mahanagar Gas", "47");


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, operatorName);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spnrOperator.setAdapter(dataAdapter);


        // Reads from dbhelper, so loadSpinners can only run after onCreate has created it and
        // found both spinners.
        listAcno = dbhelper.getAllAccnoWithShortName();

        // Each entry is shown as "shortName - accno". onClick recovers the account number from
        // the " - accno" ending of this label.
        List<String> spinnerDisburseAcno = new ArrayList<>();
        for (HashMap<String, String> acno : listAcno) {
            spinnerDisburseAcno.add(acno.get("shortName") + " - " + acno.get("accno"));
        }
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerDisburseAcno);
        dataAdapter2.setDropDownViewResource(R.layout.simple_spinner_dropdown);

        spnrAcNo.setAdapter(dataAdapter2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check whether the result is ok
        if (resultCode == RESULT_OK) {
            // Check for the request code, we might be usign multiple startActivityForReslut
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

            Uri contentUri = data.getData();

            // Queries the returned URI and uses only the first row's Phone.NUMBER column. The
            // finally block closes the cursor whether or not a row was found.
            Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    String contactnumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    // Strips every non-digit character, so "(022) 555-0100" becomes "0225550100".
                    contactnumber = contactnumber.replaceAll("[^0-9]", "");
                    txtMobNo.setText(contactnumber);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Any failure here is reported and then swallowed, so the mobile field keeps its
            // previous text.
            ErrorReporting.reportError(e, getClass().getName(), regUser);

            e.printStackTrace();

        }
    }

    /**
     * Checks every argument without stopping early, and returns false if any one of them is empty.
     */
    public boolean validate(String... value) {
        boolean b = true;
        for (String s : value) {
            if (s.isEmpty()) {
                b = false;
            }

        }

        return b;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_Rccancel:
                finish();
                break;
            case R.id.btn_recharge:
                // Trimming removes the trailing space of the spinner label so that it matches the
                // operatorMap key.
                String operator = operatorMap.get(spnrOperator.getSelectedItem().toString().trim());
                String amount = txtAmount.getText().toString().trim();
                String mobile = txtMobNo.getText().toString().trim();
                String ac = spnrAcNo.getSelectedItem().toString();
                // Takes the first stored account whose number ends the selected label.
                for (HashMap<String, String> rAcno : listAcno) {
                    // Matches on the " - accno" ending that loadSpinners gave the label, and stops
                    // at the first account that fits.
                    if (ac.endsWith(" - " + rAcno.get("accno"))) {
                        RemitrAcNo = rAcno.get("accno");
                        break;
                    }

                }

                if (validate(operator, amount, mobile)) {
                    // Input longer than nine characters is set to Integer.MAX_VALUE instead of
                    // being parsed, so it cannot overflow int. It then fails the 9999 check:
                    // "12345678901" gives the maximum-amount toast.
                    int amt = amount.length() > 9 ? Integer.MAX_VALUE : Integer.parseInt(amount);
                    // Valid amounts run from 10 to 9999 inclusive. The amount is checked before
                    // the mobile length, and the first check that fails shows its toast and
                    // returns.
                    if (amt < 10) {
                        Toast.makeText(LpgActivity.this, R.string.minimum_amount_sthould_be_10, Toast.LENGTH_LONG).show();
                        return;
                    } else if (amt > 9999) {
                        Toast.makeText(LpgActivity.this, R.string.maximum_amount_should_be_9999, Toast.LENGTH_LONG).show();
                        return;
                    } else if (mobile.length() < 10) {
                        Toast.makeText(this, R.string.invalid_mobile_number, Toast.LENGTH_SHORT).show();
                        return;
                    } else {


                        if (cd.isConnectingToInternet()) {

                            // Argument order is fixed: doInBackground reads url as args[0], then
                            // mac id, mobile, amount, operator code, account, app key, and the
                            // trimmed operator label as args[7].
                            new RechargeAmount().execute(url, helperIMPS.getMacID(), mobile, amount, operator, RemitrAcNo, appKey, spnrOperator.getSelectedItem().toString().trim());

                        } else {
                            Toast.makeText(LpgActivity.this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                            // With no connection the toast is shown and the screen closes, so the
                            // user must reopen it.
                            finish();
                        }
                    }
                } else {
                    // Reached when the operator code, amount or mobile is empty.
                    Toast.makeText(LpgActivity.this, R.string.please_fill_all_field_or_missing_circleid_or_operator, Toast.LENGTH_SHORT).show();
                }
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lpg);
        btnRecharge = findViewById(R.id.btn_recharge);
        btnRecharge.setOnClickListener(this);

        btnCancel = findViewById(R.id.btn_Rccancel);
        btnCancel.setOnClickListener(this);

        spnrAcNo = findViewById(R.id.spinRcAccnt);
        spnrOperator = findViewById(R.id.spinRcoprtr);
        txtMobNo = findViewById(R.id.txtRcMobile);
        txtAmount = findViewById(R.id.txtRcAmount);

        cd = new ConnectionDetector(this);

        helperFn = new HelperFunctions(this);
        dbhelper = new DatabaseHelper(this);
        helperIMPS = new HelperIMPS(this);
        helpersfn = new HelperFunctions(this);

        regUser = helperFn.getCustomerName();
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);

        // The endpoint is the ip string resource followed by "/imps/lpgRefill/".
        url = ip + "/imps/lpgRefill/";

        // Loading spinner data from database
        loadSpinners();
    }

    // Class to send recharge request
    public class RechargeAmount extends AsyncTask<String, Void, String> {
        /**
         * Created together with the task. onPreExecute shows it as non-cancelable, so the user
         * waits until onPostExecute dismisses it.
         */
        private ProgressDialog Dialog = new ProgressDialog(LpgActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {

            Dialog.setMessage("Please wait.");
            Dialog.setCancelable(false);
            Dialog.show();


            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            APIRequests apiRequest = new APIRequests(context);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mac_id", args[1]));
            params.add(new BasicNameValuePair("receiver_id", args[2]));
            params.add(new BasicNameValuePair("txn_amt", args[3]));
            params.add(new BasicNameValuePair("operator", args[4]));
            params.add(new BasicNameValuePair("sender_acno", args[5]));
            params.add(new BasicNameValuePair("appKey", args[6]));
            params.add(new BasicNameValuePair("biller_name", args[7]));
            // Reads the customer name from the database on the background thread, unlike regUser,
            // which comes from helperFn.
            params.add(new BasicNameValuePair("custName", dbhelper.getCustomerName()));

            // The reply string is returned unchanged and handed to onPostExecute on the main
            // thread.
            String postData = apiRequest.postRequest(args[0], params);


            return postData;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();

            String errorCode, message;

            // A reply starting with "{" or "[" is treated as JSON. A top-level array fails the
            // JSONObject constructor and lands in the catch block.
            if ((result.startsWith("{")) || (result.startsWith("["))) {

                String status = "";
                errorCode= "";
                message="";
                try {
                    jsonObject = new JSONObject(result);
                    status = jsonObject.getString(TAG_Status);
                    errorCode = jsonObject.getString(TAG_ErrorCode);
                    message = jsonObject.getString(TAG_Message);

                } catch (JSONException e) {
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    Toast.makeText(LpgActivity.this, R.string.oops_please_contact_adminisrator, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    return;
                }

                // Order matters here: error code 101 is checked before the message text. A 101
                // reply whose message says "invalid amount" therefore shows the failure toast.
                // Each status-true branch closes the screen.
                if (status.equalsIgnoreCase("true")) {
                    if (errorCode.equalsIgnoreCase("101")) {
                        Toast.makeText(LpgActivity.this, R.string.recharge_failed, Toast.LENGTH_SHORT).show();
                        finish();

                    } else if (message.toLowerCase().contains("invalid amount")) {
                        Toast.makeText(LpgActivity.this, R.string.invalid_tariff_please_try_again_with_a_valid_tariff, Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (errorCode.equalsIgnoreCase("103")) {
                        Toast.makeText(LpgActivity.this, R.string.recharge_on_pending, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(LpgActivity.this, R.string.successfull, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    // When status is not "true", the error code is mapped to a display message and
                    // the screen stays open.
                    String respmessage = helpersfn.respMessage(errorCode);
                    Toast.makeText(LpgActivity.this, respmessage, Toast.LENGTH_LONG).show();
                }

            } else {
                String cv = result;
                // A non-JSON reply is passed whole to respMessage as if it were an error code.
                String respmessage = helpersfn.respMessage(cv);
                Toast.makeText(LpgActivity.this, respmessage, Toast.LENGTH_SHORT).show();
            }

        }

    }

}
