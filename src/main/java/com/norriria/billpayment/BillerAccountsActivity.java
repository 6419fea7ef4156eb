/*
 * Shows a biller's saved accounts in a toolbar spinner and the transactions of the chosen account
 * in a list, with actions to check a bill, open a receipt or query a payment status. onCreate
 * reads the biller name and id from the launching intent, builds endpoint URLs from the ip
 * resource and starts GetBillerAccounts, which fills the spinner from the server's array of
 * name/value groups. Selecting a spinner entry finds the matching group in billerAccountsArray,
 * serialises it into customerparams and starts GetTransactionList, whose item clicks either open
 * ReceiptActivity or start PaymentStatus. customerparams is shared state: the check-bill button
 * forwards whatever the last selection stored. Each task posts macID and appKey plus one
 * request-specific parameter through APIRequests.postRequest.
 */
package com.norriria.billpayment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norriria.adapters.BillerAccountRecyclerviewAdapter;
import com.norriria.adapters.TransactionHistoryAdapter;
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

public class BillerAccountsActivity extends BaseActivity {
    /**
     * Rebuilt from scratch on each GetTransactionList result; item click positions index into it,
     * so it has to stay in step with the adapter built from it.
     */
    private List<Transaction> TransactionList;
    /**
     * Activity-level progress dialog; only GetBillerContext uses it, since the other tasks declare
     * their own field of the same name.
     */
    private ProgressDialog Dialog;
    /**
     * Form keys under which the tasks post the device id, the app key and the biller id.
     */
    private String TAG_macID = "macID";
    private String TAG_AppKey = "appKey";
    private String TAG_BillerId = "BillerId";

    /**
     * Spinner entries, each "name:value" taken from the first field of one account group;
     * GetBillerAccounts appends to it.
     */
    ArrayList<String> billeraccounts;

    /**
     * ip comes from a string resource and prefixes every endpoint URL built in onCreate.
     */
    public String appKey, ip,url,BillerId;

    public BillerAccountRecyclerviewAdapter billerAccountRecyclerviewAdapter;
    public String url1,transactionListUrl,paymentStatusUrl,macID,errormsg;
    String value, name, paymentmessage, Status;
    /**
     * Static, so it is shared by all instances and holds the name from the most recently created
     * activity.
     */
    public static String Billername;
    Spinner spinner;
    ArrayAdapter<String> adapter;
    TransactionHistoryAdapter transactionHistoryAdapter;
    RecyclerView rvTransactions;
    String accounts, context;
    /**
     * Overwritten for every account group, so after loading it holds only the last group's first
     * name and value.
     */
    HashMap<String, String> hashMap = new HashMap<>();
    Button checkbill;
    /**
     * JSON text of the selected account group; null until the first spinner selection completes,
     * and it is what the check-bill button sends.
     */
    String customerparams;
    /**
     * billerAccountsArray is an array of arrays, one inner array of {name, value} objects per
     * saved account; accDetailsToSend is the group picked in the spinner.
     */
    JSONArray billerAccountsArray,accDetailsToSend;
    TextView tvEmptyMsg,textView;
    private String TAG_Context = "Context";
     HelperFunctions helper;

   @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int i=0;
        // When LogOut returns 1, false is returned and the event reaches no view; any other value
        // dispatches normally. This relies on helper having been set in onCreate.
        i = helper.LogOut();
            if(i == 1){
                return false;
            }
            else {
                return super.dispatchTouchEvent(ev);
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biller_account);
        billeraccounts = new ArrayList<>();
        billerAccountsArray = new JSONArray();
        accDetailsToSend = new JSONArray();
        helper = new HelperFunctions(this);
        // Device identifier posted as macID with every request.
        macID = helper.getUUID();
        checkbill=findViewById(R.id.btncheckbill);
        Dialog=new ProgressDialog(BillerAccountsActivity.this,R.style.CustomDialog);

