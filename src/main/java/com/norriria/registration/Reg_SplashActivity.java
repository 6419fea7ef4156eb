/*
 * Decides where the app goes at launch: it blocks start-up when remote access or screen sharing
 * apps are installed, otherwise it asks the server whether this device is known and routes to the
 * mPin screen, SIM registration or a consent form. Online, CheckExist sends the device identifiers
 * to the checkExist endpoint, and its response sets installType, isAlreadyRegistered and
 * serverAppCode, which later handlers read. Offline, the stored MAC id is compared with the UUID.
 * simCheck, onRequestPermissionsResult and the phone number hint launcher call into each other: a
 * denied permission, an accepted permission and a chosen number each re-enter this flow or leave
 * for SimRegActivity.
 */
package com.norriria.registration;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnSuccessListener;
import com.norriria.AppIntegrity.AttestationCallPlayIntegrity;
import com.norriria.AppIntegrity.PlayIntegrityStatement;
import com.norriria.AppIntegrity.ResponseType;
import com.norriria.DB.DatabaseHelper;
import com.norriria.adapters.AppListAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.SharedPreferenceManager;
import com.norriria.models.AppList;
import com.norriria.services.DownloadBankDetails;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.CommonErrorDialog;
import com.talreria.mybank.bankpassbook.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds all launch state in plain fields because the AsyncTask callback, dialog listeners and the
 * permission callback all run on the main thread and share it.
 */
public class Reg_SplashActivity extends BaseActivity {
    SubscriptionManager subscriptionManager;

    /**
     * Outcome of simCheck; simCheck itself produces only STATUS_OK, STATUS_NO_SIM,
     * STATUS_SIM_CHANGED and STATUS_NO_PERMISSION, while getSimErrorMessage maps every value to
     * text.
     */
    public enum SimStatus {
        STATUS_OK,
        STATUS_NO_SIM,
        STATUS_NON_COMPATIBLE,
        STATUS_SIM_CHANGED,
        STATUS_UNKNOWN_ERROR,
        STATUS_NO_PERMISSION
    }

