/*
 * Screen for registering a transfer beneficiary: it collects payee details, validates them by
 * mode, posts them to the receiverRegistration endpoint on a background task, and then either
 * closes or opens the OTP verification screen. onCreate must run before any click, because it
 * assigns the helpers, the URL and the two values that steer every later step: NEFTKey and
 * BenefType. NEFTKey picks the form flow, the request fields and the success routing. BenefType,
 * set first in onCreate and then by the radio group, picks intra versus inter validation, the
 * request fields and the extras passed on.
 */
package com.norriria.neft;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NEFTAddBenefByIFSCActivity extends BaseActivity implements View.OnClickListener {

    String url;
    Button btnSubmit, btnCancel;
    HelperIMPS helperIMPS;
    HelperFunctions helpersfn;
    EditText txtbenefMobile, txtbenefIFSC, txtbenefName, txtbenefAcNo,txtbenefCnfAcNo, txtTransferlimit;
    EditText txtaddr1, txtaddr2, txtaddr3;
    String senderID, otpRefNo, receiverID, status, respMsg;
    String appKey;
    ConnectionDetector cd;
    Context context;
    JSONObject jsonObject = null;
    Boolean IsIMPS = false;
    private String mode;
    TextView tvConfirmReciverAccMsg;
    /**
     * 1 means inter-bank (IFSC visible) and 2 means intra-bank (IFSC hidden). It is sent as
     * BeneficiaryType and forwarded to the OTP screen as the benef_type extra.
     */
    int BenefType = 0;
    LinearLayout lay_BenefType, Lay_Address,Lay_IFSC;
    private RadioButton intra, inter;
    RadioGroup radioGroupBenefType;
    String errorcode;
    private String TAG_macID = "mac_id";
    private String TAG_AppKey = "appKey";
    private String TAG_RcvrName = "receiver_name";
    private String TAG_RcvrMobile = "receiver_mobile";
    private String TAG_Ifsc = "receiver_IFSC_code";
    private String TAG_RcvrAccnt = "receiver_accountno";
    private String TAG_TransLimit = "TransferLimit";
    private String TAG_Addr1 = "Address1";
    private String TAG_Addr2 = "Address2";
    private String TAG_Addr3 = "Address3";
    private String TAG_BenefType = "BeneficiaryType";
    /**
     * onCreate replaces this initial value with the stored key (default "0"), or with "1" when
     * isIMPS is set. Keys "1" and "2" use the beneficiary-type flow with a transfer limit; any
     * other value uses the three-field flow.
     */
    private String NEFTKey = "1";
    private String TAG_Status = "status";
    private String TAG_Message = "message";
    private String TAG_SndrID = "senderid";

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When LogOut returns 1, the touch is consumed here and no view in the screen receives it.
        if (helpersfn.LogOut() == 1) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neftadd_benef_by_ifsc);
        Intent i = getIntent();
        mode = i.getStringExtra("mode");
        context = this;
        btnSubmit = findViewById(R.id.btn_ifsubmit);
        btnSubmit.setOnClickListener(this);
        IsIMPS = getIntent().getBooleanExtra("isIMPS", false);

        Lay_IFSC = findViewById(R.id.lay_ifsc);
        txtbenefIFSC = findViewById(R.id.txtrcvrifsc);
        lay_BenefType = findViewById(R.id.layout_beneftype);
        Lay_Address = findViewById(R.id.layout_address);
        tvConfirmReciverAccMsg = findViewById(R.id.tvConfirmReciverAccMsg);
        txtbenefCnfAcNo = findViewById(R.id.txtcnfmrcvracno);

        SharedPreferences sharedpref = getApplicationContext().getSharedPreferences("impskey", Context.MODE_PRIVATE);
        // A missing neftkey entry in the impskey preferences reads as "0".
        NEFTKey = sharedpref.getString("neftkey", "0");
        Log.e("neftkey",NEFTKey);
        // The stored key sets the starting layout. "0" shows IFSC, hides the confirmation field
        // and gives BenefType 1. Any other value hides IFSC, shows confirmation and gives
        // BenefType 2.
        if (NEFTKey.trim().equals("0")) {
            Lay_IFSC.setVisibility(View.VISIBLE);
            tvConfirmReciverAccMsg.setVisibility(View.GONE);
            txtbenefCnfAcNo.setVisibility(View.GONE);
            BenefType = 1;
        } else {
            Lay_IFSC.setVisibility(View.GONE);
            tvConfirmReciverAccMsg.setVisibility(View.VISIBLE);
            txtbenefCnfAcNo.setVisibility(View.VISIBLE);
            BenefType = 2;
        }

        // This override comes after the layout choice above. For example, a stored "0" with isIMPS
        // true keeps IFSC visible and BenefType 1, but validation and the request then follow the
        // key "1" flow.
        if (IsIMPS) {
            NEFTKey = "1";
        }
        // The type selector is shown only for keys "1" and "2", which are the same keys for which
        // onClick demands a checked radio button.
        if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
            lay_BenefType.setVisibility(View.VISIBLE);
        }
        Log.e("NEFTKey", NEFTKey);
        btnCancel = findViewById(R.id.btn_ifcancel);
        btnCancel.setOnClickListener(this);

        helperIMPS = new HelperIMPS(this);
        helpersfn = new HelperFunctions(this);
        cd = new ConnectionDetector(this);

        txtbenefMobile = findViewById(R.id.txtrcvrmobno);
        txtbenefName = findViewById(R.id.txtrcvrname);
        txtbenefAcNo = findViewById(R.id.txtrcvracno);
        Log.e("lll", txtbenefCnfAcNo + "");
        txtTransferlimit = findViewById(R.id.txtlimit);
        txtaddr1 = findViewById(R.id.txtaddr1);
        txtaddr2 = findViewById(R.id.txtaddr2);
        txtaddr3 = findViewById(R.id.txtaddr3);
        radioGroupBenefType = findViewById(R.id.radioBeneftype);

        // Switching type clears the limit, name and both account fields, so values typed under one
        // type are never submitted under the other. Intra hides IFSC and sets BenefType 2; inter
        // shows it and sets 1.
        radioGroupBenefType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioIntraBenef:
                        txtTransferlimit.setText("");
                        txtbenefAcNo.setText("");
                        txtbenefName.setText("");
                        txtbenefCnfAcNo.setText("");
                        txtTransferlimit.requestFocus();
                        Lay_Address.setVisibility(View.GONE);
                        txtbenefIFSC.setVisibility(View.GONE);
                        Lay_IFSC.setVisibility(View.GONE);
                        txtbenefCnfAcNo.setVisibility(View.VISIBLE);
                        tvConfirmReciverAccMsg.setVisibility(View.VISIBLE);
                        BenefType = 2;
                        break;
                    case R.id.radioInterBenef:
                        txtTransferlimit.setText("");
                        txtbenefAcNo.setText("");
                        txtbenefName.setText("");
                        txtbenefCnfAcNo.setText("");
                        txtTransferlimit.requestFocus();
                        Lay_Address.setVisibility(View.GONE);
                        txtbenefIFSC.setVisibility(View.VISIBLE);
                        Lay_IFSC.setVisibility(View.VISIBLE);
                        tvConfirmReciverAccMsg.setVisibility(View.VISIBLE);
                        txtbenefCnfAcNo.setVisibility(View.VISIBLE);
                        BenefType = 1;
                        break;
                    default:
                        break;
                }
            }
        });

        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // The endpoint is built once from string resources; every submit posts to this same URL.
        url = ip + "/imps/receiverRegistration/";
    }

    @Override
    public void onClick(View arg0) {

        switch (arg0.getId()) {
            case R.id.btn_ifcancel:
                finish();
                break;
            case R.id.btn_ifsubmit:
                // Every field is trimmed, and IFSC is also uppercased, so "abcd0123 " becomes
                // "ABCD0123".
                String mobileNo = txtbenefMobile.getText().toString().trim();
                String ifsc = txtbenefIFSC.getText().toString().trim().toUpperCase();
                String name = txtbenefName.getText().toString().trim();
                String accno = txtbenefAcNo.getText().toString().trim();
                String cnfnaccno = txtbenefCnfAcNo.getText().toString().trim();
                String limit = txtTransferlimit.getText().toString().trim();
                String address1 = txtaddr1.getText().toString().trim();
                String address2 = txtaddr2.getText().toString().trim();
                String address3 = txtaddr3.getText().toString().trim();
                // Connectivity is checked first, so no validation message appears while offline.
                if (!cd.isConnectingToInternet()) {
                    Toast.makeText(NEFTAddBenefByIFSCActivity.this, getString(R.string.please_check_your_connection_and_try_again), Toast.LENGTH_SHORT)
                            .show();
                } else if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
                    // In this flow an empty mobile number is sent as "0". The three-field flow
                    // below sends it empty.
                    if (mobileNo.equals("")) { // mobile number is optional
                        mobileNo = "0";
                    }
                    // An unchecked group reports -1. The BenefType that onCreate set is never used
                    // until the user picks a type.
                    if (radioGroupBenefType.getCheckedRadioButtonId() == -1) {
                        Toast.makeText(NEFTAddBenefByIFSCActivity.this, getString(R.string.select_beneficiary_type), Toast.LENGTH_SHORT).show();
                    } else if (BenefType == 2) { // for Intra
                        // In the intra case, the literal "IFSC" is sent in place of an IFSC code
                        // and "address" as Address1. Exactly ten arguments are passed, which
                        // matches the indexes doInBackground reads when BenefType is 2.
                        if (helperIMPS.validate(name, accno, limit, cnfnaccno)) {
                            // An account number longer than 15 characters is rejected before the
                            // comparison with its confirmation.
                            if (accno.length() > 15) {
                                Toast.makeText(NEFTAddBenefByIFSCActivity.this, getString(R.string.account_number_should_be_15digits), Toast.LENGTH_LONG).show();
                            } else if(TextUtils.equals(accno,cnfnaccno)) {
                                new AddBeneficiary().execute(url, mode, helperIMPS.getMacID(), appKey, name, mobileNo, "IFSC", accno, limit, "address");
                            }
                            else
                            {
                                Toast.makeText(NEFTAddBenefByIFSCActivity.this, getString(R.string.receiver_and_confirm_accno_mismatch), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(NEFTAddBenefByIFSCActivity.this, getString(R.string.please_fill_all_fields), Toast.LENGTH_SHORT).show();
                        }
                    } else if (BenefType == 1) { // for Inter
                        if (helperIMPS.validate(ifsc, name, accno, limit,cnfnaccno)) {
                            if (accno.length() <= 0) {
                                Toast.makeText(NEFTAddBenefByIFSCActivity.this, getString(R.string.account_number_should_be_minimum_digits), Toast.LENGTH_LONG).show();
                            }
                            // The request runs only when the account matches its confirmation and
                            // has 1–23 characters. For example, 24 matching characters produce the
                            // 23-digit toast instead. The twelve arguments match the three address
                            // reads that doInBackground makes for BenefType 1.
                            if(TextUtils.equals(accno, cnfnaccno) && accno.length() > 0 && accno.length() <= 23) {
                                new AddBeneficiary().execute(url, mode, helperIMPS.getMacID(), appKey, name, mobileNo, ifsc, accno, limit, address1, address2, address3);
                            }
                            else
                            {
                                if(!TextUtils.equals(accno, cnfnaccno)) {
                                    Toast.makeText(NEFTAddBenefByIFSCActivity.this, getString(R.string.receiver_and_confirm_accno_mismatch), Toast.LENGTH_LONG).show();
                                } else if (accno.length() > 23) {
                                    Toast.makeText(NEFTAddBenefByIFSCActivity.this, "Account number should not exceed 23 digits", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else if(name.isEmpty() || ifsc.isEmpty() || accno.isEmpty() || limit.isEmpty() || cnfnaccno.isEmpty()) {
                            Toast.makeText(NEFTAddBenefByIFSCActivity.this, getString(R.string.please_fill_all_fields), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Eight arguments are enough here, because doInBackground reads indexes above
                    // 7 only for keys "1" and "2".
                    if (helperIMPS.validate(ifsc, name, accno)) {
                        new AddBeneficiary().execute(url, mode, helperIMPS.getMacID(), appKey, name, mobileNo, ifsc, accno);
                    } else {
                        Toast.makeText(NEFTAddBenefByIFSCActivity.this, getString(R.string.please_fill_all_fields), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

    }

    /**
     * onPreExecute shows a non-cancelable dialog, doInBackground posts the form and returns the
     * raw body, and onPostExecute dismisses the dialog and routes by the parsed result.
     */
    public class AddBeneficiary extends AsyncTask<String, Void, String> {
        ProgressDialog Dialog = new ProgressDialog(NEFTAddBenefByIFSCActivity.this, R.style.CustomDialog);

        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(String... params) {

            APIRequests serv = new APIRequests(
                    NEFTAddBenefByIFSCActivity.this.context);
            // Argument order: 0 URL, 1 mode, 2 MAC ID, 3 app key, 4 name, 5 mobile, 6 IFSC, 7
            // account, 8 limit, 9–11 addresses. Callers must supply indexes up to 9, or up to 11
            // when BenefType is 1, or this method throws ArrayIndexOutOfBoundsException.
            String postAddr = params[0];

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("mode_type", params[1]));
            nameValuePairs.add(new BasicNameValuePair(TAG_macID, params[2]));
            nameValuePairs.add(new BasicNameValuePair(TAG_RcvrName, params[4]));
            nameValuePairs.add(new BasicNameValuePair(TAG_RcvrMobile, params[5]));
            nameValuePairs.add(new BasicNameValuePair(TAG_Ifsc, params[6]));
            nameValuePairs.add(new BasicNameValuePair(TAG_RcvrAccnt, params[7]));
            nameValuePairs.add(new BasicNameValuePair(TAG_AppKey, params[3]));

            // These indexes line up with the caller only because NEFTKey and BenefType are the
            // same fields that onClick tested when it chose the argument list.
            if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
                nameValuePairs.add(new BasicNameValuePair(TAG_TransLimit, params[8]));
                nameValuePairs.add(new BasicNameValuePair(TAG_BenefType, String.valueOf(BenefType)));
                nameValuePairs.add(new BasicNameValuePair(TAG_Addr1, params[9].trim()));
                if (BenefType == 1) {
                    nameValuePairs.add(new BasicNameValuePair(TAG_Addr2, params[10].trim()));
                    nameValuePairs.add(new BasicNameValuePair(TAG_Addr3, params[11].trim()));
                }
            }

            // The radio state is read straight from the view. When neither button is checked, as
            // in the three-field flow, the request says "inter".
            if (((RadioButton) findViewById(R.id.radioIntraBenef)).isChecked()) {
                nameValuePairs.add(new BasicNameValuePair("benef_type", "intra"));
            } else {
                nameValuePairs.add(new BasicNameValuePair("benef_type", "inter"));
            }
            String jsonStr = serv.postRequest(postAddr, nameValuePairs);


            return jsonStr;

        }

        @Override
        protected void onPostExecute(String result) {

            Dialog.dismiss();
            // Only a body that looks like JSON is parsed. Any other text goes to respMessage to
            // get a user-facing message.
            if (result.startsWith("{") || result.startsWith("[")) {
                if (parseJsonResponse(result)) {
                    // For keys other than "1" and "2", an otpRefNo of "0" means registration needs
                    // no OTP, so the screen just closes. Any other reference opens OTP
                    // verification with the sender, reference and receiver IDs.
                    if (!(NEFTKey.equals("1") || NEFTKey.equals("2"))) {

                    if(otpRefNo.trim().equals("0")){
                        Toast.makeText(context,
                                        getString(R.string.benef_added_succesfully), Toast.LENGTH_SHORT)
                                .show();
                        finish();

                    }
                    else {
                        Toast.makeText(NEFTAddBenefByIFSCActivity.this, respMsg, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(NEFTAddBenefByIFSCActivity.this, NEFTOTPVerifcnAddBenefActivity.class);
                        i.putExtra(TAG_SndrID, senderID);
                        i.putExtra("otpRefNo", otpRefNo);
                        i.putExtra("receiverID", receiverID);
                        i.putExtra("benef_type", BenefType);
                        i.putExtra("mode", mode);
                        i.putExtra("isIMPS", IsIMPS);
                        // Calling finish before startActivity removes this form from the back
                        // stack, so Back from the OTP screen does not return to it.
                        finish();
                        startActivity(i);
                    }
                    } else {
                        // For keys "1" and "2", the OTP screen gets the account number from the
                        // form and no sender ID or OTP reference.
                        Toast.makeText(NEFTAddBenefByIFSCActivity.this, respMsg, Toast.LENGTH_SHORT).show();
                        Intent k = new Intent(NEFTAddBenefByIFSCActivity.this, NEFTOTPVerifcnAddBenefActivity.class);
                        k.putExtra("AcNo", txtbenefAcNo.getText().toString().trim());
                        k.putExtra("mode", mode);
                        k.putExtra("isIMPS", IsIMPS);
                        k.putExtra("receiverID", receiverID);
                        k.putExtra("benef_type", BenefType);
                        finish();
                        startActivity(k);
                    }
                } else {
                    // For a false status other than 401 or 403, parseJsonResponse has already
                    // shown respMsg, so the same message appears twice.
                    Toast.makeText(NEFTAddBenefByIFSCActivity.this, respMsg, Toast.LENGTH_SHORT).show();
                }
            } else {
                String message = helpersfn.respMessage(result);
                Toast.makeText(NEFTAddBenefByIFSCActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        /**
         * The method fills status, respMsg and receiverID from the response, and fills senderID
         * and otpRefNo when NEFTKey is "0". It returns true only for the exact status string
         * "true". A missing key raises JSONException, which stores the exception text in respMsg
         * and returns false.
         */
        public boolean parseJsonResponse(String response) {
            boolean status1 = false;
            try {
                Gson gson = new Gson();
                // Gson serialises the string as a quoted, escaped JSON string; the result is only
                // logged.
                String reJson = gson.toJson(response);
                Log.e("response totally", reJson);

                jsonObject = new JSONObject(response);

                status = jsonObject.getString(TAG_Status);
                Log.e("status", status);
                respMsg = jsonObject.getString(TAG_Message);
                Log.e("message", respMsg);

                if (status.equals("true")) {
                    if (NEFTKey.equals("0")) { // sender id and OTP reference are read only when NEFTKey is 0
                        senderID = jsonObject.getString("sender_id");
                        otpRefNo = jsonObject.getString("otpRefNo");
                    }
                    receiverID = jsonObject.getString("receiverID");
                    status1 = Boolean.parseBoolean(status);
                    Log.e("response message", respMsg);
                } else {
                    // matches with a plain digit pattern is an exact comparison. A 401 or 403
                    // status sends the user to the mPIN screen and closes this one.
                    if (status.matches("403") || status.matches("401")) {
                        Toast.makeText(context, getString(R.string.token_authentication_failed), Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(NEFTAddBenefByIFSCActivity.this, Reg_mPinActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(context, respMsg, Toast.LENGTH_SHORT).show();
                    }

                }
            } catch (JSONException e) {
                respMsg = e.getMessage();
                ErrorReporting.reportError(e, this.getClass().getName(), helpersfn.getCustomerName());
                e.printStackTrace();
            }
            return status1;

        }
    }
}
