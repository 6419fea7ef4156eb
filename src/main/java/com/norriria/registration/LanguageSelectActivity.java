/*
 * Lets the user pick an app language from up to four radio buttons, after hiding any language
 * whose resource flag is "0". Pressing next turns the checked button into a locale code and hands
 * it to the shared locale helper. It then records in the "time" preferences that a language has
 * been chosen and restarts the app at Reg_SplashActivity in a new task. On later launches onCreate
 * sees that record and jumps straight to the splash screen. A logged-out session in "USER_SESSION"
 * preferences overrides all of this with a dialog that leads to RegistrationActivity.
 */
package com.norriria.registration;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.Global_variables;
import com.norriria.helpers.Helper_registration_menu;
import com.talreria.mybank.CommonErrorDialog;
import com.talreria.mybank.bankpassbook.R;

public class LanguageSelectActivity extends BaseActivity implements View.OnClickListener {

    RadioButton radio_english, radio_hindi, radio_malayalam, radio_marathi;
    /**
     * Locale code set in onClick from the checked button: "en", "hi", "ml" or "mr".
     */
    private String languageToLoad;
    private Button nextPageButton;
    /**
     * Preferences file "time", assigned only in the not-logged-out branch of onCreate and written
     * in onClick.
     */
    private SharedPreferences sp;

    private Helper_registration_menu aboutMenu;

    private AppCompatTextView tvTitle;
    RadioGroup rgLanguageSelection;
    /**
     * Parsed from a string resource; 1 selects the original layout, any other value the newer one,
     * and 2 also sets the header title.
     */
    int themeType;

    /**
     * Requests the FCM registration token asynchronously; the listener only logs success or
     * failure, and the token value itself is not stored.
     */
    private void initializeFirebase(Context context) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("TAG", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        Log.e("TAG", "onComplete: Token received");
                    }
                });
    }

    // Hides every language whose availability flag in the resources is "0"
    private void validation() {
        // Each flag is trimmed before comparing, so a resource value of " 0 " also hides its
        // button.
        String english = getString(R.string.english_language).trim();
        String hindi = getString(R.string.hindi_language).trim();
        String malayalam = getString(R.string.malayalam_language).trim();
        String marathi = getString(R.string.marathi_language).trim();

        if (TextUtils.equals(english, "0"))

            radio_english.setVisibility(View.GONE);
        if (TextUtils.equals(hindi, "0"))

            radio_hindi.setVisibility(View.GONE);
        if (TextUtils.equals(malayalam, "0"))

            radio_malayalam.setVisibility(View.GONE);
        if (TextUtils.equals(marathi, "0"))

            radio_marathi.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        // RadioGroup returns -1 when no button is checked, which leads to the toast branch instead
        // of navigation.
        int selectedId = rgLanguageSelection.getCheckedRadioButtonId();

        if (selectedId != -1) {
            switch (selectedId) {
                case R.id.englishradioButton:
                    languageToLoad = "en";
                    break;
                case R.id.hindiradioButton:
                    languageToLoad = "hi";
                    break;
                case R.id.malayalamradioButton:
                    languageToLoad = "ml";
                    break;
                case R.id.marathiradiobutton:
                    languageToLoad = "mr";
                    break;
            }


            // The locale is handed to the helper before the flag is saved and the splash screen
            // starts.
            Global_variables.mLocaleHelper.setNewLocale(this, languageToLoad);

            SharedPreferences.Editor edt = sp.edit();
            // Storing false is what makes the check in onCreate skip this screen on every later
            // launch.
            edt.putBoolean("firsttime", false);
            edt.apply();

            // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from the splash
            // screen cannot return to this selector.
            Intent i = new Intent(this, Reg_SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        } else
            Toast.makeText(this, R.string.please_select_a_language, Toast.LENGTH_SHORT).show();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Integer.parseInt throws NumberFormatException if the themeType resource is not a whole
        // number, which would end onCreate here.
        themeType = Integer.parseInt(getResources().getString(R.string.themeType));
        if (themeType == 1)
            setContentView(R.layout.activity_language_select);
        else
            setContentView(R.layout.activity_language_select_new);

        radio_english = findViewById(R.id.englishradioButton);
        radio_hindi = findViewById(R.id.hindiradioButton);
        radio_malayalam = findViewById(R.id.malayalamradioButton);
        radio_marathi = findViewById(R.id.marathiradiobutton);
        nextPageButton = findViewById(R.id.nextpagebutton);
        rgLanguageSelection = findViewById(R.id.rgLanguageSelection);
        nextPageButton.setOnClickListener(this);

        aboutMenu = findViewById(R.id.abouthome_menu);

        SharedPreferences prefs = getSharedPreferences("USER_SESSION", MODE_PRIVATE);
        boolean isLoggedOut = prefs.getBoolean("IS_LOGGED_OUT", false);
        // A logged-out session hides the content view and shows an error dialog. Only dismissing
        // it moves on, to RegistrationActivity in a fresh task, and the language setup below is
        // skipped.
        if (isLoggedOut) {
            findViewById(R.id.containt).setVisibility(View.INVISIBLE);
            Dialog dialog = new CommonErrorDialog(this, "New Device Registered!", getResources().getString(R.string.new_device_logged_in));
            dialog.setOnDismissListener(dialog1 -> {
                Intent intent2 = new Intent(this, RegistrationActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                finish();
            });
            dialog.show();
        } else {
            if (themeType == 2) {
                tvTitle = aboutMenu.findViewById(R.id.tv_titles);
                tvTitle.setText("Choose Language");
            }

            sp = getSharedPreferences("time", Context.MODE_PRIVATE);
            // The default true means no language has been saved yet. Once onClick has stored
            // false, the screen forwards to the splash screen. finish() does not stop onCreate, so
            // validation() still runs afterwards.
            if (!sp.getBoolean("firsttime", true)) {
                Intent i = new Intent(LanguageSelectActivity.this, Reg_SplashActivity.class);
                startActivity(i);
                finish();
            }

            validation();
        }


    }

}
