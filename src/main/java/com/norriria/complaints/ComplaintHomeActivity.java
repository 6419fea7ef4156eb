/*
 * Lists the user's complaints fetched from the server and offers a button to file a new one. On
 * each onResume with a connection available, it starts a GetComplaints task that posts the device
 * id and app key to the complaint-categories endpoint behind a blocking progress dialog.
 * onPostExecute parses the reply with Gson into ComplaintDetails and binds it to the RecyclerView
 * through DefaultComplaintsAdapter. onDestroy cancels a pending task and closes its dialog. The
 * floating button opens NewComplaintActivity, and coming back from it passes through onResume
 * again, so the list is fetched afresh.
 */
package com.norriria.complaints;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norriria.adapters.DefaultComplaintsAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.ComplaintDetails;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ComplaintHomeActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private FloatingActionButton mFloatingActionButton;
    private DefaultComplaintsAdapter mComplaintsAdapter;
    String appKey, url, macId;
    ConnectionDetector cd;
    ComplaintDetails mComplaintDetails;
    HelperIMPS helperIMPS;
    HelperFunctions helpersfn;
    private GetComplaints mGetComplaints;

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {

        // A result of 1 from LogOut() consumes the touch so no view receives it.
        if (helpersfn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_home);

        mRecyclerView = findViewById(R.id.complaint_recyclerView);

        mFloatingActionButton = findViewById(R.id.fab_add_complaint);

        helperIMPS = new HelperIMPS(this);
        helpersfn = new HelperFunctions(this);

        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // The endpoint is the ip string resource followed by a fixed path, so that resource
        // supplies the scheme and host.
        url = ip + "/feedback/complaint-categories/";
        macId = helperIMPS.getMacID();

        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ComplaintHomeActivity.this,NewComplaintActivity.class);
                startActivity(intent);
            }
        });

        // cd is created here and first used in onResume, which the lifecycle always runs after
        // onCreate.
        cd = new ConnectionDetector(getApplicationContext());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the list reloads whenever the user returns;
        // when offline, the list already shown stays and a toast is displayed.
        if (cd.isConnectingToInternet()) {
            mGetComplaints = new GetComplaints();
            // Arguments are positional: doInBackground reads index 0 as the URL, 1 as the device
            // id and 2 as the app key.
            mGetComplaints.execute(url,macId,appKey);
        }else{
            Toast.makeText(this, R.string.please_check_your_connection_and_try_again,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps onPostExecute from running after destruction, and a dialog still
        // showing is dismissed so its window is not left attached to a destroyed activity.
        if (mGetComplaints != null) {
            mGetComplaints.cancel(true);
            if (mGetComplaints.Dialog.isShowing()) {
                mGetComplaints.Dialog.dismiss();
            }
        }
        super.onDestroy();
    }

    /**
     * onPreExecute shows the dialog on the UI thread, doInBackground performs the blocking POST,
     * and onPostExecute hides the dialog and binds the result.
     */
    class GetComplaints extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(ComplaintHomeActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests api = new APIRequests(getApplicationContext());

            List<NameValuePair> complaintParams = new ArrayList<NameValuePair>(3);
            complaintParams.add(new BasicNameValuePair("macID", params[1]));
            complaintParams.add(new BasicNameValuePair("appKey", params[2]));

            // The raw response body from postRequest is handed unchanged to onPostExecute.
            return api.postRequest(params[0], complaintParams);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            Dialog.cancel();

            Gson gson = new Gson();
            try {
                // A malformed body throws JsonSyntaxException, and Gson returns null for a null or
                // empty body; both leave mComplaintDetails null and lead to the no-data toast.
                mComplaintDetails = gson.fromJson(jsonString, ComplaintDetails.class);
            } catch (JsonSyntaxException e) {
                mComplaintDetails = null;
            }

            // A parsed reply whose status flag is false is treated the same as no reply.
            if (mComplaintDetails != null && mComplaintDetails.isStatus()) {
                mComplaintsAdapter = new DefaultComplaintsAdapter(ComplaintHomeActivity.this, mComplaintDetails);

                // A new adapter and layout manager are set on each successful fetch, replacing
                // whatever list was shown before.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                mRecyclerView.setLayoutManager(layoutManager);
                mRecyclerView.setAdapter(mComplaintsAdapter);
            }else {
                Toast.makeText(ComplaintHomeActivity.this, R.string.no_data_found, Toast.LENGTH_SHORT).show();
            }
        }

        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            // The dialog cannot be cancelled, so the user cannot dismiss it and use the list while
            // the request runs.
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }
}
