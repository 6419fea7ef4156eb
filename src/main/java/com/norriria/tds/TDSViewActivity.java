/*
 * Lists the user's past TDS exemption requests. onCreate binds a vertical RecyclerView to a
 * TDSViewAdapter backed by the tdsModels list, then starts LoadData, which posts the device id and
 * app key to the history URL. On a true status each array entry becomes a TDSModel holding its
 * financial year and type. The new models are appended to that shared list and handed to the
 * adapter, and a no-data label appears when the list is empty.
 */
package com.norriria.tds;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.models.TDSModel;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TDSViewActivity extends BaseActivity {
    RecyclerView rvList;
    TextView noDataTv;
    String loadUrl, macId, appKey;
    HelperFunctions helper;
    TDSViewAdapter tdsViewAdapter;
    /**
     * The adapter gets this same list at construction. LoadData appends to it, so entries from
     * earlier loads in this activity instance are kept.
     */
    ArrayList<TDSModel> tdsModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tds_view);

        rvList = findViewById(R.id.list);
        noDataTv = findViewById(R.id.noDataTv);

        helper = new HelperFunctions(this);
        loadUrl = getString(R.string.ip) + "/passbook/get-tdsexemption-history/";
        macId = helper.getUUID();
        appKey = getString(R.string.appKey);
        tdsViewAdapter = new TDSViewAdapter(tdsModels, TDSViewActivity.this);
        rvList.setLayoutManager(new LinearLayoutManager(TDSViewActivity.this, LinearLayoutManager.VERTICAL, false));
        rvList.setAdapter(tdsViewAdapter);

        new LoadData().execute(loadUrl, macId, appKey);


    }

    /**
     * Expects params (url, macID, appKey); the dialog is dismissed at the end of onPostExecute in
     * every branch.
     */
    private class LoadData extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(TDSViewActivity.this,R.style.CustomDialog);

        protected void onPreExecute() {
            Dialog.setMessage(getApplicationContext().getResources().getString(R.string.loading));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... url) {
            APIRequests apIs = new APIRequests(TDSViewActivity.this);
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("macID", url[1]));
            nameValuePairs.add(new BasicNameValuePair("appKey", url[2]));
            return apIs.postRequest(url[0], nameValuePairs);
        }

        protected void onPostExecute(String response) {


            // A null response skips parsing. A reply that is not valid JSON, or has no status key,
            // is caught by the outer catch and gets the toast.
            if (response != null) {

                try {
                    Log.e("@@@","onPostExecute: "+response);
                    JSONObject statusRes = new JSONObject(response);

                    // matches with this literal pattern needs the whole string to be exactly
                    // "true", case-sensitive, unlike the equalsIgnoreCase check on the landing
                    // screen.
                    if (statusRes.getString("status").matches("true")) {

                        // If an entry is bad, the loop stops and the entries already appended stay
                        // in the list, but the label update and adapter refresh below are skipped.
                        try {
                            JSONArray jsonArray = statusRes.getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                TDSModel tdsModel = new TDSModel();
                                // Keys must match the server's spelling exactly, including
                                // "FInYearName"; getString throws when a key is absent.
                                tdsModel.setFinYear(jsonObject.getString("FInYearName"));
                                tdsModel.setType(jsonObject.getString("TDSExceptionType"));

                                tdsModels.add(tdsModel);
                            }
                            if (tdsModels.isEmpty()) {
                                noDataTv.setVisibility(View.VISIBLE);
                            } else {
                                noDataTv.setVisibility(View.GONE);
                            }
                            tdsViewAdapter.setListData(tdsModels);

                        } catch (Exception error) {
                            Log.e("error from parsing  ==>", error.getMessage());

                        }
                    } else {

                        // On a non-true status the label reflects whatever the list already holds,
                        // which is empty on the first load.
                        if (tdsModels.isEmpty()) {
                            noDataTv.setVisibility(View.VISIBLE);
                        } else {
                            noDataTv.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    Log.e("error !! ==>", e.getMessage());
                }
            } else {
                Toast.makeText(TDSViewActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }

            // Placed after every branch, and both try blocks catch everything, so the dialog is
            // always dismissed.
            Dialog.dismiss();

        }
    }
}
