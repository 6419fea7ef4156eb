/*
 * Shows the device's recent activity history. On creation, if a connection is available, a
 * background task posts the device MAC ID and app key to the recent-activity endpoint. Its
 * response string is parsed into Recent objects and bound to a ListView. A non-cancelable progress
 * dialog covers the request and is dismissed after binding, and onDestroy cancels the task and
 * closes the dialog. Every touch first passes a logout check that can swallow it.
 */
package com.norriria.bankpassbook;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Toast;

import com.norriria.adapters.RecentActivityAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.Recent;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecentActivity extends BaseActivity{
    
    Context context;
    HelperFunctions helpersfn;
    HelperIMPS helperIMPS;
    private String regUser;
    ConnectionDetector cd;
    
    JSONArray sumaryListJson;
    ListView lvwRecentActivity;
    ArrayList<Recent> listRecent;
    RecentActivityAdapter recentAdapter;
    String url = "";
    String appKey;
    JSONObject respJsonObject;
    /**
     * Kept as a field so onDestroy can cancel the task and reach its progress dialog.
     */
    private getRecentActivityDetails recentTask;
    
    /**
     * The request parameter key is "mac_id", while each returned list entry carries the terminal
     * under "macID" (TAG_TerminalId).
     */
    private String TAG_macID = "mac_id";
    private String TAG_AppKey = "appKey";
    private String TAG_ArrayName = "recentList";
    private String TAG_ActivityName = "ActivityName";
    private String TAG_TerminalId = "macID";
    private String TAG_Time = "ReqDateTime";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent);
        context=this;
        helpersfn = new HelperFunctions(this);
        regUser = helpersfn.getCustomerName();
        cd = new ConnectionDetector(getApplicationContext());
        url = getString(R.string.ip) + "/passbook/recent/";
        appKey =getString(R.string.appKey);       
        helperIMPS = new HelperIMPS(getApplicationContext());
        listRecent = new ArrayList<Recent>();
        lvwRecentActivity = findViewById(R.id.listvwrecent);
        // Without a connection only a toast is shown; no task runs and the list view never gets an
        // adapter.
        if (cd.isConnectingToInternet()) {
            recentTask = new getRecentActivityDetails();
            // The argument order (URL, MAC ID, app key) must match aurl[0], aurl[1] and aurl[2] in
            // doInBackground.
            recentTask.execute(url,helperIMPS.getMacID(),appKey);
        } else {
            Toast.makeText(
                    this,
                    R.string.no_internet_connection_please_check_your_connection_settings_and_try_again,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects an object with a "recentList" array whose entries each hold ActivityName, macID and
     * ReqDateTime. Entries are appended to listRecent, which is never cleared. Bad JSON or a
     * missing key throws; the catch reports and logs it, and no adapter is set, although entries
     * parsed before the failure stay in listRecent.
     */
    public void bindRecentInfo(String jsonResp) {
        try {
            respJsonObject = new JSONObject(jsonResp);               
                sumaryListJson = respJsonObject.getJSONArray(TAG_ArrayName);
                int loopTill = sumaryListJson.length();                
                for (int i = 0; i < loopTill; i++) {
                    JSONObject c = sumaryListJson.getJSONObject(i);
                    Recent recentJsonObj= new Recent();
                    recentJsonObj.setActivityName(c.getString(TAG_ActivityName));
                    recentJsonObj.setTerminalID(c.getString(TAG_TerminalId));
                    recentJsonObj.setVisitedTime(c.getString(TAG_Time));           
                    listRecent.add(recentJsonObj);
                }
                // The adapter also receives the device MAC ID alongside the parsed list.
                recentAdapter=new RecentActivityAdapter(listRecent,RecentActivity.this,helperIMPS.getMacID());
                lvwRecentActivity.setAdapter(recentAdapter); 
            }            
        catch (Exception e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            Log.d("error RecentActivity", e.getMessage());
        }
    }
    
    private class getRecentActivityDetails extends AsyncTask<String, String, String> {
        
        /**
         * Created with the task object in onCreate, on the UI thread, so onDestroy can test and
         * dismiss it even if the task never finishes.
         */
        private ProgressDialog prgDialog = new ProgressDialog(RecentActivity.this,R.style.CustomDialog);        
        
        @Override
        protected String doInBackground(String... aurl) {
            
            String resp = "";            
            APIRequests obj = new APIRequests(context);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair(TAG_macID, aurl[1]));
            nameValuePairs.add(new BasicNameValuePair(TAG_AppKey, aurl[2]));
            resp = obj.postRequest(aurl[0], nameValuePairs);                
            return resp;
        }
        
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Binding runs before dismissal. bindRecentInfo catches its own exceptions, so the
            // dialog is still dismissed after a bad response.
            bindRecentInfo(result);
            prgDialog.dismiss();
        }        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage(getString(R.string.loading));
            prgDialog.setCancelable(false);
            prgDialog.show();
        }
    }
    @Override
    protected void onDestroy() {
        if (recentTask != null) {
            recentTask.cancel(true);
            // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the
            // dialog would otherwise stay on screen.
            if (recentTask.prgDialog.isShowing())
                recentTask.prgDialog.dismiss();
        }
        super.onDestroy();
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When LogOut returns 1, returning false without calling super keeps the touch from
        // reaching any view in the window.
        int res = helpersfn.LogOut();
        if (res == 1)
            return false;
        else
            return super.dispatchTouchEvent(ev);
    }

}
