/*
 * Shows a beneficiary's account number and name and lets the user pick one of their own accounts,
 * loaded from the local database, and enter an amount. It then posts an IMPS payment request using
 * the MPIN passed from the previous screen. The reply is parsed into a TrnResponse: an otpRefNo of
 * "0" means the transfer is finished, and any other value opens IMPSOTPVerfcnFndTrnsfrActivity so
 * the user can confirm it with an OTP. A delete button posts a removal request for the same
 * receiver and, the same way, either returns to IMPSActivity or opens OTP verification for the
 * delete. Both AsyncTasks read activity fields filled in onCreate and onClick, so onCreate must
 * load listAcno and the intent extras before any click is handled.
 */
package com.norriria.imps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IMPSFundTrnsfrActivity extends BaseActivity implements View.OnClickListener {
    Context context;
    DatabaseHelper dbhelper;
    HelperIMPS helperIMPS;
    String receiverID, senderID, BenefAcNo, BenefName;
    EditText txtAmt;
    Spinner spnrRemitrAcNo;
    private String Amount;
    String MPIN;
    Button btnSubmit;
    JSONObject jsonObject = null, jsonObjectData = null;
    String url, fndtrnsfrUrl, appKey;
    String msg;
    private String TAG_Status = "status", TAG_ErrorCode = "error_code",
            TAG_Message = "message", TAG_macID = "mac_id",
            TAG_AppKey = "appKey", TAG_MPIN = "mpin",
            TAG_RcvrID = "receiver_id", TAG_RcvrName = "receiver_name",
            TAG_TrnAmt = "txn_amt", TAG_RcvrAcNo = "sender_acno",
            TAG_TrnDate = "time", TAG_ObjName = "data",
            TAG_TxnID = "transactionid", TAG_Fees = "charge",
            TAG_OtpRefNo = "otpRefNo", TAG_Mode = "mode";
    Button btnRemoveRec;
    ConnectionDetector cd;
    HelperFunctions helpersfn;
    /**
     * One map per own account with keys "shortName" and "accno". The spinner labels are built from
     * it in the same order, and onClick maps a selected label back to its account number by
     * comparing strings.
     */
    private List<HashMap<String, String>> listAcno;
    private String regUser;
    /**
     * Elapsed-realtime milliseconds of the last accepted submit; starting at 0 lets the first tap
     * through.
     */
    private long mLastClickTime = 0;
    String ReceiverIFSC;
    private String mode;
    TextView txtBenefAcNo,txtBenefName;
    /**
     * While LogOut reports 1, every touch is dropped before it reaches any view.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (helpersfn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Each label joins short name and number, e.g. shortName "SB" and accno "1234" give "SB -
     * 1234". That exact format must match the lookup in onClick.
     */
    public void loadAccno() {
        listAcno = dbhelper.getAllAccnoWithoutPCA();
        List<String> lables = new ArrayList<String>();

        for (HashMap<String, String> itr : listAcno) {

            String language = itr.get("shortName") + " - " + itr.get("accno");
            lables.add(language);
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, lables);

        dataAdapter
                .setDropDownViewResource(R.layout.simple_spinner_dropdown);

        spnrRemitrAcNo.setAdapter(dataAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("imps", "in imps");
        setContentView(R.layout.activity_impstrnsfr_details);
        context = this;
        // Forwarded unchanged as "mode_type" in both the payment and delete requests, and to the
        // OTP screen.
        mode=getIntent().getStringExtra("mode");
        helperIMPS = new HelperIMPS(IMPSFundTrnsfrActivity.this);
        dbhelper = new DatabaseHelper(IMPSFundTrnsfrActivity.this);
        cd = new ConnectionDetector(IMPSFundTrnsfrActivity.this);
        helpersfn = new HelperFunctions(IMPSFundTrnsfrActivity.this);
        regUser = helpersfn.getCustomerName();
        spnrRemitrAcNo = findViewById(R.id.spinRemitrAccnt);
        txtBenefAcNo = findViewById(R.id.txtbAcNo);
        txtBenefName = findViewById(R.id.txtbname);

        txtAmt = findViewById(R.id.txtbAmount);
        btnSubmit = findViewById(R.id.btn_itrnsubmit);
        btnSubmit.setOnClickListener(this);

        btnRemoveRec = findViewById(R.id.btn_recdelete);
        btnRemoveRec.setOnClickListener(this);

        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // Two endpoints are used: url for deleting the receiver and fndtrnsfrUrl for the payment
        // request.
        url = ip + "/imps/deleteReceiver/";
        fndtrnsfrUrl = ip + "/imps/paymentRequest/";

        // Getting Intent
        receiverID = getIntent().getExtras().getString("receiverID");
        // These reads, and the one above, need the intent to carry extras; getExtras() returns
        // null otherwise and the chained call throws.
        BenefAcNo = getIntent().getExtras().getString("acNo");
        BenefName = getIntent().getExtras().getString("name");
        ReceiverIFSC = getIntent().getExtras().getString("ReceiverIFSC");
        // The MPIN from the previous screen is sent as is under "mpin"; it is not checked on this
        // screen.
        MPIN = getIntent().getExtras().getString("mpin");

        txtBenefAcNo.setText(BenefAcNo);
        txtBenefName.setText(BenefName);
        loadAccno();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_itrnsubmit:

                // Debounce: taps at 5000 and 5600 ms give a difference of 600, so the second is
                // ignored. Taps at 5000 and 6000 ms differ by exactly 1000, which is not below
                // 1000, so both are accepted.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Amount = txtAmt.getText().toString().trim();
                String accno=spnrRemitrAcNo.getSelectedItem().toString();
                String mAcno = "";
                // The label is mapped back to its account number by rebuilding each entry's
                // label. The first entry whose label equals the selection wins. mAcno stays empty
                // when nothing matches, and validate then judges it.
                for(HashMap<String, String> itr:listAcno){
                    if(accno.equals(itr.get("shortName") + " - " + itr.get("accno"))){
                        mAcno = itr.get("accno");
                        break;
                    }
                }
                // validate judges the amount and the mapped account together. A false result shows
                // the all-fields-required toast and sends nothing.
                boolean flag = helperIMPS.validate(Amount, mAcno);
                if (flag) {
                    if (cd.isConnectingToInternet()) {
                        TransferAmount fundTrnsfr = new TransferAmount();
                        String accno1 = spnrRemitrAcNo.getSelectedItem().toString();
                        String mAcno1 = "";
                        for(HashMap<String, String> itr:listAcno){
                            if(accno1.equals(itr.get("shortName") + " - " + itr.get("accno"))){
                                mAcno1 = itr.get("accno");
                                break;
                            }
                        }
                        // The order must match doInBackground: URL, MAC ID, receiver ID,
                        // beneficiary name, amount, own account, app key, MPIN, mode.
                        fundTrnsfr.execute(fndtrnsfrUrl,
                                helperIMPS.getMacID(), receiverID, BenefName,
                                Amount, mAcno1, appKey, MPIN,mode);
                    } else {
                        Toast.makeText(IMPSFundTrnsfrActivity.this,
                                R.string.please_check_your_connection_and_try_again,
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(IMPSFundTrnsfrActivity.this,
                            R.string.required_all_fields, Toast.LENGTH_LONG)
                            .show();
                }
                break;

            case R.id.btn_recdelete:

                if (cd.isConnectingToInternet()) {
                    DeleteReceiver deletereceiver = new DeleteReceiver();
                    deletereceiver.execute(url, helperIMPS.getMacID(),
                            receiverID, appKey,mode);
                } else {
                    Toast.makeText(IMPSFundTrnsfrActivity.this,
                            "Please check your connection and try again ",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * Posts the payment and routes on the reply. RemitrAcNo keeps args[5] so onPostExecute can
     * pass the sender's account to the OTP screen.
     */
    public class TransferAmount extends AsyncTask<String, Void, String> {

        String errormsg = "";
        String RemitrAcNo;

        private ProgressDialog Dialog = new ProgressDialog(
                IMPSFundTrnsfrActivity.this, R.style.CustomDialog);
        TrnResponse objResponse;

        @Override
        protected String doInBackground(String... args) {
            RemitrAcNo = args[5];
            APIRequests objAPIReq = new APIRequests(context);
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair(TAG_macID, args[1]));
            params.add(new BasicNameValuePair(TAG_RcvrID, args[2]));
            params.add(new BasicNameValuePair(TAG_RcvrName, args[3]));
            params.add(new BasicNameValuePair(TAG_TrnAmt, args[4]));
            // The user's own account is sent under the "sender_acno" key.
            params.add(new BasicNameValuePair(TAG_RcvrAcNo, args[5]));
            params.add(new BasicNameValuePair(TAG_AppKey, args[6]));
            params.add(new BasicNameValuePair(TAG_MPIN, args[7]));
            params.add(new BasicNameValuePair("mode_type", args[8]));
            // The customer name comes from the database and the IFSC from the activity field, not
            // from the task arguments.
            params.add(new BasicNameValuePair("custName", dbhelper.getCustomerName()));
            params.add(new BasicNameValuePair("IFSC_code", ReceiverIFSC));

            String strResp = objAPIReq.postRequest(args[0], params);
            return strResp;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            Log.e("Fnd Tr response data", result);
            if (result.startsWith("{") || result.startsWith("[")) {
                objResponse = parseJsonResponse(result);


                // parseJsonResponse always sets a status, either read from the reply or forced to
                // "false", so this call has a value to compare.
                if (objResponse.getStatus().trim().equalsIgnoreCase("true")) {
                    // When status is "true" here, parsing reached the data block, so otpRefNo was
                    // set. A value of "0" means no OTP step is needed.
                    if (objResponse.getOtpRefNo().equals("0")) {
                        Toast.makeText(IMPSFundTrnsfrActivity.this,
                                R.string.fund_successfully_transfered, Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    } else {

                        Toast.makeText(IMPSFundTrnsfrActivity.this,
                                R.string.fund_transfer_confirm_with_OTP,
                                Toast.LENGTH_SHORT).show();

                        // This activity is not finished, so backing out of OTP verification
                        // returns here.
                        Intent trnsfr = new Intent(IMPSFundTrnsfrActivity.this, IMPSOTPVerfcnFndTrnsfrActivity.class);
                        trnsfr.putExtra(TAG_RcvrID, receiverID);
                        trnsfr.putExtra("acno", RemitrAcNo);
                        trnsfr.putExtra("responseObj", objResponse);
                        trnsfr.putExtra("mode",mode);
                        trnsfr.putExtra("transferAmount",Amount);
                        trnsfr.putExtra("ReceiverName",BenefName);
                        trnsfr.putExtra(" ReceiverIFSC",ReceiverIFSC);
                        trnsfr.putExtra("ReceiverAccNo",BenefAcNo);

                        startActivity(trnsfr);

                    }
                } else {
                    // A non-blank server message is shown as is; otherwise the error code is
                    // mapped to text by respMessage.
                    if (objResponse.getMsg() != null && !objResponse.getMsg().trim().isEmpty()) {
                        Toast.makeText(IMPSFundTrnsfrActivity.this,
                                objResponse.getMsg(),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        errormsg = helpersfn.respMessage(objResponse.getErrorcode());
                        Toast.makeText(IMPSFundTrnsfrActivity.this,
                                errormsg,
                                Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                errormsg = helpersfn.respMessage(result);
                Toast.makeText(IMPSFundTrnsfrActivity.this,
                        errormsg,
                        Toast.LENGTH_SHORT).show();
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
     * Besides status and message, the reply must hold a "data" object even when status is false.
     * Example: {"status":"false","message":"Low balance"} sets both values, then
     * getJSONObject("data") throws and the catch forces status "false", while the message "Low
     * balance" is kept for the caller's toast. Transaction ID, amount, charge and otpRefNo are
     * read only for a true status.
     */
    public TrnResponse parseJsonResponse(String results) {

        TrnResponse TrResponse = new TrnResponse();
        try {

            jsonObject = new JSONObject(results);
            TrResponse.setStatus(jsonObject.getString(TAG_Status));
            TrResponse.setMsg(jsonObject.getString(TAG_Message));
            jsonObjectData = jsonObject.getJSONObject(TAG_ObjName);
            if (TrResponse.getStatus().trim().equalsIgnoreCase("true")) {

                TrResponse.setTxnID(jsonObjectData.getString(TAG_TxnID));
                TrResponse.setTrnAmount(jsonObjectData.getString("amount"));
                TrResponse.setFees(jsonObjectData.getString(TAG_Fees));
                TrResponse.setOtpRefNo(jsonObjectData.getString(TAG_OtpRefNo));
            }
        } catch (JSONException e) {

            ErrorReporting.reportError(e, getClass().getName(), regUser);


            try {
                // A status of exactly "401" or "403" means the token was rejected, and the user is
                // sent to MPIN registration.
                if (jsonObject != null && (jsonObject.getString(TAG_Status).matches("403") || jsonObject.getString(TAG_Status).matches("401"))) {
                    Toast.makeText(IMPSFundTrnsfrActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                    Intent replace = new Intent(IMPSFundTrnsfrActivity.this, Reg_mPinActivity.class);
                    startActivity(replace);
                    finish();
                }
            } catch (JSONException e1) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);

                e1.printStackTrace();
            }
            msg = e.getMessage();
            e.printStackTrace();
            // Forcing "false" sends the caller down its failure branch whatever the reply held.
            TrResponse.setStatus("false");
        }

        return TrResponse;
    }

    /**
     * Arguments arrive by position: URL, MAC ID, receiver ID, app key, mode.
     */
    public class DeleteReceiver extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(
                IMPSFundTrnsfrActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... args) {

            APIRequests objAPIReq = new APIRequests(context);
            List<NameValuePair> params = new ArrayList<NameValuePair>(3);
            params.add(new BasicNameValuePair(TAG_macID, args[1]));
            params.add(new BasicNameValuePair(TAG_RcvrID, args[2]));
            params.add(new BasicNameValuePair(TAG_AppKey, args[3]));
            params.add(new BasicNameValuePair("mode_type", args[4]));
            String strResp = objAPIReq.postRequest(args[0], params);
            return strResp;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            String Response = "";
            if (result.startsWith("{") || result.startsWith("[")) {

                try {
                    Log.e("response", result);
                    JSONObject jObj = new JSONObject(result);

                    // Unlike the transfer path, status is compared without trimming, so "true "
                    // counts as failure here.
                    String status = jObj.getString("status");
                    if (status.equalsIgnoreCase("true")) {
                        String otpRefNo = jObj.getString("otpRefNo");
                        // "0" means the receiver was deleted outright, so the user returns to
                        // IMPSActivity. Any other value opens OTP verification with that reference
                        // and the receiver ID. Both branches finish this screen.
                        if (otpRefNo.equalsIgnoreCase("0")) {
                            Toast.makeText(IMPSFundTrnsfrActivity.this,
                                    R.string.successfully_deleted,
                                    Toast.LENGTH_SHORT).show();
                            Intent back = new Intent(IMPSFundTrnsfrActivity.this,
                                    IMPSActivity.class);
                            startActivity(back);
                            finish();
                        } else {
                            Intent otpDel = new Intent(
                                    IMPSFundTrnsfrActivity.this,
                                    IMPSOTPVerfcnDeleteBenefActivity.class);
                            otpDel.putExtra("otpRefNo",
                                    jObj.getString("otpRefNo"));
                            otpDel.putExtra(TAG_RcvrID, receiverID);
                            startActivity(otpDel);
                            finish();
                        }

                    } else {
                        Toast.makeText(IMPSFundTrnsfrActivity.this,
                                R.string.sorry_try_again,
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {

                    // A missing status or otpRefNo key, or malformed JSON, ends here with a
                    // generic toast.
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    Toast.makeText(IMPSFundTrnsfrActivity.this,
                            R.string.oops_contact_administrator,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // Non-JSON replies are turned into readable text by respMessage.
                Response = helpersfn.respMessage(result);
                Toast.makeText(IMPSFundTrnsfrActivity.this, Response,
                        Toast.LENGTH_SHORT).show();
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
}
