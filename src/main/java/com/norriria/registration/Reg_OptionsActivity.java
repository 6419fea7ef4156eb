/*
 * Entry screen where the user chooses between new-customer and existing-customer registration, and
 * where the local app code is compared with a server-supplied code to prompt an update. New
 * customers go to Reg_OutsideUserActivity. Existing customers go through simCheck, a choice
 * dialog, or straight to RegistrationActivity, depending on the "install_type" extra. simCheck
 * asks Google's Identity API for a phone number hint, and the chosen number arrives at
 * phoneNumberHintLauncher, which clears the stored "simNumber" and opens SimRegActivity with it.
 * The launcher is registered as a field initializer, so it exists before the activity starts, as
 * the Activity Result API requires.
 */
package com.norriria.registration;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnSuccessListener;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

public class Reg_OptionsActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtnNewCustomer;
    private Button mBtnExistingCustomer;
    HelperFunctions helper;
    /**
     * Taken from the "install_type" extra, default 0: 1 goes straight to the SIM check, 2 offers a
     * choice dialog, and any other value opens RegistrationActivity; simCheck skips the SIM check
     * for 3.
     */
    int installType;
    AlertDialog registrationOptionDialog;
    private SharedPreferences shSIMCheck;
    TextView versionTv;
    private String regUser;
    /**
     * appCode comes from a resource, serverAppCode from an extra (or equal to appCode), and
     * versionDifference is their difference, serverAppCode minus appCode.
     */
    int appCode = 0;
    int serverAppCode = 0;
    int versionDifference = 0;
    String versionString = "";
    String phoneNumber="";
    int themeType;

    /**
     * getPhoneNumberFromIntent throws ApiException when the result holds no number, such as when
     * the picker is dismissed; that case is only logged and the user stays on this screen.
     */
    private final ActivityResultLauncher<IntentSenderRequest> phoneNumberHintLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
                try {
                    phoneNumber = Identity.getSignInClient(this).getPhoneNumberFromIntent(result.getData());
                    // The saved "simNumber" is reset to empty before SimRegActivity receives the
                    // newly picked number.
                    shSIMCheck.edit().putString("simNumber", "").apply();
                    Intent intent = new Intent(this, SimRegActivity.class);
                    intent.putExtra("mobileNo", phoneNumber);
                    startActivity(intent);

                } catch (ApiException e) {
                    Log.e("TAG", e.getMessage());
                }
            });

    /**
     * Any SIM state other than SIM_STATE_ABSENT counts as active, including locked or not-ready
     * states.
     */
    boolean isSimActive() {
        return ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimState()
                != TelephonyManager.SIM_STATE_ABSENT;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_newcustomer:
                Intent i = new Intent(Reg_OptionsActivity.this, Reg_OutsideUserActivity.class);
                startActivity(i);
                break;

            case R.id.btn_existingcustomer:
                // The status from simCheck is ignored in this branch, so no message appears when
                // no SIM is present.
                if (installType == 1) {
                    simCheck(1);
                } else if (installType == 2) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Reg_OptionsActivity.this);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.reg_option_layout, null);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setView(dialogView);
                    registrationOptionDialog = dialogBuilder.create();
                    Button btSimReg = dialogView.findViewById(R.id.btSimRegistration);
                    Button btNormalReg = dialogView.findViewById(R.id.btNormalRegistration);
                    btSimReg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            registrationOptionDialog.dismiss();
                            // installType is 2 here, which is not 3, so the SIM state is actually
                            // checked; the toast is the only feedback when the SIM is absent.
                            Reg_SplashActivity.SimStatus status = simCheck(installType);
                            if (status == Reg_SplashActivity.SimStatus.STATUS_NO_SIM) {
                                Toast.makeText(Reg_OptionsActivity.this, "No sim card!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    btNormalReg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            registrationOptionDialog.dismiss();
                            Intent i = new Intent(Reg_OptionsActivity.this, RegistrationActivity.class);
                            // Finishing before starting registration takes this options screen out
                            // of the back stack, so back from registration does not return here.
                            finish();
                            startActivity(i);
                        }
                    });
                    registrationOptionDialog.show();
                } else {
                    Intent intent = new Intent(Reg_OptionsActivity.this, RegistrationActivity.class);
                    finish();
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg__options);
        themeType = Integer.parseInt(getResources().getString(R.string.themeType));
        if (themeType == 1) {
            setContentView(R.layout.activity_reg__options);
        } else {
            setContentView(R.layout.activity_reg__options_new);
        }
        shSIMCheck = getSharedPreferences("sim", Context.MODE_PRIVATE);
        installType = getIntent().getIntExtra("install_type", 0);

        helper = new HelperFunctions(this);
        regUser = helper.getCustomerName();
        // parseInt throws if the app_code resource is not an integer.
        appCode = Integer.parseInt(getString(R.string.app_code));
        versionTv = findViewById(R.id.versionTv);
        if (getIntent().hasExtra("serverAppCode")) {
            // The extra must be a decimal string, or parseInt throws; without it the codes are
            // equal and no update prompt appears.
            serverAppCode = Integer.parseInt(getIntent().getStringExtra("serverAppCode"));
        }else{
            serverAppCode = appCode;
        }
        versionString = "v 9.3.1.0 (" + appCode + ")";
        // Example: appCode 40 with server 42 gives 2, which forces the update and leaves both
        // buttons without listeners; 41 gives 1, an optional prompt with working buttons; 0 or
        // below shows no prompt.
        versionDifference = serverAppCode - appCode;
        versionTv.setText(versionString);
        if (versionDifference > 1) {
            showUpdateDialog(true);
        }else {
            if (versionDifference == 1) {
                showUpdateDialog(false);
            }
            mBtnNewCustomer = findViewById(R.id.btn_newcustomer);
            mBtnNewCustomer.setOnClickListener(this);

            mBtnExistingCustomer = findViewById(R.id.btn_existingcustomer);
            mBtnExistingCustomer.setOnClickListener(this);
        }
    }

    /**
     * When forceUpdate is true the dialog cannot be cancelled and its left option exits the app;
     * otherwise the dialog is cancelable and the left option only dismisses it.
     */
    public void showUpdateDialog(boolean forceUpdate) {
        final AlertDialog dialog = new AlertDialog.Builder(Reg_OptionsActivity.this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.popup_version_updation, null);
        TextView laterTv = dialogView.findViewById(R.id.later);
        TextView upgradeTv = dialogView.findViewById(R.id.upgrade);

        if (forceUpdate) {
            dialog.setCancelable(false);
            laterTv.setText("Exit");
            laterTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAndRemoveTask ends this activity and removes the task from recents, so
                    // a forced update leaves no way to continue.
                    finishAndRemoveTask();
                }
            });
        }else{
            dialog.setCancelable(true);
            laterTv.setText("Later");
            laterTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }

        upgradeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The task is removed before the store is opened; the store intent is still issued
                // from this context.
                finishAndRemoveTask();
                String appPackageName = getPackageName();
                try {
                    // The market scheme needs a store app; without one, ActivityNotFoundException
                    // is reported and the store's web page is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException e) {
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        // Zero spacing lets the custom layout fill the dialog window.
        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Returns STATUS_OK as soon as the hint request is sent, before the user picks a number; the
     * picked number arrives asynchronously at phoneNumberHintLauncher, and installType 3 returns
     * STATUS_OK without any request.
     */
    Reg_SplashActivity.SimStatus simCheck(int installType) {
        if (installType != 3) {
            if (isSimActive()) {

                GetPhoneNumberHintIntentRequest request =
                        GetPhoneNumberHintIntentRequest.builder().build();

                Identity.getSignInClient(Reg_OptionsActivity.this).getPhoneNumberHintIntent(request)
                        .addOnSuccessListener(new OnSuccessListener<PendingIntent>() {
                            @Override
                            public void onSuccess(@NonNull PendingIntent result) {
                                try {

                                    IntentSenderRequest intentSenderRequest =
                                            new IntentSenderRequest.Builder(result).build();

                                    // The launcher shows the system number picker and routes its
                                    // result to the callback registered on the field.
                                    phoneNumberHintLauncher.launch(intentSenderRequest);
                                } catch (Exception e) {
                                    Log.e("TAG", "Launching the PendingIntent failed", e);
                                    throw new RuntimeException(e);
                                }
                            }
                        })
                        .addOnFailureListener(e -> Log.e("TAG", "Phone Number Hint failed", e));
                return Reg_SplashActivity.SimStatus.STATUS_OK;
            } else {
                // This is the only path that returns STATUS_NO_SIM, which the choice dialog's SIM
                // button turns into a toast.
                return Reg_SplashActivity.SimStatus.STATUS_NO_SIM;
            }
        } else {
            return Reg_SplashActivity.SimStatus.STATUS_OK;
        }
    }
}
