/*
 * Collects a new IMPS beneficiary's mobile number, IFSC, name and account number, validates them
 * through HelperIMPS, and posts them to the receiverRegistration endpoint together with the device
 * MAC ID, the app key and the transfer mode. onCreate reads the mode from the arguments that
 * newInstance sets, and onCreateView wires the views and builds the URL. A submit click starts the
 * AddBeneficiary task. Its onPostExecute parses the reply into shared fields (status, message,
 * sender, OTP reference and receiver ID). It then either closes the screen or hands those IDs to
 * the OTP verification activity.
 */
package com.norriria.imps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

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

public class IMPSAddBeneficiary extends Fragment implements View.OnClickListener {

    View rootView;
    HelperIMPS helperIMPS;
    HelperFunctions helpersfn;

    ConnectionDetector cd;
    String url, appKey;
    Button btnSubmit, btnCancel;
    EditText txtbenefMobile, txtbenefAcNo, txtbenefIFSC, txtbenefName;
    JSONObject jsonObject = null;
    /**
     * parseJsonResponse fills these fields and onPostExecute reads them afterwards. They hold
     * whatever the last reply set, so they only match the current response after a parse of it.
     */
    String senderID, otpRefNo, status, respMsg, receiverID;
    Context context;

    /**
     * These are the form field names sent to the server. doInBackground pairs each one with a
     * fixed argument index.
     */
    private String TAG_macID = "mac_id", TAG_AppKey = "appKey";
    private String TAG_RcvrName = "receiver_name", TAG_RcvrMobile = "receiver_mobile";
    private String TAG_Ifsc = "receiver_IFSC_code", TAG_RcvrAccnt = "receiver_accountno";
    private String TAG_Status = "status", TAG_Message = "message";
    private String TAG_SndrID = "senderid";
    private String TAG_MODE_TYPE = "mode_type";

    /**
     * The transfer mode given to newInstance. It is posted as mode_type and forwarded to the OTP
     * screen.
     */
    private String mode;

    public IMPSAddBeneficiary() {

    }

