/*
 * Unlocks the app with a four-digit PIN typed on an on-screen keypad, or with a fingerprint that
 * reuses the PIN stored in the local database. onCreate picks a layout by theme and starts the
 * messaging token request. It compares a server version code from the intent with the local one to
 * force or offer an update, then wires the keypad. Each digit goes through pinVerification, which
 * moves focus across four boxes; on the fourth digit it Base64-encodes the PIN and runs VerifyPin
 * when online, or checks the stored PIN when offline. VerifyPin parses the server JSON and writes
 * feature flags, customer and PCA details into several SharedPreferences files. It then routes by
 * the customer flag and the status returned by dbhelper.update_db, while mPin, mpn, msg and
 * isCustomer are shared between the keypad, the fingerprint callback and the task.
 */
package com.norriria.registration;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.FingerAuth;
import com.norriria.helpers.FingerAuthDialog;
import com.norriria.helpers.Global_variables;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.SharedPreferenceManager;
import com.norriria.services.DownloadBankDetails;
import com.norriria.settings.Setng_ChangemPinActivity;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.CommonAlertBox;
import com.talreria.mybank.CommonErrorDialog;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the digit buttons, the delete button, the forgot-PIN link and
 * the fingerprint icon, so every tap ends up in onClick.
 */
public class Reg_mPinActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The four boxes only show progress through focus and background; the keypad never writes
     * digits into them, so the typed digits live in mPin.
     */
    EditText mPin1, mPin2, mPin3, mPin4;
    Button num0, num1, num2, num3, num4, num5, num6, num7, num8, num9, btnDelete;
    Context context;
    /**
     * db and dbhelper are two separate helpers on this activity: db supplies account rows for the
     * fingerprint dialog, and dbhelper serves PIN lookups and applies the server response.
     */
    DatabaseHelper db;
    DatabaseHelper dbhelper;
    HashMap<String, String> hashmapSnglTrnscn;
    HashMap<String, String> hashmapAccnt;
    ConnectionDetector cd;
    Global_variables objGlblvar;
    HelperFunctions helper;
    /**
     * Set from the response's is_customer value; both checks in VerifyPin treat null the same as
     * true.
     */
    Boolean isCustomer;

    SharedPreferenceManager sharedPreferenceManager;
    int themeType;
    Global_variables mApp;
    private SharedPreferences sh;
    private String languageToLoad;
    View v;

    /**
     * True after a keypad digit and false once the fingerprint dialog opens; onPreExecute reads it
     * to pick the progress message.
     */
    Boolean msg = true;
    TextView forgot_pin;
    /**
     * mPin holds the plain digits typed so far (zero to four characters) and mpn its Base64 form
     * sent to the server; Url becomes the base address plus the validate path in onCreate.
     */
    String Url, mPin = "", mpn = "", appKey, macID, MobileNo = "";
    /**
     * Filled only when the token task succeeds; a PIN submitted before that callback runs is sent
     * with the initial value.
     */
    String firebasekey = "";
    String IMPS_key;
    String NEFT_Key;
    String qrType;
    String vpa;
    String PG_Type;
    String IsDeposit_Enable_SB;
    String isportal;
    String IsAcopenActive, IsComplaintActive = "1", IsChequeBookActive = "1", IsNRIAccOpen, IsLocatorActive, IsCopaisaActive, IsCumulativeDepositActive,
            IsDemandProcessingActive, IsRecurringDepositActive, IsFixedDepositActive, IsLoanRepaymentActive, IsChittyPaymentActive,
            IsRdPaymentActive, IsAtmBlockingActive, IsDeactivateDeviceActive, IsTransactionHistoryActive, IsPPSActive, IsTdsExemptionActive,
            IsLoanclosureActive, IsNbfcActive, IsBBPSActive, IsGoldRenewalActive, IsGoldRenewalAdditionalActive;
    String houseLoan, educationalLoan, personalLoan, vehicleLoan, sb, ca, IsDailyDepositActive, IsFdRdRenewalActive, IsIfscSearchActive;

    /**
     * appCode comes from a string resource and is compared with serverAppCode to decide between a
     * forced update, an optional update or neither.
     */
    int appCode = 0;
    int serverAppCode = 0;      //server version code
    /**
     * Example: local code 40 and server code 42 give 2, which forces the update; server 41 gives
     * 1, which offers it; 40 or lower gives zero or less, which shows no dialog.
     */
    int versionDifference = 0;  //Difference between server version code and current code
    /**
     * JSON keys read in VerifyPin.onPostExecute; several differ from the preference keys the
     * values are saved under, for example IsFeedbackActive is stored as IsComplaintActive.
     */
    private static String TAG_IMPScode = "IMPS_key";
    private static String TAG_NEFTcode = "NEFT_key";
    private static String TAG_QR_Type = "QR_TYPE";
    private static String TAG_vpa = "VPA-ADDRESS";
    private static String TAG_PAYMENT_GATEWAY = "PAYMENT_GATEWAY";
    private static String TAG_IS_DEPOSIT_ACTIVE_IN_SB = "IS_DEPOSIT_ACTIVE_IN_SB";

    private static String TAG_IsAcopenActive = "IsAcopenActive";
    private static String TAG_IsNRIAccOpen = "IsNRIAccOpen";
    private static String TAG_IsComplaintActive = "IsFeedbackActive";
    private static String TAG_IsChequeBookActive = "IsCBRequestActive";
    private static String TAG_VersionCode = "vCode";
    private static String TAG_IsLocatorActive = "IsLocatorActive";

    /**
     * Returning true consumes every touch, so taps on a PIN box never reach the EditText's own
     * handling; focus moves only through pinVerification, deletePin and cleartext.
     */
    View.OnTouchListener otl = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            return true;
        }
    };

    /**
     * Hidden once the fourth digit is entered so no more digits can be added during verification;
     * cleartext shows it again.
     */
    LinearLayout keypad;
    HashMap<String, String> key;
    TextView versionTv;
    String versionString = "";


    private static String TAG_IsCopaisaActive = "IsCopaisaActive";
    private static String TAG_IsDemandProcessingActive = "IsDemandProcessing";
    private static String TAG_IsCumulativeDepositActive = "IsCumulativeDeposit";
    private static String TAG_IsRecurringDepositActive = "IsRecurringDeposit";
    private static String TAG_IsFixedDepositActive = "IsFixedDeposit";
    private static String TAG_IsLoanRepaymentActive = "IsLoanRepaymentActive";
    private static String TAG_IsChittyPaymentActive = "IsChittyPaymentActive";
    private static String TAG_IsRdPaymentActive = "IsRdPaymentActive";
    private static String TAG_IsAtmBlockingActive = "IsAtmBlockingActive";
    private static String TAG_IsDeviceDeactivationActive = "IsDeactivateDeviceActive";
    private static String TAG_IsTransactionHistoryActive = "IS_TRANSACTION_HISTORY_ACTIVE";
    private static String TAG_IsPPSActive = "IS_PPS_ACTIVE";
    private static String TAG_IsTdsExemptionActive = "IS_TDS_EXEMPTION_ACTIVE";
    private static String TAG_IsLoanClosureActive = "IS_LOAN_CLOSURE_ACTIVE";
    private static String TAG_IsNbfcActive = "IS_NBFC_ACTIVE";
    private static String TAG_IsBBPSActive = "IsBBPSActive";
    private static String TAG_IsGoldRenewalActive = "IS_GOLD_RENEWAL_ACTIVE";
    private static String TAG_IsGoldRenewalAdditionalActive = "IS_GOLD_RENEWAL_ADDITIONAL";
    private static String TAG_DailyDepositActive = "DAILY_DEPOSIT_ACCOUNT_ACTIVE";
    private static String TAG_FdRdRenewalActive = "FD_RD_RENEWAL_ACTIVE";
    private static String TAG_IfscSearchActive = "IFSC_SEARCH_ACTIVE";
    /**
     * Customer name from HelperFunctions, passed to ErrorReporting with each reported exception.
     */
    private String regUser;
    /**
     * Mobile number stored locally for the first account row; VerifyPin compares it with the
     * MobileNo returned by the server.
     */
    private String registerdMobNumber;

    /**
     * Name shown in the fingerprint dialog; it stays empty when no key row is found for the first
     * account.
     */
    private String accountHolderName = "";

    /**
     * Writes all feature flags, payment keys and loan settings into the impskey preference file in
     * one apply. Every parameter is a String, so an argument out of order still compiles but lands
     * under the wrong key; the caller in VerifyPin passes them in exactly this order.
     */
    public void shrdPrefImps(String IMPS_key, String NEFT_Key, String IsAcopenActive, String IsComplaintActive,
                             String IsChequeBookActive, String IsNRIAccOpen, String IsLocatorActive, String IsCopaisaActive,
                             String IsDemandProcessingActive, String IsFixedDepositActive, String IsRecurringDepositActive,
                             String IsCumulativeDepositActive, String IsLoanRepaymentActive, String IsChittyPaymentActive,
                             String IsRdPaymentActive, String IsAtmBlockingActive, String IsDeactivateDeviceActive,
                             String IsTransactionHistoryActive, String IsPPSActive, String IsTdsExemptionActive, String IsLoanclosureActive,
                             String isNbfcActive, String isBBPSActive, String IsGoldRenewalActive, String IsGoldRenewalAdditionalActive,
                             String vehicleLoan, String personalLoan, String houseLoan, String educationalLoan, String SB, String CA,
                             String IsDailyDepositActive, String IsFdRdRenewalActive, String IsIfscSearchActive,
                             String qrType, String vpa, String PG_type, String IsDeposit_Enable_SB) {
        // MODE_PRIVATE keeps the file to this app; apply commits in memory at once and writes to
        // disk in the background, so later reads in the same process see the new values.
        SharedPreferences preferences1 = getApplicationContext().getSharedPreferences("impskey", Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = preferences1.edit();
        editor.putString("impskey", IMPS_key);
        editor.putString("neftkey", NEFT_Key);
        editor.putString("qrType", qrType);
        editor.putString("vpa", vpa);
        editor.putString("IsAcopenActive", IsAcopenActive);
        editor.putString("IsComplaintActive", IsComplaintActive);
        editor.putString("IsChequeBookActive", IsChequeBookActive);
        editor.putString("IsNRIAccOpen", IsNRIAccOpen);
        editor.putString("IsLocatorActive", IsLocatorActive);
        editor.putString("IsCopaisaActive", IsCopaisaActive);
        editor.putString("IsDemandProcessingActive", IsDemandProcessingActive);
        editor.putString("IsFixedDepositActive", IsFixedDepositActive);
        editor.putString("IsRecurringDepositActive", IsRecurringDepositActive);
        editor.putString("IsCumulativeDepositActive", IsCumulativeDepositActive);
        editor.putString("IsLoanRepaymentActive", IsLoanRepaymentActive);
        editor.putString("IsChittyPaymentActive", IsChittyPaymentActive);
        editor.putString("IsRdPaymentActive", IsRdPaymentActive);
        editor.putString("IsRdPaymentActive", IsRdPaymentActive);
        editor.putString("IsAtmBlockingActive", IsAtmBlockingActive);
        editor.putString("IsDeactivateDeviceActive", IsDeactivateDeviceActive);
        editor.putString("IsTransactionHistoryActive", IsTransactionHistoryActive);
        editor.putString("IsPPSActive", IsPPSActive);
        editor.putString("IsTdsExemptionActive", IsTdsExemptionActive);
        editor.putString("IsLoanClosureActive", IsLoanclosureActive);
        editor.putString("IsNbfcActive", isNbfcActive);
        editor.putString("IsBBPSActive", isBBPSActive);
        editor.putString("IsGoldRenewalActive", IsGoldRenewalActive);
        // This key keeps the server's spelling, unlike its neighbours, so readers must ask for
        // IS_GOLD_RENEWAL_ADDITIONAL.
        editor.putString("IS_GOLD_RENEWAL_ADDITIONAL", IsGoldRenewalAdditionalActive);
        // Capitalised unlike the other loan keys; readers must use VehicleLoan exactly.
        editor.putString("VehicleLoan", vehicleLoan);
        editor.putString("personalLoan", personalLoan);
        editor.putString("houseLoan", houseLoan);
        editor.putString("educationalLoan", educationalLoan);
        editor.putString("sb", SB);
        editor.putString("ca", CA);
        editor.putString("IsDailyDepositActive", IsDailyDepositActive);
        editor.putString("IsFdRdRenewalActive", IsFdRdRenewalActive);
        editor.putString("IsIfscSearchActive", IsIfscSearchActive);

        // The parameter PG_type is saved under PG_Type.
        editor.putString("PG_Type", PG_type);
        editor.putString("IsDeposit_Enable_SB", IsDeposit_Enable_SB);

        editor.apply();

    }

    /**
     * Updates only IsNRIAccOpen and leaves the other keys in the file untouched; the non-customer
     * path calls it before reading the remaining flags, so the value is saved even if a later key
     * is missing.
     */
    public void shrdPrefImps(String IsNRIAccOpen) {
        SharedPreferences preferences1 = getApplicationContext().getSharedPreferences("impskey", Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = preferences1.edit();
        editor.putString("IsNRIAccOpen", IsNRIAccOpen);
        editor.apply();
    }

    /**
     * Registered as a field initializer because registerForActivityResult has to run before the
     * activity is started; the result only produces a log line or a toast.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    Log.e("TAG", "askNotificationPermission isGranted");
                } else {
                    Toast.makeText(this, "Notification permission denied!", Toast.LENGTH_SHORT).show();
                    Log.e("TAG", "askNotificationPermission not isGranted");
                }
            });

    /**
     * On API 33 and above, POST_NOTIFICATIONS is a runtime permission. When it is already granted
     * the method only logs; when a rationale is due it shows an alert with the app label;
     * otherwise it launches the request. Below API 33 it does nothing.
     */
    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                Log.e("TAG", "askNotificationPermission: GRANTED");
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                new CommonAlertBox(this, "Attention!",
                        getApplicationInfo().loadLabel(getPackageManager()) + " hasn't permission to show notifications. Please turn on if you want to receive notifications");

            } else {
                // Directly ask for the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }
    ImageView imgFinger;

    /**
     * setContentView must come before any findViewById, because the views come from whichever
     * layout the theme selects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        sharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        // A themeType resource of 1 selects activity_mpin; any other value selects
        // activity_mpin_new.
        themeType = Integer.parseInt(getResources().getString(R.string.themeType));
        if (themeType == 1) {
            setContentView(R.layout.activity_mpin);
        } else {
            setContentView(R.layout.activity_mpin_new);
        }
        context = this;

        db = new DatabaseHelper(Reg_mPinActivity.this);
        dbhelper = new DatabaseHelper(Reg_mPinActivity.this);
        hashmapSnglTrnscn = new HashMap<String, String>();
        hashmapAccnt = new HashMap<String, String>();
        helper = new HelperFunctions(this);
        // Read early so error reports from the rest of onCreate can carry the customer name.
        regUser = helper.getCustomerName();
        Log.e("regUser", "regUser" + regUser);


        Url = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        Url = Url + "/passbook/validate/";
        appCode = Integer.parseInt(getString(R.string.app_code));
        versionTv = findViewById(R.id.versionTv);
        imgFinger = findViewById(R.id.ivFinger);
        // The fingerprint dialog opens by itself only when the trimmed Bio preference equals "3";
        // the default is "0".
        String fingerPrintStatus = getSharedPreferences("Bio", Context.MODE_PRIVATE).getString("showFingerPrint", "0").trim();

        imgFinger.setOnClickListener(this);

        // The token arrives asynchronously and is written into firebasekey by this callback,
        // usually after onCreate has returned.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (task.isSuccessful()) {
                            firebasekey = task.getResult();
                        }
                        Log.e("newToken_reg", firebasekey);
                    }
                });
        askNotificationPermission();
        // The extra is a String parsed with Integer.parseInt; without the extra the server code
        // equals appCode, so the difference is zero.
        if (getIntent().hasExtra("serverAppCode")) {
            String serverAppCodeString = getIntent().getStringExtra("serverAppCode");
            serverAppCode = Integer.parseInt(serverAppCodeString);
        } else {
            serverAppCode = appCode;
        }

        // The label combines a fixed version name with the local version code from resources.
        versionString = "v 9.3.1.0 (" + appCode + ")";
        versionDifference = serverAppCode - appCode;
        versionTv.setText(versionString);

        // An update dialog takes precedence, so the fingerprint dialog opens automatically only
        // when no update is due.
        if (versionDifference > 1) {
            showUpdateDialog(true);
        } else if (versionDifference == 1) {
            showUpdateDialog(false);
        } else if (TextUtils.equals(fingerPrintStatus,"3") && FingerAuth.hasFingerprintSupport(this)) {
            showFingerPrintDialog();
            imgFinger.setVisibility(View.VISIBLE);
        }

        mPin1 = findViewById(R.id.mpin1);
        mPin1.setOnTouchListener(otl);
        mPin2 = findViewById(R.id.mpin2);
        mPin2.setOnTouchListener(otl);
        mPin3 = findViewById(R.id.mpin3);
        mPin3.setOnTouchListener(otl);
        mPin4 = findViewById(R.id.mpin4);
        mPin4.setOnTouchListener(otl);
        // pinVerification chooses where a digit goes by checking which box has focus; if no box
        // were focused, digits would be appended to mPin without advancing anything.
        mPin1.requestFocus();
        num0 = findViewById(R.id.button0);
        num0.setOnClickListener(this);
        num1 = findViewById(R.id.button1);
        num1.setOnClickListener(this);
        num2 = findViewById(R.id.button2);
        num2.setOnClickListener(this);
        num3 = findViewById(R.id.button3);
        num3.setOnClickListener(this);
        num4 = findViewById(R.id.button4);
        num4.setOnClickListener(this);
        num5 = findViewById(R.id.button5);
        num5.setOnClickListener(this);
        num6 = findViewById(R.id.button6);
        num6.setOnClickListener(this);
        num7 = findViewById(R.id.button7);
        num7.setOnClickListener(this);
        num8 = findViewById(R.id.button8);
        num8.setOnClickListener(this);
        num9 = findViewById(R.id.button9);
        num9.setOnClickListener(this);
        forgot_pin = findViewById(R.id.forgot_pin);
        forgot_pin.setOnClickListener(this);
        btnDelete = findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);
        keypad = findViewById(R.id.numkeypad);
        // The application object is cast to Global_variables, so the manifest must name that class
        // as the application.
        objGlblvar = (Global_variables) getApplicationContext();

        cd = new ConnectionDetector(getApplicationContext());
        // The bank details service starts only when online and only when checkCatgory reports zero
        // or fewer rows; any exception is reported and the user is asked to contact the
        // administrator.
        if (cd.isConnectingToInternet()) {
            try {
                if (dbhelper.checkCatgory() <= 0) {
                    startService(new Intent(Reg_mPinActivity.this, DownloadBankDetails.class));
                }
            } catch (Exception e) {
                ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                Toast.makeText(Reg_mPinActivity.this, getResources().getString(R.string.please_contact_administrator), Toast.LENGTH_LONG).show();
            }
        }
        // Device identifier from HelperFunctions, sent with every verification and saved by
        // insertDetails.
        macID = helper.getUUID();
        Log.e("MacID in mpin page ", macID);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mpin, menu);
        return true;
    }

    /**
     * Appends the digit, then advances focus one box and marks the current one as filled. Example:
     * with focus on mPin1, typing 1, 2, 3, 4 builds "1234" while focus walks to mPin4; the fourth
     * call sees length 4 and starts verification.
     */
    public void pinVerification(String i) {
        // Resets the flag so the progress dialog talks about the PIN even if the fingerprint
        // dialog was opened earlier.
        msg = true;
        mPin = mPin + i;
        if (mPin1.isFocused()) {
            mPin1.setBackgroundResource(R.drawable.border_edittext);
            mPin2.requestFocus();
        } else if (mPin2.isFocused()) {
            mPin2.setBackgroundResource(R.drawable.border_edittext);
            mPin3.requestFocus();
        } else if (mPin3.isFocused()) {
            mPin3.setBackgroundResource(R.drawable.border_edittext);
            mPin4.requestFocus();
        } else if (mPin4.isFocused()) {
            mPin4.setBackgroundResource(R.drawable.border_edittext);
            // Guards against mPin drifting out of step with the focus; any length other than four
            // at the last box resets the whole entry.
            if (mPin.length() == 4) {
                keypad.setVisibility(View.GONE);

                if (cd.isConnectingToInternet()) {
                    // The active time is recorded before the request is sent.
                    helper.setActiveTime();

                    try {
                        // Base64.DEFAULT ends the output with a newline, so "1234" is sent as
                        // "MTIzNA==" followed by a line break.
                        byte[] data = mPin.getBytes("UTF-8");
                        mpn = Base64.encodeToString(data, Base64.DEFAULT);

                    } catch (UnsupportedEncodingException e) {
                        ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                        e.printStackTrace();
                    }
                    Log.e("Mpin url and details", "Url- " + Url + " macID-" + macID + " appKey-" + appKey + " ServerKey" + firebasekey);


                    // Argument order is Url, encoded PIN, device id, app key, then the optional
                    // token, and it reaches JsonParser.getTransactionDetails unchanged as a
                    // varargs array.
                    if (firebasekey == null)
                        new VerifyPin().execute(Url, mpn, macID, appKey);
                    else
                        new VerifyPin().execute(Url, mpn, macID, appKey, firebasekey);
                } else {
                    // Offline path: the typed PIN is compared with the one saved by insertDetails.
                    // A match opens the home grid without finishing this screen; a mismatch shows
                    // a toast and finishes it.
                    String PIN_DB = dbhelper.getmPin();
                    if (PIN_DB.equals(mPin)) {
                        Toast toast = Toast.makeText(Reg_mPinActivity.this, getResources().getString(R.string.you_are_offline), Toast.LENGTH_SHORT);
                        toast.show();
                        Intent goToNextActivity = new Intent(getApplicationContext(), HomePageGridActivity.class);
                        startActivity(goToNextActivity);

                    } else {

                        Toast toast = Toast.makeText(Reg_mPinActivity.this, getResources().getString(R.string.you_entered_invalid_pin_please_check_your_connection_settings_and_try_again), Toast.LENGTH_LONG);
                        toast.show();
                        finish();
                    }
                }
            } else {
                cleartext();
            }
        }
    }

    /**
     * Stores the plain PIN in the mPin preference file; VerifyPin calls it for every response
     * before parsing, whatever the result, and clearAllSharedPreferences wipes it.
     */
    public void sessionPin(String pin) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("mPin", Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("mPin", pin);
        editor.apply();
    }

    /**
     * With forceUpdate the dialog cannot be cancelled and its second button becomes Exit, which
     * closes the task; otherwise the button reads Later and only dismisses the dialog.
     */
    public void showUpdateDialog(boolean forceUpdate) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.popup_version_updation, null);

        TextView upgrade, later;
        later = dialogView.findViewById(R.id.later);
        upgrade = dialogView.findViewById(R.id.upgrade);

        if (forceUpdate) {
            dialog.setCancelable(false);
            later.setText("Exit");
            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAndRemoveTask();
                }
            });
        } else {
            dialog.setCancelable(true);
            later.setText("Later");
            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }


        // Upgrade closes this task first and then opens the store listing for this package,
        // falling back to the web listing when no app handles the market scheme.
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishAndRemoveTask();
                String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        // Zero spacing and no title let the inflated layout fill the whole dialog.
        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Saved under firstName and LastName (capital L); only the non-customer path of VerifyPin
     * calls it.
     */
    public void shrdPrefCustomerName(String firstName, String lastName) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("CustomerName", Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("firstName", firstName);
        editor.putString("LastName", lastName);
        editor.apply();
    }


    /**
     * The customer path passes isPinChanged, which it has just set to true; the other path passes
     * false.
     */
    public void shrdPrefIsCustomer(Boolean isCustomer) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("IsCustomer", Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isCustomer", isCustomer);
        editor.apply();
    }


    /**
     * The product fields stay empty unless IsPCAActive is "1", and the account number is set only
     * for status "3"; VerifyPin calls this after every successful parse, so old values are
     * overwritten each login.
     */
    public void shrdPrefSetPCAdetails(String isPCAActive, String PCAProductName, String PCAStatus, String PCAAccNo, String PCAProductNameRegional) {
        SharedPreferences pcaDetials = getApplicationContext().getSharedPreferences("PCADetails", Context.MODE_PRIVATE); // 0 - for private mode
        Log.e("data from response", isPCAActive + PCAProductName + PCAAccNo + PCAAccNo + PCAStatus + PCAProductNameRegional + "fkgfkghf");
        SharedPreferences.Editor editor = pcaDetials.edit();
        editor.putString("isPCAActive", isPCAActive);
        editor.putString("PCAProductName", PCAProductName);
        editor.putString("PCAProductNameRegional", PCAProductNameRegional);
        editor.putString("PCAAccStatus", PCAStatus);
        editor.putString("PCAAccNo", PCAAccNo);
        editor.apply();
    }

    /**
     * Sends the verification request on a worker thread in doInBackground and handles the reply on
     * the UI thread in onPostExecute, where it also starts the next screen.
     */
    private class VerifyPin extends AsyncTask<String, Void, String> {


        /**
         * This first instance is replaced in onPreExecute; the dialog that is shown and dismissed
         * is always the one created there.
         */
        private ProgressDialog Dialog = new ProgressDialog(Reg_mPinActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... arg0) {

            JsonParser jParser = new JsonParser(context);

            // The raw response body is returned as is; all parsing happens on the UI thread.
            String json = jParser.getTransactionDetails(arg0);

            return json;

        }

        @Override
        protected void onPostExecute(String result) {

            Log.e("mpin response", result.trim());
            boolean isPinChanged = true;
            Dialog.dismiss();
            // The PIN is saved before the response is checked, so it is stored for a rejected
            // attempt as well.
            sessionPin(mPin);


            // Only the non-customer branch sets these; they keep their empty defaults otherwise.
            String firstName = "", lastName = "";
            try {
                Log.e("result", result);
                JSONObject json = new JSONObject(result);

                // Each getBoolean, getInt or getString throws JSONException when its key is
                // missing, which skips every later key and all preference writes; the routing
                // below still runs with whatever isCustomer holds at that point.
                isCustomer = json.getBoolean("is_customer");
                // Read as an int and saved as text, so 1 becomes "1".
                IsNRIAccOpen = String.valueOf(json.getInt(TAG_IsNRIAccOpen));
                Log.e("Mpin activity", "'" + IsNRIAccOpen);
                if (isCustomer == null || isCustomer) {
                    // The mobile number comes from the first element of accounts; an empty array
                    // throws and ends the parsing.
                    JSONArray accountArray = json.getJSONArray("accounts");
                    JSONObject pixelClubJSON = accountArray.getJSONObject(0);
                    MobileNo = pixelClubJSON.getString("MobileNo");
                    isPinChanged = true;
                    shrdPrefIsCustomer(isPinChanged);

                } else {
                    firstName = json.getString("first_name");
                    lastName = json.getString("last_name");
                    // For a non-customer the server decides whether a PIN change is still pending;
                    // the routing below uses this value.
                    isPinChanged = json.getBoolean("isPinChanged");
                    shrdPrefImps(IsNRIAccOpen);
                    shrdPrefIsCustomer(false);
                }

                IMPS_key = json.getString(TAG_IMPScode);
                NEFT_Key = json.getString(TAG_NEFTcode);
                qrType = json.getString(TAG_QR_Type);
                // Payment gateway and SB deposit flags are read as ints and saved as text; the
                // other flags use getString, which turns numbers into text as well.
                PG_Type = String.valueOf(json.getInt(TAG_PAYMENT_GATEWAY));
                IsDeposit_Enable_SB = String.valueOf(json.getInt(TAG_IS_DEPOSIT_ACTIVE_IN_SB));
                IsAcopenActive = json.getString(TAG_IsAcopenActive);
                IsComplaintActive = json.getString(TAG_IsComplaintActive);
                IsChequeBookActive = json.getString(TAG_IsChequeBookActive);
                IsLocatorActive = json.getString(TAG_IsLocatorActive);
                IsCopaisaActive = json.getString(TAG_IsCopaisaActive);
                IsCumulativeDepositActive = json.getString(TAG_IsCumulativeDepositActive);
                IsDemandProcessingActive = json.getString(TAG_IsDemandProcessingActive);
                IsRecurringDepositActive = json.getString(TAG_IsRecurringDepositActive);
                IsFixedDepositActive = json.getString(TAG_IsFixedDepositActive);
                IsLoanRepaymentActive = json.getString(TAG_IsLoanRepaymentActive);
                IsChittyPaymentActive = json.getString(TAG_IsChittyPaymentActive);
                IsRdPaymentActive = json.getString(TAG_IsRdPaymentActive);
                IsAtmBlockingActive = json.getString(TAG_IsAtmBlockingActive);
                IsDeactivateDeviceActive = json.getString(TAG_IsDeviceDeactivationActive);
                isportal = json.getString("isportal");
                IsTransactionHistoryActive = json.getString(TAG_IsTransactionHistoryActive);
                IsPPSActive = json.getString(TAG_IsPPSActive);
                IsTdsExemptionActive = json.getString(TAG_IsTdsExemptionActive);
                IsLoanclosureActive = json.getString(TAG_IsLoanClosureActive);
                IsNbfcActive = json.getString(TAG_IsNbfcActive);
                IsBBPSActive = json.getString(TAG_IsBBPSActive);
                IsGoldRenewalActive = json.getString(TAG_IsGoldRenewalActive);
                IsGoldRenewalAdditionalActive = json.getString(TAG_IsGoldRenewalAdditionalActive);
                IsDailyDepositActive = json.getString(TAG_DailyDepositActive);
                IsFdRdRenewalActive = json.getString(TAG_FdRdRenewalActive);
                IsIfscSearchActive = json.getString(TAG_IfscSearchActive);
                vpa = json.getString(TAG_vpa);


                // The six product flags come from the nested loan_config object, and they must be
                // present for the full preference write to happen.
                JSONObject json_object = json.getJSONObject("loan_config");
                vehicleLoan = json_object.getString("Vehicle_Loan");
                personalLoan = json_object.getString("Personal_Loan");
                houseLoan = json_object.getString("Housing_Loan");
                educationalLoan = json_object.getString("Educational_Loan");
                sb = json_object.getString("SB");
                ca = json_object.getString("CA");

                Log.e("RegmPinActivity", "IsComplaintActive" + IsComplaintActive);
                Log.e("RegmPinActivity", "IsChequeBookActive" + IsChequeBookActive);


                // Arguments follow the parameter order of shrdPrefImps exactly; only a response
                // with every key above reaches this write.
                shrdPrefImps(IMPS_key, NEFT_Key, IsAcopenActive, IsComplaintActive, IsChequeBookActive, IsNRIAccOpen,
                        IsLocatorActive, IsCopaisaActive, IsDemandProcessingActive, IsFixedDepositActive, IsRecurringDepositActive,
                        IsCumulativeDepositActive, IsLoanRepaymentActive, IsChittyPaymentActive, IsRdPaymentActive, IsAtmBlockingActive,
                        IsDeactivateDeviceActive, IsTransactionHistoryActive, IsPPSActive, IsTdsExemptionActive, IsLoanclosureActive,
                        IsNbfcActive, IsBBPSActive, IsGoldRenewalActive, IsGoldRenewalAdditionalActive,
                        vehicleLoan, personalLoan, houseLoan, educationalLoan, sb, ca, IsDailyDepositActive, IsFdRdRenewalActive,
                        IsIfscSearchActive, qrType, vpa, PG_Type, IsDeposit_Enable_SB);

                // check whether the customer has PCA
                String isPCAActive = json.getString("IsPCAActive");
                String PCAProductName = "";
                String PCAProductNameRegional = "";
                String PCAStatus = "";
                String PCAAccNo = "";
                // -1 means no deletion was attempted; the value is only logged.
                int deletePCANotification = -1;
                if (isPCAActive.equals("1")) {

                    PCAProductName = json.getString("PCAProductName");
                    PCAProductNameRegional = json.getString("PCAProductNameRegional");
                    PCAStatus = json.getString("PCAStatus");

                    // Old PCA notifications are removed whenever PCA is active, before any new
                    // bill reminder is added.
                    deletePCANotification = dbhelper.deletePCANotification();


                    // Only status "3" reads the account number and the bill details.
                    if (PCAStatus.equals("3")) {
                        PCAAccNo = json.getString("PCAAcNo");
                        try {

                            // The bill is parsed in its own try block, so a bad or missing
                            // billDetails object is reported without stopping the PCA preferences
                            // from being saved.
                            JSONObject responseObj = new JSONObject(result);
                            JSONObject jsonobj = responseObj.getJSONObject("billDetails");
                            Log.e("jsonobj_billdetails", jsonobj + "");
                            // getJSONObject throws instead of returning null, so a missing
                            // billDetails ends up in the inner catch.
                            if (jsonobj != null) {
                                Log.e("deletePCANotification", deletePCANotification + "");

                                // Get bill details and show it as notification
                                String status = jsonobj.getString("status");
                                // The nested BillDetails value is itself a JSON string and is
                                // parsed a second time.
                                if (status.equalsIgnoreCase("true")) {
                                    String billDetails = jsonobj.getString("BillDetails");
                                    JSONObject jsonobj_bill = new JSONObject(billDetails);
                                    String dueAmount = jsonobj_bill.getString("DueAmount");
                                    String billNumber = jsonobj_bill.getString("title");
                                    String dueDate = jsonobj_bill.getString("BillDueDate");
                                    // The due date arrives as yyyy-MM-dd'T'HH:mm:ss and is
                                    // rewritten as dd-MM-yyyy, dropping the time, before it goes
                                    // into the message.
                                    SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                    Date newDate = spf.parse(dueDate);
                                    spf = new SimpleDateFormat("dd-MM-yyyy");
                                    dueDate = spf.format(newDate);

                                    String message = "Dear Customer, your " + PCAProductName + " due is Rs." + dueAmount +
                                            " . Please pay on or before " + dueDate + ".Please avoid if already paid.";

                                    // The bill title becomes the first column of the notification
                                    // row, which is stored with type 2.
                                    dbhelper.insertNotification(billNumber, message, "", "", "", "", 2);


                                }
                            }

                        } catch (Exception e) {
                            ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                            Log.e("From PCA Bill==> ", "in Postexecute" + e.getMessage());

                        }
                    }


                }
                // Runs after every successful parse, so when PCA is inactive the stored product
                // fields become empty strings.
                shrdPrefSetPCAdetails(isPCAActive, PCAProductName, PCAStatus, PCAAccNo, PCAProductNameRegional);


            } catch (JSONException e2) {
                ErrorReporting.reportError(e2, this.getClass().getName(), regUser);
                e2.printStackTrace();
                Log.e("From UpdateDb==> ", "in Postexecute" + e2.getMessage());
            }

            // matches needs the whole body to equal 403, so a bare 403 body shows the invalid-PIN
            // toast and nothing else.
            if (result.matches("403")) {
                Toast.makeText(Reg_mPinActivity.this, getResources().getString(R.string.invalid_pin), Toast.LENGTH_SHORT).show();

            } else if (isCustomer == null || isCustomer) {
                // update_db stores the response and returns a status that selects the next step: 0
                // and 1 proceed, 2 to 6 show a message and clear the entry, and any other value
                // asks for the correct PIN.
                int update_db = dbhelper.update_db(result);

                // Reads the locally stored mobile number of the first account so it can be
                // compared with the server's number.
                ArrayList<HashMap<String, String>> getdatas = dbhelper.getAll_acntDetails();

                if (getdatas != null && !getdatas.isEmpty()) {

                    HashMap<String, String> accno = getdatas.get(0);
                    if (accno != null) {
                        HashMap<String, String> key = dbhelper.getKey(accno.get("acno"));
                        if (key != null) {
                            registerdMobNumber = key.get("mobno");
                        }
                    }
                }
                Log.e("update db value", "updatedbvalue" + update_db);

                // Status 0 saves the device id and PIN, then sends the user to the change-PIN
                // screen with isportal; this screen stays on the back stack.
                if (update_db == 0) {
                    dbhelper.insertDetails(macID, mPin);
                    Intent changePinIntent = new Intent(Reg_mPinActivity.this, Setng_ChangemPinActivity.class);
                    changePinIntent.putExtra("Activity", "Regmpin");
                    changePinIntent.putExtra("isportal", isportal);
                    startActivity(changePinIntent);
                } else if (update_db == 1) {
                    // Status 1 also saves the device id and PIN before deciding where to go.
                    dbhelper.insertDetails(macID, mPin);


                    Dialog.dismiss();
                    SharedPreferences sp = getSharedPreferences("extras", Context.MODE_PRIVATE);
                    // The server number only has to contain the stored one; otherwise the user is
                    // sent back to registration and this screen is finished.
                    if (!MobileNo.contains(registerdMobNumber)) {
                        Toast toast = Toast.makeText(Reg_mPinActivity.this, "Mobile number is changed. Please reregister the account", Toast.LENGTH_SHORT);
                        toast.show();

                        Intent gotoNextActivity = new Intent(getApplicationContext(), RegistrationActivity.class);
                        startActivity(gotoNextActivity);
                        finish();

                    } else if (sp.getBoolean("eula_fst_time", false)) {
                        Intent goToNextActivity = new Intent(getApplicationContext(), EulaCertificateActivity.class);
                        goToNextActivity.putExtra("isportal", isportal);
                        goToNextActivity.putExtra("showalert", "1");
                        SharedPreferences preferences1 = getSharedPreferences("notification", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences1.edit();
                        editor.putBoolean("logined", true);
                        editor.apply();
                        startActivity(goToNextActivity);
                    } else {
                        Intent goToNextActivity = new Intent(getApplicationContext(), HomePageGridActivity.class);
                        goToNextActivity.putExtra("isportal", isportal);
                        goToNextActivity.putExtra("showalert", "1");
                        SharedPreferences preferences1 = getSharedPreferences("notification", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences1.edit();
                        editor.putBoolean("logined", true);
                        editor.apply();
                        startActivity(goToNextActivity);
                    }
                } else if (update_db == 2) {
                    // Statuses 2 to 5 each show their own message string and then reset the entry
                    // so the user can try again.
                    Toast toast = Toast.makeText(Reg_mPinActivity.this, getResources().getString(R.string.your_account_has_been_locked_because_of_too_many_invalid_login_attempts), Toast.LENGTH_SHORT);
                    toast.show();
                    cleartext();

                } else if (update_db == 3) {
                    Toast toast = Toast.makeText(Reg_mPinActivity.this, getResources().getString(R.string.please_contact_administrator), Toast.LENGTH_SHORT);
                    toast.show();
                    cleartext();

                } else if (update_db == 5) {
                    Toast toast = Toast.makeText(Reg_mPinActivity.this, getResources().getString(R.string.sorry_your_pin_is_invalid), Toast.LENGTH_SHORT);
                    toast.show();
                    cleartext();

                } else if (update_db == 4) {
                    Toast toast = Toast.makeText(Reg_mPinActivity.this, getResources().getString(R.string.you_account_has_been_deactivated), Toast.LENGTH_SHORT);
                    toast.show();
                    cleartext();
                } else if (update_db == 6) {
                    // Status 6 shows an error dialog; when it closes, the stored session is wiped
                    // and registration starts in a new task that clears the back stack.
                    String deviceLoggedInMsg = getResources().getString(R.string.new_device_logged_in);
                    CommonErrorDialog commonErrorDialog = new CommonErrorDialog(Reg_mPinActivity.this, "New Device Registered!", deviceLoggedInMsg);
                    // Once the dialog closes, wipe the session and restart registration
                    commonErrorDialog.setOnDismissListener(dialog -> {
                        clearAllSharedPreferences();
                        Intent gotoNextActivity = new Intent(getApplicationContext(), RegistrationActivity.class);
                        gotoNextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(gotoNextActivity);
                        finish();
                    });
                    commonErrorDialog.show();
                    // The entry is reset at once, while the dialog is still on screen.
                    cleartext();
                } else {
                    // Any status not handled above asks for the correct PIN and resets the entry.
                    Toast toast = Toast.makeText(Reg_mPinActivity.this, getResources().getString(R.string.enter_correct_pin_and_try_again), Toast.LENGTH_SHORT);
                    toast.show();
                    cleartext();

                }
            } else {
                // Non-customer path: saves the names, then opens the new-customer home when no PIN
                // change is pending and the change-PIN screen otherwise; this screen is finished
                // either way.
                Log.e("", "isCustomer : " + isCustomer);
                shrdPrefCustomerName(firstName, lastName);
                if (isPinChanged) {
                    Intent goToNextActivity = new Intent(getApplicationContext(), Reg_HomePageNewCustomerActivity.class);
                    Log.e("", "customerName : " + firstName);
                    startActivity(goToNextActivity);
                } else {
                    Intent changePinIntent = new Intent(Reg_mPinActivity.this, Setng_ChangemPinActivity.class);
                    changePinIntent.putExtra("Activity", "Regmpin");
                    startActivity(changePinIntent);
                }
                finish();
            }


        }

        /**
         * A fresh non-cancellable dialog blocks input until onPostExecute dismisses it; msg
         * selects the PIN or the fingerprint wording.
         */
        @Override
        protected void onPreExecute() {
            Dialog = new ProgressDialog(Reg_mPinActivity.this, R.style.CustomDialog);
            Dialog.setCancelable(false);
            if (msg.equals(true))
                Dialog.setMessage(getResources().getString(R.string.verifying_your_pin));
            else
                Dialog.setMessage(getResources().getString(R.string.verifying_your_fingerprint));
            Dialog.show();
            super.onPreExecute();
        }

    }

    /**
     * Steps focus back one box and trims mPin to the digits before that box. Example: with "123"
     * and focus on mPin4, delete moves focus to mPin3 and leaves "12"; with "12" and focus on
     * mPin3 it leaves "1". On mPin1 it only resets the background when the box is empty.
     */
    public void deletePin() {
        if (mPin4.isFocused()) {
            mPin3.setBackgroundResource(R.drawable.border_edittext2);
            mPin3.requestFocus();
            mPin = mPin.substring(0, 2);

        } else if (mPin3.isFocused()) {
            mPin2.requestFocus();
            mPin2.setBackgroundResource(R.drawable.border_edittext2);
            mPin = mPin.substring(0, 1);

        } else if (mPin2.isFocused()) {

            mPin1.requestFocus();
            mPin1.setBackgroundResource(R.drawable.border_edittext2);
            mPin = "";

        } else if (mPin1.isFocused()) {
            if (mPin1.length() == 0) {
                mPin1.setBackgroundResource(R.drawable.border_edittext2);
                mPin = "";
            }
        }
    }


    /**
     * Opens the forgot-PIN screen and leaves this one on the back stack.
     */
    public void forgotpin() {
        Intent intent = new Intent(Reg_mPinActivity.this, ForgotmPinActivity.class);
        startActivity(intent);
    }

    /**
     * Clears seven named preference files; other files, such as CustomerName, PCADetails, Bio and
     * extras, keep their values.
     */
    void clearAllSharedPreferences() {  //Clear the saved session and settings data
        SharedPreferences sp = getApplicationContext().getSharedPreferences("time", Context.MODE_PRIVATE);
        sp.edit().clear().apply();

        sp = getApplicationContext().getSharedPreferences("IsCustomer", Context.MODE_PRIVATE);
        sp.edit().clear().apply();

        sp = getApplicationContext().getSharedPreferences("mPin", Context.MODE_PRIVATE);
        sp.edit().clear().apply();

        sp = getApplicationContext().getSharedPreferences("impskey", Context.MODE_PRIVATE);
        sp.edit().clear().apply();

        sp = getApplicationContext().getSharedPreferences("notification", Context.MODE_PRIVATE);
        sp.edit().clear().apply();

        sp = getApplicationContext().getSharedPreferences("acno", Context.MODE_PRIVATE);
        sp.edit().clear().apply();

        sp = getApplicationContext().getSharedPreferences("screenshotActiveKey", Context.MODE_PRIVATE);
        sp.edit().clear().apply();

    }

    /**
     * Puts the screen back in its starting state: empty boxes, plain backgrounds, an empty mPin,
     * focus on the first box and the keypad visible.
     */
    public void cleartext() {
        mPin1.setText("");
        mPin2.setText("");
        mPin3.setText("");
        mPin4.setText("");
        mPin = "";
        mPin1.setBackgroundResource(R.drawable.border_edittext2);
        mPin2.setBackgroundResource(R.drawable.border_edittext2);
        mPin3.setBackgroundResource(R.drawable.border_edittext2);
        mPin4.setBackgroundResource(R.drawable.border_edittext2);
        mPin1.requestFocus();
        keypad.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View view) {
        // Each digit button passes its digit as a one-character string, so pinVerification builds
        // mPin by concatenation.
        switch (view.getId()) {
            case R.id.ivFinger:
                showFingerPrintDialog();
                break;
            case R.id.button0:
                pinVerification("0");
                break;
            case R.id.button1:
                pinVerification("1");
                break;
            case R.id.button2:
                pinVerification("2");
                break;
            case R.id.button3:
                pinVerification("3");
                break;
            case R.id.button4:
                pinVerification("4");
                break;
            case R.id.button5:
                pinVerification("5");
                break;
            case R.id.button6:
                pinVerification("6");
                break;
            case R.id.button7:
                pinVerification("7");
                break;
            case R.id.button8:
                pinVerification("8");
                break;
            case R.id.button9:
                pinVerification("9");
                break;
            case R.id.forgot_pin:
                forgotpin();
                break;
            case R.id.btnDelete:
                deletePin();
                break;

        }
    }

    /**
     * Sets msg to false and plays the icon animation first, so both happen even when the method
     * returns early because there are no local account rows.
     */
    private void showFingerPrintDialog() {
        msg = false;
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha);
        imgFinger.startAnimation(anim);
        ArrayList<HashMap<String, String>> getdatas = db.getAll_acntDetails();
        HashMap<String, String> accno;
        if (getdatas.isEmpty()) {
            return;
        }

        accno = getdatas.get(0);
        if (accno != null) {
            HashMap<String, String> key;
            // The account holder name is looked up through the first account number; when no key
            // row exists, the name stays as it was.
            key = db.getKey(accno.get("acno"));
            if (key != null) {
                accountHolderName = key.get("name");
                Log.e("Homepage", "Account holder name - " + accountHolderName);

            } else {
                Log.e("Home page", "Name else part");
            }
        }

        // The dialog cannot be cancelled and allows three failed attempts; on success the PIN is
        // verified exactly as in the keypad path.
        new FingerAuthDialog(Reg_mPinActivity.this, accountHolderName)
                .setTitle("")
                .setCancelable(false)
                .setMaxFailedCount(3)
                .setOnFingerAuthListener(new FingerAuth.OnFingerAuthListener() {
                    @Override
                    public void onSuccess() {
                        // The stored PIN replaces mPin, so sessionPin and insertDetails later save
                        // that value rather than any partly typed digits.
                        mPin = dbhelper.getmPin();
                        byte[] data2 = null;
                        try {
                            data2 = mPin.getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        mpn = Base64.encodeToString(data2, Base64.DEFAULT);
                        helper.setActiveTime();

                        if (firebasekey == null) {
                            Log.e("Finger_print", "Url- " + Url + " macID-" + macID + " appKey-" + appKey + " ServerKey");
                            new VerifyPin().execute(Url, mpn, macID, appKey);
                        } else {
                            Log.e("Finger_print ", "Url- " + Url + " macID-" + macID + " appKey-" + appKey + " ServerKey- " + firebasekey);
                            new VerifyPin().execute(Url, mpn, macID, appKey, firebasekey);
                        }


                    }

                    // Single failed attempts are left to the dialog and its failure limit.
                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onError() {
                        // A fingerprint error shows a toast; the keypad stays available for typing
                        // the PIN.
                        Toast.makeText(Reg_mPinActivity.this, "Invalid finger print", Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

}
