/*
 * Home screen for a registered customer who does not yet hold an account: it shows the stored name
 * and routes to account opening, upgrade, request tracking and information screens. The deposit,
 * loan and NRI buttons set accType and call continueToProfile. That method opens the profile
 * screen at once when the local database already has a profile. Otherwise it runs getProfile
 * against the save-profile endpoint, stores the returned profile, and opens the profile screen
 * from the task's callback. onCreate must run before any click or touch, because it creates db,
 * helper, helperFn and url, which the handlers rely on.
 */
package com.norriria.registration;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norriria.DB.DatabaseHelper;
import com.norriria.about.About_home;
import com.norriria.accountopening.Ac_OpenMyRequestsActivity;
import com.norriria.accountopening.Ac_profileActivity;
import com.norriria.contactus.Contact_home;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.news.news_headingsActivity;
import com.norriria.settings.Setngs_HomeActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Reg_HomePageNewCustomerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both values come from string resources in onCreate; url is the save-profile endpoint that
     * getProfile fetches.
     */
    private String appKey, url;
    private ImageButton mBtnAbout, mBtnNews, mBtnContact, mBtnSettings, mBtnPrivacyPolicy;
    private Button mBtnUPgrade, mBtnLoan, mBtnNRI, mBtnMyRequests, mBtnbutton_Deposit;
    private DatabaseHelper db;
    private HelperFunctions helper;
    /**
     * A second HelperFunctions built on this activity; this one serves the logout check and the
     * customer name, while helper supplies the UUID sent with the profile request.
     */
    HelperFunctions helperFn;
    String firstName="" ,lastName="";
    /**
     * Set by the clicked button just before continueToProfile (1 deposit, 3 loan, 4 NRI) and
     * passed on as the "AccType" extra; it stays 0 until one of those buttons is clicked.
     */
    private int accType = 0;
    private String regUser;
    /**
     * Holds the last result of db.getProfile; null means no profile is stored locally yet.
     */
    HashMap<String,String> Hprofile;
    private FloatingActionButton fab;
    /**
     * Read from a resource: 1 selects the layout with separate about, news, contact, settings and
     * privacy buttons, and any other value selects the layout with a floating settings button.
     */
    private int themeType;
    private TextView txtName;

    /**
     * Needs accType to be set first, since both branches forward it to the profile screen.
     */
    public void continueToProfile() {
        Hprofile = db.getProfile();
        if (Hprofile != null) {
            Intent intent = new Intent(this, Ac_profileActivity.class);
            intent.putExtra("AccType",accType);
            startActivity(intent);
        } else {
            // The endpoint goes in as strings[0]; in this branch the profile screen opens later
            // from onPostExecute, and only when the server reports "True".
            new getProfile().execute(url);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Swallow touches once the session has been logged out
        if (helperFn.LogOut()==1){
            // Returning false without calling super marks the event as unhandled, so no view in
            // the activity receives it while the logout check reports 1.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; it shows a confirmation popup, and only its yes button
        // closes the activity.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_quit_popup);
        // Not cancelable, so a back press or an outside touch cannot dismiss it; the user must
        // pick yes or no.
        dialog.setCancelable(false);
        Button btn_yes = dialog.findViewById(R.id.btn_yes);
        Button btn_no = dialog.findViewById(R.id.btn_no);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        Intent i;
        // The three account buttons differ only in the accType they set; settings is reachable
        // through btn_stng or fab_setting, depending on which layout was inflated.
        switch (v.getId()) {
            case R.id.button_Deposit:
                accType = 1;
                continueToProfile();
                break;
            case R.id.btn_stng:
                i = new Intent(Reg_HomePageNewCustomerActivity.this, Setngs_HomeActivity.class);
                startActivity(i);
                break;
            case R.id.btn_news:
                i = new Intent(Reg_HomePageNewCustomerActivity.this, news_headingsActivity.class);
                startActivity(i);
                break;
            case R.id.btn_contact:
                i = new Intent(Reg_HomePageNewCustomerActivity.this, Contact_home.class);
                startActivity(i);
                break;
            case R.id.btn_about:
                i = new Intent(Reg_HomePageNewCustomerActivity.this, About_home.class);
                startActivity(i);
                break;
            case R.id.button_upgrade:
                i = new Intent(this,RegistrationActivity.class);
                i.putExtra("isUpgrade",true);
                startActivity(i);
                break;
            case R.id.button_my_requests:
                i = new Intent(Reg_HomePageNewCustomerActivity.this, Ac_OpenMyRequestsActivity.class);
                startActivity(i);
                break;
            case R.id.button_loan:
                accType = 3;
                continueToProfile();
                break;
            case R.id.button_NRI:
                accType = 4;
                continueToProfile();
                break;
            case R.id.fab_setting:
                i = new Intent(Reg_HomePageNewCustomerActivity.this,Setngs_HomeActivity.class);
                startActivity(i);
                break;
            case R.id.privacy_policy:
                // Hands the privacy policy address to whatever app handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://bank.example/privacyPolicy/"));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String isNriAccOpen;
        // parseInt throws NumberFormatException if the themeType resource is not an integer.
        themeType = Integer.parseInt(getResources().getString(R.string.themeType));
        if (themeType == 1) {
            setContentView(R.layout.activity_reg__home_page_new_customer);
        }else{
            setContentView(R.layout.activity_home_page_reg_new_customer);
        }
        txtName = findViewById(R.id.txtname);
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        helper = new HelperFunctions(this);
        url = ip + "/accounts/save-profile/";
        db = new DatabaseHelper(this);

        helperFn = new HelperFunctions(this);
        regUser = helperFn.getCustomerName();

        // The NRI button stays hidden unless "IsNRIAccOpen" in the "impskey" preferences is
        // exactly "1"; the default is "0".
        isNriAccOpen = getApplicationContext().getSharedPreferences("impskey",
                Context.MODE_PRIVATE).getString("IsNRIAccOpen", "0");
        Log.e("New account activity", "'" + isNriAccOpen);

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("CustomerName",
                Context.MODE_PRIVATE);
        firstName = sharedPreferences.getString("firstName", "");
        lastName = sharedPreferences.getString("LastName", "");
        // When neither name is stored, both default to empty, so the label shows a single space.
        txtName.setText(firstName+" "+lastName);


        mBtnbutton_Deposit = findViewById(R.id.button_Deposit);
        mBtnbutton_Deposit.setOnClickListener(this);

        mBtnLoan = findViewById(R.id.button_loan);
        mBtnLoan.setOnClickListener(this);
        mBtnNRI = findViewById(R.id.button_NRI);
        mBtnNRI.setOnClickListener(this);
        mBtnMyRequests = findViewById(R.id.button_my_requests);
        mBtnMyRequests.setOnClickListener(this);
        mBtnUPgrade = findViewById(R.id.button_upgrade);
        mBtnUPgrade.setOnClickListener(this);
        // Only views in the inflated layout are looked up, so the other branch's fields stay null
        // and onClick only ever receives ids that were wired here.
        if (themeType == 1) {
            mBtnAbout = findViewById(R.id.btn_about);
            mBtnAbout.setOnClickListener(this);
            mBtnNews = findViewById(R.id.btn_news);
            mBtnNews.setOnClickListener(this);
            mBtnContact = findViewById(R.id.btn_contact);
            mBtnContact.setOnClickListener(this);
            mBtnSettings = findViewById(R.id.btn_stng);
            mBtnSettings.setOnClickListener(this);
            mBtnPrivacyPolicy = findViewById(R.id.privacy_policy);
            mBtnPrivacyPolicy.setOnClickListener(this);
        }else{
            fab = findViewById(R.id.fab_setting);
            fab.setOnClickListener(this);
        }

        if (isNriAccOpen.equals("1")) {
            mBtnNRI.setVisibility(View.VISIBLE);
        } else {
            mBtnNRI.setVisibility(View.GONE);
        }
    }

    /**
     * Async profile fetch: onPreExecute shows a blocking progress dialog, doInBackground performs
     * the GET with appKey and the UUID, and onPostExecute parses the reply, stores the profile and
     * navigates.
     */
    @SuppressLint("StaticFieldLeak")
    public class getProfile extends AsyncTask<String, Void, String> {

        /**
         * Built on the outer activity and dismissed in onPostExecute on every path, including the
         * connection-failure path.
         */
        private ProgressDialog Dialog = new ProgressDialog(Reg_HomePageNewCustomerActivity.this,R.style.CustomDialog);

        @Override
        protected String doInBackground(String... strings) {
            APIRequests request = new APIRequests(Reg_HomePageNewCustomerActivity.this);
            // Returns the raw response text; onPostExecute treats any text not starting with "{"
            // or "[" as a failure to reach the server.
            return request.APIGetReq(strings[0], appKey,helper.getUUID());
        }

        @Override
        protected void onPostExecute(String s) {
            String status = "failed";
            // Text starting with "[" also enters this branch, but new JSONObject rejects array
            // text, which throws and leaves status "failed".
            if (s.startsWith("{") || s.startsWith("[")) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Recognised values are "True", "false", "401" and "403"; anything else ends
                    // in the unknown-error toast.
                    status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("True")) {
                        String profile = jsonObject.getString("custProfile");
                        // custProfile is read as a string and parsed a second time as its own
                        // object holding the eight profile fields.
                        jsonObject = new JSONObject(profile);
                        String fName = jsonObject.getString("firstName");
                        String lastName = jsonObject.getString("lastName");
                        String dob = jsonObject.getString("DOB");
                        String profession = jsonObject.getString("profession");
                        String monthlyIncome = jsonObject.getString("monthlyIncome");
                        String gender = jsonObject.getString("gender");
                        String city = jsonObject.getString("city");
                        String postalCode = jsonObject.getString("postalCode");
                        // All eight fields must be present; a missing one throws before this
                        // insert, so nothing is stored and status becomes "failed".
                        db.insertProfile(fName, lastName, gender, dob, profession, city, monthlyIncome, postalCode);
                    }
                } catch (JSONException e) {
                    // A parse failure is reported with the registered user's name and then treated
                    // like any other failed status.
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    status = "failed";
                    e.printStackTrace();
                }
                // matches compares against the whole string, so only an exact "403" or "401" sends
                // the user back to the mPIN screen; that status is neither "True" nor "false", so
                // the unknown-error toast also appears.
                if (status.matches("403") || status.matches("401")) {
                    Toast.makeText(Reg_HomePageNewCustomerActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Reg_HomePageNewCustomerActivity.this, Reg_mPinActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                Toast.makeText(Reg_HomePageNewCustomerActivity.this, "Could not connect to server.", Toast.LENGTH_SHORT).show();
            }
            // Dismissed before any navigation, so the dialog never outlives the task on any
            // branch.
            Dialog.dismiss();

            // Example: status "True" opens the profile screen, "false" shows the profile-update
            // error, and "failed" or "401" shows the unknown-error message.
            if (status.equalsIgnoreCase("True")) {
                Intent intent = new Intent(Reg_HomePageNewCustomerActivity.this, Ac_profileActivity.class);
                intent.putExtra("customerFirstName", firstName);
                intent.putExtra("customerLastName", lastName);
                intent.putExtra("AccType",accType);
                startActivity(intent);
            } else if (status.equalsIgnoreCase("false")) {
                Toast.makeText(Reg_HomePageNewCustomerActivity.this, R.string.error_occured_while_updating_profile,Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(Reg_HomePageNewCustomerActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts, so the non-cancelable dialog
            // blocks input for the whole request.
            Dialog.setMessage(getString(R.string.getting_profile));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }
}
