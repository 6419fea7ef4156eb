/*
 * Changes or resets the user's PIN through a server. The "Activity" intent extra sets the mode:
 * "ChangePin" and "Regmpin" require the old, new and confirm PINs, while "MpinReset" hides the
 * old-PIN field and sends only the new PIN. onClick validates the input locally, then runs
 * asyncChangePin or asyncResetPin, each of which posts to an endpoint built from the ip resource.
 * A "true" status writes showFingerPrint="1" to the "Bio" preferences and leads to
 * Reg_mPinActivity, either directly or through Common_Dialog's onDoneButtonClick. The themeType
 * resource picks the layout and controls, and the stored backpress flag picks where cancel and
 * back go.
 */
package com.norriria.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.Common_Dialog;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.SharedPreferenceManager;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Common_Dialog.CallBack lets the success dialog's Done button call
 * onDoneButtonClick.
 */
public class Setng_ChangemPinActivity extends BaseActivity implements View.OnClickListener, Common_Dialog.CallBack {
    HelperFunctions helperFn;
    EditText editNewPin, editOldPin, editConfrmPin;
    /**
     * These are filled in onClick and handed to the tasks as string arguments.
     */
    String oldPin, newPin, cnfrmPin, macID;
    /**
     * Url is the change endpoint, Url1 is the reset endpoint, and activity holds the mode extra
     * that every branch of onClick tests.
     */
    String Url = "", Url1 = "", activity, appKey;
    ConnectionDetector cd;
    SharedPreferences sh;
    /**
     * Form keys for the reset request body built in asyncResetPin.
     */
    private String TAG_AppKey = "appKey";
    private String TAG_MacID = "mac_id";
    private String TAG_NewPin = "newPIN";
    /**
     * When true, cancel and back open Setngs_HomeActivity. Otherwise they lead to
     * Reg_mPinActivity, or for an unhandled click, to finish.
     */
    boolean Backpress;
    Context context;
    Button btnCancel;
    TextView news_title;
    TextView txtoldpin;
    /**
     * Parsed from a string resource. A non-numeric value makes parseInt throw
     * NumberFormatException in onCreate.
     */
    int themeType;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // While LogOut() returns 1, every touch is dropped by returning false, so the screen
        // ignores input. The check runs again on each event.
        if (helperFn.LogOut() == 1) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the stored language and passes it back to setLanguage before any layout is
        // inflated.
        SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance(Setng_ChangemPinActivity.this);
        String lang = sharedPreferenceManager.getLanguage();
        sharedPreferenceManager.setLanguage(lang);

        themeType = Integer.parseInt(getResources().getString(R.string.themeType));

        // The value 1 selects activity_changepin. Any other value selects activity_changepin_new.
        if (themeType == 1) {
            setContentView(R.layout.activity_changepin);
        } else {
            setContentView(R.layout.activity_changepin_new);
        }


        // ADJUST_PAN shifts the window so the focused PIN field stays above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        context = Setng_ChangemPinActivity.this;

        // The success paths write showFingerPrint into this "Bio" file.
        sh = getSharedPreferences("Bio", MODE_PRIVATE);
        Backpress = getSharedPreferences("URL", Context.MODE_PRIVATE).getBoolean("backpress", false);

        // Both endpoints are the ip resource with a fixed path appended.
        String ip = getString(R.string.ip);
        Url = ip + "/passbook/changePIN/";
        Url1 = ip + "/passbook/resetPIN/";

        appKey = getString(R.string.appKey);

        // Only this layout has the cancel button, old-PIN label and title. In the other layout
        // btn_changePin is an ImageButton and is the only view given this listener.
        if (themeType == 1) {
            Button btnChange = findViewById(R.id.btn_changePin);
            btnCancel = findViewById(R.id.btn_changePincancel);
            btnCancel.setOnClickListener(this);
            btnChange = findViewById(R.id.btn_changePin);
            txtoldpin = findViewById(R.id.txtoldpin);
            btnChange.setOnClickListener(this);
            news_title = findViewById(R.id.news_title);

        } else {
            ImageButton btnChange;
            btnChange = findViewById(R.id.btn_changePin);
            btnChange.setOnClickListener(this);
        }