    Date comingDate;
    Date systemDate;
    HelperFunctions helper;
    String mid;
    String MobNo;
    String Name;
    String isportal;
    String acno;
    String productName;
    HashMap<String, String> key;
    String key_data;
    String enckey;
    JSONObject AcNo;
    JSONObject Array_Acno;
    DatabaseHelper db;
    private String mPin;
    /**
     * Server version code passed on to Reg_mPinActivity; stays "0" until a registered response
     * supplies vCode.
     */
    String mVcode = "0";
    /**
     * Parsed from the server's install_type: 1 means SIM-based registration, 2 offers a choice
     * between SIM and normal registration, any other value goes to normal registration.
     */
    int installType;
    /**
     * Filled from the optional BankID key; set to null when the response lacks it.
     */
    String BankId = "0";
    private final static int CREDENTIAL_PICKER_REQUEST = 120;
    private SharedPreferences shSIMCheck;
    SharedPreferences spScreenshotKey;
    /**
     * Loop index for the account array in CheckExist, kept as a field rather than a local.
     */
    int i;
    /**
     * With attempts, limits the retries in makePlayIntegrityRequest: the third failed attempt
     * shows the error instead of waiting again.
     */
    private int MAX_ATTEMPTS_PLAY_INTEGRITY = 3;
    private int attempts = 0;
    private String macID = null;
    private String Url = "";
    private String appKey;
    private String mUUID;
    ConnectionDetector cd;
    private String regUser;
    /**
     * Name of the preferences file that stores the device integrity verdict written by
     * checkPlayIntegrityResponse.
     */
    public static final String PREF_PLAY_SERVICE_DATA = "pref_play_service";
    SharedPreferences prefPlayService;
    private static String TAG_VersionCode = "vCode";
    String serverAppCode;
    SharedPreferenceManager sharedPreferenceManager;
    SimpleDateFormat dateFormat;
    SharedPreferences shExtras;
    String phoneNumber = "";
    /**
     * Set true only when the server says the device exists and an mPin is stored; simCheck reads
     * it to choose between comparing the line number and starting the phone number hint.
     */
    boolean isAlreadyRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Any exception in this block is reported, a message is shown and the activity
        // finishes.
        try {

            // Preferences must exist before setContentView so the saved language is applied to the
            // layout being inflated.
            sharedPreferenceManager = SharedPreferenceManager.getInstance(Reg_SplashActivity.this);
            String lang = sharedPreferenceManager.getLanguage();

            sharedPreferenceManager.setLanguage(lang);
            setContentView(R.layout.activity_splash);
            prefPlayService = getSharedPreferences(PREF_PLAY_SERVICE_DATA, Context.MODE_PRIVATE);
            spScreenshotKey = getSharedPreferences("screenshotActiveKey", Context.MODE_PRIVATE);
            cd = new ConnectionDetector(getApplicationContext());
            // Endpoint is the configured server base plus the checkExist path; CheckExist receives
            // it as its first parameter.
            Url = getString(R.string.ip) + "/passbook/checkExist/";
            appKey = getString(R.string.appKey);
            db = new DatabaseHelper(this);
            helper = new HelperFunctions(this);
            regUser = helper.getCustomerName();
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            mUUID = helper.getUUID();
            macID = helper.getMacID();

            // Stored in the field because showAlert builds its adapter from installedApps rather
            // than from a parameter.
            installedApps = getInstalledApps();
            if (installedApps.size() > 0) {
                showAlert();
            } else {
                // Initialised only on the non-blocked path; simCheck and the hint launcher read
                // shSIMCheck later, so both depend on this branch having run.
                shSIMCheck = getSharedPreferences("sim", MODE_PRIVATE);
                if (cd.isConnectingToInternet()) {
                    // Parameter order (url, MAC id, app key, UUID) is what JsonParser.checkDevice
                    // receives as its varargs.
                    new CheckExist().execute(Url, macID, appKey, mUUID);
                } else {
                    // Offline, a null MAC id in the database means the device never registered, so
                    // the app closes; a match with the current UUID lets the user unlock offline
                    // through the mPin screen.
                    String macIdFromDb = db.getMacId();
                    if (macIdFromDb == null) {
                        Toast.makeText(
                                Reg_SplashActivity.this,
                                getResources()
                                        .getString(
                                                R.string.no_internet_connection_please_check_your_connection_settings_and_try_again),
                                Toast.LENGTH_LONG).show();
                        finish();
                    } else if (macIdFromDb.equals(helper.getUUID())) {
                        Toast.makeText(Reg_SplashActivity.this,
                                getResources().getString(R.string.you_are_offline),
                                Toast.LENGTH_SHORT).show();
                        Intent mPinIntent = new Intent(
                                Reg_SplashActivity.this, Reg_mPinActivity.class);

                        // Finishing before starting the mPin screen keeps the splash out of the
                        // back stack.
                        finish();
                        startActivity(mPinIntent);
                    } else {
                        Toast.makeText(
                                Reg_SplashActivity.this,
                                getResources()
                                        .getString(
                                                R.string.no_internet_connection_please_check_your_connection_settings_and_try_again),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }

            // These run after CheckExist is started, but onPostExecute is posted to the main
            // thread and cannot run until onCreate returns, so mPin is already loaded when the
            // response is handled.
            shExtras = getSharedPreferences("extras", MODE_PRIVATE);
            SharedPreferences spmPin = getSharedPreferences("mPin", Context.MODE_PRIVATE);
            // An empty mPin marks a device that has not completed registration; CheckExist and the
            // permission result both branch on it.
            mPin = spmPin.getString("mPin", "");
        } catch (Exception e) {
            ErrorReporting.reportError(e, this.getClass().getName(), regUser);
            Toast.makeText(Reg_SplashActivity.this, getResources().getString(R.string.please_contact_administrator), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mpin, menu);
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is the request code passed by simCheck when it asks for the phone permissions.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A device with a stored mPin repeats the check, now with the permission; a new one
                // goes on to the phone number hint.
                if (!mPin.isEmpty()) new CheckExist().execute(Url, macID, appKey, mUUID);
                else simCheck(installType, isAlreadyRegistered);
            } else {
                // On denial, dismissing the dialog opens this app's system settings page so the
                // user can grant the permission by hand.
                Dialog dialog = new CommonErrorDialog(this, "Permission Denied", "We need permission to fetch your SIM details.");
                dialog.setOnDismissListener(dialogInterface -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                });
                dialog.show();
            }
        }
    }

