/*
 * Shows the user's earlier ATM card block requests in a vertical RecyclerView. onCreate builds the
 * endpoint from R.string.ip and starts PreviousRequest only when a connection is reported. That
 * task posts the app key and MAC id in the background. On the main thread it turns each element of
 * "blockatmList" into a six-key map and hands the whole list to PreviousRequestAdapter. An empty
 * array or a JSON error shows a toast instead, and the progress dialog is closed in every case.
 */
package com.norriria.ATMBlocking;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.directaccopening.adapter.PreviousRequestAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockHistoryActivity extends BaseActivity {

    RecyclerView rvBlockHistory;

    String url = "";
    String appKey;
    /**
     * Rebuilt from scratch on each response, so rows from an earlier load never carry over.
     */
    ArrayList<HashMap<String, String>> listPreviousRequest = null;
    PreviousRequestAdapter obj_adapter_PreviousRequest;
    ConnectionDetector cd;
    HelperFunctions helper;
    HelperIMPS helperImps;

    /**
     * Form field names the endpoint expects, for the app key and the MAC id.
     */
    private String TAG_AppKey = "appKey";
    private String TAG_MacID = "mac_id";

    /**
     * While helper.LogOut() returns 1, returning false drops every touch so the screen ignores
     * input. Any other value passes the event on as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (helper.LogOut() == 1) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_history);

        rvBlockHistory = findViewById(R.id.rvBlockHistory);
        helper = new HelperFunctions(BlockHistoryActivity.this);
        // The endpoint is the configured server address with the fixed path appended.
        url = getString(R.string.ip) + "/block-atm/view-previous-request/";
        appKey = getString(R.string.appKey);
        helperImps = new HelperIMPS(BlockHistoryActivity.this);
        cd = new ConnectionDetector(getApplicationContext());
        // Without a connection no request is sent, and the list stays empty with no message shown.
        if (cd.isConnectingToInternet()) {
            new PreviousRequest().execute(url, appKey, helperImps.getMacID());
        }
        // Setting the layout manager after execute() still works, because onPostExecute is posted
        // to the main thread and cannot run until onCreate has returned.
        rvBlockHistory.setLayoutManager(new LinearLayoutManager(this));

    }

    /**
     * Expects execute() arguments in the order URL, app key, MAC id, read back as arg[0], arg[1]
     * and arg[2].
     */
    private class PreviousRequest extends AsyncTask<String, String, String> {
        private ProgressDialog prgDialog = new ProgressDialog(BlockHistoryActivity.this, R.style.CustomDialog);


        @Override
        protected String doInBackground(String... arg) {
            APIRequests service = new APIRequests(BlockHistoryActivity.this);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(TAG_AppKey, arg[1]));
            nameValuePairs.add(new BasicNameValuePair(TAG_MacID, arg[2]));


            // Runs off the main thread, so it only gathers the raw response string and touches no
            // views.
            String jsonStr = service.postRequest(arg[0], nameValuePairs);
            Log.d("respotp", "response received");
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("asdasdasd", "response received");

            listPreviousRequest = new ArrayList<HashMap<String, String>>();

            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = (JSONArray) jsonObject.get("blockatmList");
                // A present but empty array shows the "no request" toast, and no adapter is set.
                if (jsonArray.length() > 0) {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        // Copies six fields under the same names the adapter reads. If any one is
                        // missing, getString throws, the catch shows the message, and no adapter
                        // is set for this load.
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("custAccNo", object.getString("custAccNo"));
                        hashMap.put("reason", object.getString("reason"));
                        hashMap.put("cardNo", object.getString("cardNo"));
                        hashMap.put("remark", object.getString("remark"));
                        hashMap.put("date", object.getString("date"));
                        hashMap.put("status", object.getString("status"));
                        listPreviousRequest.add(hashMap);
                    }
                    obj_adapter_PreviousRequest = new PreviousRequestAdapter(listPreviousRequest);
                    rvBlockHistory.setAdapter(obj_adapter_PreviousRequest);

                } else {
                    Toast.makeText(BlockHistoryActivity.this, R.string.no_atm_card_block_request, Toast.LENGTH_LONG).show();

                }

            } catch (JSONException e) {
                // The exception's localized text is shown to the user in a short toast.
                e.printStackTrace();
                Toast.makeText(BlockHistoryActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
            // Placed after the try/catch, so the dialog closes on success, on an empty list and on
            // a JSON error alike.
            prgDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen is blocked until onPostExecute
            // dismisses it.
            prgDialog.setMessage(getString(R.string.news_updating));
            prgDialog.setCancelable(false);
            prgDialog.show();
        }
    }


}
