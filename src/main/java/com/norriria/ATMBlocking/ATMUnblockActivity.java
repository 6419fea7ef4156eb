/*
 * Shows the user's blocked ATM cards fetched from the server and starts an unblock request for a
 * tapped card. onCreate runs GetBlockedATMList only when a connection is reported. Its
 * onPostExecute builds BlockedATMList, sets the adapter and registers a click listener that opens
 * a confirm dialog. Confirming runs UnBlockATM with the card number. A true status opens OTP
 * verification with type "4" and the returned tempId. Back returns to the home grid.
 */
package com.norriria.ATMBlocking;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.directaccopening.OTPVerificationActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATMUnblockActivity extends AppCompatActivity {
    RecyclerView rvBlockedAtm;
    private List<ATMUnblockModel> BlockedATMList;
    ATMUnblockAdapter atmUnblockAdapter;
    /**
     * url is the blocked-list endpoint and url1 the unblock endpoint; accNo and cardNo are set
     * from the row the user confirms.
     */
    String url = "", url1 = "", appKey, macID, message, accNo, cardNo;
    ConnectionDetector cd;
    HelperFunctions helper;
    /**
     * Parameter names differ from the block screen (macID and accNo rather than mac_id and
     * acc_no), so these keys belong to the list and unblock endpoints.
     */
    private String TAG_AppKey = "appKey";
    private String TAG_macID = "macID";
    private String TAG_AccNo = "accNo";
    private String TAG_CardNo = "cardNo";

    @Override
    public void onBackPressed() {
        // super finishes this activity first. The intent then brings back the home grid, with
        // CLEAR_TOP removing activities above an existing home instance and SINGLE_TOP reusing it.
        super.onBackPressed();
        Intent gomain = new Intent(this, HomePageGridActivity.class);
        gomain.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(gomain);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_t_m_unblock);



        rvBlockedAtm = findViewById(R.id.rvBlockedatm);
        helper = new HelperFunctions(this);
        String ip = getString(R.string.ip);
        url = ip + "/block-atm/get-atm-blocked-list/";
        url1 = ip + "/block-atm/unblock/";
        appKey = getString(R.string.appKey);
        helper = new HelperFunctions(this);
        macID = helper.getUUID();

        cd = new ConnectionDetector(getApplicationContext());
        boolean isInternetPresent = cd.isConnectingToInternet();
        // Without a connection no request is made and no message is shown, so the list stays empty
        // with no adapter.
        if (isInternetPresent) {
            new GetBlockedATMList().execute(url, appKey, macID);
        }

        // Setting the layout manager after starting the task still works, because onPostExecute
        // runs later on the main thread.
        rvBlockedAtm.setLayoutManager(new LinearLayoutManager(this));
    }

    private class GetBlockedATMList extends AsyncTask<String, String, String> {
        private ProgressDialog Dialog = new ProgressDialog(ATMUnblockActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... url) {
            String result;
            APIRequests apiRequests = new APIRequests(ATMUnblockActivity.this);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String uri = url[0];
            // Arguments arrive as endpoint, appKey, macID, matching the execute call in onCreate.
            params.add(new BasicNameValuePair(TAG_AppKey, url[1]));
            params.add(new BasicNameValuePair(TAG_macID, url[2]));
            result = apiRequests.postRequest(uri, params);
            return result;
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            Dialog.dismiss();
            // The list is rebuilt on every reply. On an error status or a parse failure, the
            // adapter below is still set, with an empty list.
            BlockedATMList = new ArrayList<>();

            try {
                JSONObject jobj = new JSONObject(response);

                // Compared exactly and case-sensitively against "true", with no trimming.
                if (jobj.getString("status").equals("true")) {
                    JSONArray ATMUnblockModel = jobj.getJSONArray("result");

                    // An empty array only adds a toast; the loop then runs zero times and the list
                    // shows no rows.
                    if (ATMUnblockModel.length() <= 0) {
                        Toast.makeText(ATMUnblockActivity.this, R.string.no_blocked_atms, Toast.LENGTH_SHORT).show();
                    }
                    for (int i = 0; i < ATMUnblockModel.length(); i++) {
                        JSONObject obj = ATMUnblockModel.getJSONObject(i);
                        String accNo = obj.getString("AccNo");
                        String cardNo = obj.getString("CardNo");
                        String date = obj.getString("Date");
                        ATMUnblockModel model = new ATMUnblockModel(accNo, cardNo, date);
                        BlockedATMList.add(model);
                    }
                } else {
                    Toast.makeText(ATMUnblockActivity.this, R.string.some_error_happened, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(ATMUnblockActivity.this, R.string.some_error_happened, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            // The adapter holds this same list, so the position passed to the click listener
            // indexes BlockedATMList directly.
            atmUnblockAdapter = new ATMUnblockAdapter(ATMUnblockActivity.this, BlockedATMList);
            rvBlockedAtm.setAdapter(atmUnblockAdapter);
            atmUnblockAdapter.setOnItemClickListener(new ATMUnblockAdapter.onRecyclerViewItemClickListener() {

                @Override
                public void onItemClickListener(View view, int adapterPosition, int actionName) {
                    final ATMUnblockModel selectedatm = BlockedATMList.get(adapterPosition);

                    // The adapter only sends action 1, from a tap on a row's card view.
                    if (actionName == 1) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(ATMUnblockActivity.this);
                        ViewGroup viewGroup = findViewById(android.R.id.content);
                        // Inflated with the content root only for layout parameters; the view is
                        // attached through the dialog, not to the root.
                        View dialogView = LayoutInflater.from(ATMUnblockActivity.this).inflate(R.layout.atm_unblock_dialog, viewGroup, false);
                        builder.setView(dialogView);
                        final  AlertDialog alertDialog = builder.create();
                        alertDialog.setCancelable(false);
                        Button btnok = dialogView.findViewById(R.id.btnok);
                        btnok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                accNo = selectedatm.getCustAccNo();
                                cardNo = selectedatm.getCardNo();
                                alertDialog.dismiss();
                                // Argument order is endpoint, macID, appKey, card number;
                                // UnBlockATM reads them by index in the same order.
                                new UnBlockATM().execute(url1, macID, appKey, cardNo);
                            }
                        });

                        Button btncancel = dialogView.findViewById(R.id.btncancel);
                        btncancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();

                            }
                        });
                        alertDialog.show();


                    }
                }
            });

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();

        }
    }

    private class UnBlockATM extends AsyncTask<String, String, String> {
        private ProgressDialog Dialog = new ProgressDialog(ATMUnblockActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... url) {
            String result;
            APIRequests apiRequests = new APIRequests(ATMUnblockActivity.this);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Only macID, appKey and the card number are posted; the account number is not part of
            // this request.
            String uri = url[0];
            params.add(new BasicNameValuePair(TAG_macID, url[1]));
            params.add(new BasicNameValuePair(TAG_AppKey, url[2]));
            params.add(new BasicNameValuePair(TAG_CardNo, url[3]));
            result = apiRequests.postRequest(uri, params);
            Log.e("response", result);
            return result;
        }

        protected void onPostExecute(String response) {

            Log.e("Url response", response.trim());
            super.onPostExecute(response);
            Dialog.dismiss();
            final String status, tempId;


            try {
                JSONObject jobj = new JSONObject(response);
                status = jobj.getString("status");
                // tempId is read before the status check. A response without it throws, and the
                // error toast is shown.
                tempId = jobj.getString("tempId");


                // A true status opens OTP verification with type "4" and tempId but no account
                // extra. Any other status shows the generic error.
                if (status.equals("true")) {

                    Toast.makeText(ATMUnblockActivity.this, R.string.otp_sent_successfully, Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(ATMUnblockActivity.this, OTPVerificationActivity.class);
                    i.putExtra("type", "4");
                    i.putExtra("tempId", tempId);
                    startActivity(i);


                } else {
                    Toast.makeText(ATMUnblockActivity.this, R.string.some_error_happened, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(ATMUnblockActivity.this, R.string.some_error_happened, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();

        }

    }

}
