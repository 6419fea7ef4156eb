package com.norriria.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. Each one starts in the language saved by Global_variables'
 * locale helper, and is kept out of screenshots and the recent-apps preview unless the server's
 * IsScreenshotActive flag, stored by the splash screen, allows them.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Global_variables.mLocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same rule as the payment dialogs: a missing flag counts as "0", which blocks screenshots.
        SharedPreferences screenshotPrefs = getSharedPreferences("screenshotActiveKey", MODE_PRIVATE);
        if (screenshotPrefs.getString("isScreenshotActive", "0").equals("0")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
