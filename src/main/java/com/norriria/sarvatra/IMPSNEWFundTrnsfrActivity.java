/*
 * Runs an IMPS fund transfer to one saved beneficiary, whose details arrive as intent extras, and
 * also lets the user delete that beneficiary or check the account holder's name with the bank.
 * onCreate must run first: it binds the views, builds the three endpoint URLs from R.string.ip,
 * reads the extras and fills the source-account spinner from the local database. A click then
 * starts one of three AsyncTasks (TransferAmount, DeleteReceiver, VerifyName). Each task posts
 * form pairs to its endpoint on a background thread and handles the reply on the UI thread. A
 * successful payment request opens the OTP screen, and a successful delete returns to the receiver
 * list.
 */
package com.norriria.sarvatra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.TrnResponse;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.CommonErrorDialog;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the submit button, the delete button and the verified-name hint.
 * onClick routes each one by view id.
 */
public class IMPSNEWFundTrnsfrActivity extends BaseActivity implements View.OnClickListener {

    Spinner spnrRemitrAcNo;

    Button btnSubmit, btnRemoveRec;
    ConnectionDetector cd;
    SharedPreferences prfs;
    /**
     * url is the delete-receiver endpoint and fndtrnsfrUrl the payment endpoint. The beneficiary
     * values come from intent extras and do not change after onCreate.
     */
    String url, BenefAcNo, BenefName, fndtrnsfrUrl, receiverID;
    Context context;
    /**
     * Shared with parseJsonResponse, which overwrites both fields on every call.
     */
    JSONObject jsonObject = null;
    JSONObject jsonObjectData = null;
    EditText txtAmt;

    /**
     * Amount holds the trimmed text from the last submit. TransferAmount.onPostExecute reads it
     * again to pass the submitted amount to the OTP screen.
     */
    String senderID, Amount = "", RecMobileNo;
    DatabaseHelper dbhelper;
    /**
     * Kept in the same order as the spinner labels, so a selected label can be mapped back to its
     * account row.
     */
    private List<HashMap<String, String>> listAcno;
    TextView txtBenefAcNo, txtBenefName, sarvatraVerifiedNameTv, sarvatraVerifiedNameHintTv;
    HelperIMPS helperIMPS;
    HelperFunctions helpersfn;
    String msg;
    String BenefIFSC, appKey;
    LinearLayout sarvatraVerificationLyt;
    ImageView sarvatraVerifiedImageIv;
    private String TAG_Status = "status";
    private String TAG_ErrorCode = "error_code";
    private String TAG_Message = "message";
    private String TAG_macID = "mac_id";
    private String TAG_AppKey = "appKey";
    private String TAG_RcvrID = "receiver_id";
    private String TAG_RcvrName = "receiver_name";
    private String TAG_TrnAmt = "txn_amt";
    private String TAG_RcvrAcNo = "sender_acno";
    private String TAG_TxnID = "txnid";
    private String TAG_UtxnID = "user_txnid";
    private String TAG_Fees = "total_charges";
    private String TAG_DebitAmt = "amount_tobe_debited";
    private String TAG_Mode = "mode";
    private String TAG_TrnDate = "time";
    private String TAG_ObjName = "data";
    private String senderAcNo, verifyNameUrl;
    private String regUser;

