/*
 * Lists the customer's MMIDs fetched from the server and starts the cancellation of one of them.
 * onCreate builds two endpoint URLs from the ip string resource and runs GetMIDForCancel, which
 * parses the response into IMPSCancelMMIDData rows and hands them to the adapter. When a row is
 * confirmed, the adapter calls onClickConfirm, which stores the MMID and account number and runs
 * GenerateOTP. On success GenerateOTP opens IMPSCancelMMID_OTPActivity with the MMID, account
 * number and returned request ID. When that screen finishes with RESULT_OK under RESTART_REQ_CODE,
 * the list is fetched again.
 */
package com.norriria.sarvatra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.DB.DatabaseHelper;
import com.norriria.adapters.IMPSCancelMMIDAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.IMPSCancelMMIDData;
import com.norriria.webservices.APIRequests;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed to the adapter as its confirm listener, so a confirmation on a row comes back through
 * onClickConfirm.
 */
public class IMPSCancelMMIDActivity extends BaseActivity implements IMPSCancelMMIDAdapter.CancelMMIDConfirmListener {
    Context context;
    HelperFunctions helpersfn;
    HelperIMPS helperIMPS;

    IMPSCancelMMIDAdapter impsCancelMMIDAdapter;
    RecyclerView listRV;
    TextView noDataTv;
    JSONObject jsonObject = null;

    String appKey, url, otpUrl;
    ConnectionDetector cd;
    JSONObject jsonobjBeneficiaries;
    /**
     * Holds the rows from the latest list response; it is cleared before each refill, so a refetch
     * replaces the old rows instead of appending to them.
     */
    ArrayList<IMPSCancelMMIDData> listMapBeneficiaries = new ArrayList<>();
    JSONObject jsonObjectData = null;
    DatabaseHelper db;
    /**
     * mid and accNo are set by onClickConfirm and reqID by GenerateOTP's success path; all three
     * are then sent on to the OTP screen as intent extras.
     */
    String mid, accNo, reqID;

    private String regUser;
    private String TAG_Status = "status";
    private String TAG_ErrorCode = "error_code";
    private String TAG_Message = "message";
    private String TAG_ObjName = "result";

    String status;
    String errorcode;
    String errormsg;
    /**
     * Request code for the OTP screen; onActivityResult refetches only when both this code and
     * RESULT_OK match.
     */
    private final static int RESTART_REQ_CODE = 77;


    /**
     * A result other than RESULT_OK, such as the user backing out of the OTP screen, leaves the
     * current list untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == RESTART_REQ_CODE) {
            new GetMIDForCancel().execute(url, helperIMPS.getMacID(), appKey);
        }
    }

    /**
     * The fields are assigned before the task starts because GenerateOTP.onPostExecute reads them
     * back to build the intent for the OTP screen.
     */
    @Override
    public void onClickConfirm(String mid, String accNo) {
        this.mid = mid;
        this.accNo = accNo;
        // Argument order matters: doInBackground reads e_m[0] as the URL, e_m[1] as the mac id,
        // e_m[2] as the app key and e_m[3] as the MMID.
        new GenerateOTP().execute(otpUrl, helperIMPS.getMacID(), appKey, mid);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impscancel_mmid);
        db = new DatabaseHelper(this);


        noDataTv = findViewById(R.id.noDataTv);
        listRV = findViewById(R.id.list);
        context = this;
        helpersfn = new HelperFunctions(this);
        helperIMPS = new HelperIMPS(this);
        // The adapter starts with an empty list; rows arrive only through setListData after a
        // successful fetch.
        impsCancelMMIDAdapter = new IMPSCancelMMIDAdapter(this, new ArrayList<IMPSCancelMMIDData>(), this);
        listRV.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        listRV.setAdapter(impsCancelMMIDAdapter);

        regUser = helpersfn.getCustomerName();

        cd = new ConnectionDetector(getApplicationContext());
        String ip = getString(R.string.ip);
        // Both endpoints share the host from the ip resource, so an ip of X gives
        // X/imps/get-customer-mmid-list/ here and X/imps/get-otp-cancel-mid/ for the OTP request.
        url = ip + "/imps/get-customer-mmid-list/";
        otpUrl = ip + "/imps/get-otp-cancel-mid/";
        appKey = getString(R.string.appKey);

