/*
 * Looks up a payee from a typed identifier and routes to the matching payment screen. The qrType
 * preference, read once in onCreate, decides the hint, the empty-input message, the service path,
 * the request parameters and how the reply is read. onClick stores the trimmed input in entered.
 * GetPayee reads it from its background thread and again in onPostExecute instead of taking
 * arguments. A successful lookup, a false status in VPA mode and a 401/403 status each finish this
 * screen; other outcomes leave it open with a toast.
 */
package com.norriria.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pay without scanning: the payee's MID is typed and looked up with GetShopDetails (qrType "2":
 * the payee's VPA, looked up with get-vpa-details as CameraTestActivity does). A known payee opens
 * PaymentAcno; a VPA of another bank opens PaymentQRActivity.
 */
public class PaymentMid extends BaseActivity implements View.OnClickListener {

	EditText txtMID;
	Button btnSubmit, btnCancel;
	/**
	 * entered holds the last submitted MID or VPA; regUser is the customer name attached to error
	 * reports.
	 */
	String qrType, appKey, ip, entered, regUser;
	ConnectionDetector cd;
	HelperFunctions helperFn;
	HelperIMPS helperIMPS;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While LogOut() returns 1 touches are swallowed.
		if (helperFn.LogOut() == 1)
			return false;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_mid);
		// Defaults to "0" when unset, which selects the MID path everywhere below.
		qrType = getSharedPreferences("impskey", Context.MODE_PRIVATE).getString("qrType", "0");
		txtMID = findViewById(R.id.txtMID);
		btnSubmit = findViewById(R.id.btn_submit);
		btnCancel = findViewById(R.id.btn_cancel);
		btnSubmit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		txtMID.setHint(qrType.equals("2") ? R.string.pm_enter_vpa : R.string.enter_mid);
		cd = new ConnectionDetector(getApplicationContext());
		helperFn = new HelperFunctions(this);
		helperIMPS = new HelperIMPS(this);
		regUser = helperFn.getCustomerName();
		ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.btn_submit:
				entered = txtMID.getText().toString().trim();
				// Only emptiness is checked here; the format is left to the server.
				if (entered.isEmpty()) {
					Toast.makeText(this, qrType.equals("2") ? R.string.pm_enter_vpa : R.string.enter_valid_mid, Toast.LENGTH_SHORT).show();
				} else if (!cd.isConnectingToInternet()) {
					Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
				} else {
					// No arguments are passed; the task reads entered and qrType from the
					// activity.
					new GetPayee().execute();
				}
				break;
		}
	}

	public class GetPayee extends AsyncTask<String, Void, String> {
		private ProgressDialog Dialog = new ProgressDialog(PaymentMid.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mac_id", helperIMPS.getMacID()));
			if (qrType.equals("2")) {
				// The VPA service takes app_key and vpa_address, while the MID service below takes
				// appKey and id; the parameter names differ per endpoint.
				params.add(new BasicNameValuePair("app_key", appKey));
				params.add(new BasicNameValuePair("vpa_address", entered));
				return new APIRequests(PaymentMid.this).postRequest(ip + "/imps/get-vpa-details/", params);
			}
			params.add(new BasicNameValuePair("appKey", appKey));
			params.add(new BasicNameValuePair("id", entered));
			return new APIRequests(PaymentMid.this).postRequest(ip + "/imps/GetShopDetails/", params);
		}

		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();
			// A reply not starting with { becomes a message through respMessage, and nothing else
			// happens.
			if (!result.startsWith("{")) {
				Toast.makeText(PaymentMid.this, helperFn.respMessage(result), Toast.LENGTH_SHORT).show();
				return;
			}
			String status = "";
			try {
				JSONObject json = new JSONObject(result);
				// A missing status key throws straight to the generic error toast.
				status = json.getString("status");
				Intent intent = new Intent(PaymentMid.this, PaymentAcno.class);
				if (status.equalsIgnoreCase("true")) {
					// "data" may come as an object or as its JSON text.
					JSONObject data = new JSONObject(json.getString("data"));
					if (qrType.equals("2")) {
						// In VPA mode all four keys are required; a missing one throws and shows
						// the generic error.
						intent.putExtra("name", data.getString("cust_name"));
						intent.putExtra("id", data.getString("mid"));
						intent.putExtra("acno", data.getString("account_no"));
						intent.putExtra("mobile", data.getString("mob_no"));
					} else {
						intent.putExtra("name", data.getString("ShopName"));
						// In MID mode the typed value itself is forwarded as id; AcNo and MobNo
						// are optional and become empty strings when absent.
						intent.putExtra("id", entered);
						intent.putExtra("acno", data.optString("AcNo"));
						intent.putExtra("mobile", data.optString("MobNo"));
					}
					startActivity(intent);
					finish();
				} else if (qrType.equals("2") && status.equalsIgnoreCase("false")) {
					// A VPA of another bank is paid through UPI.
					intent = new Intent(PaymentMid.this, PaymentQRActivity.class);
					// The VPA fills both name and id, because no payee name comes back.
					intent.putExtra("name", entered);
					intent.putExtra("id", entered);
					startActivity(intent);
					finish();
				} else if (status.matches("403") || status.matches("401")) {
					Toast.makeText(PaymentMid.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
					startActivity(new Intent(PaymentMid.this, Reg_mPinActivity.class));
					finish();
				} else {
					// Shows the reply's data text, or the invalid-MID message when data is absent.
					// In MID mode a false status also ends up here.
					Toast.makeText(PaymentMid.this, json.optString("data", getString(R.string.invalid_mid)), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				ErrorReporting.reportError(e, getClass().getName(), regUser);
				Toast.makeText(PaymentMid.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