        // These three fields are looked up in both layouts.
        editNewPin = findViewById(R.id.edit_newPin);
        editOldPin = findViewById(R.id.edit_oldPin);
        editConfrmPin = findViewById(R.id.edit_cnfrmPin);
        cd = new ConnectionDetector(getApplicationContext());
        helperFn = new HelperFunctions(this);
        // Sent as mac_id in both requests.
        macID = helperFn.getUUID();
        // The mode chosen here decides whether the old-PIN field is shown. A value other than the
        // three tested keeps the layout's default visibility.
        activity = getIntent().getStringExtra("Activity");
        if (activity.equalsIgnoreCase("MpinReset")) {
            editOldPin.setVisibility(View.GONE);
        } else if (activity.equalsIgnoreCase("ChangePin")) {
            editOldPin.setVisibility(View.VISIBLE);
        } else if (activity.equalsIgnoreCase("Regmpin")) {
            editOldPin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_changePin:
                if (activity.equalsIgnoreCase("ChangePin") || activity.equalsIgnoreCase("Regmpin")) {
                    oldPin = editOldPin.getText().toString();
                    newPin = editNewPin.getText().toString();
                    cnfrmPin = editConfrmPin.getText().toString();
                    // Only the length is checked, with a minimum of 4. For example, "123" is
                    // rejected, while "12345" passes this test.
                    if (oldPin.length() < 4 || newPin.length() < 4) {
                        Toast.makeText(this, R.string.oops_your_pin_should_be_4_digits, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // The same-as-old test runs before the confirmation test. If both fail,
                        // only the same-as-old message appears.
                        if (newPin.equals(oldPin)) {
                            Toast.makeText(this, R.string.should_provide_new_pin, Toast.LENGTH_LONG)
                                    .show();
                        } else if (!newPin.equals(cnfrmPin)) {
                            Toast.makeText(this, R.string.oops_your_pin_is_incorrect, Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            if (cd.isConnectingToInternet()) {
                                // Argument order is url, mac id, old PIN, new PIN, app key.
                                new asyncChangePin().execute(new String[]{Url, macID, oldPin, newPin, appKey});

                            } else {
                                Toast.makeText(this, R.string.no_internet_connection_please_check_your_connection_settings_and_try_again, Toast.LENGTH_SHORT).show();


                            }
                        }
                    }
                } else if (activity.equalsIgnoreCase("MpinReset")) {
                    newPin = editNewPin.getText().toString();
                    cnfrmPin = editConfrmPin.getText().toString();
                    // Reset mode has no old PIN, so it checks only the new PIN's length and its
                    // confirmation.
                    if (newPin.length() < 4) {
                        Toast.makeText(this, R.string.oops_your_pin_should_be_4_digits, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        if (!newPin.equals(cnfrmPin)) {
                            Toast.makeText(this, R.string.oops_your_pin_is_incorrect, Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            if (cd.isConnectingToInternet()) {
                                // Order is url, mac id, app key, new PIN, matching args[0] to
                                // args[3] in asyncResetPin.doInBackground.
                                new asyncResetPin().execute(new String[]{Url1, macID, appKey, newPin});

                            } else {
                                Toast.makeText(this, R.string.no_internet_connection_please_check_your_connection_settings_and_try_again, Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                }
                break;

            // Reached only in theme 1, the only layout that registers the cancel button.
            case R.id.btn_changePincancel:
                if (Backpress) {
                    Intent intent = new Intent(Setng_ChangemPinActivity.this, Setngs_HomeActivity.class);
                    startActivity(intent);
                } else {
                    Intent back_home = new Intent(Setng_ChangemPinActivity.this, Reg_mPinActivity.class);
                    startActivity(back_home);
                }

                break;

            default:
                if (Backpress) {
                    Intent intent = new Intent(Setng_ChangemPinActivity.this, Setngs_HomeActivity.class);
                    startActivity(intent);
                } else {
                    finish();
                }
                break;
        }
    }

    private class asyncChangePin extends AsyncTask<String, Void, String> {
        /**
         * Created with the task, on the UI thread, and shown in onPreExecute.
         */
        private ProgressDialog prgDialog = new ProgressDialog(Setng_ChangemPinActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            // The whole params array goes to JsonParser.changePin on the background thread.
            return new JsonParser(context).changePin(params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            prgDialog.dismiss();
            // The "error" default means an unparsable response or a missing status key falls
            // through to the contact-administrator message.
            String status = "error";
            try {
                JSONObject json = new JSONObject(result);
                status = json.getString("status");

            } catch (final JSONException e) {
                ErrorReporting.reportError(e, getClass().getName(), helperFn.getCustomerName());
                Log.d("changepin 74==>", e.getMessage());
            }
            // matches uses a regex, and since "true" has no special characters, it acts as an
            // exact comparison of the trimmed text.
            if (status.trim().matches("true")) {


                SharedPreferences.Editor editor = sh.edit();
                editor.putString("showFingerPrint", "1");
                editor.apply();

                // Theme 1 shows a toast and navigates at once. The other theme shows a dialog, and
                // its Done button reaches onDoneButtonClick, which does the navigation.
                if (themeType == 1) {
                    Toast.makeText(Setng_ChangemPinActivity.this, R.string.your_pin_changed_successfully, Toast.LENGTH_LONG)
                            .show();
                    Intent in = new Intent(Setng_ChangemPinActivity.this, Reg_mPinActivity.class);
                    startActivity(in);
                } else {

                    String msg_success = getString(R.string.your_pin_changed_successfully);
                    Common_Dialog pin_dailog = new Common_Dialog(Setng_ChangemPinActivity.this, R.drawable.icons_double_tick, "", msg_success, "Done", Setng_ChangemPinActivity.this);
                    pin_dailog.show(getSupportFragmentManager(), "Pin Change Dialog");

                }


            } else if (status.trim().matches("false")) {
                // The server's "false" is reported as a wrong old PIN.
                Toast.makeText(Setng_ChangemPinActivity.this, R.string.oops_your_old_pin_is_incorrect, Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(Setng_ChangemPinActivity.this, R.string.please_contact_administrator, Toast.LENGTH_LONG)
                        .show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage(getResources().getString(R.string.please_wait));
            prgDialog.show();
        }
    }

    private class asyncResetPin extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(Setng_ChangemPinActivity.this, R.style.CustomDialog);

        protected String doInBackground(String... args) {
            // This local sh is the request helper and hides the preferences field of the same name
            // inside this method only.
            APIRequests sh = new APIRequests(Setng_ChangemPinActivity.this);

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair(TAG_MacID, args[1]));
            params.add(new BasicNameValuePair(TAG_AppKey, args[2]));
            params.add(new BasicNameValuePair(TAG_NewPin, args[3]));
            String jsonStr = sh.postRequest(args[0], params);

            return jsonStr;
        }

        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // Logs the trimmed response before the dialog is dismissed.
            Log.e("Url response-resetpin", result.trim());
            Dialog.dismiss();
            String status = "error";
            // Defaults to "0". If status parses but is_locked is missing, getString throws after
            // status is already set. A status of "false" then shows the contact-administrator
            // message.
            String is_locked = "0";
            try {
                JSONObject json = new JSONObject(result);
                status = json.getString("status");
                is_locked = json.getString("is_locked");
            } catch (final JSONException e) {
                ErrorReporting.reportError(e, getClass().getName(), helperFn.getCustomerName());
                Log.d("resetpin 74==>", e.getMessage());
            }
            // Compared without trimming, unlike the "false" test below, so " true" falls to the
            // other branches.
            if (status.equals("true")) {
                Toast.makeText(Setng_ChangemPinActivity.this, R.string.reset_your_pin_successfully, Toast.LENGTH_LONG)
                        .show();

                // Uses the preferences field, not the local sh in doInBackground.
                SharedPreferences.Editor editor = sh.edit();
                editor.putString("showFingerPrint", "1");
                editor.apply();

                Intent in = new Intent(Setng_ChangemPinActivity.this, Reg_mPinActivity.class);
                startActivity(in);
            } else if (status.trim().matches("false")) {
                // For a "false" status, only is_locked "1" (ignoring case) shows the
                // locked-account message.
                if (is_locked.equalsIgnoreCase("1")) {
                    Toast.makeText(Setng_ChangemPinActivity.this, R.string.your_account_has_been_locked_because_of_too_many_invalid_login_attempts, Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(Setng_ChangemPinActivity.this, R.string.please_contact_administrator, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(Setng_ChangemPinActivity.this, R.string.please_contact_administrator, Toast.LENGTH_LONG)
                        .show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            super.onPreExecute();
            Dialog.setMessage("Please wait");
            // Not cancelable, so the back key cannot dismiss the dialog while the request runs.
            Dialog.setCancelable(false);
            Dialog.show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // action_settings is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDoneButtonClick() {
        // Runs after the dialog's Done button and repeats the success bookkeeping before opening
        // Reg_mPinActivity.
        SharedPreferences.Editor editor = sh.edit();
        editor.putString("showFingerPrint", "1");
        editor.apply();

        startActivity(new Intent(Setng_ChangemPinActivity.this, Reg_mPinActivity.class));

    }


    @Override
    public void onBackPressed() {
        // Back starts another activity without calling finish, so this screen stays below it in
        // the task.
        if (Backpress) {
            Intent intent = new Intent(Setng_ChangemPinActivity.this, Setngs_HomeActivity.class);
            startActivity(intent);
        } else {
            Intent in = new Intent(Setng_ChangemPinActivity.this, Reg_mPinActivity.class);
            startActivity(in);
        }
    }
}