    // Receives the number picked in the phone number hint dialog and opens SIM registration
    private final ActivityResultLauncher<IntentSenderRequest> phoneNumberHintLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartIntentSenderForResult(),
                    result -> {
                        try {
                            // Throws ApiException when no number can be read from the result; that
                            // case is only logged and the user stays on the splash screen.
                            phoneNumber = Identity.getSignInClient(Reg_SplashActivity.this).getPhoneNumberFromIntent(result.getData());
                            // Clears any previously stored SIM number before a new SIM
                            // registration starts.
                            shSIMCheck.edit().putString("simNumber", "").apply();

                            Intent simIntent = new Intent(Reg_SplashActivity.this, SimRegActivity.class);
                            simIntent.putExtra("mobileNo", phoneNumber);
                            startActivity(simIntent);

                        } catch (ApiException e) {
                            Log.e("TAG", e.getMessage());
                        }
                    });


    /**
     * Runs the device lookup off the main thread and performs all routing in onPostExecute; the
     * progress dialog spans the request.
     */
    private class CheckExist extends AsyncTask<String, String, String> {
        private ProgressDialog prgDialog = new ProgressDialog(Reg_SplashActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            // Returns the raw JSON text, or null, which onPostExecute treats as a server problem.
            return new JsonParser(Reg_SplashActivity.this).checkDevice(params);
        }

        @Override
        protected void onPostExecute(String json) {

            super.onPostExecute(json);
            prgDialog.dismiss();


            try {
                if (json != null) {
                    JSONObject jsonObject = new JSONObject(json);

                    // getString throws when a key is missing, and parseInt throws on a non-numeric
                    // install_type; either exception reaches the outer catch, which reports it and
                    // closes the activity.
                    String status = jsonObject.getString("status");
                    serverAppCode = jsonObject.getString("AndroidVersionCode");
                    installType = Integer.parseInt(jsonObject.getString("install_type"));

                    String screenShotActive = jsonObject.getString("IsScreenshotActive");
                    // The screenshot flag is saved before any branching so that every route sees
                    // the server's current value.
                    spScreenshotKey.edit().putString("isScreenshotActive", screenShotActive).apply();

                    // Only digits with one optional decimal part survive: "12" and "1.2" are kept,
                    // while "", "v12" and "1.2.3" become "0".
                    if (serverAppCode.equals("") || TextUtils.isEmpty(serverAppCode) || !serverAppCode.matches("\\d+(?:\\.\\d+)?")) {
                        serverAppCode = "0";
                    }

                    // Uses an exact match after trimming, so " true " counts but "TRUE" does not;
                    // a true status with an empty mPin falls through to the consent branch below.
                    if (status.trim().matches("true") && !mPin.isEmpty()) {
                        isAlreadyRegistered = true;
                        Boolean isCustomer = Boolean.valueOf(jsonObject.getBoolean("is_customer"));

                        if (isCustomer) {
                            // When this returns STATUS_NO_PERMISSION, the permission request is
                            // already showing and onRequestPermissionsResult re-runs CheckExist,
                            // because mPin is set.
                            SimStatus simStatus = simCheck(installType, isAlreadyRegistered);
                            if (simStatus == SimStatus.STATUS_OK) {
                                // A null key means no account keys are stored locally, so the
                                // accounts from the response are saved before moving on.
                                key = db.getKey2();

                                String updateTime = jsonObject.getString("updatedTime");
                                mVcode = jsonObject.getString(TAG_VersionCode);

                                if (key == null) {
                                    enckey = jsonObject.getString("Key");
                                    mid = jsonObject.getString("MID");

                                    MobNo = jsonObject.getString("mobno");
                                    Name = jsonObject.getString("name");
                                    isportal = jsonObject.getString("isportal");

                                    key_data = jsonObject.getString("data");

                                    JSONArray accountNo = new JSONArray(key_data);

                                    // Inserts one row per account, replacing the top-level MID and
                                    // Key values with each account's own mid and seckey; an empty
                                    // array inserts nothing.
                                    for (i = 0; i < accountNo.length(); i++) {

                                        AcNo = accountNo.getJSONObject(i);

                                        acno = AcNo.getString("acno");
                                        mid = AcNo.getString("mid");
                                        enckey = AcNo.getString("seckey");

                                        db.insertkey(mUUID, enckey, mid, MobNo, Name, isportal, acno, productName);

                                    }
                                }

                                // BankID is optional here; its absence is reported and leaves
                                // BankId null instead of aborting the launch.
                                try {
                                    BankId = jsonObject.getString("BankID");
                                } catch (Exception e) {
                                    ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                                    BankId = null;
                                }


                                comingDate = dateFormat.parse(updateTime);
                                // "0" is the helper's marker for no previous sync, so no date is
                                // parsed; the "0" check on the next line short-circuits before
                                // after() would receive the null.
                                systemDate = helper.getLastUpdatedTime().equals("0") ? null : dateFormat.parse(helper.getLastUpdatedTime());


                                // Starts the bank-details download when nothing was synced yet or
                                // the server's updatedTime is later than the stored one, then
                                // stores the server time so the same data is not fetched again on
                                // the next launch.
                                if (helper.getLastUpdatedTime().equals("0") || comingDate.after(systemDate)) {
                                    Intent intent = new Intent(
                                            Reg_SplashActivity.this,
                                            DownloadBankDetails.class);
                                    startService(intent);
                                    helper.setLastUpdatedTime(updateTime);
                                }


                                Intent intent = new Intent(Reg_SplashActivity.this, Reg_mPinActivity.class);
                                intent.putExtra(TAG_VersionCode, mVcode);
                                intent.putExtra("serverAppCode", serverAppCode);
                                startActivity(intent);
                            } else {
                                // STATUS_NO_PERMISSION shows no dialog here, because the system
                                // permission prompt is already on screen.
                                isAlreadyRegistered = false;
                                if (simStatus != SimStatus.STATUS_NO_PERMISSION) {
                                    Dialog dialog = new CommonErrorDialog(Reg_SplashActivity.this, "SIM Error!", getSimErrorMessage(simStatus));
                                    dialog.setOnDismissListener(dialogInterface -> {
                                        // For a changed SIM, isAlreadyRegistered is now false, so
                                        // simCheck starts the phone number hint for
                                        // re-registration when installType is 1; any other status
                                        // closes the app when the dialog is dismissed.
                                        if (simStatus == SimStatus.STATUS_SIM_CHANGED || simStatus == SimStatus.STATUS_UNKNOWN_ERROR) {
                                            simCheck(installType, isAlreadyRegistered);
                                        } else {
                                            finish();
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        } else {
                            // Non-customers skip the SIM and key steps and go straight to the mPin
                            // screen.
                            mVcode = jsonObject.getString(TAG_VersionCode);
                            Intent intent = new Intent(Reg_SplashActivity.this, Reg_mPinActivity.class);
                            intent.putExtra(TAG_VersionCode, mVcode);
                            intent.putExtra("serverAppCode", serverAppCode);
                            startActivity(intent);
                        }
                    } else if (status.trim().matches("false") || mPin.isEmpty()) {
                        // Unregistered devices, and registered ones without a local mPin, must
                        // accept the consent form first; IsAcopenActive decides which registration
                        // route it leads to.
                        isAlreadyRegistered = false;
                        try {
                            BankId = jsonObject.getString("BankID");
                        } catch (Exception e) {
                            ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                            BankId = null;
                        }
                        String acOpenActive = jsonObject.getString("IsAcopenActive");
                        consentForm(Integer.parseInt(acOpenActive));
                    } else {
                        Toast.makeText(Reg_SplashActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    // A null response leaves the activity open behind the message instead of
                    // finishing it.
                    prgDialog.dismiss();
                    Toast.makeText(Reg_SplashActivity.this, getResources().getString(R.string.please_contact_administrator), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Log.e("TAG", "SimCheck: " + e.getMessage());
                ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                e.printStackTrace();
                finish();
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage(getResources().getString(R.string.loading));
            prgDialog.setCancelable(false);
            prgDialog.show();
        }
    }


    // Remote access / screen sharing apps that block the app from starting
    private static final String[] NAMES
            = {"com.teamviewer.teamviewer.market.mobile", "com.anydesk.anydeskandroid",
            "com.google.chromeremotedesktop", "com.sand.airdroid", "com.microsoft.rdc.androidx",
            "com.sand.airmirror", "com.monect.portable", "com.realvnc.viewer.android",
            "com.idrive.remotedesktop.android", "com.teamviewer.quicksupport.market",
            "com.zoho.assist", "com.tcl.tclhome", "com.ericssonremoteaccess2.mobile"};
    /**
     * Kept as a field so the option buttons can dismiss the dialog that holds them.
     */
    AlertDialog registrationOptionDialog;
    private List<AppList> installedApps;

    /**
     * Scans every installed package and returns label, icon and package name for each one found in
     * NAMES; the list is empty when none is installed.
     */
    private List<AppList> getInstalledApps() {
        PackageManager pm = getPackageManager();
        List<PackageInfo> packInfos = pm.getInstalledPackages(0);
        List<AppList> installedAppsList = new ArrayList<>();

        for (int i = 0; i < packInfos.size(); i++) {
            PackageInfo p = packInfos.get(i);
            // Each NAMES index is tested explicitly, so an entry added to NAMES is not matched
            // until this expression is extended too.
            boolean matchesFound =
                    p.packageName.equals(NAMES[0]) || p.packageName.equals(NAMES[1]) || p.packageName.equals(NAMES[2])
                            || p.packageName.equals(NAMES[3]) || p.packageName.equals(NAMES[4]) || p.packageName.equals(NAMES[5])
                            || p.packageName.equals(NAMES[6]) || p.packageName.equals(NAMES[7]) || p.packageName.equals(NAMES[8])
                            || p.packageName.equals(NAMES[9]) || p.packageName.equals(NAMES[10]) || p.packageName.equals(NAMES[11])
                            || p.packageName.equals(NAMES[12]);

            if (matchesFound) {
                String appName = p.applicationInfo.loadLabel(getPackageManager())
                        .toString();
                Drawable icon = p.applicationInfo.loadIcon(getPackageManager());
                String url = p.applicationInfo.packageName;
                installedAppsList.add(new AppList(appName, icon, url));
            }
        }

        return installedAppsList;
    }

    /**
     * Blocking dialog listing the detected apps; the exit button is the only way out, because
     * cancel is disabled.
     */
    public void showAlert() {

        final Dialog dialog = new Dialog(Reg_SplashActivity.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.remote_app_alert);
        Button btnExit = dialog.findViewById(R.id.btn_exit);
        RecyclerView recyclerView = dialog.findViewById(R.id.rvAppsList);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copies the current window attributes so that only width and height change.
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.show();
        dialog.setCancelable(false);
        AppListAdapter adapter = new AppListAdapter(installedApps);
        // A one-column grid, so the apps appear as a vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),
                1));
        recyclerView.setAdapter(adapter);

        btnExit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Reg_SplashActivity.this.finish();
            }
        });

    }

    /**
     * Returns a SimStatus, but for new users the real outcome is asynchronous: the hint dialog
     * result reaches phoneNumberHintLauncher later.
     */
    SimStatus simCheck(int installType, boolean isAlreadyRegistered) {
        //Do the sim settings check
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Asks only when neither permission is granted; the answer arrives in
        // onRequestPermissionsResult under request code 100.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS}, 100);
            return SimStatus.STATUS_NO_PERMISSION;
        }

        // Compared with 1, which is TelephonyManager.SIM_STATE_ABSENT.
        int pstnState = tm.getSimState();
        String medium = shSIMCheck.getString("simNumber", "");

        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // May be null or empty when the carrier does not expose the number.
        String phoneNumber = tManager.getLine1Number();

        // Install types other than 1 return STATUS_OK without any SIM check, though only after the
        // permission check above.
        if (installType == 1) {
            if (pstnState != 1) {
                if (isAlreadyRegistered) {
                    // A registered user passes only if the stored number equals the line number.
                    // SimRegActivity stores an unreadable (null) line number as "".
                    if (medium.equals(phoneNumber == null ? "" : phoneNumber)) {
                        return SimStatus.STATUS_OK;
                    }
                    return SimStatus.STATUS_SIM_CHANGED;
                } else {
                    // New users pick their number from the system phone number hint; STATUS_OK is
                    // returned at once, before anything is chosen.
                    GetPhoneNumberHintIntentRequest request =
                            GetPhoneNumberHintIntentRequest.builder().build();

                    Identity.getSignInClient(this)
                            .getPhoneNumberHintIntent(request)
                            .addOnSuccessListener(
                                    new OnSuccessListener<PendingIntent>() {
                                        public void onSuccess(PendingIntent pendingIntent) {
                                            try {
                                                IntentSenderRequest intentSenderRequest =
                                                        new IntentSenderRequest.Builder(pendingIntent).build();
                                                phoneNumberHintLauncher.launch(intentSenderRequest);

                                            } catch (Exception e) {
                                                Toast.makeText(Reg_SplashActivity.this, "An error occurred!", Toast.LENGTH_SHORT).show();
                                                Log.e("TAG", "Launching the PendingIntent failed", e);
                                                // After the toast and log, the exception is thrown
                                                // again from the success listener.
                                                throw new RuntimeException(e);
                                            }
                                        }
                                    })
                            .addOnFailureListener(
                                    e -> {
                                        // A failed hint request only shows a toast; registration
                                        // does not continue until the user triggers another check.
                                        Toast.makeText(this, "An error occurred!", Toast.LENGTH_SHORT).show();
                                        Log.e("TAG", "Phone Number Hint failed", e);
                                    });
                }
                return SimStatus.STATUS_OK;
            } else {
                return SimStatus.STATUS_NO_SIM;
            }

        }
        return SimStatus.STATUS_OK;
    }

    /**
     * STATUS_UNKNOWN_ERROR and STATUS_OK both fall to the default text.
     */
    String getSimErrorMessage(Reg_SplashActivity.SimStatus simStatus) {
        switch (simStatus) {
            case STATUS_NO_SIM:
                return "You don't have any SIM for registration. Please insert SIM.";
            case STATUS_NON_COMPATIBLE:
                return "Your Device is not compatible for this application";
            case STATUS_SIM_CHANGED:
                return "It seems that you have changed the registered SIM from this device. Please register again";
            case STATUS_NO_PERMISSION:
                return "You don't have permission to access SIM number";
            default:
                return "Something went wrong... Please register again";
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the task is also moved to the background so the app
        // leaves the foreground.
        super.onBackPressed();
        finish();
        moveTaskToBack(true);
    }

    /**
     * The callback handles a success verdict or a failure and returns null in every branch, as the
     * callback type requires a value.
     */
    private void makePlayIntegrityRequest() {
        new AttestationCallPlayIntegrity().playIntegrityRequest(this, responseType -> {
            if (responseType instanceof ResponseType.SuccessPlayIntegrity) {
                checkPlayIntegrityResponse(((ResponseType.SuccessPlayIntegrity) responseType).getValue());
            } else if (responseType instanceof ResponseType.Failure) {
                ResponseType.Failure failure = (ResponseType.Failure) responseType;
                if (failure.getError() != null) {
                    // Any error code other than -3 shows the server's message, or a default text
                    // when it is empty, at once; only -3 counts as an attempt.
                    if (failure.getErrorCode() != -3) {
                        String message = failure.getMessage();
                        showAlertForDeviceError(message.isEmpty() ? getString(R.string.play_device_check_server_error)
                                : message, false);
                        return null;
                    }
                    attempts++;
                    if (attempts < MAX_ATTEMPTS_PLAY_INTEGRITY) {
                        // Back off a little longer after each failed attempt
                        try {
                            // The wait grows with the attempt count: the first failure waits 1000
                            // ms, the second 2000 ms, and the third reaches the limit of 3 and
                            // shows the alert instead.
                            Thread.sleep(attempts * 1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String message = failure.getMessage();
                        showAlertForDeviceError(message.isEmpty() ? getString(R.string.play_device_check_server_error)
                                : message, false);
                    }
                }
            }
            return null;
        });
    }

    private void checkPlayIntegrityResponse(PlayIntegrityStatement playIntegrityStatement) {
        // Either the device or the strong verdict is accepted; both record the same
        // "MEETS_DEVICE_INTEGRITY" marker and mark the device healthy.
        if (playIntegrityStatement.getDeviceIntegrity().getDeviceRecognitionVerdict().contains("MEETS_DEVICE_INTEGRITY") ||
                playIntegrityStatement.getDeviceIntegrity().getDeviceRecognitionVerdict().contains("MEETS_STRONG_INTEGRITY")) {
            prefPlayService.edit().putString("device_check_play", "MEETS_DEVICE_INTEGRITY").apply();
            prefPlayService.edit().putBoolean("is_device_healthy", true).apply();
        } else {
            // Any other verdict clears the marker, stores is_device_healthy as false and shows a
            // dialog that closes the app.
            showAlertForDeviceError(getString(R.string.play_device_not_valid), true);
            prefPlayService.edit().putString("device_check_play", "").apply();
            prefPlayService.edit().putBoolean("is_device_healthy", false).apply();
        }
    }

    /**
     * The dialog cannot be cancelled, and its OK button finishes the activity whatever isFinish
     * holds.
     */
    private void showAlertForDeviceError(String valueMessage, Boolean isFinish) {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle("Google Play Device Check")
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    finish();
                }).setMessage(valueMessage);

        alertDialogBuilder.show();
    }

    /**
     * flagActivity is the server's IsAcopenActive value: 1 sends the user to the registration
     * options screen, any other value follows installType.
     */
    private void consentForm(int flagActivity) {
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);


        AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        View layout = getLayoutInflater().inflate(R.layout.customview, null);
        // Sizes the form to 80% of the visible frame; for a 1080 by 2000 frame the minimums are
        // 864 by 1600.
        layout.setMinimumWidth((int) (displayRectangle.width() *
                0.8f));
        layout.setMinimumHeight((int) (displayRectangle.height() *
                0.8f));
        deleteDialogBuilder.setView(layout);

        AlertDialog alertDialog = deleteDialogBuilder.create();

        TextView termsConditionsText = layout.findViewById(R.id.txtprivacy_policy);

        // Tapping the privacy text opens the policy page in the browser.
        termsConditionsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://passbook.example/privacyPolicy/"));
                startActivity(i);
            }
        });

        Button acceptBtn = layout.findViewById(R.id.buttonaccept);
        Button rejectBtn = layout.findViewById(R.id.buttonreject);

        // The current value is captured in a local so the nested click listeners can read it.
        String finalServerAppCode = serverAppCode;
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (flagActivity == 1) {
                    Intent registerIntent = new Intent(Reg_SplashActivity.this, Reg_OptionsActivity.class);
                    registerIntent.putExtra("serverAppCode", finalServerAppCode);
                    registerIntent.putExtra("install_type", installType);
                    // Stored extras are cleared before any registration screen starts, so no
                    // values from an earlier attempt carry over.
                    SharedPreferences.Editor editorExtras = shExtras.edit();
                    editorExtras.clear();
                    editorExtras.apply();
                    finish();
                    startActivity(registerIntent);
                } else if (installType == 1) {
                    // isAlreadyRegistered is false on this path, so for a device with a SIM this
                    // starts the phone number hint.
                    simCheck(installType, isAlreadyRegistered);
                } else if (installType == 2) {
                    // installType 2 lets the user choose between SIM and normal registration in a
                    // second dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Reg_SplashActivity.this);
                    LayoutInflater inflater = (LayoutInflater) Reg_SplashActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.reg_option_layout, null);
                    builder.setCancelable(false);
                    builder.setView(dialogView);
                    registrationOptionDialog = builder.create();
                    Button simRegistrationButton = dialogView.findViewById(R.id.btSimRegistration);
                    Button normalRegistrationButton = dialogView.findViewById(R.id.btNormalRegistration);

                    registrationOptionDialog.show();

                    simRegistrationButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            registrationOptionDialog.dismiss();
                            // The SIM path checks as installType 1 does, here and in the permission result.
                            installType = 1;
                            SimStatus simStatus = simCheck(installType, isAlreadyRegistered);
                            // No SIM only shows a toast and leaves the user here; the options
                            // dialog is already dismissed.
                            if (simStatus == SimStatus.STATUS_NO_SIM) {
                                Toast.makeText(Reg_SplashActivity.this, "No sim card!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    normalRegistrationButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            registrationOptionDialog.dismiss();

                            Intent registerIntent = new Intent(Reg_SplashActivity.this, RegistrationActivity.class);
                            registerIntent.putExtra("serverAppCode", finalServerAppCode);
                            SharedPreferences.Editor editorExtras = shExtras.edit();
                            editorExtras.clear();
                            editorExtras.apply();
                            finish();
                            startActivity(registerIntent);
                        }
                    });
                } else {
                    Intent registerIntent = new Intent(Reg_SplashActivity.this, RegistrationActivity.class);
                    registerIntent.putExtra("serverAppCode", finalServerAppCode);

                    SharedPreferences.Editor editorExtras = shExtras.edit();
                    editorExtras.clear();
                    editorExtras.apply();
                    finish();
                    startActivity(registerIntent);
                }
            }
        });
        // Rejecting consent closes the activity and sends the task to the background.
        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                moveTaskToBack(true);
            }
        });
        alertDialog.show();
        // Looked up after show(), once the dialog's content is installed, and made scrollable so a
        // long consent text fits the fixed-size form.
        TextView display = alertDialog.findViewById(R.id.txtcontent);
        display.setScroller(new Scroller(this));
        display.setVerticalScrollBarEnabled(true);
        display.setMovementMethod(new ScrollingMovementMethod());
    }

}
