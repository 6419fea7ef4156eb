/*
 * Registers a beneficiary from a merchant ID, a name and an optional reference number. onCreate
 * builds the add and shop-details endpoint URLs from the ip resource and prefills the fields from
 * intent extras. The details button runs TransferAmount, which posts the ID and fills the name and
 * reference caption from the reply. The add button runs AddBeneficiary once Validate passes. Both
 * tasks show a non-cancelable progress dialog, post form pairs through APIRequests off the main
 * thread, and parse the JSON reply on the UI thread into the shared jsonObject field.
 */
package com.norriria.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.RechargeResponse;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BeneficiaryActivity extends BaseActivity implements View.OnClickListener {
	Button btnSubmit, btnCancel,btnGet;
	Context context;
	ConnectionDetector cd;
	HelperFunctions helperFn;
	HelperIMPS helperIMPS;
	/**
	 * MID, Name, RefNo and RefCaption come from intent extras, while url and urldetails are set in
	 * onCreate. RefCaption starts empty, so it stays non-null if reading extras throws before it
	 * is assigned.
	 */
	String MID,Name,RefNo,appKey,url, urldetails,RefCaption="";
	EditText txtMID, txtName, txtRefID;
	TextView txtvwRefId;
	/**
	 * Holds the last parsed reply from either task and is only read within the same onPostExecute
	 * call that set it.
	 */
	JSONObject jsonObject = null;
	private String TAG_Status = "status";
	private String TAG_Message = "data";

	public void Clear() {
		txtMID.setText("");
		txtName.setText("");
		txtRefID.setText("");
		txtMID.requestFocus();
	}

	/**
	 * Checks only that the ID and name are non-empty and toasts for the first one missing. Text is
	 * not trimmed, so a name of spaces passes. The reference number is optional.
	 */
	public boolean Validate() {
		if (txtMID.getText().toString().length() == 0) {
			Toast.makeText(BeneficiaryActivity.this,
					R.string.enter_mid,
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (txtName.getText().toString().length() == 0) {
			Toast.makeText(BeneficiaryActivity.this,
					R.string.enter_name,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int flag = helperFn.LogOut();
		// Swallow touches once the session has been logged out
		if (flag == 1)
			return false;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getdetails:
			// Trimmed for the lookup only; AddBeneficiary later sends the untrimmed field text.
			String mid=txtMID.getText().toString().trim();
			if (mid.isEmpty()) {
				Toast.makeText(BeneficiaryActivity.this, R.string.enter_valid_mid, Toast.LENGTH_SHORT).show();
			}
			else{
				if(cd.isConnectingToInternet()!=true) {
					Toast.makeText(BeneficiaryActivity.this, R.string.please_check_your_connection_and_try_again,
							Toast.LENGTH_SHORT).show();
					// Without a connection the screen closes instead of staying open for a retry.
					finish();
				}
				else {
					Log.d("mac in if",helperIMPS.getMacID()+"");
					Log.d("mid here",mid+"");
					// Order matters: doInBackground reads index 0 as the URL, then the MAC ID, app
					// key and ID at indexes 1 to 3.
					new TransferAmount().execute(urldetails, helperIMPS.getMacID(), appKey,mid);
				}
			}
			break;
		case R.id.btn_add_beneficiary:
			if (Validate()) {
				// Indexes match AddBeneficiary.doInBackground: 0 URL, 1 ID, 2 name, 3 reference, 4
				// MAC ID, 5 app key.
				new AddBeneficiary().execute(url, txtMID.getText().toString(),
						txtName.getText().toString(),
						txtRefID.getText().toString(),
						helperIMPS.getMacID(), appKey);
			}
			break;
		case com.cashfree.pg.api.R.id.btn_cancel:
			this.finish();
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beneficiary);
		context = this;
		try {
			// getExtras() returns null when the activity starts without extras, so this line
			// throws and MID, Name and RefNo stay null. When only a key is absent, getString
			// returns null for that key.
			MID = this.getIntent().getExtras().getString("MID");
			Name = this.getIntent().getExtras().getString("Name");
			RefNo = this.getIntent().getExtras().getString("RefNo");
			RefCaption = this.getIntent().getExtras().getString("refCaption");
		} catch (Exception e) {
			Log.e("", "Exception in getting MID");
		}
		cd = new ConnectionDetector(getApplicationContext());
		helperFn = new HelperFunctions(this);
		helperIMPS = new HelperIMPS(this);
		appKey = getString(R.string.appKey);
		url = getString(R.string.ip) + "/imps/"
				+ "AddBeneficiary/";
		urldetails =  getString(R.string.ip) + "/imps/"
				+ "GetShopDetails/";

		btnSubmit = findViewById(R.id.btn_add_beneficiary);
		btnSubmit.setOnClickListener(this);
		btnCancel = findViewById(com.cashfree.pg.api.R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		btnGet=findViewById(R.id.btn_getdetails);
		btnGet.setOnClickListener(this);
		txtMID = findViewById(R.id.txtMID);
		txtName = findViewById(R.id.txtName);
		txtRefID = findViewById(R.id.txtConNo);
		txtvwRefId = findViewById(R.id.txtvwRefId);
		// A prefilled ID is locked from editing and focus moves on field by field. With all three
		// values supplied, the cursor ends after the reference text.
		if (MID != null) {
			txtMID.setText(MID);
			txtMID.setEnabled(false);
			txtName.requestFocus();
		}
		if (Name != null) {
			txtName.setText(Name);
			txtRefID.requestFocus();
		}
		if (RefNo != null) {
			txtRefID.setText(RefNo);
			txtRefID.setSelection(txtRefID.getText().length());
		}
		if(RefCaption!=null){
			txtvwRefId.setText(RefCaption);
		}
	}

	/**
	 * Fetches shop details for the entered ID and fills the name field and the reference caption
	 * label from the reply.
	 */
	public class TransferAmount extends
			AsyncTask<String, Void, String> {
		RechargeResponse objRchrgResponse;
		/**
		 * Built with the task, so each execute gets its own dialog tied to this activity.
		 */
		private ProgressDialog Dialog = new ProgressDialog(
				BeneficiaryActivity.this,R.style.CustomDialog);

		@Override
		protected String doInBackground(String... params) {
			APIRequests requests = new APIRequests(context);
			List<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("mac_id", params[1]));
			nameValuePairs.add(new BasicNameValuePair("appKey", params[2]));
			nameValuePairs.add(new BasicNameValuePair("id", params[3]));
			String result = requests.postRequest(params[0], nameValuePairs);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();

			// Only a reply that starts like JSON is parsed. Any other text gets the generic error
			// toast.
			if (result.startsWith("{") || result.startsWith("[")) {
				try {
					Log.d("in post","");
					jsonObject = new JSONObject(result);
					String status = jsonObject.getString(TAG_Status);
					if (status.equalsIgnoreCase("true")) {
						// The data field carries a nested JSON object as a string, so it is parsed
						// a second time. A missing ShopName or ReferCaption key throws and lands
						// in the outer catch.
						String message=jsonObject.getString("data");
						JSONObject jobj = new JSONObject(message);

						String ShopName=jobj.getString("ShopName");
						// This local shadows the RefCaption field, so the field keeps its intent
						// value.
						String RefCaption=jobj.getString("ReferCaption");
						txtName.setText(ShopName);
						txtvwRefId.setText(RefCaption);
						txtRefID.requestFocus();
					}else
					{
						try {
							// On failure the server's data text is shown. If there is no data key,
							// the invalid-ID message is used instead.
							String msg=jsonObject.getString("data");
							Toast.makeText(BeneficiaryActivity.this,msg, Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							Toast.makeText(BeneficiaryActivity.this,
									R.string.invalid_mid, Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(BeneficiaryActivity.this,
							R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else {

				Toast.makeText(BeneficiaryActivity.this,
						R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// Non-cancelable, so the wait cannot be dismissed while the request runs.
			// onPostExecute dismisses it first.
			Dialog.setMessage(getResources().getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

	}

	public class AddBeneficiary extends
			AsyncTask<String, Void, String> {
		RechargeResponse objRchrgResponse;
		private ProgressDialog Dialog = new ProgressDialog(
				BeneficiaryActivity.this,R.style.CustomDialog);

		@Override
		protected String doInBackground(String... params) {
			APIRequests requests = new APIRequests(context);
			List<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("BenefitMID", params[1]));
			nameValuePairs
					.add(new BasicNameValuePair("BenefitName", params[2]));
			// params[3] comes from EditText text, so it is empty rather than null. An empty value
			// omits the BenefitRefID pair entirely.
			if (!params[3].isEmpty()) {
				nameValuePairs.add(new BasicNameValuePair("BenefitRefID",
						params[3]));
			}
			nameValuePairs.add(new BasicNameValuePair("mac_id", params[4]));
			nameValuePairs.add(new BasicNameValuePair("appKey", params[5]));
			String result = requests.postRequest(params[0], nameValuePairs);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();
			String status = "";
			String message = "";
			if (result.startsWith("{") || result.startsWith("[")) {
				try {
					jsonObject = new JSONObject(result);
					status = jsonObject.getString(TAG_Status);
					message = jsonObject.getString(TAG_Message);
				} catch (JSONException e) {
					// Values not read before the exception keep their empty defaults. This branch
					// fires only when status was read but data was not.
					if (status.matches("403") || status.matches("401")) {
						Toast.makeText(BeneficiaryActivity.this,
								R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
						Intent i = new Intent(BeneficiaryActivity.this, Reg_mPinActivity.class);
						startActivity(i);
						finish();
						return;
					}
					Toast.makeText(BeneficiaryActivity.this,
							R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();

					e.printStackTrace();

				}
				// Control also reaches here after the catch, unless the auth branch returned. For
				// example, a reply with status true but no data key shows the
				// contact-administrator toast, then an empty message toast, then closes the
				// screen.
				if (status.equalsIgnoreCase("true")) {
					Toast.makeText(BeneficiaryActivity.this,
							message, Toast.LENGTH_LONG).show();
					finish();
				} else if (status.matches("403") || status.matches("401")) {
					Toast.makeText(BeneficiaryActivity.this,
							R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
					Intent i = new Intent(BeneficiaryActivity.this, Reg_mPinActivity.class);
					startActivity(i);
					finish();
				}else{
					Toast.makeText(BeneficiaryActivity.this, message,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(BeneficiaryActivity.this,
						"An error occured, Please try again.",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// Same dialog handling as TransferAmount: shown before the request, dismissed at the
			// top of onPostExecute.
			Dialog.setMessage(getResources().getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

	}

}
