/*
 * Looks up a bank branch's IFSC code in three steps: the user searches bank names on the server,
 * picks a bank, then filters that bank's branches on the device. Typing at least three characters
 * in the bank field, after touching it, starts GetBankList, and its result fills the bank list.
 * Tapping a bank row calls bankItemClick, which starts GetBranchList, and its result becomes
 * listBranch. The branch field's watcher filters listBranch by substring, and tapping a branch
 * sets ifsc, which Submit saves to shared preferences before closing. The fields isEditBankName,
 * listBank, listBranch and ifsc are shared across the watchers, adapters and tasks, and init must
 * run after setContentView because it looks up the layout's views.
 */
package com.norriria.neft;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.helpers.SharedPreferenceManager;
import com.norriria.models.BranchDetail;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click callbacks itself, so adapter row taps reach bankItemClick or
 * branchItemClick through the onSearchItemClickListeners field that init points at this activity.
 */
public class SearchIFSCActivity extends BaseActivity
        implements OnSearchItemClickListeners {

    HelperFunctions helpersfn;
    /**
     * Latest bank names parsed from the server; GetBankList replaces this reference on every
     * response.
     */
    List<String> listBank;
    /**
     * Full branch list for the selected bank; the branch watcher filters from it each time and
     * hands only the filtered copy to the adapter, so this list keeps every branch.
     */
    List<BranchDetail> listBranch;
    BankListAdapter bankListAdapter;
    BranchListAdapter branchListAdapter;

    HelperIMPS helperIMPS;
    ConnectionDetector cd;

    /**
     * Form keys sent with both POST requests; the bank_name key carries the typed text for bank
     * search and the chosen bank for branch lookup.
     */
    private final String TAG_macID = "mac_id";
    private final String TAG_AppKey = "appKey";
    private final String TAG_BANKNAME = "bank_name";
    private String TAG_Status = "status";
    private String TAG_RESULT = "result";

    private EditText editBankName, editBranchName;
    private Button btnSubmit, btnCancle;

    private RecyclerView rvBankName, rvBranchName;
    private TextView tvIFSCTitle, tvIFSCValue;

    /**
     * Endpoint URLs, built in init by appending fixed paths to the ip string resource.
     */
    private String bankurl, branchurl, bankdetailurl;
    private String regUser;
    private String appKey;
    /**
     * Holds the message of the most recent JSON parsing failure.
     */
    private String msg;

    private String selectedBankName;
    private String selectedBranchName;
    /**
     * IFSC of the chosen branch; null until a branch row is tapped and reset to null whenever a
     * new bank is chosen.
     */
    private String ifsc;
    private View bankDivider, branchDivider;
    private Context context;

    // True while the user is typing in the bank name field, so typed text triggers a bank search
    boolean isEditBankName;

    /**
     * Set to this activity in init; both adapters call through it when a row is tapped.
     */
    OnSearchItemClickListeners onSearchItemClickListeners;

    /**
     * Returns the BankName of each entry in the result array when status is "true". For status
     * "403" or "401" it shows an authentication message, opens Reg_mPinActivity and finishes. Any
     * other status gives an empty list. For example, {"status":"true","result":[{"BankName":"X"}]}
     * returns ["X"].
     */
    private List<String> parseBankResponse(String response) {
        List<String> listBank = new ArrayList();
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString(TAG_Status);

            if (status.matches("true")) {
                JSONArray array = jsonObject.getJSONArray(TAG_RESULT);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject1 = array.getJSONObject(i);
                    String bankname = jsonObject1.getString("BankName");
                    listBank.add(bankname);
                }
            } else if (status.matches("403") || status.matches("401")) {
                Toast.makeText(this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, Reg_mPinActivity.class));
                finish();
            }
        } catch (JSONException e) {
            msg = e.getMessage();
            ErrorReporting.reportError(e,
                    this.getClass().getName(), regUser);
            e.printStackTrace();
        }

        return listBank;
    }

    /**
     * Same status handling as parseBankResponse, but each result entry becomes a BranchDetail
     * holding its BranchName and IFSC, so the IFSC travels with the row the user later taps.
     */
    private List<BranchDetail> parseBranchResponse(String response) {
        List<BranchDetail> listBrachName = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString(TAG_Status);

            if (status.matches("true")) {
                JSONArray array = jsonObject.getJSONArray(TAG_RESULT);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject1 = array.getJSONObject(i);
                    BranchDetail branchDetail = new BranchDetail();

                    String branchName = jsonObject1.getString("BranchName");
                    String ifsc = jsonObject1.getString("IFSC");
                    branchDetail.setBranchName(branchName);
                    branchDetail.setIFSC(ifsc);
                    listBrachName.add(branchDetail);
                }
            } else if (status.matches("403") || status.matches("401")) {
                Toast.makeText(this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, Reg_mPinActivity.class));
                finish();
            }
        } catch (JSONException e) {
            msg = e.getMessage();
            ErrorReporting.reportError(e,
                    this.getClass().getName(), regUser);
            e.printStackTrace();
        }
        return listBrachName;
    }

    /**
     * Clears isEditBankName before setText, so the bank watcher sees the flag off and the
     * programmatic text does not start another bank search. Clearing ifsc stops the previous
     * bank's branch code from being submitted. The branch list is then requested for the chosen
     * bank.
     */
    @Override
    public void bankItemClick(String s) {
        isEditBankName = false;

        editBankName.setText(s);
        bankDivider.setVisibility(View.GONE);
        rvBankName.setVisibility(View.GONE);

        selectedBankName = s;
        ifsc = null;
        editBranchName.setEnabled(true);
        new GetBranchList().execute(branchurl, helperIMPS.getMacID(), appKey, selectedBankName);
        editBankName.clearFocus();

    }

    /**
     * setText runs the branch watcher at once, and for names of three or more characters that
     * watcher calls callBranchList, which shows the list again. The hide calls therefore have to
     * follow setText so the list ends up hidden.
     */
    @Override
    public void branchItemClick(BranchDetail branchDetail) {
        editBranchName.setText(branchDetail.getBranchName());
        branchDivider.setVisibility(View.GONE);
        rvBranchName.setVisibility(View.GONE);
        selectedBranchName = branchDetail.getBranchName();
        tvIFSCTitle.setVisibility(View.VISIBLE);
        tvIFSCValue.setVisibility(View.VISIBLE);
        tvIFSCValue.setText(branchDetail.getIFSC());
        ifsc = branchDetail.getIFSC();
    }

    /**
     * Shows the bank list and gives the adapter the new list reference.
     */
    void callBankList(List<String> listBank) {
        bankDivider.setVisibility(View.VISIBLE);
        rvBankName.setVisibility(View.VISIBLE);
        this.listBank = listBank;
        bankListAdapter.setListInAdapter(listBank);
    }

    /**
     * Swaps the visible list from banks to branches; it is used both for fresh server results and
     * for each filtered subset.
     */
    void callBranchList(List<BranchDetail> listBranch) {
        bankDivider.setVisibility(View.GONE);
        rvBankName.setVisibility(View.GONE);
        branchDivider.setVisibility(View.VISIBLE);
        rvBranchName.setVisibility(View.VISIBLE);

        branchListAdapter.setListInAdapter(listBranch);
    }

    /**
     * Wires views, listeners, adapters and URLs. The helper objects and adapters are created after
     * the listeners are attached, which works because the listeners only fire on later user input.
     */
    void init() {
        this.context = this;
        onSearchItemClickListeners = this;

        editBankName = findViewById(R.id.edit_bankname);
        editBranchName = findViewById(R.id.edit_branchname);
        rvBankName = findViewById(R.id.recylerviw_bankname);
        rvBranchName = findViewById(R.id.recylerviw_branchname);
        tvIFSCTitle = findViewById(R.id.tvifsc_title);
        tvIFSCValue = findViewById(R.id.tvifsc_value);
        btnSubmit = findViewById(R.id.btn_submit);
        btnCancle = findViewById(com.cashfree.pg.api.R.id.btn_cancel);
        bankDivider = findViewById(R.id.bankdivider);
        branchDivider = findViewById(R.id.branchdivider);

        editBankName.requestFocus();

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Search For IFSC");
        }

        editBankName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Searches only from three characters: "SB" sends nothing, while "SBI" sends a
                // request. Each later keystroke at three or more characters starts another
                // GetBankList.
                if (editable.length() >= 3) {
                    try {
                        if (cd.isConnectingToInternet()) {
                            String s = editable.toString();
                            rvBranchName.setVisibility(View.GONE);
                            // Only user editing queries the server. The touch listener sets the
                            // flag, and bankItemClick clears it before writing the chosen name.
                            if (isEditBankName) {
                                new GetBankList().execute(bankurl, helperIMPS.getMacID(), appKey, s);
                            }
                        } else
                            Toast.makeText(getApplicationContext(), "Please check your connection and try again ", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.d("err from api call", e.getMessage());

                    }
                }
            }
        });
        // On touch-down it marks the field as being edited by the user and hides the branch list
        // and the IFSC display. It returns false so normal focus and cursor handling still run.
        editBankName.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                isEditBankName = true;
                rvBranchName.setVisibility(View.GONE);
                tvIFSCValue.setVisibility(View.GONE);
                tvIFSCTitle.setVisibility(View.GONE);
            }
            return false;
        });

        editBankName.setOnClickListener(view -> {
            editBankName.setEnabled(true);
        });

        editBranchName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filters case-insensitively by substring over listBranch: typing "mum" becomes
                // "MUM" and keeps a branch named "Andheri Mumbai". The filtering is done on the
                // device, but the connection check still gates it.
                if (editable.length() >= 3) {
                    try {
                        if (cd.isConnectingToInternet()) {
                            String s = editable.toString().toUpperCase();
                            List<BranchDetail> l = new ArrayList<>();

                            for (BranchDetail str : listBranch) {
                                if (str.getBranchName().toUpperCase().contains(s)) {
                                    l.add(str);
                                }
                            }
                            callBranchList(l);
                        } else
                            Toast.makeText(getApplicationContext(), "Please check your connection and try again ", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.d("err from api call", e.getMessage());
                    }
                } else {

                    List<BranchDetail> l = listBranch;
                    callBranchList(l);
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit does nothing until a branch has set ifsc; the value is passed back
                // through SharedPreferenceManager rather than as an activity result.
                if (ifsc != null && !ifsc.isEmpty()) {
                    SharedPreferenceManager.getInstance(SearchIFSCActivity.this)
                            .setIFSC(ifsc);
                    finish();
                }
            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        helperIMPS = new HelperIMPS(getApplicationContext());
        cd = new ConnectionDetector(getApplicationContext());
        helpersfn = new HelperFunctions(getApplicationContext());


        listBank = new ArrayList<>();
        rvBankName.setLayoutManager(new LinearLayoutManager(this));

        bankListAdapter = new BankListAdapter(listBank);
        rvBankName.setAdapter(bankListAdapter);

        listBranch = new ArrayList<>();
        rvBranchName.setLayoutManager(new LinearLayoutManager(this));

        branchListAdapter = new BranchListAdapter(listBranch);
        rvBranchName.setAdapter(branchListAdapter);

        // The base address and app key come from string resources, so changing the server only
        // means changing those resources.
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        bankurl = ip + "/imps/beneficiary-get-bank-list/";
        branchurl = ip + "/imps/beneficiary-get-branch/";
        bankdetailurl = ip + "/imps/beneficiary-get-bank-details/";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_ifscactivity);

        init();

    }

    /**
     * Holds a reference to the list it shows; setListInAdapter swaps that reference and refreshes
     * every row.
     */
    private class BankListAdapter extends RecyclerView.Adapter<BankListAdapter.BankListViewHolder> {
        List<String> bankNameList;

        BankListAdapter(List<String> bankNameList) {
            this.bankNameList = bankNameList;
        }

        @Override
        public int getItemCount() {
            return bankNameList.size();
        }

        @NonNull
        @Override
        public BankListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_bankname, parent, false);

            return new BankListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BankListViewHolder holder, int position) {
            holder.tvBankName.setText(bankNameList.get(position));
            // The click handler captures the bound position and reads bankNameList when the row is
            // clicked, so it reports whatever list the adapter holds at that moment.
            holder.itemView.setOnClickListener(view -> {
                onSearchItemClickListeners.bankItemClick(bankNameList.get(position));
            });
        }

        public void setListInAdapter(List<String> bankNameList) {
            this.bankNameList = bankNameList;
            notifyDataSetChanged();
        }

        public class BankListViewHolder extends RecyclerView.ViewHolder {
            TextView tvBankName;

            public BankListViewHolder(@NonNull View itemView) {
                super(itemView);

                tvBankName = itemView.findViewById(com.cashfree.pg.api.R.id.tv_title);
            }
        }
    }

    /**
     * Mirrors BankListAdapter for BranchDetail rows and reuses the bank row layout, showing only
     * the branch name.
     */
    private class BranchListAdapter extends RecyclerView.Adapter<BranchListAdapter.BranchListViewHolder> {
        List<BranchDetail> branchNameList;

        BranchListAdapter(List<BranchDetail> branchNameList) {
            this.branchNameList = branchNameList;
        }

        private void setListInAdapter(List<BranchDetail> branchNameList) {
            this.branchNameList = branchNameList;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return branchNameList.size();
        }

        @NonNull
        @Override
        public BranchListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_bankname, parent, false);

            return new BranchListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BranchListViewHolder holder, int position) {
            holder.tvBranchName.setText(branchNameList.get(position).getBranchName());
            holder.itemView.setOnClickListener(view -> {
                Log.e("SearchIFSC", branchNameList.get(position).getBranchName());
                onSearchItemClickListeners.branchItemClick(branchNameList.get(position));
            });
        }

        public class BranchListViewHolder extends RecyclerView.ViewHolder {
            TextView tvBranchName;

            public BranchListViewHolder(@NonNull View itemView) {
                super(itemView);

                tvBranchName = itemView.findViewById(com.cashfree.pg.api.R.id.tv_title);
            }
        }
    }

    /**
     * The action bar's up arrow closes the screen the same way Cancel does.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                this.finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Args are expected in the order URL, MAC id, app key, search text. The request runs off the
     * main thread, and a non-cancelable progress dialog blocks input until onPostExecute runs on
     * the main thread.
     */
    public class GetBankList extends AsyncTask<String, Void, String> {

        private final ProgressDialog Dialog = new ProgressDialog(context,R.style.CustomDialog);
        @Override
        protected String doInBackground(String... args) {

            APIRequests httpClient = new APIRequests(context);
            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
            nameValuePairs.add(new BasicNameValuePair(TAG_macID, args[1]));
            nameValuePairs.add(new BasicNameValuePair(TAG_AppKey, args[2]));
            nameValuePairs.add(new BasicNameValuePair(TAG_BANKNAME, args[3]));

            return httpClient.postRequest(args[0], nameValuePairs);
        }

        @Override
        protected void onPostExecute(String res) {
            Dialog.dismiss();
            // Empties the list the adapter currently holds, then replaces the field with the
            // parsed result and passes that to the adapter.
            listBank.clear();
            listBank = parseBankResponse(res);
            callBankList(listBank);
        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(context.getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Same request shape as GetBankList, with the selected bank name sent under the bank_name key,
     * against the branch endpoint.
     */
    public class GetBranchList extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(context,R.style.CustomDialog);
        @Override
        protected String doInBackground(String... args) {

            APIRequests httpClient = new APIRequests(context);
            List<NameValuePair> nameValuePairs = new ArrayList<>(5);
            nameValuePairs.add(new BasicNameValuePair(TAG_macID, args[1]));
            nameValuePairs.add(new BasicNameValuePair(TAG_AppKey, args[2]));
            nameValuePairs.add(new BasicNameValuePair(TAG_BANKNAME, args[3]));

            return httpClient.postRequest(args[0], nameValuePairs);
        }

        @Override
        protected void onPostExecute(String res) {
            Dialog.dismiss();
            Log.e("response BankList", res);
            // After the old list is cleared, the field is replaced with the new full branch list,
            // and the branch watcher filters from this list afterwards.
            listBranch.clear();
            listBranch = parseBranchResponse(res);
            callBranchList(listBranch);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(context.getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }
}