        // First fetch of the list; the same call is repeated from onActivityResult after a
        // cancellation.
        new GetMIDForCancel().execute(url, helperIMPS.getMacID(), appKey);

    }

    /**
     * Passes its varargs unchanged to JsonParser.getMIDForCancel in the order url, mac id, app
     * key, and runs its UI updates in onPostExecute on the main thread.
     */
    private class GetMIDForCancel extends AsyncTask<String, Void, String> {
        /**
         * Each task instance owns its own dialog, which onPreExecute shows and onPostExecute
         * dismisses.
         */
        private ProgressDialog Dialog = new ProgressDialog(IMPSCancelMMIDActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... e_m) {
            JsonParser jsonParser = new JsonParser(IMPSCancelMMIDActivity.this);
            String json = jsonParser.getMIDForCancel(e_m);
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null response shows the "Error" toast; the dialog is dismissed after the if/else,
            // so it closes on every path.
            if (result != null) {
                try {
                    Log.e("@@@", "onPostExecute: " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");

                    // matches("true") needs the whole string to equal "true", so a value such as
                    // "True" falls to the failure toast.
                    if (status.matches("true")) {

                        try {
                            jsonobjBeneficiaries = new JSONObject(result);
                            // A missing "result" array or a missing key in any element throws into
                            // the inner catch, which only logs; the adapter then keeps its
                            // previous rows.
                            JSONArray arrBDetails = jsonobjBeneficiaries.getJSONArray("result");
                            Log.e("count object  ==>", String.valueOf(arrBDetails.length()));


                            listMapBeneficiaries.clear();
                            for (int i = 0; i < arrBDetails.length(); i++) {
                                JSONObject obj = (JSONObject) arrBDetails.getJSONObject(i);

                                IMPSCancelMMIDData map = new IMPSCancelMMIDData();
                                map.setStatus(obj.getString("status"));
                                map.setRemAccNo(obj.getString("RemAcNo"));
                                map.setTransDate(obj.getString("TransDate"));
                                map.setMmid(obj.getString("MMID"));
                                map.setRemName(obj.getString("RemName"));
                                map.setSenderID(obj.getString("SenderID"));
                                map.setRemIFSC(obj.getString("RemIFSCCode"));
                                map.setRemMobNo(obj.getString("RemMobileNo"));

                                listMapBeneficiaries.add(map);

                            }
                            // An empty array shows the noDataTv placeholder, and the adapter still
                            // receives the empty list.
                            if (listMapBeneficiaries.isEmpty()) {
                                noDataTv.setVisibility(View.VISIBLE);
                            } else {
                                noDataTv.setVisibility(View.GONE);
                            }


                            // The adapter is cleared before it gets the new list.
                            impsCancelMMIDAdapter.clearListData();
                            impsCancelMMIDAdapter.setListData(listMapBeneficiaries);


                        } catch (Exception ex) {
                            Log.d("error from parsing  ==>", ex.getMessage());

                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Log.d("error !! ==>", ex.getMessage());

                }
            } else {
                Toast.makeText(IMPSCancelMMIDActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }

            Dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getApplicationContext().getResources().getString(R.string.loading));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }


    /**
     * Posts mac_id, app_key and mmid to the OTP endpoint and, on success, opens the OTP screen for
     * the selected MMID.
     */
    public class GenerateOTP extends AsyncTask<String, Void, String> {

        String RemitrAcNo;
        /**
         * This errormsg belongs to the task and is filled only when the response is not JSON.
         */
        String errormsg = "";

        private ProgressDialog Dialog = new ProgressDialog(IMPSCancelMMIDActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... e_m) {
            Log.d("payment", "in doinbackgrnd");
            APIRequests rh = new APIRequests(context);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mac_id", e_m[1]));
            params.add(new BasicNameValuePair("app_key", e_m[2]));
            params.add(new BasicNameValuePair("mmid", e_m[3]));

            String json = rh.postRequest(e_m[0], params);
            return json;


        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed first, so it is gone before any toast or the next screen
            // appears.
            Dialog.dismiss();
            Log.d("in post", "post execute");
            // Only a response that starts with { or [ is parsed here; anything else goes to
            // helpersfn.respMessage to be turned into a toast text.
            if (result.startsWith("{") || result.startsWith("[")) {
                Log.d("payment", "in post req");
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    Log.d("payment2", "in post req");

                    // equalsIgnoreCase also accepts "TRUE", unlike the matches check in
                    // GetMIDForCancel.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                        // jsonObject is reused for the nested result object; a missing RequestID
                        // throws into the catch, so no OTP screen opens.
                        jsonObject = jsonObject.getJSONObject("result");
                        reqID = jsonObject.getString("RequestID");

                        Toast.makeText(IMPSCancelMMIDActivity.this, R.string.please_confirm_with_OTP, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(IMPSCancelMMIDActivity.this, IMPSCancelMMID_OTPActivity.class);
                        intent.putExtra("mid", mid);
                        intent.putExtra("acNo", accNo);
                        intent.putExtra("reqID", reqID);
                        // Launching the screen for a result with RESTART_REQ_CODE is what lets
                        // onActivityResult refetch the list after a successful cancel.
                        startActivityForResult(intent, RESTART_REQ_CODE);


                    } else {
                        Toast.makeText(IMPSCancelMMIDActivity.this, "An error occurred", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                errormsg = helpersfn.respMessage(result);
                Toast.makeText(IMPSCancelMMIDActivity.this, errormsg, Toast.LENGTH_SHORT).show();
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
}
