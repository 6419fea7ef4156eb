/*
 * Lets the user pick the app language from up to four radio buttons and then apply it. onCreate
 * wires the two buttons and hides any language whose string resource is "0", then checks the
 * button for the language the locale helper currently reports. radioButtonClicked stores a
 * language code in lang, and onClick applies that code. Both buttons then return to
 * Setngs_HomeActivity.
 */
package com.norriria.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.Global_variables;
import com.norriria.helpers.Helper_registration_menu;
import com.norriria.helpers.SharedPreferenceManager;
import com.talreria.mybank.bankpassbook.R;

/**
 * Also its own click listener, so the change and cancel buttons both arrive at onClick.
 */
public class ChangeLanguageActivity extends BaseActivity implements View.OnClickListener {
    RadioButton radio_english, radio_hindi, radio_marathi,radio_malayalam;
    RadioGroup rgLanguageGroup;
    private Button change, cancel;
    /**
     * Stays empty until a radio button is clicked. onClick reads empty as "keep the current
     * language".
     */
    String lang = "";
    private Helper_registration_menu aboutMenu;
    private AppCompatTextView tvTitle;
    Global_variables mApp;

    private SharedPreferenceManager sharedPreferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);

        sharedPreferenceManager = SharedPreferenceManager.getInstance(this.getApplicationContext());


        change = findViewById(R.id.btnchange);
        cancel = findViewById(R.id.btnCancel);

        change.setOnClickListener(this);
        cancel.setOnClickListener(this);

        radio_english = findViewById(R.id.radio_english);
        radio_hindi = findViewById(R.id.radio_hindi);
        radio_malayalam = findViewById(R.id.radio_malayalam);
        radio_marathi= findViewById(R.id.radio_marathi);

        rgLanguageGroup = findViewById(R.id.radiogrp1);

        aboutMenu = findViewById(R.id.abouthome_menu);
        tvTitle = aboutMenu.findViewById(R.id.tv_titles);
        tvTitle.setText("Choose Language");

        // Hiding runs before checking, so setSelectedLanguage can still check a button that is now
        // gone, if the current language matches it.
        validation();

        setSelectedLanguage();

    }

    // Hides the languages whose resource flag is set to "0"
    private void validation() {

        String english = getString(R.string.english_language).trim();
        String hindi = getString(R.string.hindi_language).trim();

        String marathi = getString(R.string.marathi_language).trim();
        String malayalam = getString(R.string.malayalam_language).trim();
        // Only the exact text "0", after trimming, hides a button. Any other value, including an
        // empty string, leaves it visible.
        if (TextUtils.equals(english,"0")){
            radio_english.setVisibility(View.GONE);

        } if (TextUtils.equals(hindi,"0")){
            radio_hindi.setVisibility(View.GONE);

        } if (TextUtils.equals(malayalam,"0")){
            radio_malayalam.setVisibility(View.GONE);

        } if (TextUtils.equals(marathi,"0")){
            radio_marathi.setVisibility(View.GONE);

        }

    }

    /**
     * The empty body disables the back key, so this screen is left only through the change or
     * cancel button.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        // Only the change button applies a locale. Cancel skips straight to navigation.
        if (view.getId() == R.id.btnchange) {
            if (TextUtils.isEmpty(lang)) {
                // If the user pressed change without clicking any radio button (for example, lang
                // is "" and the helper reports "hi"), "hi" is applied again.
                lang = Global_variables.mLocaleHelper.getLanguage();
            }
            Global_variables.mLocaleHelper.setNewLocale(this, lang);

            Log.d("language", "onClick: " + lang);

        }

        // CLEAR_TOP with NEW_TASK removes the activities above an existing Setngs_HomeActivity
        // instead of stacking a new one on top.
        Intent intent = new Intent(ChangeLanguageActivity.this, Setngs_HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        recreate();
        finish();

    }

    public void radioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();  // Return true if button is checked, false if not.

        // Check which radio button was clicked
        switch (view.getId()) {
            // Maps the clicked button's id to a code. The english case assigns only when the
            // button is checked, while the other cases assign on any click.
            case R.id.radio_english:
                if (checked)
                    lang = "en";
                break;
            case R.id.radio_hindi:
                lang = "hi";
                break;
            case R.id.radio_marathi:
                lang = "mr";
                break;
            case R.id.radio_malayalam:
                lang = "ml";
                break;
        }
    }

    void setSelectedLanguage() {
        String defaultLang = Global_variables.mLocaleHelper.getLanguage();

        // A code outside these four leaves every button unchecked.
        switch (defaultLang) {
            case "en":
                radio_english.setChecked(true);
                break;
            case "hi":
                radio_hindi.setChecked(true);
                break;
            case "mr":
                radio_marathi.setChecked(true);
                break;
            case "ml":
                radio_malayalam.setChecked(true);
                break;

        }
    }
}
