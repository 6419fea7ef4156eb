/*
 * Shows a settings screen whose buttons open the change-PIN, fingerprint validation and language
 * screens, and which can ask the server to deactivate the device's other registrations. onCreate
 * reads several private preference stores to decide whether the deactivate and reset-PIN buttons
 * appear, and it builds the deactivation URL. onClick routes each button by view id. The
 * deactivate button first asks for confirmation, then runs DeactivateDevices, which posts the
 * device id and app key off the main thread, shows the server's message and closes the screen.
 * onBackPressed does not go back to the previous screen; it starts a fresh task at one of two home
 * screens.
 */
package com.norriria.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.FingerAuth;
import com.norriria.helpers.HelperIMPS;
import com.norriria.registration.Reg_HomePageNewCustomerActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Setngs_HomeActivity extends BaseActivity implements View.OnClickListener {


    Button btnAccount, btnchangelanguage, btnDeactivate, btnResetmpin;
    boolean backpress;

    /**
     * Keys read from the deactivation response; the text shown to the user comes from the "data"
     * field, not from a field named message.
     */
    private String TAG_Status = "status";
    private String TAG_Message = "data";
    Button btATMblocking;
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    /**
     * Set in onCreate from the "IsCustomer" store, defaulting to false when the key is absent; it
     * decides whether the optional buttons can be shown.
     */
    boolean isCustomer;
    /**
     * Both are set in onCreate and passed to DeactivateDevices as its first and third parameters.
     */
    String deactivateUrl, appKey;
    /**
     * Supplies the device id, via getMacID, that the deactivation request sends as macID.
     */
    HelperIMPS helperIMPS;

    /**
     * Replaces the default back behaviour and never calls super. It reads isCustomer itself,
     * defaulting to true here, and opens HomePageGridActivity for customers or
     * Reg_HomePageNewCustomerActivity otherwise.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences isCustomerPref = getApplicationContext().getSharedPreferences("IsCustomer", Context.MODE_PRIVATE); // 0 - for private mode
        boolean isCustomer = isCustomerPref.getBoolean("isCustomer", true);
        Log.e("", "isCustomer : " + isCustomer);
        Intent intent;
        if (isCustomer) {
            intent = new Intent(this, HomePageGridActivity.class);
        } else {
            intent = new Intent(this, Reg_HomePageNewCustomerActivity.class);
        }
        // NEW_TASK together with CLEAR_TASK discards the current back stack, this screen included,
        // so the chosen home screen becomes the only activity in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    /**
     * Dispatches on the clicked view's id; any view that uses this listener but is not one of the
     * listed ids gets the out-of-scope toast.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_Account:
                Intent intent = new Intent(this, Setng_ChangemPinActivity.class);
                // Tags the launch with "ChangePin" under the "Activity" key for the target screen
                // to read.
                intent.putExtra("Activity", "ChangePin");
                startActivity(intent);
                break;

            case R.id.btn_Resetmpin:

                startActivity(new Intent(this, FingerPrintValidationActivity.class));
                break;

            case R.id.deactivateBtn:
                // Deactivation needs an explicit yes: the request starts only from the positive
                // button, while the negative button just cancels the dialog.
                new AlertDialog.Builder(Setngs_HomeActivity.this, android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle(R.string.confirm)
                        .setMessage(R.string.are_you_sure_you_want_to_deactivate_other_registrations)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dilog, int which) {
                                Log.e("Deactivate params  - ", "~" + deactivateUrl + "," + helperIMPS.getMacID() + "," + appKey);
                                // The argument order matters, because DeactivateDevices reads
                                // index 0 as the URL, 1 as macID and 2 as appKey.
                                new DeactivateDevices().execute(deactivateUrl, helperIMPS.getMacID(), appKey);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                break;

            case R.id.languagechangebtn:


                Intent j = new Intent(this, ChangeLanguageActivity.class);
                startActivity(j);
                break;

            default:
                Toast.makeText(Setngs_HomeActivity.this, R.string.outsid_scope, Toast.LENGTH_SHORT).show();
                break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        sharedPref = getSharedPreferences("URL", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        // apply queues an asynchronous write, and the commit that follows writes the same pending
        // change synchronously, so the flag is on disk before the layout is wired.
        editor.putBoolean("backpress", true);
        editor.apply();
        editor.commit();

        btnAccount = findViewById(R.id.btn_Account);
        btnchangelanguage = findViewById(R.id.languagechangebtn);
        btnDeactivate = findViewById(R.id.deactivateBtn);
        btnResetmpin = findViewById(R.id.btn_Resetmpin);


        btnAccount.setOnClickListener(this);
        btnchangelanguage.setOnClickListener(this);
        btnDeactivate.setOnClickListener(this);
        btnResetmpin.setOnClickListener(this);

        helperIMPS = new HelperIMPS(Setngs_HomeActivity.this);

        // The "impskey" store holds feature flags as "1"/"0" strings. A missing key reads as "0",
        // so the related button's visibility is left as the layout sets it.
        SharedPreferences atmBlockDeactivate = getApplicationContext().getSharedPreferences("impskey", Context.MODE_PRIVATE);
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // The path is appended to the ip resource as is, with no separator added between them.
        deactivateUrl = ip + "/passbook/deactivatePreviousRegistration/";
        SharedPreferences IsCustomerss = getSharedPreferences("IsCustomer", Context.MODE_PRIVATE); // 0 - for private mode
        isCustomer = IsCustomerss.getBoolean("isCustomer", false);
        String IsAtmBlockingActive = atmBlockDeactivate.getString("IsAtmBlockingActive", "0");
        String IsDeactivateDeviceActive = atmBlockDeactivate.getString("IsDeactivateDeviceActive", "0");
        SharedPreferences finger = getSharedPreferences("Bio", Context.MODE_PRIVATE); // 0 - for private mode
        String showFingerPrint = finger.getString("showFingerPrint", "0").trim();
        // Optional buttons can become visible only for customers. For non-customers, or when the
        // flags do not match, their visibility stays as set in the layout.
        if (isCustomer) {

            TextUtils.equals(IsAtmBlockingActive, "1");

            if (TextUtils.equals(IsDeactivateDeviceActive, "1")) {
                btnDeactivate.setVisibility(View.VISIBLE);
            }

            // Reset-PIN appears only when the trimmed showFingerPrint value in the "Bio" store is
            // exactly "3" and the device reports fingerprint support; both conditions must hold.
            if (TextUtils.equals(showFingerPrint, "3") && FingerAuth.hasFingerprintSupport(this)) {
                btnResetmpin.setVisibility(View.VISIBLE);
            }
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    /**
     * Expects params in the order (url, macID, appKey). The progress dialog is created with each
     * task instance, and an AsyncTask runs once, so every deactivation needs a new
     * DeactivateDevices.
     */
    public class DeactivateDevices extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(Setngs_HomeActivity.this,R.style.CustomDialog);

        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            // Non-cancelable, so the user stays on the wait dialog until onPostExecute dismisses
            // it.
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... url) {
            APIRequests apIs = new APIRequests(Setngs_HomeActivity.this);
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("macID", url[1]));
            nameValuePairs.add(new BasicNameValuePair("appKey", url[2]));
            return apIs.postRequest(url[0], nameValuePairs);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Dialog.dismiss();
            Log.e("Deactivate user - ", " ~" + result);
            // Only a response beginning with { or [ is parsed; anything else gets the generic
            // error toast. A response beginning with [ passes this check but fails the JSONObject
            // parse and ends in the catch.
            if (result.startsWith("{") || result.startsWith("[")) {

                JSONObject json = null;
                try {

                    json = new JSONObject(result);
                    // Both keys must be present or the JSONException branch runs. The status value
                    // is not compared, so the message is shown and the screen closed whatever
                    // status says.
                    String status = json.getString(TAG_Status);
                    String message = json.getString(TAG_Message);
                    Toast.makeText(Setngs_HomeActivity.this, message, Toast.LENGTH_LONG).show();
                    finish();
                } catch (JSONException e) {
                    Toast.makeText(Setngs_HomeActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(Setngs_HomeActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            }

        }

    }


}
