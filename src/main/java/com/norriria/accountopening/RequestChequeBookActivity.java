/*
 * Lets the user pick one of the locally stored accounts and post a cheque book request for it to
 * the server's cb-request endpoint. onCreate loads the accounts from DatabaseHelper, shows each as
 * "shortName - accno" in a spinner, and prepares the URL, app key and MAC ID. onClick turns the
 * selected entry back into an account number and stores it in accountNumber. If a connection is
 * available, it starts RequestChequeBookAsynTask, which sends that field with macId and appKey. On
 * success the task opens the home grid; otherwise it shows a message chosen from the reply.
 */
package com.norriria.accountopening;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for Request Cheque Book
 */

public class RequestChequeBookActivity extends BaseActivity implements View.OnClickListener {
    private Spinner spnrAcNo;
    private Button submitButton;
    private Button cancelButton;
    private DatabaseHelper dbhelper;
    /**
     * One map per account, read through the keys "shortName" and "accno"; the spinner entries are
     * built from it in the same order.
     */
    private List<HashMap<String, String>> listAcno;
    HelperFunctions helperFn;
    private String regUser;
    String url = "";
    ConnectionDetector cd;
    String appKey, macId;

    HelperIMPS helperIMPS;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_cheque_book);

        spnrAcNo = findViewById(R.id.spinnerAccountNumber);
        dbhelper = new DatabaseHelper(this);
        submitButton = findViewById(R.id.btn_chequeBook_submit);
        submitButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.btn_chequeBook_cancel);
        cancelButton.setOnClickListener(this);
        listAcno = dbhelper.getAllAccnoForChequeBookRequest();

        List<String> spinAcnumListString = new ArrayList<>();

        helperIMPS = new HelperIMPS(this);
        helperFn = new HelperFunctions(this);
        regUser = helperFn.getCustomerName();
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        macId = helperIMPS.getMacID();

        url = ip + "/accounts/cb-request/";

        for (HashMap<String, String> hashMap : listAcno) {
            // Example: shortName "SB" and accno "1234" give the entry "SB - 1234"; onClick
            // rebuilds the same text to find the account again.
            spinAcnumListString.add(hashMap.get("shortName") + " - " + hashMap.get("accno"));
        }

        ArrayAdapter adapter = new ArrayAdapter(RequestChequeBookActivity.this, android.R.layout.simple_spinner_item, spinAcnumListString);
        // The closed spinner uses the platform item layout, while the open list uses the app's own
        // dropdown layout.
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spnrAcNo.setAdapter(adapter);

        cd = new ConnectionDetector(getApplicationContext());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // When LogOut() returns 1, the method returns false without calling super, so no view
        // receives the touch.
        if (helperFn.LogOut() == 1)
            return false;

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_chequeBook_submit:
                // With no accounts there is no selected item, so accNo becomes "" and leads to the
                // choose-account message below.
                String accNo = spnrAcNo.getSelectedItem() == null ? "" : spnrAcNo.getSelectedItem().toString();
                // fall back to the whole entry when no stored account number matches
                accountNumber = accNo;
                // With "SB - 1234" selected, the matching map sets accountNumber to "1234". If two
                // accounts show the same text, the first one wins because of the break.
                for (HashMap<String, String> hashMap : listAcno) {
                    // The listed account whose display text equals the selected entry wins.
                    if (accNo.equals(hashMap.get("shortName") + " - " + hashMap.get("accno"))) {
                        accountNumber = hashMap.get("accno");
                        break;
                    }
                }


                // accountNumber is already set at this point, which matters because doInBackground
                // reads the field on its background thread.
                if (!TextUtils.isEmpty(accNo)) {
                    if (cd.isConnectingToInternet())
                        new RequestChequeBookAsynTask().execute(url);
                    else {
                        Toast.makeText(this, R.string.please_check_your_connection_and_try_again,
                                Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(RequestChequeBookActivity.this, R.string.choose_account_number, Toast.LENGTH_SHORT).show();
                break;

            case R.id.btn_chequeBook_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sent as accID; onClick writes it before each request is started.
     */
    private String accountNumber;

    class RequestChequeBookAsynTask extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(RequestChequeBookActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... args) {
            APIRequests request = new APIRequests(getApplicationContext());

            // The initial capacity of three matches the three pairs added below.
            List<NameValuePair> nameValuePairs = new ArrayList<>(3);

            nameValuePairs.add(new BasicNameValuePair("macID", macId));
            nameValuePairs.add(new BasicNameValuePair("appKey", appKey));
            nameValuePairs.add(new BasicNameValuePair("accID", accountNumber));

            Log.e("macID", macId);
            Log.e("url", args[0]);

            String response = request.postRequest(args[0], nameValuePairs);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Closes the dialog shown in onPreExecute before the reply is examined.
            Dialog.cancel();
            try {
                JSONObject jsonobject = new JSONObject(result);

                // A reply without a status key throws JSONException and is handled by the catch
                // below.
                boolean stat = jsonobject.getBoolean("status");
                if (stat) {
                    Intent intent = new Intent(RequestChequeBookActivity.this, HomePageGridActivity.class);
                    // The home grid is opened with these flags, and this activity then finishes,
                    // so the request screen is closed once the request succeeds.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    RequestChequeBookActivity.this.finish();
                    Toast.makeText(RequestChequeBookActivity.this, R.string.cheque_book_request_message , Toast.LENGTH_SHORT).show();
                } else {
                    String errMsg = jsonobject.getString("message");
                    // Only this exact server message, compared ignoring case, maps to the
                    // already-pending text; every other failure message gets the generic one.
                    if (errMsg.equalsIgnoreCase("Sorry, one of your request is already pending."))
                        Toast.makeText(RequestChequeBookActivity.this, R.string.sorry_one_of_your_request_is_already_pending, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(RequestChequeBookActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                // On a parse failure the error is reported and the generic error toast is shown.
                ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                e.printStackTrace();
                Toast.makeText(RequestChequeBookActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPreExecute() {
            // Blocks the screen with a dialog that cannot be cancelled until onPostExecute cancels
            // it.
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

    }
}
