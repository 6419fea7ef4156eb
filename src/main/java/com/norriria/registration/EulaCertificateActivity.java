/*
 * Shows the licence agreement and acts on the user's choice. Accepting opens HomePageGridActivity
 * with the isportal and showalert extras passed through, and deletes the eula_fst_time preference.
 * Refusing returns to Reg_mPinActivity. Either way this screen finishes.
 */
package com.norriria.registration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.Global_variables;
import com.norriria.helpers.SharedPreferenceManager;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

public class EulaCertificateActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_accept;
    private Button btn_refuse;
    private String isportal;
    private String languageToLoad, showalert;
    Global_variables mApp;
    SharedPreferences shExtras;
    private SharedPreferenceManager sharedPreferenceManager;
    int themeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // themeType must be a numeric string resource, or parseInt throws. A value of 1 selects
        // the original layout and any other number the new one; both layouts must contain
        // btn_accept and btn_refuse.
        themeType = Integer.parseInt(getResources().getString(R.string.themeType));
        if(themeType == 1)
            setContentView(R.layout.activity_eula_certificate);
        else
            setContentView(R.layout.activity_eula_certificate_new);

        btn_accept = findViewById(R.id.btn_accept);
        btn_refuse = findViewById(R.id.btn_refuse);

        btn_refuse.setOnClickListener(this);
        btn_accept.setOnClickListener(this);
        // Both extras are null if the launching intent lacks them, and they are forwarded
        // unchanged on accept.
        isportal = getIntent().getStringExtra("isportal");
        showalert = getIntent().getStringExtra("showalert");
        shExtras = getSharedPreferences("extras", Context.MODE_PRIVATE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_accept:
                Intent intent = new Intent(EulaCertificateActivity.this, HomePageGridActivity.class);
                intent.putExtra("isportal",isportal);
                intent.putExtra("showalert",showalert);
                startActivity(intent);
                // The entry is removed only on accept, after the home screen has been started.
                // apply writes in the background without blocking the click.
                SharedPreferences.Editor editor2 = shExtras.edit();
                editor2.remove("eula_fst_time");
                editor2.apply();
                finish();
                break;
            case R.id.btn_refuse:
                startActivity(new Intent(this, Reg_mPinActivity.class));
                finish();
                break;
        }
    }
}
