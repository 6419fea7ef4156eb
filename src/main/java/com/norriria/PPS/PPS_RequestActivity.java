/*
 * Runs positive pay in one of two modes, picked by the "type" extra: a form that submits one
 * issued cheque, or a list of the cheques already registered. Both modes go through the inner
 * PPSTask. It posts macID and appKey to the server off the main thread, adding the cheque fields
 * when submitting, and handles the JSON answer back on the main thread. The account spinner and
 * listAcno share positions, so the selected index picks the account number. A 401 or 403 status in
 * either mode sends the user to Reg_mPinActivity and closes this screen.
 */
package com.norriria.PPS;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.Utility;
import com.norriria.registration.Reg_mPinActivity;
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

/**
 * Positive pay. Extra "type" "Request": the customer registers an issued cheque (account, cheque
 * prefix and number, date, payee, amount) so the bank can match it when presented. "status": the
 * registered cheques and their status.
 */
public class PPS_RequestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only in request mode; onClick relies on it, which holds because the click listeners are
     * attached only in that mode.
     */
    Spinner spAccount;
    EditText etChequePrefix, etChequeNo, etChequeDate, etInFavour, etAmount;
    TextView tvNoData;
    PPS_RequestsAdapter adapter;
    /**
     * Account rows from the database, in the same order as the spinner labels, so a spinner
     * position indexes this list directly.
     */
    List<HashMap<String, String>> listAcno;
    String ip, appKey, macID, regUser;
    HelperFunctions helperFn;
    ConnectionDetector cd;

    /**
     * While helperFn.LogOut() returns 1, every touch is refused before it reaches any view, so
     * neither the form nor the list can be used.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (helperFn.LogOut() == 1)
            return false;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pps_request);
        helperFn = new HelperFunctions(this);
        cd = new ConnectionDetector(this);
        regUser = helperFn.getCustomerName();
        macID = helperFn.getUUID();
        ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        tvNoData = findViewById(R.id.tvNoData);
        // Matched ignoring case; a missing extra gives false, so the screen falls back to the
        // status list.
        boolean isRequest = "Request".equalsIgnoreCase(getIntent().getStringExtra("type"));
        findViewById(R.id.layoutRequestForm).setVisibility(isRequest ? View.VISIBLE : View.GONE);
        RecyclerView rv = findViewById(R.id.rvRequests);
        rv.setVisibility(isRequest ? View.GONE : View.VISIBLE);

        if (isRequest) {
            spAccount = findViewById(R.id.spAccount);
            etChequePrefix = findViewById(R.id.etChequePrefix);
            etChequeNo = findViewById(R.id.etChequeNo);
            etChequeDate = findViewById(R.id.etChequeDate);
            etInFavour = findViewById(R.id.etInFavour);
            etAmount = findViewById(R.id.etAmount);
            etChequeDate.setOnClickListener(this);
            ((Button) findViewById(R.id.btnSubmit)).setOnClickListener(this);
            listAcno = new DatabaseHelper(this).getAllAccnoForChequeBookRequest();
            List<String> labels = new ArrayList<>();
            // Each label reads as "shortName - accno"; a key missing from the map shows as "null"
            // in the label.
            for (HashMap<String, String> map : listAcno)
                labels.add(map.get("shortName") + " - " + map.get("accno"));
            ArrayAdapter<String> accAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
            accAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spAccount.setAdapter(accAdapter);
        } else {
            rv.setLayoutManager(new LinearLayoutManager(this));
            adapter = new PPS_RequestsAdapter(new ArrayList<PPS_RequestModel>(), this);
            rv.setAdapter(adapter);
            // The list is fetched once, on creation; without a connection only a toast appears and
            // the list stays empty.
            if (cd.isConnectingToInternet())
                new PPSTask().execute(ip + "/passbook/pps-request-list/");
            else
                Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The date field opens a picker instead of taking typed text; every other click here comes
        // from the submit button.
        if (v.getId() == R.id.etChequeDate) {
            Utility.getDatePicker(this, etChequeDate, "dd/MM/yyyy");
            return;
        }
        int position = spAccount.getSelectedItemPosition();
        String amount = etAmount.getText().toString().trim();
        // The cheque prefix is the one field that may be left empty, and it is sent as an empty
        // string.
        if (position < 0 || etChequeNo.getText().toString().trim().isEmpty() || etChequeDate.getText().toString().isEmpty()
                || etInFavour.getText().toString().trim().isEmpty() || amount.isEmpty()) {
            Toast.makeText(this, R.string.please_fill_all_fields, Toast.LENGTH_SHORT).show();
        } else if (!amount.matches("[0-9]+(\\.[0-9]{1,2})?") || Double.parseDouble(amount) <= 0) {
            Toast.makeText(this, R.string.please_enter_a_valid_amount, Toast.LENGTH_SHORT).show();
        } else if (!cd.isConnectingToInternet()) {
            Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
        } else {
            // Argument order matters: PPSTask reads p[1] to p[6] as account, prefix, number, date,
            // payee and amount.
            new PPSTask().execute(ip + "/passbook/pps-request/", listAcno.get(position).get("accno"),
                    etChequePrefix.getText().toString().trim(), etChequeNo.getText().toString().trim(),
                    etChequeDate.getText().toString(), etInFavour.getText().toString().trim(), amount);
        }
    }

    /** With one argument (the url) loads the list; with seven submits a cheque. Both send macID and appKey. */
    private class PPSTask extends AsyncTask<String, Void, String> {
        /**
         * Built with the task, so each execute shows its own dialog, which the user cannot cancel.
         */
        private ProgressDialog Dialog = new ProgressDialog(PPS_RequestActivity.this, R.style.CustomDialog);
        boolean submit;

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... p) {
            // Seven arguments mean a submit and one means a list load; onPostExecute reads this
            // flag again, and AsyncTask runs it only after this method has finished.
            submit = p.length > 1;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("macID", macID));
            params.add(new BasicNameValuePair("appKey", appKey));
            if (submit) {
                params.add(new BasicNameValuePair("AcNo", p[1]));
                params.add(new BasicNameValuePair("InstrPrefix", p[2]));
                params.add(new BasicNameValuePair("InstrNo", p[3]));
                params.add(new BasicNameValuePair("InstrDate", p[4]));
                params.add(new BasicNameValuePair("InFavour", p[5]));
                params.add(new BasicNameValuePair("Amount", p[6]));
            }
            return new APIRequests(PPS_RequestActivity.this).postRequest(p[0], params);
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            // Any answer that is not a JSON object, such as an error text from the request layer,
            // is turned into a user message by respMessage.
            if (!result.startsWith("{")) {
                Toast.makeText(PPS_RequestActivity.this, helperFn.respMessage(result), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                String status = json.getString("status");
                // Neither pattern has regex characters, so both matches act as exact comparisons.
                if (status.matches("403") || status.matches("401")) {
                    Toast.makeText(PPS_RequestActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(PPS_RequestActivity.this, Reg_mPinActivity.class));
                    finish();
                } else if (submit) {
                    Toast.makeText(PPS_RequestActivity.this, json.optString("message"), Toast.LENGTH_LONG).show();
                    if (status.equalsIgnoreCase("true"))
                        finish();
                } else {
                    ArrayList<PPS_RequestModel> list = new ArrayList<>();
                    JSONArray rows = json.optJSONArray("result");
                    // A status other than "true" or a missing "result" array yields an empty list,
                    // which shows the no-data text.
                    for (int i = 0; status.equalsIgnoreCase("true") && rows != null && i < rows.length(); i++) {
                        JSONObject r = rows.getJSONObject(i);
                        // Every row must carry all six keys; one missing key throws, and the whole
                        // list goes to the error branch below, which leaves the adapter unchanged.
                        list.add(new PPS_RequestModel(r.getString("InstrPrefix"), r.getString("InstrNo"), r.getString("InstrDate"),
                                r.getString("InFavour"), r.getString("InstrStatus"), r.getString("Amount")));
                    }
                    adapter.setListData(list);
                    tvNoData.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                }
            } catch (JSONException e) {
                // The parse error is reported with the class name and customer name before the
                // generic message is shown.
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Toast.makeText(PPS_RequestActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
