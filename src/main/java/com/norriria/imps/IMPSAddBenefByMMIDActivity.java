/*
 * Shows a form for adding a beneficiary by MMID; its submit button only shows an
 * under-construction message, and cancel closes the screen.
 */
package com.norriria.imps;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.talreria.mybank.bankpassbook.R;

public class IMPSAddBenefByMMIDActivity extends BaseActivity implements View.OnClickListener {

	Button btnSubmit,btnCancel;
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_Msubmit:
				// No field is read or sent; submitting only shows this toast.
				Toast.makeText(IMPSAddBenefByMMIDActivity.this, R.string.under_construction, Toast.LENGTH_SHORT).show();
			 break;
		case R.id.btn_Mcancel:
			this.finish();
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_impsadd_benef_by_mmid);
		
		btnSubmit = findViewById(R.id.btn_Msubmit);
		// Both buttons share this activity's onClick, which picks the action by view id.
		btnSubmit.setOnClickListener(this);
		btnCancel = findViewById(R.id.btn_Mcancel);
		btnCancel.setOnClickListener(this);
		
	}

}
