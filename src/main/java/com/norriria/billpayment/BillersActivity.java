/*
 * Lists the billers in one category and lets the user narrow the list by search text. onCreate
 * stores the category code from the intent in the static BillerCategoryId, which
 * BillerFieldsActivity later reads, and starts GetBillers. That task posts to get_billers and
 * turns each entry of billersList into a BillersListModel shown through
 * BillersRecyclerviewAdapter. Text typed in the search view is passed to the adapter's filter, and
 * onDestroy cancels a load still in progress and closes its dialog.
 */
package com.norriria.billpayment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.adapters.BillersRecyclerviewAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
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

public class BillersActivity extends BaseActivity {

    /**
     * Static so BillerFieldsActivity can read it directly; it is replaced on every onCreate here.
     */
    public static String BillerCategoryId;
    public String url;
    public String message;
    public String errormsg;
    public String macID;
    public String appKey;
    public ArrayList<HashMap<String, String>> billerDataList;
    LinearLayoutManager linearLayoutManager;
    HelperFunctions helper;
    private List<BillersListModel> BillersList;
    private RecyclerView recyclerView;
    public BillersRecyclerviewAdapter billersRecyclerviewAdapter;
    SearchView searchView;
    /**
     * Kept so onDestroy can cancel the load and reach its dialog.
     */
    private GetBillers getBillersTask;

    private String TAG_macID = "macID",
            TAG_AppKey = "appKey",
            TAG_BillerCategoryId = "BillerCategoryId";

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While helper.LogOut() returns 1, touches are swallowed and never reach the list or the
        // search view.
        if(helper.LogOut() == 1) {
            return false;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    public void onBackPressed() {
        // After finishing, this brings BBPS_Tabview_activity forward, reusing an instance already
        // in the task and clearing what is above it.
        super.onBackPressed();
        Intent intent = new Intent(BillersActivity.this, BBPS_Tabview_activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Expects params in the order url, macID, appKey, BillerCategoryId.
     */
    private class GetBillers extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(BillersActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... arg0) {
            String response = "";
            APIRequests Api = new APIRequests(BillersActivity.this);
            List<NameValuePair> namevaluepairs = new ArrayList<NameValuePair>();

            namevaluepairs.add(new BasicNameValuePair(TAG_macID, arg0[1]));
            namevaluepairs.add(new BasicNameValuePair(TAG_AppKey, arg0[2]));
            namevaluepairs.add(new BasicNameValuePair(TAG_BillerCategoryId, arg0[3]));
            response = Api.postRequest(arg0[0], namevaluepairs);
            Log.e("response", response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // The trimmed text is used only for the log; parsing below uses result as received.
            String trimmed_String = result.trim();
            Log.e("Url response", trimmed_String);
            super.onPostExecute(result);
            Dialog.dismiss();
            RecyclerView recyclerView = findViewById(R.id.billertypesrecyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            // A fresh list is made on every result, so on failure the adapter still gets a list,
            // just an empty one.
            BillersList = new ArrayList<BillersListModel>();
                try {
                    JSONObject jsonObjectUrl1 = new JSONObject(result);
                    String status = jsonObjectUrl1.getString("status");
                    message = jsonObjectUrl1.getString("message");
                    // FieldId is read once from the top level and given to every biller. It is
                    // required even when status is not "true", so a reply without it lands in the
                    // catch.
                    String FieldId = jsonObjectUrl1.getString("FieldId");
                    if (status.equals("true")) {
                        JSONArray billersList = jsonObjectUrl1.getJSONArray("billersList");
                        for (int j = 0; j < billersList.length(); j++) {
                            JSONObject jo1 = billersList.getJSONObject(j);
                            HashMap<String, String> listdata = new HashMap<String, String>();
                            // Retrieve JSON Objects
                            String BillerId = jo1.getString("BillerId");
                            String BillerName = jo1.getString("Name");
                            String AcceptsAdhoc = jo1.getString("AcceptsAdhoc");
                            String BlrSupportBillValidation = jo1.getString("BlrSupportBillValidation");
                            String FetchRequirement = jo1.getString("FetchRequirement");

                            BillersListModel listdata1 = new BillersListModel(BillerId, BillerName, AcceptsAdhoc, BlrSupportBillValidation, FieldId, FetchRequirement);
                            BillersList.add(listdata1);
                        }
                    } else {
                        Toast.makeText(BillersActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(BillersActivity.this, message, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                // Runs on success and on failure alike, so after the load ends the search filter
                // always has an adapter to call.
                billersRecyclerviewAdapter = new BillersRecyclerviewAdapter(BillersActivity.this, BillersList);
                recyclerView.setAdapter(billersRecyclerviewAdapter);
        }
            @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        if (getBillersTask != null) {
            // With cancel(false) a running doInBackground may finish, but AsyncTask then calls
            // onCancelled instead of onPostExecute.
            getBillersTask.cancel(false);
            // Closes the dialog so it is not left attached to this activity once it is destroyed.
            if (getBillersTask.Dialog.isShowing()) {
                getBillersTask.Dialog.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biller_category_options);
        billerDataList = new ArrayList<HashMap<String, String>>();
        helper = new HelperFunctions(BillersActivity.this);
        macID = helper.getUUID();
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url =  ip + "/bbps/get_billers/";
        // The incoming key is "CategoryCode" but it is stored and posted as BillerCategoryId.
        BillerCategoryId = getIntent().getStringExtra("CategoryCode");
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());

        getBillersTask = new GetBillers();
        getBillersTask.execute(url,macID,appKey, BillerCategoryId);

        Toolbar toolbar = findViewById(R.id.toolbarsearchoptions);
        searchView = toolbar.findViewById(R.id.searchView);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the collapsed search view expands it for typing.
                searchView.setIconified(false);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; filtering
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke; an empty string is passed through to the filter like
                // any other text.
                billersRecyclerviewAdapter.getFilter().filter(newText);
                return true;
            }
        });



    }
}
