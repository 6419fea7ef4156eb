/*
 * Collects a four-digit account number part through four single-digit boxes, moving focus forward
 * as digits are typed and back on delete. Both the submit button and the Enter key run the same
 * check that all four digits are present. In upgrade mode, chosen by the "isUpgrade" intent extra,
 * AsyncReaddata posts the digits with device type, device id and app key to the upgrade URL. On a
 * "true" status it stores one key row per returned account and shows a success dialog that leads
 * to Reg_mPinActivity. Without upgrade mode the digits go to Reg_mobNoActivity as the "acPart"
 * extra.
 */
package com.norriria.registration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cashfree.pg.api.R;
import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reg_AccntNoActivity extends BaseActivity implements android.view.View.OnClickListener, TextWatcher {

    /**
     * Filled from the upgrade reply in onPostExecute, except devType and Url, which onCreate sets;
     * status keeps the reply's "status" text.
     */
    String enckey, mid, status, isportal, acno, devType, MobNo, key_data, Name, Url;
    String ip;
    EditText digit1, digit2, digit3, digit4;
    InputMethodManager inputMethodManager;
    Button btn_accNo_submit, btn_Accno_Cancel;
    String acNo, macID, appKey;
    JSONObject AcNo;
    AlertDialog.Builder builder;
    DatabaseHelper db;
    String mUUID, productName;
    /**
     * From the "isUpgrade" intent extra, default false; decides whether a submit calls the server
     * or opens mobile number entry.
     */
    Boolean isUpgrade;
    private SharedPreferences sharedPreferences;
    private String regUser;
    HelperFunctions helpersfn;

    // Moves focus to the next digit box once a digit has been entered
    @Override
    public void afterTextChanged(Editable s) {

        // Finds the changed box by comparing its text's hash code with s. The next box is cleared
        // before it takes focus, so a digit left from an earlier attempt is not kept. digit4 has
        // no branch, so focus stays there after the last digit.
        if (digit1.getText().hashCode() == s.hashCode() && s.toString().length() == 1) {
            digit2.setText("");
            digit2.requestFocus();
        } else if (digit2.getText().hashCode() == s.hashCode() && s.toString().length() == 1) {
            digit3.setText("");
            digit3.requestFocus();
        } else if (digit3.getText().hashCode() == s.hashCode() && s.toString().length() == 1) {
            digit4.setText("");
            digit4.requestFocus();
        }
    }

    /**
     * Empty; only afterTextChanged of the TextWatcher callbacks is used.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /**
     * Resets all four boxes and forces the soft keyboard on the first one, so input restarts from
     * digit1.
     */
    public void cleartext() {
        digit1.setText("");
        digit2.setText("");
        digit3.setText("");
        digit4.setText("");
        digit1.requestFocus();
        inputMethodManager.showSoftInput(digit1, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case com.talreria.mybank.bankpassbook.R.id.btn_submit:
                // Joins the trimmed box contents, e.g. 1, 2, 3, 4 gives "1234". An empty box makes
                // the length less than 4, which shows the fill-all-fields toast and clears every
                // box.
                acNo = digit1.getText().toString().trim() + digit2.getText().toString().trim() + digit3.getText()
                        .toString().trim() + digit4.getText().toString().trim();
                if (acNo.length() == 4) {
                    if (isUpgrade) {
                        new AsyncReaddata().execute(Url, devType, macID, acNo, appKey);
                    } else {
                        Intent AC = new Intent(Reg_AccntNoActivity.this, Reg_mobNoActivity.class);
                        AC.putExtra("acPart", acNo);
                        startActivity(AC);
                    }

                } else {
                    Toast.makeText(Reg_AccntNoActivity.this, com.talreria.mybank.bankpassbook.R.string.please_fill_all_fields, Toast.LENGTH_SHORT).show();
                    cleartext();

                }

        }

    }

    /**
     * Runs the upgrade request off the main thread. Params must arrive in the order URL, devType,
     * macID, acPart, appKey, as the two execute calls pass them.
     */
    class AsyncReaddata extends AsyncTask<String, String, String> {

        /**
         * Not cancelable, so the user waits until onPostExecute dismisses it.
         */
        private ProgressDialog Dialog = new ProgressDialog(Reg_AccntNoActivity.this,
                com.talreria.mybank.bankpassbook.R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getResources().getString(com.talreria.mybank.bankpassbook.R.string.verifying));
            Dialog.setCancelable(false);
            Dialog.show();


        }

        @Override
        protected String doInBackground(String... Params) {


            // 900 is returned when an exception stops the request before any HTTP status is read.
            int status = 900;
            HttpClient httpClient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(Params[0]);

            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("devType", Params[1]));
            param.add(new BasicNameValuePair("macID", Params[2]));
            param.add(new BasicNameValuePair("acPart", Params[3]));
            param.add(new BasicNameValuePair("appKey", Params[4]));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(param));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                status = httpResponse.getStatusLine().getStatusCode();

                // Only a 200 response returns its body. Any other status code is returned as text,
                // e.g. "500", and fails JSON parsing in onPostExecute.
                if (status == 200) {
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    return result;
                }

            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                e.printStackTrace();
            } finally {
                // Runs on success and failure, releasing the client's connections before the
                // method returns.
                httpClient.getConnectionManager().shutdown();
            }
            return Integer.toString(status);
        }

        @Override
        protected void onPostExecute(String Result) {
            Dialog.dismiss();
            try {
                // A bare status code such as "900" or "500" is not a JSON object. It throws here
                // and is reported, and the user is told to contact the administrator.
                JSONObject json = new JSONObject(Result);
                // Writes the activity's String field status, not the int local used in
                // doInBackground.
                status = json.getString("status");
                // matches takes a regular expression, but "true" has no special characters, so
                // this is an exact comparison.
                if (status.matches("true")) {
                    enckey = json.getString("Key");
                    mid = json.getString("MID");
                    MobNo = json.getString("mobno");
                    Name = json.getString("name");
                    isportal = json.getString("isportal");
                    key_data = json.getString("data");
                    // "data" holds a JSON array encoded as a string, so it is parsed a second
                    // time.
                    JSONArray data = new JSONArray(key_data);
                    // Each element overwrites acno, isportal, mid and enckey, while MobNo and Name
                    // keep the top-level values. One insertkey call is made per account. A missing
                    // key throws into the catch, leaving rows already inserted in place. An empty
                    // array inserts nothing, but the success dialog is still shown.
                    for (int i = 0; i < data.length(); i++) {
                        AcNo = data.getJSONObject(i);
                        acno = AcNo.getString("AcNo");
                        isportal = AcNo.getString("IsPortal");
                        mid = AcNo.getString("MID");
                        enckey = AcNo.getString("SecKey");
                        productName = AcNo.getString("ProductName");
                        db.insertkey(macID, enckey, mid, MobNo, Name, isportal, acno, productName);

                    }
                    builder.create().show();
                } else if (status.matches("false")) {
                    Toast.makeText(Reg_AccntNoActivity.this, com.talreria.mybank.bankpassbook.R.string.sorry_you_are_not_a_registered_customer, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(Reg_AccntNoActivity.this, com.talreria.mybank.bankpassbook.R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                e.printStackTrace();
                Toast.makeText(Reg_AccntNoActivity.this, com.talreria.mybank.bankpassbook.R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.aceware.cobrandprepaidkit.R.layout.activity_main);

        // getBooleanExtra returns a primitive, so isUpgrade is never null when unboxed in the
        // submit checks.
        isUpgrade = getIntent().getBooleanExtra("isUpgrade", false);
        Log.e("", "is upgrade : " + isUpgrade);

        helpersfn = new HelperFunctions(this);
        // The customer name is attached to every error report this screen sends.
        regUser = helpersfn.getCustomerName();

        appKey = getString(com.talreria.mybank.bankpassbook.R.string.appKey);

        // The id from HelperFunctions is what the request sends as "macID" and what insertkey
        // stores.
        macID = helpersfn.getUUID();

        ip = getString(com.talreria.mybank.bankpassbook.R.string.ip);
        Url = ip + "/passbook/upgrade/";

        db = new DatabaseHelper(this);

        sharedPreferences = getSharedPreferences("extras", Context.MODE_PRIVATE);
        // Sets three first-time flags to true in the "extras" preferences each time this screen is
        // created.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("firsttime", true);
        editor.putBoolean("eula_fst_time", true);
        editor.putBoolean("permission_first_time", true);
        editor.apply();
        btn_accNo_submit = findViewById(com.talreria.mybank.bankpassbook.R.id.btn_submit);
        btn_accNo_submit.setOnClickListener(this);

        btn_Accno_Cancel = findViewById(R.id.btn_cancel);
        btn_Accno_Cancel.setOnClickListener(this);

        digit1 = findViewById(com.talreria.mybank.bankpassbook.R.id.edit_mPinReceivedpin);
        digit1.addTextChangedListener(this);
        digit2 = findViewById(com.talreria.mybank.bankpassbook.R.id.edit_digit2);
        digit2.addTextChangedListener(this);
        digit3 = findViewById(com.talreria.mybank.bankpassbook.R.id.edit_digit3);
        digit3.addTextChangedListener(this);
        digit4 = findViewById(com.talreria.mybank.bankpassbook.R.id.edit_digit4);
        digit4.addTextChangedListener(this);
        digit1.requestFocus();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the first digit can be typed at once.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        //getting device type
        try {
            // A user agent containing "Mobile" is taken as a phone, any other as a tablet. If the
            // WebView cannot be created, "Unknown device" is sent instead.
            WebView myWebView = new WebView(this);
            String userAgent = myWebView.getSettings().getUserAgentString();
            if (userAgent.contains("Mobile")) {
                devType = "Android Phone";
            } else {
                devType = "Android Tablet";
            }

        } catch (Exception e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            devType = "Unknown device";
        }

        // Built once here and shown only after a successful upgrade; OK opens mPIN setup and
        // closes this screen.
        builder = new AlertDialog.Builder(this);
        builder.setMessage("Upgraded Successfully")
                .setCancelable(false)
                .setPositiveButton(com.talreria.mybank.bankpassbook.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent a = new Intent(Reg_AccntNoActivity.this, Reg_mPinActivity.class);
                        startActivity(a);
                        finish();
                    }
                });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.talreria.mybank.bankpassbook.R.menu.main, menu);
        return true;

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Delete moves focus back one box and clears the box it leaves, e.g. from digit3 it
            // clears digit3 and focuses digit2. digit1 has no earlier box, so nothing changes
            // there. The key is always reported as handled.
            case KeyEvent.KEYCODE_DEL:
                if (digit4.isFocused()) {
                    digit3.requestFocus();
                    digit4.setText("");
                } else if (digit3.isFocused()) {
                    digit2.requestFocus();
                    digit3.setText("");
                } else if (digit2.isFocused()) {
                    digit1.requestFocus();
                    digit2.setText("");
                }
                return true;
            case KeyEvent.KEYCODE_ENTER:
                // Same submit check as the button in onClick.
                acNo = digit1.getText().toString().trim() + digit2.getText().toString().trim() + digit3.getText()
                        .toString().trim() + digit4.getText().toString().trim();
                if (acNo.length() == 4) {
                    if (isUpgrade) {
                        new AsyncReaddata().execute(Url, devType, macID, acNo, appKey);
                    } else {
                        Intent AC = new Intent(Reg_AccntNoActivity.this, Reg_mobNoActivity.class);
                        AC.putExtra("acPart", acNo);
                        startActivity(AC);
                    }

                } else {
                    Toast.makeText(Reg_AccntNoActivity.this, com.talreria.mybank.bankpassbook.R.string.please_fill_all_fields, Toast.LENGTH_SHORT).show();
                    cleartext();

                }
                break;
            default:
                break;
        }
        // Enter and every other key are reported as not handled, so default key processing still
        // runs.
        return false;
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    }

}
