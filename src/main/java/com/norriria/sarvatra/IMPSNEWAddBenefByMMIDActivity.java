/*
 * Shows the add-by-MMID form: its submit button only toasts an under-construction message, and its
 * cancel button closes the activity, so no data is read or sent.
 */
package com.norriria.sarvatra;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.talreria.mybank.bankpassbook.R;

public class IMPSNEWAddBenefByMMIDActivity extends BaseActivity implements View.OnClickListener {

    Button btnSubmit, btnCancel;
    /**
     * Both buttons reach this method through the listeners set in onCreate; any other view id
     * falls through the switch with no effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Msubmit:
                Toast.makeText(this, R.string.under_construction, Toast.LENGTH_SHORT).show();
                break;

            case R.id.btn_Mcancel:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impsadd_benef_by_mmid);

        btnSubmit = findViewById(R.id.btn_Msubmit);
        btnSubmit.setOnClickListener(this);
        btnCancel = findViewById(R.id.btn_Mcancel);
        btnCancel.setOnClickListener(this);
    }

}