    /**
     * Create the fragment through this factory rather than the empty constructor. onCreate reads
     * "mode" from the arguments, and getArguments() returns null when none were set.
     */
    public static final IMPSAddBeneficiary newInstance(String modeType) {
        IMPSAddBeneficiary imps = new IMPSAddBeneficiary();
        Bundle args = new Bundle(1);
        args.putString("mode", modeType);
        imps.setArguments(args);
        return imps;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ifcancel:
                // Cancel only closes the hosting activity, and nothing has been sent at that
                // point.
                getActivity().finish();
                break;

            case R.id.btn_ifsubmit:
                //validation of mobile, IFSC, name and account number
                String[] validations = {txtbenefMobile.getText().toString().trim(), txtbenefIFSC.getText().toString().trim().toUpperCase(), txtbenefName.getText().toString().trim(), txtbenefAcNo.getText().toString().trim()};
                // The IFSC is upper-cased both here and for the request, so a lowercase entry is
                // checked and sent in upper case.
                if (helperIMPS.validate(validations)) {
                    boolean isOnline = cd.isConnectingToInternet();
                    if (isOnline) {
                        // Argument order matters: doInBackground reads the URL at index 0, MAC ID
                        // 1, name 2, mobile 3, IFSC 4, account number 5, app key 6 and mode 7.
                        new AddBeneficiary().execute(url, helperIMPS.getMacID(), txtbenefName.getText().toString().trim(), txtbenefMobile.getText().toString().trim(), txtbenefIFSC.getText().toString().trim().toUpperCase(), txtbenefAcNo.getText().toString().trim(), appKey, mode);
                    } else
                        Toast.makeText(context, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(context, R.string.required_all_fields, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getArguments().getString("mode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_impsaddbenef, container, false);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On a move event this calls helpersfn.LogOut() and lets the event through only
                // when that returns 1. Every other event is consumed without the call.
                return (event.getAction() != MotionEvent.ACTION_MOVE || helpersfn.LogOut() != 1);
            }
        });
        // context has to be set here before any click, because the AddBeneficiary task builds its
        // ProgressDialog from it when the task is constructed.
        context = getContext();
        //Button for submit and cancel click events
        btnSubmit = rootView.findViewById(R.id.btn_ifsubmit);
        btnSubmit.setOnClickListener(this);
        btnCancel = rootView.findViewById(R.id.btn_ifcancel);
        btnCancel.setOnClickListener(this);

        helperIMPS = new HelperIMPS(context);
        helpersfn = new HelperFunctions(context);
        cd = new ConnectionDetector(context);

        //Edit texts
        txtbenefMobile = rootView.findViewById(R.id.txtrcvrmobno);
        txtbenefIFSC = rootView.findViewById(R.id.txtrcvrifsc);
        txtbenefName = rootView.findViewById(R.id.txtrcvrname);
        txtbenefAcNo = rootView.findViewById(R.id.txtrcvracno);

        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // The endpoint is the configured server address plus a fixed path, with no per-request
        // parts.
        url = ip + "/imps/receiverRegistration/";

        return rootView;
    }

    public class AddBeneficiary extends AsyncTask<String, Void, String> {

        /**
         * Created together with the task, so it uses the fragment context captured in
         * onCreateView.
         */
        private ProgressDialog Dialog = new ProgressDialog(context, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(context.getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... arg) {
            APIRequests ApiHandler = new APIRequests(context);

            List<NameValuePair> params = new ArrayList<NameValuePair>(6);
            // Index 0 is the URL and is not posted; indexes 1 to 7 become the form fields in this
            // order.
            params.add(new BasicNameValuePair(TAG_macID, arg[1]));
            params.add(new BasicNameValuePair(TAG_RcvrName, arg[2]));
            params.add(new BasicNameValuePair(TAG_RcvrMobile, arg[3]));
            params.add(new BasicNameValuePair(TAG_Ifsc, arg[4]));
            params.add(new BasicNameValuePair(TAG_RcvrAccnt, arg[5]));
            params.add(new BasicNameValuePair(TAG_AppKey, arg[6]));
            params.add(new BasicNameValuePair(TAG_MODE_TYPE, arg[7]));


            String response = ApiHandler.postRequest(arg[0], params);
            return response;
        }

        protected void onPostExecute(String response) {
            Dialog.dismiss();
            Log.e("receiver reg result", response);
            // Only a reply starting with { or [ is treated as JSON; any other text is turned into
            // a user message by helpersfn.respMessage.
            if (response.startsWith("{") || response.startsWith("[")) {

                if (parseJsonResponse(response)) {
                    // An OTP reference of "0" is treated as a completed registration, so the
                    // screen closes. Any other value, for example "48213", opens the verification
                    // activity with the sender, the reference, the receiver ID and the mode.
                    if (otpRefNo.trim().equals("0")) {
                        Toast.makeText(context, R.string.beneficiary_added_succesfully, Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    } else {
                        Toast.makeText(context, respMsg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, IMPSOTPVerifcnAddBenefActivity.class);
                        // The sender ID read from the sender_id key is passed on under the
                        // senderid extra key.
                        intent.putExtra(TAG_SndrID, senderID);
                        intent.putExtra("otpRefNo", otpRefNo);//Passing otp
                        intent.putExtra("receiverID", receiverID);
                        intent.putExtra("mode", mode);
                        startActivity(intent);
                    }
                } else {
                    // A false result shows the message from the reply, or the exception text when
                    // parsing failed. An empty message falls back to the generic error string.
                    if (!respMsg.isEmpty())
                        Toast.makeText(context, respMsg, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                String result = helpersfn.respMessage(response);
                Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
            }


        }

        public boolean parseJsonResponse(String response) {
            boolean flag = false;
            try {
                // All five keys must be present. A missing one throws, which leaves flag false and
                // respMsg holding the exception text, even if status was "true". A reply starting
                // with [ also fails here.
                jsonObject = new JSONObject(response);
                status = jsonObject.getString(TAG_Status);
                respMsg = jsonObject.getString(TAG_Message);
                senderID = jsonObject.getString("sender_id");
                otpRefNo = jsonObject.getString("otpRefNo");
                receiverID = jsonObject.getString("receiverID");

                // "true" matches in any letter case. "403" or "401" must match exactly and opens
                // the mPIN screen while flag stays false, so onPostExecute still shows respMsg
                // afterwards.
                if (status.equalsIgnoreCase("true"))
                    flag = true;
                else if (status.matches("403") || status.matches("401")) {
                    Toast.makeText(context, R.string.session_expired_please_re_login, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, Reg_mPinActivity.class);
                    startActivity(intent);
                }

            } catch (JSONException e) {
                respMsg = e.getMessage();
                // The error is reported with the class name and the customer name from
                // HelperFunctions.
                ErrorReporting.reportError(e, this.getClass().getName(), helpersfn.getCustomerName());
                e.printStackTrace();
            }
            return flag;
        }

    }
}
