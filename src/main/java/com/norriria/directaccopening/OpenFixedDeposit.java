/*
 * Starts opening a term deposit of the kind named by the "deposit_type" extra. It lists the user's
 * stored accounts, fetches the bank's schemes for that kind from the server, and on forward
 * records the type and product and opens SelectAccountActivity with the chosen scheme's minimums
 * and display account. onCreate clears earlier direct-opening data when the table is not empty,
 * fills the account spinner, may block screenshots and starts GetDetails. The task's onPostExecute
 * fills schemes and the scheme spinner, and the scheme listener reads productID and both minimums
 * from the same array position. onDestroy cancels the task and closes its dialog.
 */
package com.norriria.directaccopening;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenFixedDeposit extends AppCompatActivity implements View.OnClickListener {

    private TextView tvAdd;
    private Spinner spinnerScheme, spinnerAccount;
    private ImageView ivForward;
    private ArrayList<String> schemelist;
    private ArrayAdapter<String> schemeAdapter;
    /**
     * Index i here matches position i in the scheme spinner, because the same loop fills both.
     */
    JSONArray schemes;
    /**
     * After parsing this holds the last scheme's ID until the scheme listener replaces it with the
     * selected one's.
     */
    String productID;
    String Url = "";
    private String appKey;
    String tdType, ip;
    HelperFunctions helper;
    HelperIMPS helperIMPS;
    DatabaseHelper dbhelper;
    String accountNumber;
    /**
     * Keyed by scheme name, so a later scheme with the same name replaces the earlier entry.
     */
    Map<String, String> map = new HashMap<String, String>();
    /**
     * customDisplayAccPosition stays null until the account listener first fires.
     */
    String customDisplayAccount , customDisplayAccPosition;
    private List<HashMap<String, String>> listAcno ;
    int MinimumDurationInDays;
    String MinimumOpeningAmount;
    private GetDetails getDetails;

    /**
     * When helper.LogOut() returns 1 the touch is swallowed before any view sees it.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (helper.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forward:
                // String.valueOf turns a null productID into "null", so this branch runs only when
                // productID is the empty string.
                if (String.valueOf(productID).equals("")) {
                    Toast.makeText(this, "Select select scheme", Toast.LENGTH_SHORT).show();
                } else if (schemes == null || schemes.length() <= 0) {
                    Toast.makeText(this, R.string.scheme_list_is_empty, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(OpenFixedDeposit.this, SelectAccountActivity.class);
                    intent.putExtra("deposit_type", tdType);
                    intent.putExtra("ProductID", productID);
                    intent.putExtra("MinimumDurationInDays", MinimumDurationInDays);
                    intent.putExtra("MinimumOpeningAmount", MinimumOpeningAmount);
                    intent.putExtra("customDisplayAccountNumber", customDisplayAccount);
                    intent.putExtra("customDisplayAccPosition", customDisplayAccPosition);
                    // The type and product are written to the database before the next screen
                    // starts.
                    dbhelper.insertDrctAccOpeningDepositType(tdType,productID);
                    startActivity(intent);
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_fixed_deposit);
        ivForward = findViewById(R.id.btn_forward);
        ivForward.setOnClickListener(this);
        spinnerScheme = findViewById(R.id.scheme_spinner);
        spinnerAccount = findViewById(R.id.account_spinner);
        tvAdd = findViewById(R.id.textView);
        helperIMPS = new HelperIMPS(this);
        helper = new HelperFunctions(this);
        dbhelper = new DatabaseHelper(OpenFixedDeposit.this);
        appKey = getString(R.string.appKey);
        ip = getString(R.string.ip);
        Intent in = getIntent();
        tdType = in.getStringExtra("deposit_type");


        dbhelper = new DatabaseHelper(OpenFixedDeposit.this);
        // The clearing call below runs only when tblDirectAccdbCount reports a nonzero count.
        int cnt = dbhelper.tblDirectAccdbCount();
        if(cnt !=0)
        {
            dbhelper.deleteDrctAccOpengMaturityOptCode();
        }

        // The comparison ignores case, so "fd" also matches; any other value leaves the heading as
        // the layout defines it.
        if (tdType.equalsIgnoreCase("FD")) {
            tvAdd.setText("Open Fixed Deposit");
        }
        else if (tdType.equalsIgnoreCase("RD")) {
            tvAdd.setText("Open Recurring Deposit");

        }
        else if (tdType.equalsIgnoreCase("CC")) {
            tvAdd.setText("Open Cumulative Deposit");
        }

        // The endpoint path is appended to the ip string resource; GetDetails posts to this URL.
        Url = ip + "/term-deposit/get-schemes/";
        schemelist = new ArrayList<>();

        listAcno =dbhelper.getAllAccnoWithShortName();
        List<String> list = new ArrayList<String>();
        for(HashMap<String, String> item:listAcno){
            list.add(item.get("shortName") + " - " + item.get("accno"));
        }
        ArrayAdapter<String> dataAdapter3d = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,list);
        dataAdapter3d.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinnerAccount.setAdapter(dataAdapter3d);
        // The first item shown at creation; each later pick replaces it and its position.
        customDisplayAccount = spinnerAccount.getSelectedItem().toString();
        spinnerAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is kept as a String so it travels as a String extra on forward.
                customDisplayAccPosition = String.valueOf(position);
                customDisplayAccount = spinnerAccount.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        SharedPreferences screenPrefs = getSharedPreferences("screenshotActiveKey", Context.MODE_PRIVATE);
        // A missing preference reads as "0", so screenshots are blocked with FLAG_SECURE unless a
        // value other than "0" has been stored.
        if ((screenPrefs.getString("isScreenshotActive", "0").equals("0"))) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,  WindowManager.LayoutParams.FLAG_SECURE);
        }


        getDetails = new GetDetails();
        // The argument order matters: doInBackground reads the URL, request type and app key as
        // params 0, 1 and 2.
        getDetails.execute(Url, tdType, appKey);
        Log.d("deposite", "onPostExecute: " + tdType);
        spinnerScheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String cno =spinnerScheme.getSelectedItem().toString();
                // The ProductID is read from the same position as the minimum values, so
                // duplicate display names still give the picked scheme's ID.
                productID = schemes.optJSONObject(i).optString("ProductID");
                // optInt gives 0 and optString gives "" when a field is absent, so a partial
                // scheme entry does not throw here.
                MinimumDurationInDays = schemes.optJSONObject(i).optInt("MinimumDurationInDays");
                MinimumOpeningAmount = schemes.optJSONObject(i).optString("MinimumOpeningAmount");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    @Override
    protected void onDestroy() {
        // cancel(false) lets a running request finish, but AsyncTask then skips onPostExecute, so
        // the dialog would stay open unless it is dismissed here.
        if (getDetails != null) {
            getDetails.cancel(false);
            if (getDetails.Dialog.isShowing()) {
                getDetails.Dialog.dismiss();
            }
        }
        super.onDestroy();
    }

    public class GetDetails extends AsyncTask<String, Void, String> {
        /**
         * The dialog is shown in onPreExecute and closed either in onPostExecute or in onDestroy.
         */
        private ProgressDialog Dialog = new ProgressDialog(OpenFixedDeposit.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiRequests = new APIRequests(OpenFixedDeposit.this);
            List<BasicNameValuePair> nameValuePairs = new ArrayList<>();
            // The request is a form post with two fields, reqType and appKey.
            nameValuePairs.add(new BasicNameValuePair("reqType", params[1]));
            nameValuePairs.add(new BasicNameValuePair("appKey", params[2]));
            return apiRequests.postRequest(params[0], nameValuePairs);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage("Please wait");
            // Because the dialog cannot be cancelled, it stays up until the result arrives or the
            // activity is destroyed.
            Dialog.setCancelable(false);
            Dialog.show();

        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("result ", "result " + result);
            super.onPostExecute(result);
            Dialog.dismiss();
            try {
                // A reply that is not JSON, or that lacks "status" or a required scheme field,
                // throws JSONException. The catch below logs it, leaving the spinner with whatever
                // was added before the failure.
                JSONObject jsonResult = new JSONObject(result);
                // status is compared as the string "true"; any other value leaves schemes null, so
                // forward shows the empty-list message.
                if (jsonResult.getString("status").equals("true")) {
                    schemes = jsonResult.getJSONArray("schemeList");
                    for (int i = 0; i < schemes.length(); i++) {
                        JSONObject jsonobject = schemes.getJSONObject(i);
                        String schemeName = jsonobject.getString("ProductName");
                        productID = jsonobject.getString("ProductID");
                        MinimumDurationInDays = jsonobject.getInt("MinimumDurationInDays");
                        MinimumOpeningAmount = jsonobject.getString("MinimumOpeningAmount");
                        map.put(schemeName, productID);
                        schemelist.add(schemeName);
                        // The adapter is rebuilt on every pass, so after the loop the spinner
                        // shows every scheme name in server order.
                        schemeAdapter = new ArrayAdapter<>(OpenFixedDeposit.this, android.R.layout.simple_spinner_dropdown_item, schemelist);
                        spinnerScheme.setAdapter(schemeAdapter);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
