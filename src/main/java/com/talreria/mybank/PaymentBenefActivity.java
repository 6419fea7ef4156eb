/*
 * Shows the beneficiary list from the beneficiaryDetails extra, parsed as a JSON array and
 * rendered through BenefSelectAdapter. Tapping a row opens PaymentAcno with that entry's name,
 * MID, account number and mobile number; tapping the add label opens BeneficiaryActivity; both
 * then finish this screen. Touch input is dropped while HelperFunctions.LogOut() returns 1.
 */
package com.talreria.mybank;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norriria.adapters.BenefSelectAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.Global_variables;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.helpers.SharedPreferenceManager;
import com.norriria.payment.BeneficiaryActivity;
import com.norriria.payment.PaymentAcno;
import com.talreria.mybank.bankpassbook.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentBenefActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	ListView listview;
	JSONArray res;
	String ip,appKey;
	HelperIMPS helperIMPS;

	BenefSelectAdapter benefselect;
	TextView tvAddBenef;
	private SharedPreferenceManager sharedPreferenceManager;
	private String languageToLoad;

	HelperFunctions helperFn;
	Global_variables mApp;


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When LogOut returns 1, false is returned and no view receives the event.
		if (helperFn.LogOut() != 1) {
			return super.dispatchTouchEvent(ev);
		} else {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_benef);
		ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		helperIMPS=new HelperIMPS(PaymentBenefActivity.this);
		helperFn=new HelperFunctions(PaymentBenefActivity.this);

		tvAddBenef = findViewById(R.id.tvAddBenef);
		tvAddBenef.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PaymentBenefActivity.this,
						BeneficiaryActivity.class);
				startActivity(intent);
				// Finishing removes this list from the back stack, so Back from the opened screen
				// skips it.
				finish();

			}
		});

		listview = findViewById(R.id.listvwallaccount);
		listview.setOnItemClickListener(this);

		Bundle bundle = getIntent().getExtras();
		// This is the "data" text from the beneficiary response in OthersActivity.
		String BeneficiaryDetails = bundle.getString("beneficiaryDetails");
		Log.d("BENEF DATA", "beneficiary list received");

		try {
			res = new JSONArray(BeneficiaryDetails);

		} catch (JSONException e) {
			e.printStackTrace();

		}

		// An empty array leaves the list with no adapter, so only the add label is usable.
		if(res.length()>0){
			benefselect = new BenefSelectAdapter(PaymentBenefActivity.this, res, ip, appKey,helperIMPS.getMacID());

			listview.setAdapter(benefselect);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// position indexes res directly, which relies on the adapter showing rows in array
			// order.
			JSONObject obj = res.getJSONObject(position);
			Intent intent = new Intent(PaymentBenefActivity.this,
					PaymentAcno.class);

			// A missing key throws JSONException, which is printed, and the screen stays without
			// navigating.
			intent.putExtra("name", obj.getString("DisplayName"));
			intent.putExtra("id", obj.getString("BenefitMID"));
			intent.putExtra("acno", obj.getString("AcNo"));
			intent.putExtra("mobile",obj.getString("MobileNo"));
			startActivity(intent);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

}
