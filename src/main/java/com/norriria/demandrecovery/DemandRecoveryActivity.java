/*
 * Fetches the demand-processing records for this device and lists them with the total currently
 * due. onCreate starts GetDemandDetails only when ConnectionDetector reports connectivity. The
 * reply is used only when its "status" equals "true" in any letter case; each element of
 * "demandProcessingList" is then mapped with Gson to a DemandRecovery and appended to
 * demandDetailsList, which feeds DemandRecoveryAdapter and the total. Back opens
 * HomePageGridActivity, and touches are dropped while LogOut() returns 1.
 */
package com.norriria.demandrecovery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norriria.DB.DatabaseHelper;
import com.norriria.demandrecovery.adapter.DemandRecoveryAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.DemandRecovery;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemandRecoveryActivity extends BaseActivity{

    RecyclerView rvDemandProcessing;
    String url="";
    String appKey;
    HelperFunctions mHelper;
    List<DemandRecovery> demandDetailsList;
    DemandRecoveryAdapter mAdapter;
    HelperIMPS mHelperImps;
    DatabaseHelper dbHelper;
    ConnectionDetector cd;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(mHelper.LogOut()==1)
            return false;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished and stays on the back stack under
        // the home grid.
        Intent i1=new Intent(getApplicationContext(),HomePageGridActivity.class);
        startActivity(i1);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_processing);
        rvDemandProcessing=findViewById(R.id.rvdemandprocessing);
        mHelper=new HelperFunctions(this);
        url=getString(R.string.ip) + "/DemandProcessing/DemandProcessingDetails/";
        appKey=getString(R.string.appKey);
        mHelperImps=new HelperIMPS(this);
        dbHelper = new DatabaseHelper(this);
        demandDetailsList=new ArrayList<DemandRecovery>();
        cd = new ConnectionDetector(getApplicationContext());
        // Without connectivity no request is made, the list stays empty and no adapter is ever
        // attached.
        if(cd.isConnectingToInternet())
            new GetDemandDetails().execute(url,appKey,mHelperImps.getMacID());
        rvDemandProcessing.setLayoutManager(new LinearLayoutManager(this));
    }

    class GetDemandDetails extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(DemandRecoveryActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            String strResult = "";
            APIRequests requests = new APIRequests(getApplicationContext());
            // Parameters are read by index as URL, app key and device id, the order used in
            // onCreate.
            strResult = requests.APIGetReq(params[0], params[1], params[2]);
            Log.e("url",params[0]);
            Log.e("macID",params[2]);
            return strResult;
        }

        @Override
        protected void onPostExecute(String JsonString) {
            super.onPostExecute(JsonString);

            try {
                // Any other status leaves the list empty without a message to the user.
                JSONObject jObj=new JSONObject(JsonString);

                String status=jObj.getString("status");
                Log.e("STATUS","  "+status);
                if(status.equalsIgnoreCase("true")){
                JSONArray jArray=jObj.getJSONArray("demandProcessingList");
                Gson gson=new Gson();

                    for(int i=0;i<jArray.length();i++){
                        JSONObject obj=jArray.getJSONObject(i);
                        DemandRecovery mDemandDetails=gson.fromJson(obj.toString(),DemandRecovery.class);
                        // Records are appended to the list created in onCreate, which is never
                        // cleared here.
                        demandDetailsList.add(mDemandDetails);
                    }
                    mAdapter=new DemandRecoveryAdapter(DemandRecoveryActivity.this, demandDetailsList);
                    rvDemandProcessing.setAdapter(mAdapter);

                    // sum is an int, so if getTotalDue returns a fractional type, += narrows each
                    // value: totals of 100.75 and 50.50 add up to 150 and are shown as "150.00".
                    int sum=0;
                    for(int i=0;i<demandDetailsList.size();i++) {
                        // Only the first detail entry of each record is counted; a record with an
                        // empty detail list adds nothing.
                        if(!demandDetailsList.get(i).getDemandDetailsList().isEmpty())
                            sum+=demandDetailsList.get(i).getDemandDetailsList().get(0).getTotalDue();
                        // The text is rewritten on each pass, so the last pass leaves the full
                        // sum; with no records the view keeps its layout text.
                        TextView tv=findViewById(R.id.totalDemand);
                        tv.setText(String.format("%.2f", Double.parseDouble(String.valueOf(sum))));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(DemandRecoveryActivity.this,e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
            }
            catch (NullPointerException e)
            {

            }

            // Placed after both catch blocks, so the dialog closes after a JSON error or a
            // swallowed NullPointerException as well.
            Dialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown before the request starts and cannot be cancelled, which blocks
            // the screen until onPostExecute runs.
            Dialog.setMessage(getApplicationContext().getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }

}
