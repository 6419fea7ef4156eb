/*
 * Builds three filter spinners over a list and reloads the list from the server whenever the
 * chosen category, month or status changes. Every spinner selection goes through loadHistory,
 * which skips a repeat of the last filters sent and starts LoadHistory. LoadHistory's result
 * replaces the adapter's data and toggles the no-data text. The adapter calls onCheckStatus for a
 * row, which runs CheckStatus and gives the returned status to the adapter. Both tasks send the
 * user to Reg_mPinActivity and close this screen when the status is "401" or "403".
 */
package com.norriria.transactionhistory;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.models.TransactionHistoryData;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.bankpassbook.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customer's transactions (transfers, bill payments, repayments) for one month, filtered by
 * category and status. A row opens TransactionHistoryDetailsActivity; a row's check button asks
 * the server for the current status of that transaction.
 */
public class TransactionHistoryActivity extends BaseActivity implements TransactionHistoryAdapter.CheckStatusListener {

    Spinner spCategory, spMonth, spStatus;
    TextView tvNoData;
    TransactionHistoryAdapter adapter;
    /**
     * Replaced by a new list on each load, so the adapter is always handed the current object
     * through setListData.
     */
    ArrayList<TransactionHistoryData> list = new ArrayList<>();
    List<String> monthValues = new ArrayList<>();
    String ip, appKey, macID, regUser, lastQuery;
    HelperFunctions helperFn;
    ConnectionDetector cd;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While LogOut returns 1, every touch on this screen is swallowed; any other value lets
        // the touch through.
        if (helperFn.LogOut() == 1)
            return false;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);
        helperFn = new HelperFunctions(this);
        cd = new ConnectionDetector(this);
        regUser = helperFn.getCustomerName();
        macID = helperFn.getUUID();
        ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // Defaults to "0" when the pref was never saved; it is only handed to the adapter.
        String impsKey = getSharedPreferences("impskey", MODE_PRIVATE).getString("impskey", "0");

        spCategory = findViewById(R.id.spCategory);
        spMonth = findViewById(R.id.spMonth);
        spStatus = findViewById(R.id.spStatus);
        tvNoData = findViewById(R.id.tvNoData);
        RecyclerView rv = findViewById(R.id.rvTransactionHistory);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The activity is passed twice, as the context and as the CheckStatusListener that gets
        // row check clicks.
        adapter = new TransactionHistoryAdapter(list, this, this, impsKey);
        rv.setAdapter(adapter);

        // This month and the five before it; shown as "MMM yyyy", sent as "MM-yyyy".
        List<String> monthLabels = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        // Labels and values share indices, so the month spinner's position picks the matching
        // "MM-yyyy" value in loadHistory. Subtracting from Calendar.MONTH rolls the year back, so
        // January is followed by December of the year before.
        for (int i = 0; i < 6; i++) {
            monthLabels.add(new SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(c.getTime()));
            monthValues.add(new SimpleDateFormat("MM-yyyy", Locale.ENGLISH).format(c.getTime()));
            c.add(Calendar.MONTH, -1);
        }
        spMonth.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, monthLabels));
        spCategory.setAdapter(ArrayAdapter.createFromResource(this, R.array.th_categories, android.R.layout.simple_spinner_dropdown_item));
        spStatus.setAdapter(ArrayAdapter.createFromResource(this, R.array.th_statuses, android.R.layout.simple_spinner_dropdown_item));

        // One listener is shared by all three spinners, so any change reloads with all current
        // filters.
        AdapterView.OnItemSelectedListener reload = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadHistory();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        spCategory.setOnItemSelectedListener(reload);
        spMonth.setOnItemSelectedListener(reload);
        spStatus.setOnItemSelectedListener(reload);
    }

    /** Each spinner reports its first selection at layout; the same filters are loaded once. */
    void loadHistory() {
        String category = spCategory.getSelectedItem().toString(), month = monthValues.get(spMonth.getSelectedItemPosition()),
                status = spStatus.getSelectedItem().toString();
        // The key is category, month value and status joined with no separator. lastQuery is set
        // only when a request starts, so a failed offline attempt is tried again on the next
        // selection.
        if ((category + month + status).equals(lastQuery))
            return;
        if (cd.isConnectingToInternet()) {
            lastQuery = category + month + status;
            // The month is sent in its "MM-yyyy" form, not the label shown.
            new LoadHistory().execute(ip + "/passbook/transaction-history/", macID, category, month, status);
        } else {
            Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCheckStatus(String channelRefNo, String status) {
        // Only channelRefNo identifies the transaction in the request, together with macID and
        // appKey.
        if (cd.isConnectingToInternet())
            new CheckStatus().execute(ip + "/imps/check-transaction-status/", macID, appKey, channelRefNo);
        else
            Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
    }

    private boolean tokenFailed(String status) {
        // A whole-string match, so only exactly "403" or "401" counts. On true, this screen is
        // already finishing and callers return at once.
        if (status.matches("403") || status.matches("401")) {
            Toast.makeText(this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, Reg_mPinActivity.class));
            finish();
            return true;
        }
        return false;
    }

    /** Arguments: url, MacId, Categories, Month, Status. Reply: status, result[] of TransactionHistoryData. */
    private class LoadHistory extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(TransactionHistoryActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return new JsonParser(TransactionHistoryActivity.this).getTransactionHistory(params);
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            // data starts empty, so any status other than "true", or a parse failure, clears the
            // list on screen.
            ArrayList<TransactionHistoryData> data = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(result);
                String status = json.getString("status");
                // Checked before the "true" test, so a token failure leaves the current list
                // untouched.
                if (tokenFailed(status))
                    return;
                if (status.equalsIgnoreCase("true")) {
                    ArrayList<TransactionHistoryData> parsed = new Gson().fromJson(json.getJSONArray("result").toString(),
                            new TypeToken<ArrayList<TransactionHistoryData>>() {
                            }.getType());
                    // Keeps data as the empty list if Gson returns null.
                    if (parsed != null)
                        data = parsed;
                }
            } catch (JSONException e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                // Cleared so that choosing the same filters again sends a new request instead of
                // being skipped.
                lastQuery = null;
                // The raw reply may be a bare status such as "401" that isn't JSON; String.valueOf
                // turns a null reply into "null", so matches can still run.
                if (tokenFailed(String.valueOf(result)))
                    return;
                Toast.makeText(TransactionHistoryActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            }
            list = data;
            adapter.setListData(list);
            // The no-data text shows exactly when the new list is empty, including after an error.
            tvNoData.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** Arguments: url, mac_id, app_key, original_channel_refno. Reply: status, result (the transaction's status). */
    private class CheckStatus extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(TransactionHistoryActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return new JsonParser(TransactionHistoryActivity.this).checkSarvatraStatus(params);
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            try {
                JSONObject json = new JSONObject(result);
                String status = json.getString("status");
                // The result string is given to the adapter as the status. Otherwise the message
                // is shown, falling back to result, and "" when both are absent.
                if (status.equalsIgnoreCase("true"))
                    adapter.setStatusValue(json.getString("result"));
                else if (!tokenFailed(status))
                    Toast.makeText(TransactionHistoryActivity.this, json.optString("message", json.optString("result")), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                // Any reply that isn't a JSON object with a status only shows the generic message;
                // no token check is made on this path.
                Toast.makeText(TransactionHistoryActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
