/*
 * Screen with a submit and a cancel button: cancel closes the screen, and submit only shows the
 * under_construction message without reading input or sending a request.
 */
package com.norriria.neft;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.talreria.mybank.bankpassbook.R;

public class NEFTAddBenefByMMIDActivity extends BaseActivity implements View.OnClickListener {
	
	Button btnSubmit,btnCancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neftadd_benef_by_mmid);
		
		btnSubmit=findViewById(R.id.btn_Msubmit);
		btnSubmit.setOnClickListener(this);
		
		btnCancel=findViewById(R.id.btn_Mcancel);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) 
	{
		switch(arg0.getId())
		{
			case R.id.btn_Mcancel:
				finish();
				break;
			case R.id.btn_Msubmit:
				 Toast.makeText(NEFTAddBenefByMMIDActivity.this, R.string.under_construction, Toast.LENGTH_SHORT).show();
				break;
		}
		
	}

}
