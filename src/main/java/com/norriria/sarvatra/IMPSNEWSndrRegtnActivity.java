/*
 * Collects a new IMPS sender's personal details and a linked account, posts them to the server's
 * new-sender registration endpoint off the main thread, and on success opens the OTP verification
 * screen. onCreate must run first: it binds the views, fills the account spinner from the local
 * database and builds the endpoint URL and app key that onClick later hands to SenderRegistration.
 * The account list, the chosen account number and the fields parsed from the reply are kept on the
 * activity. parseJsonResponse fills that state, and onPostExecute then reads it to build the OTP
 * intent. Touches are ignored entirely while the logout check reports 1.
 */
package com.norriria.sarvatra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.norriria.helpers.Utility;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IMPSNEWSndrRegtnActivity extends BaseActivity implements View.OnClickListener {

    ConnectionDetector cd;
    Button btnRegSubmit, btnRegCancel;
    HelperIMPS helperIMPS;
    HelperFunctions helpersfn;
    DatabaseHelper dbhelper;
    Context context;
    /**
     * Account rows read in loadSpinners; entry i matches spinner position i, which onClick uses to
     * look up the chosen accno.
     */
    private List<HashMap<String, String>> listAcno;
    Spinner spnrAcNo2;
    String senderAcNo;
    JSONObject jsonObject = null;
    /**
     * Filled by parseJsonResponse from the latest server reply and read in
     * SenderRegistration.onPostExecute; sender_mobile is set in onClick so the OTP screen receives
     * the number that was actually sent.
     */
    String senderID, appKey, status, errorcode, msgFromResp, RequestID, sender_mobile;
    String acno, url;
    private String TAG_SndrID = "senderid", TAG_Status = "status", TAG_ErrorCode = "error_code",
            TAG_Message = "message";
    EditText txtFname, txtLname, txtDOB,
            txtEmail, txtPincode, txtMobileNo;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (helpersfn.LogOut() == 1) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Builds one label per account in database order, e.g. a row with shortName SB and accno 1234
     * shows as SB - 1234, so spinner positions line up with listAcno.
     */
    public void loadSpinners() {
        String spinText, accno, shortName;
        listAcno = dbhelper.getAllAccnoWithoutPCA();
        List<String> accnos = new ArrayList<>();
        for (HashMap<String, String> accDetails : listAcno) {
            shortName = accDetails.get("shortName");
            accno = accDetails.get("accno");
            spinText = shortName + " - " + accno;
            accnos.add(spinText);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                accnos);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spnrAcNo2.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_srsubmit:

                String fname = txtFname.getText().toString().trim();
                String lname = txtLname.getText().toString().trim();
                String dob = txtDOB.getText().toString().trim();
                String email = txtEmail.getText().toString().trim();
                String pincode = txtPincode.getText().toString().trim();
                sender_mobile = txtMobileNo.getText().toString().trim();
                // getSelectedItemPosition gives -1 when nothing is selected, e.g. when there are
                // no accounts; senderAcNo then keeps the value taken from the launching intent.
                int acPos = spnrAcNo2.getSelectedItemPosition();
                if (acPos >= 0) {
                    senderAcNo = listAcno.get(acPos).get("accno");
                }
                // A false result from validate gives one generic required-fields toast, whichever
                // field failed.
                boolean succss = helperIMPS.validate(fname, lname, dob, pincode, email, sender_mobile);
                if (succss) {
                    if (cd.isConnectingToInternet()) {

                        // The argument order is fixed: doInBackground reads url as params[0], the
                        // device id as params[1] and appKey as params[9], so inserting a value
                        // here shifts every posted field.
                        new SenderRegistration().execute(url, helperIMPS.getMacID(), fname, lname,
                                dob, email, sender_mobile, pincode, senderAcNo, appKey);
                    } else {
                        Toast.makeText(IMPSNEWSndrRegtnActivity.this,
                                R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {


                    Toast.makeText(IMPSNEWSndrRegtnActivity.this, R.string.please_enter_all_the_required_fields,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_srcancel:
                finish();
                break;
            // Tapping the DOB field hands the field and the dd/MM/yyyy pattern to
            // Utility.getDatePicker instead of relying on typed text.
            case R.id.txtDOB:
                String where_come = "dd/MM/yyyy";
                Utility.getDatePicker(IMPSNEWSndrRegtnActivity.this, txtDOB, where_come);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impssndr_regtn);
        context = this;
        spnrAcNo2 = findViewById(R.id.spinRcAccnt2);
        btnRegSubmit = findViewById(R.id.btn_srsubmit);
        btnRegSubmit.setOnClickListener(this);
        btnRegCancel = findViewById(R.id.btn_srcancel);
        btnRegCancel.setOnClickListener(this);
        helperIMPS = new HelperIMPS(this);
        helpersfn = new HelperFunctions(this);
        dbhelper = new DatabaseHelper(this);
        cd = new ConnectionDetector(getApplicationContext());
        txtFname = findViewById(R.id.txtFname);
        txtLname = findViewById(R.id.txtLname);
        txtDOB = findViewById(R.id.txtDOB);
        txtEmail = findViewById(R.id.txtEmail);
        txtPincode = findViewById(R.id.txtpincode);
        txtMobileNo = findViewById(R.id.txtMobileNo);
        txtDOB.setOnClickListener(this);
        loadSpinners();
        Intent SenAcNo = getIntent();
        // Null when the launching intent has no "senderAcNo" extra; on submit it is replaced by
        // the account selected in the spinner, when there is one.
        senderAcNo = SenAcNo.getStringExtra("senderAcNo");
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // Built once here and reused by every submit in this activity.
        url = ip + "/imps/newsenderRegistration/";
    }


    /**
     * Returns true only when all five keys are present and status, trimmed, equals true ignoring
     * case. getString throws on any missing key, and that path returns false.
     */
    public boolean parseJsonResponse(String response) {
        boolean value = false;
        try {
            jsonObject = new JSONObject(response);
            status = jsonObject.getString(TAG_Status);
            senderID = jsonObject.getString("sender_id");
            RequestID = jsonObject.getString("RequestID");
            msgFromResp = jsonObject.getString(TAG_Message);
            errorcode = jsonObject.getString(TAG_ErrorCode);
            // Example: a status of " TRUE " is trimmed to TRUE and accepted; "1" or "yes" is not.
            value = (status.trim()).equalsIgnoreCase("true");

        } catch (JSONException e) {
            String activityName = getClass().getName();
            ErrorReporting.reportError(e, activityName, helpersfn.getCustomerName());
            // status keeps whatever was read before the failure. A reply {"status":"401"} with no
            // sender_id sets status to 401 and then throws, so the token message is shown. matches
            // tests the whole string, so 4031 does not qualify, and a reply that is a JSON array
            // throws before status is set.
            if (status != null && (status.matches("403") || status.matches("401"))) {
                msgFromResp = "Token Authentication Failed";
            } else {
                msgFromResp = e.getMessage();
            }

            value = false;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Runs the registration POST on a background thread while a non-cancelable progress dialog
     * covers the screen until onPostExecute dismisses it.
     */
    public class SenderRegistration extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(
                IMPSNEWSndrRegtnActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            APIRequests jObj = new APIRequests(context);
            // Nine form fields are posted; params[0] is the target URL and is not part of the
            // body.
            List<NameValuePair> args = new ArrayList<>(9);
            args.add(new BasicNameValuePair("mac_id", params[1]));
            args.add(new BasicNameValuePair("sender_fname", params[2]));
            args.add(new BasicNameValuePair("sender_lname", params[3]));
            args.add(new BasicNameValuePair("sender_dob", params[4]));
            args.add(new BasicNameValuePair("sender_email", params[5]));
            args.add(new BasicNameValuePair("sender_mobile", params[6]));
            args.add(new BasicNameValuePair("sender_pincode", params[7]));
            args.add(new BasicNameValuePair("acno", params[8]));
            args.add(new BasicNameValuePair("appKey", params[9]));
            String response = jObj.postRequest(params[0], args);
            Log.d("response", "" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String resp) {
            Dialog.dismiss();
            Intent otpscreen;

            // Replies that look like JSON go to parseJsonResponse; anything else is turned into a
            // message by respMessage and shown, and the form stays open for another try.
            if (resp.startsWith("{") || resp.startsWith("[")) {
                if (parseJsonResponse(resp)) {
                    Toast.makeText(IMPSNEWSndrRegtnActivity.this, R.string.please_wait_for_otp,
                            Toast.LENGTH_SHORT).show();
                    otpscreen = new Intent(IMPSNEWSndrRegtnActivity.this, IMPSNEWOTPVerifcnSndrRegActivity.class);
                    otpscreen.putExtra(TAG_SndrID, senderID);
                    // The acno and senderAcNo extras carry the same account number under two keys.
                    otpscreen.putExtra("acno", senderAcNo);
                    otpscreen.putExtra("number", sender_mobile);
                    otpscreen.putExtra("requestid", RequestID);
                    otpscreen.putExtra("senderAcNo", senderAcNo);
                    startActivity(otpscreen);
                } else {
                    Log.d("error", msgFromResp + "  " + resp);
                    Toast.makeText(IMPSNEWSndrRegtnActivity.this, msgFromResp, Toast.LENGTH_LONG)
                            .show();
                    // A rejected registration closes this screen after showing the server or parse
                    // message.
                    finish();
                }
            } else {
                String message = helpersfn.respMessage(resp);
                Toast.makeText(IMPSNEWSndrRegtnActivity.this, message, Toast.LENGTH_LONG).show();
            }

        }
    }
}
