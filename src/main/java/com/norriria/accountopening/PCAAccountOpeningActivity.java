/*
 * Shows an account-opening agreement and, if the user accepts, posts a request to the server's
 * pca-request endpoint. onCreate reads the product name from the "PCADetails" preferences for the
 * heading and builds the request URL from the ip resource. It also loads the agreement text into a
 * TextView and, wrapped in justified HTML, into a WebView. Accept runs PCAAccountopening with the
 * URL, MAC ID and app key; on success that task writes a status flag to the same preferences and
 * closes the screen. Decline just closes the screen.
 */
package com.norriria.accountopening;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PCAAccountOpeningActivity extends BaseActivity implements View.OnClickListener {

    private String regUser;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Accept:

                // The argument order matters: doInBackground reads args[0] as the URL, args[1] as
                // macID and args[2] as appKey.
                new PCAAccountopening().execute(url, macID, appKey);
                break;

            case R.id.btn_Decline:
                PCAAccountOpeningActivity.this.finish();
                break;
            default:
                break;
        }
    }

    String appKey;

    String ip;

    String url;

    String macID;

    HelperIMPS helperIMPS;
    Button btnAccept, btnDecline;
    TextView txthead, txtusreagreement;
    WebView wbvwlicense;
    private HelperFunctions helperFn;
    /**
     * Key of the success flag in the response JSON.
     */
    private String TAG_Status = "status";

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pcaaccount_opening);
        // The same "PCADetails" file is written by onPostExecute, which stores PCAAccStatus there
        // after a successful request.
        SharedPreferences PCADetails = getApplicationContext().getSharedPreferences("PCADetails", Context.MODE_PRIVATE);
        String prefIFSC = PCADetails.getString("PCAProductName", null);
        txthead = findViewById(R.id.txt_pcaname);
        txthead.setText(prefIFSC + " " + getString(R.string.request_s));
        helperIMPS = new HelperIMPS(this);
        helperFn = new HelperFunctions(this);
        regUser = helperFn.getCustomerName();

        ip = getString(R.string.ip);

        url = ip + "/accounts/pca-request/";

        appKey = getString(R.string.appKey);
        macID = helperIMPS.getMacID();
        String str = getString(R.string.pca_license_agreement);
        txtusreagreement = findViewById(R.id.txtuseragreement);
        txtusreagreement.setText(str);
        wbvwlicense = findViewById(R.id.webvwuseragreement);

        String startTag = "<html><body><p align=\"justify\"> ";
        String endTag = " </p></body></html>";
        // Wrapping the text in a paragraph with align="justify" lets the WebView show it
        // justified, while the TextView above shows the same text plainly.
        String myHtmlString = startTag + str + endTag;
        wbvwlicense.loadData(myHtmlString, "text/html; charset=utf-8", "UTF-8");

        btnAccept = findViewById(R.id.btn_Accept);
        btnAccept.setOnClickListener(this);
        btnDecline = findViewById(R.id.btn_Decline);
        btnDecline.setOnClickListener(this);

    }

    public class PCAAccountopening extends AsyncTask<String, Void, String> {
        /**
         * Built with the task instance, and a task may run only once, so each Accept press creates
         * a new task and dialog. The dialog is shown in onPreExecute and dismissed first thing in
         * onPostExecute.
         */
        private ProgressDialog Dialog = new ProgressDialog(PCAAccountOpeningActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... args) {
            APIRequests request = new APIRequests(PCAAccountOpeningActivity.this);

            List<NameValuePair> nameValuePairs = new ArrayList<>();

            nameValuePairs.add(new BasicNameValuePair("macID", args[1]));
            nameValuePairs.add(new BasicNameValuePair("appKey", args[2]));

            String response1 = request.postRequest(args[0], nameValuePairs);
            return response1;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();

            // A reply that does not start with "{" or "[" counts as a failure without being
            // parsed. A reply starting with "[" passes this check, but new JSONObject then throws
            // and control ends in the catch below.
            if (!result.startsWith("{") && !result.startsWith("[")) {
                Toast.makeText(PCAAccountOpeningActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
                return;
            } else {
                try {
                    Log.d("in post : ", result);
                    JSONObject jsonobject = new JSONObject(result);
                    // The status value is read as text and compared with "true" ignoring case, so
                    // "TRUE" also succeeds; any other value shows the request-error message.
                    String res = jsonobject.getString(TAG_Status);
                    if (res.equalsIgnoreCase("true")) {
                        SharedPreferences PCADetails = getApplicationContext()
                                .getSharedPreferences("PCADetails",
                                        Context.MODE_PRIVATE);
                        SharedPreferences.Editor PCADetailsEditor = PCADetails.edit();

                        // Records the submitted request as "1" under PCAAccStatus; apply writes
                        // asynchronously before the activity finishes.
                        PCADetailsEditor.putString("PCAAccStatus", "1");
                        PCADetailsEditor.apply();
                        Toast.makeText(PCAAccountOpeningActivity.this,
                                R.string.account_opening_request_submitted,
                                Toast.LENGTH_LONG).show();
                        PCAAccountOpeningActivity.this.finish();
                    } else {
                        Toast.makeText(PCAAccountOpeningActivity.this, R.string.error_in_account_opening_request, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A missing status key or a body that cannot be parsed lands here. The error
                    // is reported with the customer name, and a generic message is shown.
                    ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                    Toast.makeText(PCAAccountOpeningActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    return;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. The dialog cannot be cancelled, so the
            // screen stays blocked until onPostExecute dismisses it.
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

    }
}