        // Both values come from the launching intent; a missing extra leaves the value null.
        Billername = getIntent().getStringExtra("billerName");
        BillerId = getIntent().getStringExtra("billerId");
        textView = findViewById(R.id.textViewbillername);
        textView.setText(Billername);
        ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url = ip + "/bbps/get_biller_accounts/";
        transactionListUrl = ip + "/bbps/get_transactions/";
        paymentStatusUrl = ip + "/bbps/get_payment_status/";
        tvEmptyMsg = findViewById(R.id.tvEmptyMsg);

        checkbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                        // Forwards the current customerparams, so the bill check targets whichever
                        // account was last selected; before any selection it sends null.
                        Intent intent = new Intent(BillerAccountsActivity.this,BillRequestSubmittedActivity.class);
                intent.putExtra("Activity","BillerAccountsActivity");
                        intent.putExtra("customerParams",customerparams);
                        intent.putExtra("BillerId",BillerId);
                        startActivity(intent);

                    }
        });
        Toolbar toolbar = findViewById(R.id.toolbarbillers);
        spinner = toolbar.findViewById(R.id.spinner_billers);
        // Argument order url, macID, appKey, BillerId matches the args indexes read in
        // doInBackground.
        new GetBillerAccounts().execute(url, macID, appKey, BillerId);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // split gives the name before the first colon and everything after it as the
                // value, which may be empty or contain ':'.
                String selected = spinner.getSelectedItem().toString();
                // Find the account group whose fields contain the selected "name:value" pair
                String[] selec = selected.split(":", 2);
                // Index of the matching group in billerAccountsArray, -1 while none has been
                // found.
                int AccCount = -1;
                for (int j = 0; j < billerAccountsArray.length(); j++) {
                    try {
                        JSONArray arr = billerAccountsArray.getJSONArray(j);
                        for (int k = 0; k < arr.length(); k++) {
                            JSONObject obj = arr.getJSONObject(k);
                            String name = obj.getString("name");
                            String value = obj.getString("value");
                            // The break leaves only the inner loop; the check after the catch
                            // stops the outer one. Example: the selection "Consumer No:123" splits
                            // into "Consumer No" and "123" and matches a group field with exactly
                            // that name and value.
                            if (TextUtils.equals(selec[0], name) && TextUtils.equals(selec[1], value)) {
                                AccCount = j;
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (AccCount != -1){
                        break;

                    }
                }
                try {
                    // When nothing matched, AccCount is -1, getJSONArray throws a JSONException
                    // that is caught, and customerparams keeps its previous value for the request
                    // below.
                    accDetailsToSend = (JSONArray) billerAccountsArray.getJSONArray(AccCount);

                    // Removes every backslash from the serialised group, so an escaped sequence
                    // such as \/ is sent as /.
                    customerparams =accDetailsToSend.toString().replaceAll("\\\\","");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs on every selection, including the one the spinner makes when its adapter is
                // first set.
                new GetTransactionList().execute(transactionListUrl, macID, appKey, customerparams );
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }



    /**
     * Posts macID, appKey and BillerId to the accounts endpoint and, on a "true" status, fills the
     * spinner with one entry per non-empty account group.
     */
    private class GetBillerAccounts extends AsyncTask<String, Void, String> {
        /**
         * Declared inside the task, so onPreExecute and onPostExecute show and dismiss the same
         * instance.
         */
        private ProgressDialog Dialog = new ProgressDialog(BillerAccountsActivity.this,R.style.CustomDialog);

        @Override
        protected String doInBackground(String... args) {
            APIRequests loginhandler = new APIRequests(BillerAccountsActivity.this);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(TAG_macID, args[1]));
            params.add(new BasicNameValuePair(TAG_AppKey, args[2]));
            params.add(new BasicNameValuePair(TAG_BillerId, args[3]));
            // postRequest runs on the background thread; its string goes to onPostExecute, which
            // parses it on the UI thread.
            String json = loginhandler.postRequest(args[0], params);
            Log.e("response", json);

            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Url response", result.trim());
            super.onPostExecute(result);
            Dialog.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(result);
                // Compared case-sensitively here, unlike the equalsIgnoreCase checks in the other
                // result handlers; any other status leaves the spinner empty with no message.
                String status = jsonObject.getString("status");
                Gson gson = new GsonBuilder().create();
                if (status.equals("true")) {
                    // Replaces the empty array set in onCreate, so later spinner lookups search
                    // this response.
                    billerAccountsArray = jsonObject.getJSONArray("BillerAccounts");
                        for (int i = 0; i < billerAccountsArray.length(); i++) {
                            JSONArray arr = billerAccountsArray.getJSONArray(i);
                            if(arr.length() > 0) {
                                // gson.toJson(0) yields the text "0" and parseInt turns it back
                                // into 0, so this always reads the first field of the group.
                                JSONObject obj = arr.getJSONObject(Integer.parseInt(gson.toJson(0)));
                                String name = obj.getString("name");
                                String value = obj.getString("value");
                                hashMap.put("name", name);
                                hashMap.put("value", value);
                                // Uses the same "name:value" form that onItemSelected splits apart
                                // again.
                                accounts = obj.getString("name") + ":" + obj.getString("value");
                                billeraccounts.add(accounts);


                            }
                        }
                        Log.i("RESPONCE", ".." + billeraccounts);
                        adapter = new ArrayAdapter<>(BillerAccountsActivity.this, android.R.layout.simple_spinner_item, billeraccounts);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Setting a non-empty adapter makes the spinner select position 0, which fires
                    // onItemSelected and loads the first account's transactions.
                    spinner.setAdapter(adapter);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            // Non-cancelable, so the user cannot close it before onPostExecute dismisses it.
            Dialog.setCancelable(false);
            Dialog.show();
        }
    }

    /**
     * Posts the same three parameters as GetBillerAccounts and, on a "true" status, stores the
     * returned Context in the context field and then starts GetBillerAccounts.
     */
    private class GetBillerContext extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            APIRequests loginhandler = new APIRequests(BillerAccountsActivity.this);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(TAG_macID, args[1]));
            params.add(new BasicNameValuePair(TAG_AppKey, args[2]));
            params.add(new BasicNameValuePair(TAG_BillerId, args[3]));
            String json = loginhandler.postRequest(args[0], params);
            Log.e("response", json);

            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Url response", result.trim());

            // Dismisses the activity-level Dialog, the same one this task's onPreExecute showed.
            Dialog.dismiss();
            super.onPostExecute(result);

            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");

                if (status.equals("true")) {
                    context = jsonObject.getString("Context");
                    new GetBillerAccounts().execute(url, macID, appKey, BillerId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }
    }




    /**
     * Posts customerparams to the transactions endpoint and rebuilds the recycler list from the
     * returned TransactionList.
     */
    private class GetTransactionList extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(BillerAccountsActivity.this,R.style.CustomDialog);

        @Override
        protected String doInBackground(String... args) {
            APIRequests loginhandler = new APIRequests(BillerAccountsActivity.this);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(TAG_macID, args[1]));
            params.add(new BasicNameValuePair(TAG_AppKey, args[2]));
            // args[3] is the backslash-stripped group JSON built in onItemSelected, possibly null.
            params.add(new BasicNameValuePair("customerParams", args[3]));

            String json = loginhandler.postRequest(args[0], params);
            Log.e("transresponse", json);

            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Url response", result.trim());
            super.onPostExecute(result);
            Dialog.dismiss();
            RecyclerView recyclerView = findViewById(R.id.billeraccountrecyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            TransactionList = new ArrayList<Transaction>();
            // Detaching the adapter first clears the previous account's rows even if this response
            // fails to parse.
            recyclerView.setAdapter(null);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                if (status.equalsIgnoreCase("true")) {
                    JSONArray transactionList = jsonObject.getJSONArray("TransactionList");

                    // The empty message is visible only when the list is empty; a non-"true"
                    // status also shows it in the else branch.
                    if (transactionList.length() > 0) {
                        tvEmptyMsg.setVisibility(View.GONE);
                    } else {
                        tvEmptyMsg.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < transactionList.length(); i++) {
                        JSONObject x = transactionList.getJSONObject(i);
                            String transTime = x.getString("TransTime");
                            String billerId = x.getString("BillerId");
                            // getInt and getString throw JSONException if a field is missing,
                            // which ends the loop and shows the server-error toast with no adapter
                            // attached.
                            int checkPayStatus = x.getInt("CheckPayStatus");
                            String amount = x.getString("Amount");
                            String billerName = x.getString("BillerName");
                            String complaintInitiated = x.getString("ComplaintInitiated");
                            String transDate = x.getString("TransDate");
                            String txnMode = x.getString("TxnMode");
                            String txnId = x.getString("TxnId");
                            String accHolderName = x.getString("AccHolderName");
                            String complaintRefId = x.getString("ComplaintRefId");
                            String accNo = x.getString("AccNo");
                            String billNo = x.getString("BillNo");
                            // This local hides the activity's context field; each Transaction
                            // keeps its own value for the status query.
                            String context = x.getString("Context");
                            Transaction transaction = new Transaction(transTime, billerId, checkPayStatus, amount, billerName, complaintInitiated, transDate, txnMode, txnId, accHolderName, complaintRefId, accNo, billNo, context);
                            TransactionList.add(transaction);


                    }

                    transactionHistoryAdapter = new TransactionHistoryAdapter(BillerAccountsActivity.this, TransactionList);
                    recyclerView.setAdapter(transactionHistoryAdapter);
                    transactionHistoryAdapter.setOnItemClickListener(new TransactionHistoryAdapter.onRecyclerViewItemClickListener() {
                        @Override
                        public void onItemClickListener(View v, int position, int value) {
                            // position indexes TransactionList, the same list handed to the
                            // adapter.
                            Transaction obj = TransactionList.get(position);

                            // value 1 opens the stored receipt; value 2 asks the server for this
                            // transaction's payment status using its Context; other values do
                            // nothing.
                            if (value == 1){
                                showtransactionHistory(obj);
                            }
                            else if (value == 2)
                            {
                                 // Also overwrites the activity's context field with this
                                 // transaction's value.
                                 context = obj.getContext();
                                new PaymentStatus().execute(paymentStatusUrl, macID, appKey,context);
                            }

                        }
                    });

                } else {
                    tvEmptyMsg.setVisibility(View.VISIBLE);
                    Toast.makeText(BillerAccountsActivity.this, R.string.no_data, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(BillerAccountsActivity.this, R.string.server_error, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }
    }

    /**
     * Posts a transaction's Context to the payment-status endpoint and shows a success, pending or
     * failure dialog according to the returned Status.
     */
    private class PaymentStatus extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(BillerAccountsActivity.this,R.style.CustomDialog);

        @Override
        protected String doInBackground(String... args) {
            APIRequests loginhandler = new APIRequests(BillerAccountsActivity.this);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(TAG_macID, args[1]));
            params.add(new BasicNameValuePair(TAG_AppKey, args[2]));
            params.add(new BasicNameValuePair(TAG_Context, args[3]));


            String json = loginhandler.postRequest(args[0], params);
            Log.e("response", json);

            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Url response", result.trim());
            super.onPostExecute(result);
            Dialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                // Read before the status check, so a missing message raises JSONException and the
                // catch toasts whatever message an earlier call stored, null the first time.
                paymentmessage = jsonObject.getString("message");

                if (status.equalsIgnoreCase("true")) {

                    JSONObject pobj = jsonObject.getJSONObject("PaymentStatus");
                    Status = pobj.getString("Status");
                    // The result is unused, but a missing BillerId still throws and ends in the
                    // catch toast.
                    pobj.getString("BillerId");
                    String Amount = pobj.getString("Amount");
                    String TxnId = pobj.getString("TxnId");
                    String BillNo = pobj.getString("BillNo");
                    String TransDate = pobj.getString("TransDate");
                    String AccHolderName = pobj.getString("AccHolderName");
                    String BillerName = pobj.getString("BillerName");

                    // Exact, case-sensitive matches: "Settled" and "Pending" get their own
                    // dialogs; every other value, including a differently cased one, shows the
                    // failure dialog.
                    if (Status.equals("Settled")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BillerAccountsActivity.this);
                        ViewGroup viewGroup = findViewById(android.R.id.content);
                        View dialogue = LayoutInflater.from(BillerAccountsActivity.this).inflate(R.layout.paymentsuccess_dialog, viewGroup, false);
                        Button button = dialogue.findViewById(R.id.btnok);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(BillerAccountsActivity.this, ReceiptActivity.class);
                                // CLEAR_TOP with SINGLE_TOP reuses a ReceiptActivity already in
                                // the task and removes the activities above it, instead of
                                // stacking a new copy.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("Activity","BillerAccountsActivity");
                                intent.putExtra("Amount",Amount);
                                intent.putExtra("TxnId",TxnId);
                                intent.putExtra("BillNo",BillNo);
                                intent.putExtra("TransDate",TransDate);
                                intent.putExtra("AccHolderName",AccHolderName);
                                intent.putExtra("BillerName",BillerName);
                                startActivity(intent);
                                // Calls the superclass back handling directly after starting the
                                // receipt, bypassing any onBackPressed override in this class.
                                BillerAccountsActivity.super.onBackPressed();
                            }
                        });
                        builder.setView(dialogue);
                        // Non-cancelable, so only the OK button closes the dialog.
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else if (Status.equals("Pending")) {
                        // The pending and failure dialogs differ only in layout; OK just dismisses
                        // them and the list stays as it is.
                        AlertDialog dialog = new AlertDialog.Builder(BillerAccountsActivity.this).create();
                        ViewGroup viewGroup = findViewById(android.R.id.content);
                        View dialogue = LayoutInflater.from(BillerAccountsActivity.this).inflate(R.layout.paymentpending_dialog, viewGroup, false);
                        Button button = dialogue.findViewById(R.id.btnok);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setView(dialogue);
                        dialog.setCancelable(false);
                        dialog.show();
                    } else {
                        AlertDialog dialog = new AlertDialog.Builder(BillerAccountsActivity.this).create();
                        ViewGroup viewGroup = findViewById(android.R.id.content);
                        View dialogue = LayoutInflater.from(BillerAccountsActivity.this).inflate(R.layout.paymentfaliure_dialog, viewGroup, false);
                        Button button = dialogue.findViewById(R.id.btnok);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setView(dialogue);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
                else
                {
                    Toast.makeText(BillerAccountsActivity.this, paymentmessage,Toast.LENGTH_LONG).show();                }
            } catch (JSONException e) {
                Toast.makeText(BillerAccountsActivity.this, paymentmessage,Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage("Please wait");
            Dialog.setCancelable(false);
            Dialog.show();
        }
    }
    /**
     * Opens ReceiptActivity for a listed transaction with its stored fields, including
     * ComplaintRefId and BillerId, which the settled-payment path does not send.
     */
    private void showtransactionHistory(Transaction model) {
        String complaintRefId = model.getComplaintRefId();
        String amount = model.getAmount();
        String transDate = model.getTransDate();
        String billerName = model.getBillerName();
        String accHolderName = model.getAccHolderName();
        String txnId = model.getTxnId();
        String billerId = model.getBillerId();
        String billNo = model.getBillNo();
        Intent intent = new Intent(BillerAccountsActivity.this,ReceiptActivity.class);
        intent.putExtra("BillerName",billerName);
        intent.putExtra("TransDate",transDate);
        intent.putExtra("Amount",amount);
        intent.putExtra("TxnId",txnId);
        intent.putExtra("AccHolderName",accHolderName);
        intent.putExtra("ComplaintRefId",complaintRefId);
        intent.putExtra("BillerId",billerId);
        intent.putExtra("BillNo",billNo);
        intent.putExtra("Activity","BillerAccountsActivity");
        startActivity(intent);
    }


}