    /**
     * While helpersfn.LogOut() returns 1, every touch is consumed here (false is returned without
     * dispatching), so no view receives clicks.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (helpersfn.LogOut() == 1) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Spinner labels are "shortName - accno" in the same order as listAcno. Later code recovers
     * the account whose label equals the selected one.
     */
    public void loadAccno() {
        // Each row must carry "shortName" and "accno". Both the spinner labels and every later
        // label-to-account lookup rebuild the string from these two keys.
        listAcno = dbhelper.getAllAccnoWithoutPCA();
        List<String> cOLlist = new ArrayList<String>();
        for (HashMap<String, String> c1 : listAcno) {
            String strGP = c1.get("shortName") + " - " + c1.get("accno");
            cOLlist.add(strGP);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, cOLlist);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spnrRemitrAcNo.setAdapter(dataAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_itrnsubmit:
                Log.d("payment", "in submit");
                // The amount is trimmed before validation, so " 500 " is treated as "500".
                Amount = txtAmt.getText().toString().trim();
                String remitrAC = "";
                String remitrAcName = spnrRemitrAcNo.getSelectedItem().toString();

                // Linear scan over listAcno. If no label matches, remitrAC stays "" and is sent to
                // the server as that empty value.
                for (HashMap<String, String> c1 : listAcno) {
                    if (remitrAcName.equals(c1.get("shortName") + " - " + c1.get("accno"))) {
                        remitrAC = c1.get("accno");
                        break;
                    }
                }
                if (helperIMPS.validate(Amount)) {
                    Log.d("payment", "in if");
                    // The accepted range is 100 to 100000 inclusive. For example, 99 shows the
                    // minimum-amount toast, while 100 and 100000 pass and 100001 shows the
                    // maximum-amount toast. Both failures return before any network call.
                    int intAmount = Integer.parseInt(Amount);

                    if (intAmount < 100) {
                        Toast.makeText(IMPSNEWFundTrnsfrActivity.this, R.string.minimum_amount_should_be_100, Toast.LENGTH_LONG).show();
                        return;
                    } else if (intAmount > 100000) {
                        Toast.makeText(IMPSNEWFundTrnsfrActivity.this, R.string.imps_maximum_amount, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        Log.d("payment", "in else correct");
                    }
                    // Connectivity is checked only after the amount passes, so an invalid amount
                    // never reaches the server.
                    if (cd.isConnectingToInternet()) {
                        Log.d("payment", "in connection");

                        String acnotrnsfr = spnrRemitrAcNo.getSelectedItem().toString();
                        String IFSCCode = "";
                        for (HashMap<String, String> c1 : listAcno) {
                            if (acnotrnsfr.equals(c1.get("shortName") + " - " + c1.get("accno"))) {
                                IFSCCode = c1.get("accno");
                                break;
                            }
                        }
                        Log.d("payment", "before url");

                        Log.d("url call", "" + helperIMPS.getMacID());
                        Log.d("url call", " " + receiverID);
                        Log.d("url call", " " + Amount);

                        // Argument positions must match the indices read in
                        // TransferAmount.doInBackground: 0 URL, 1 mac id, 2 receiver id, 3 amount,
                        // 4 app key, 5 beneficiary account, 6 receiver mobile, 7 selected source
                        // account, 8 beneficiary name, 9 beneficiary IFSC.
                        new TransferAmount().execute(fndtrnsfrUrl, helperIMPS.getMacID(), receiverID, Amount, appKey, BenefAcNo, RecMobileNo, remitrAC, BenefName, BenefIFSC);
                    } else {
                        Toast.makeText(IMPSNEWFundTrnsfrActivity.this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(IMPSNEWFundTrnsfrActivity.this, R.string.required_all_fields, Toast.LENGTH_LONG).show();
                }
                break;
            // Deleting the receiver needs only the receiver id from the extras. No confirmation
            // step runs before the request is sent.
            case R.id.btn_recdelete:
                if (cd.isConnectingToInternet()) {
                    new DeleteReceiver().execute(url, helperIMPS.getMacID(), receiverID, appKey);

                } else {
                    Toast.makeText(IMPSNEWFundTrnsfrActivity.this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                }
                break;

            // Tapping the hint asks the server for the holder name of BenefAcNo and BenefIFSC.
            case R.id.verifiedNameHint:
                String remitrAC1 = "";
                String remitrAcName1 = spnrRemitrAcNo.getSelectedItem().toString();

                for (HashMap<String, String> c1 : listAcno) {
                    if (remitrAcName1.equals(c1.get("shortName") + " - " + c1.get("accno"))) {
                        remitrAC1 = c1.get("accno");
                        break;
                    }
                }
                // The sender account sent here is senderAcNo from the intent extras, not the
                // spinner selection.
                new VerifyName().execute(verifyNameUrl, helperIMPS.getMacID(), appKey, BenefAcNo, BenefIFSC, senderAcNo);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d("imps", "in imps");
        setContentView(R.layout.activity_impstrnsfr_details);
        // Stored for the tasks, which build APIRequests from this context on their background
        // threads.
        context = this;
        helperIMPS = new HelperIMPS(this);
        dbhelper = new DatabaseHelper(this);
        cd = new ConnectionDetector(this);
        helpersfn = new HelperFunctions(this);
        regUser = helpersfn.getCustomerName();
        spnrRemitrAcNo = findViewById(R.id.spinRemitrAccnt);
        txtBenefAcNo = findViewById(R.id.txtbAcNo);
        txtBenefName = findViewById(R.id.txtbname);
        txtAmt = findViewById(R.id.txtbAmount);
        sarvatraVerificationLyt = findViewById(R.id.sarvatraVerificationLyt);
        sarvatraVerifiedNameTv = findViewById(R.id.verifiedName);
        sarvatraVerifiedImageIv = findViewById(R.id.verifiedIcon);
        sarvatraVerifiedNameHintTv = findViewById(R.id.verifiedNameHint);
        sarvatraVerifiedNameHintTv.setOnClickListener(this);
        btnSubmit = findViewById(R.id.btn_itrnsubmit);
        btnSubmit.setOnClickListener(this);
        btnRemoveRec = findViewById(R.id.btn_recdelete);
        btnRemoveRec.setOnClickListener(this);
        // All three endpoints share the same base taken from R.string.ip. Each path keeps its
        // trailing slash.
        String IP = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url = IP + "/imps/newDeleteReceiver/";
        fndtrnsfrUrl = IP + "/imps/newpaymentRequest/";
        verifyNameUrl = IP + "/imps/verify-beneficiary-name/";
        // The starting activity must supply these extras. The keys are case-sensitive, for example
        // "BenefIFSC", "senderAcNo" and "recmobile".
        Bundle bundle = getIntent().getExtras();
        receiverID = bundle.getString("receiverID");
        RecMobileNo = bundle.getString("recmobile");
        BenefAcNo = bundle.getString("acNo");
        BenefName = bundle.getString("name");
        BenefIFSC = bundle.getString("BenefIFSC");
        senderAcNo = bundle.getString("senderAcNo");
        txtBenefAcNo.setText(BenefAcNo);
        txtBenefName.setText(BenefName);
        // The hint starts visible so the user can request name verification. VerifyName later
        // swaps it for the verified name and icon.
        sarvatraVerifiedNameHintTv.setVisibility(View.VISIBLE);

        // Called last, after spnrRemitrAcNo has been bound, because it sets that spinner's
        // adapter.
        loadAccno();
    }


    /**
     * Despite its name, the parameter is the raw response body. The keys "status", "error_code",
     * "message" and the "data" object are all required; RequestID is read only when status is
     * "true". For example,
     * {"status":"true","error_code":"0","message":"ok","data":{"RequestID":"R1"},"SenderMobileNo":"..."}
     * fills every field.
     */
    public TrnResponse parseJsonResponse(String url) {
        Log.d("json parser1", "try");
        TrnResponse objTrRes = new TrnResponse();
        try {
            Log.d("json parser2", "try");
            jsonObject = new JSONObject(url);
            objTrRes.setStatus(jsonObject.getString(TAG_Status));
            objTrRes.setErrorcode(jsonObject.getString(TAG_ErrorCode));
            objTrRes.setMsg(jsonObject.getString(TAG_Message));
            // Read before status is checked, so a reply without "data" throws even when status is
            // "false". Fields set before the throw keep their values.
            jsonObjectData = jsonObject.getJSONObject(TAG_ObjName);
            if (objTrRes.getStatus().trim().equalsIgnoreCase("true")) {
                Log.d("json parser", "try");
                objTrRes.setRequestID(jsonObjectData.getString("RequestID"));
                Log.d("json parser end", "try");
                // SenderMobileNo is read from the top-level object, not from "data".
                objTrRes.setSenderMobileNo(jsonObject.getString("SenderMobileNo"));
            }

        } catch (JSONException e) {
            ErrorReporting.reportError(e, this.getClass().getName(), regUser);
            Log.d("json parser", "catch");
            msg = e.getMessage();
            e.printStackTrace();
            objTrRes.setStatus("false");

        }
        return objTrRes;
    }

    /**
     * Sends the payment request. On success it moves to OTP verification; on failure it shows a
     * mapped error message.
     */
    public class TransferAmount extends AsyncTask<String, Void, String> {
        TrnResponse objResponse;
        String RemitrAcNo;
        String errormsg = "";

        /**
         * Created when the task is constructed, so each execute() needs a new task instance. It is
         * shown in onPreExecute and dismissed first in onPostExecute.
         */
        private ProgressDialog Dialog = new ProgressDialog(IMPSNEWFundTrnsfrActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            Log.d("payment", "in doinbackgrnd");
            APIRequests apiRequests = new APIRequests(context);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);

            nameValuePairs.add(new BasicNameValuePair(TAG_macID, params[1]));
            nameValuePairs.add(new BasicNameValuePair(TAG_RcvrID, params[2]));
            nameValuePairs.add(new BasicNameValuePair(TAG_TrnAmt, params[3]));
            nameValuePairs.add(new BasicNameValuePair(TAG_AppKey, params[4]));
            nameValuePairs.add(new BasicNameValuePair("RecAcc", params[5]));
            nameValuePairs.add(new BasicNameValuePair("RecMobileNo", params[6]));
            nameValuePairs.add(new BasicNameValuePair("SenderAcNo", params[7]));
            nameValuePairs.add(new BasicNameValuePair("BenefName", params[8]));
            nameValuePairs.add(new BasicNameValuePair("BenefIFSC", params[9]));

            String response = apiRequests.postRequest(params[0], nameValuePairs);

            Log.d("payment", "end");
            Log.d("payment2", "" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            Log.d("in post", "post execute");
            // Only a body starting with "{" or "[" is parsed as JSON. Any other text, such as a
            // transport error string, goes to helpersfn.respMessage to be turned into a user
            // message.
            if ((result.startsWith("{")) || (result.startsWith("["))) {
                Log.d("payment", "in post req");
                objResponse = parseJsonResponse(result);
                Log.d("payment2", "in post req");
                // The status is compared after trimming and ignoring case, so " TRUE " counts as
                // success.
                if (objResponse.getStatus().trim().equalsIgnoreCase("true")) {
                    Toast.makeText(IMPSNEWFundTrnsfrActivity.this, R.string.fund_transfer_confirm_with_OTP, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(IMPSNEWFundTrnsfrActivity.this, IMPSNEWOTPVerfcnFndTrnsfrActivity.class);

                    String remitrAcName = spnrRemitrAcNo.getSelectedItem().toString();

                    for (HashMap<String, String> c1 : listAcno) {
                        if (remitrAcName.equals(c1.get("shortName") + " - " + c1.get("accno"))) {
                            RemitrAcNo = c1.get("accno");
                            break;
                        }
                    }
                    // The OTP screen receives the parsed TrnResponse, which carries RequestID,
                    // plus the amount, beneficiary account and IFSC. SenderAcNo is taken from the
                    // intent extras, not from RemitrAcNo.
                    intent.putExtra("SenderAcNo", senderAcNo);
                    intent.putExtra("responseObj", objResponse);
                    intent.putExtra("amount", Amount);
                    intent.putExtra("recAcc", BenefAcNo);
                    intent.putExtra("recIFSC", BenefIFSC);
                    startActivity(intent);

                } else {
                    // Failure is shown by mapping the server's error code through respMessage, not
                    // by showing the server's message text.
                    errormsg = helpersfn.respMessage(objResponse.getErrorcode());
                    Toast.makeText(IMPSNEWFundTrnsfrActivity.this, errormsg, Toast.LENGTH_SHORT).show();

                }
            } else {
                errormsg = helpersfn.respMessage(result);
                Toast.makeText(IMPSNEWFundTrnsfrActivity.this, errormsg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {

            Dialog.setMessage(getString(R.string.processing));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }


    }

    /**
     * Posts the mac id, receiver id and app key to the delete endpoint, then acts on the status in
     * the reply.
     */
    public class DeleteReceiver extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(IMPSNEWFundTrnsfrActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {

            APIRequests apiRequests = new APIRequests(context);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair(TAG_macID, params[1]));
            nameValuePairs.add(new BasicNameValuePair(TAG_RcvrID, params[2]));
            nameValuePairs.add(new BasicNameValuePair(TAG_AppKey, params[3]));
            String response = apiRequests.postRequest(params[0], nameValuePairs);

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();

            if ((result.startsWith("{")) || (result.startsWith("["))) {
                Log.d("parser", "in post req");
                try {
                    JSONObject object = new JSONObject(result);
                    Log.d("parser", "here");
                    // Only the "status" field is read. A "[" body passes the prefix check, but
                    // JSONObject cannot parse it, so it ends in the JSONException branch.
                    if (object.getString("status").equalsIgnoreCase("true")) {
                        Toast.makeText(IMPSNEWFundTrnsfrActivity.this, R.string.successfully_deleted, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(IMPSNEWFundTrnsfrActivity.this, IMPSNEWActivity.class);
                        intent.putExtra("senderAcNo", senderAcNo);
                        startActivity(intent);
                        // The activity finishes after opening the list, so Back does not return to
                        // a screen for a deleted receiver.
                        finish();
                    } else {
                        Toast.makeText(IMPSNEWFundTrnsfrActivity.this, R.string.sorry_try_again, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException j) {
                    ErrorReporting.reportError(j, this.getClass().getName(), regUser);
                    Toast.makeText(IMPSNEWFundTrnsfrActivity.this, R.string.oops_contact_administrator, Toast.LENGTH_SHORT).show();
                }
            } else {
                String errormsg = helpersfn.respMessage(result);
                Toast.makeText(IMPSNEWFundTrnsfrActivity.this, errormsg, Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPreExecute() {

            Dialog.setMessage(getString(R.string.deleting_receiver));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Looks up the beneficiary's registered name and toggles the verified-name views to show it.
     */
    public class VerifyName extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(IMPSNEWFundTrnsfrActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {

            APIRequests apiRequests = new APIRequests(context);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
            nameValuePairs.add(new BasicNameValuePair("mac_id", params[1]));
            nameValuePairs.add(new BasicNameValuePair("app_key", params[2]));
            nameValuePairs.add(new BasicNameValuePair("rec_acno", params[3]));
            nameValuePairs.add(new BasicNameValuePair("rec_ifsc", params[4]));
            nameValuePairs.add(new BasicNameValuePair("sender_acno", params[5]));
            String response = apiRequests.postRequest(params[0], nameValuePairs);


            return response;
        }


        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            try {
                // No prefix check is done here. Any non-JSON body throws JSONException and shows
                // the contact-administrator toast.
                JSONObject object = new JSONObject(result);
                if (object.getString("status").equalsIgnoreCase("true")) {
                    JSONObject object1 = object.getJSONObject("result");
                    String benefName = object1.getString("BeneName");
                    // An empty name, or the literal text "null", counts as unverified: the name
                    // and icon stay hidden and the hint stays tappable for another try.
                    if (TextUtils.isEmpty(benefName) || benefName.equals("null")) {
                        sarvatraVerifiedNameTv.setVisibility(View.GONE);
                        sarvatraVerifiedImageIv.setVisibility(View.GONE);
                        sarvatraVerifiedNameHintTv.setVisibility(View.VISIBLE);
                    } else {
                        sarvatraVerifiedNameTv.setText(benefName);
                        sarvatraVerifiedNameTv.setVisibility(View.VISIBLE);
                        sarvatraVerifiedImageIv.setVisibility(View.VISIBLE);
                        sarvatraVerifiedNameHintTv.setVisibility(View.GONE);
                    }

                } else {
                    // When status is not "true", the server's own "message" is shown in a dialog.
                    // If that key is missing, the JSONException branch runs instead.
                    new CommonErrorDialog(IMPSNEWFundTrnsfrActivity.this, "Error!", object.getString("message")).show();
                }
            } catch (JSONException e) {
                ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                Toast.makeText(IMPSNEWFundTrnsfrActivity.this, R.string.oops_contact_administrator, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.loading));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }
}
