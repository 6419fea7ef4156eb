/*
 * Runs a screen for recharging a landline bill from one of the user's stored accounts. The user
 * chooses an operator, a circle and a debit account, and enters a number, an amount and a bill
 * account. onCreate binds the views, builds the request URL and calls loadSpinners, which needs
 * the spinners and dbhelper already set up. onClick checks the input and starts RechargeAmount,
 * which posts the form off the UI thread and turns the reply into a toast. The contact button goes
 * through the system picker, then onActivityResult, then contactPicked.
 */
package com.norriria.recharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.RechargeResponse;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Land_lineActivity extends BaseActivity implements View.OnClickListener {
	Spinner spnrOperator, spnrCircle, spnrAcNo;
	Button btnRecharge, btnCancel;
	EditText txtMobNo, txtAmount,txtacbill;
	String msg,appKey;
	String RemitrAcNo;
	ConnectionDetector cd;
	DatabaseHelper dbhelper;
	Context context;
	String url;
	JSONObject jsonObject = null;
	/**
	 * Key names read from the JSON reply in onPostExecute.
	 */
	private String TAG_Status = "status";
	private String TAG_ErrorCode = "error_code";
	private String TAG_Message = "message";
	public String operatorName[];
	/**
	 * Maps each operator label to the code sent to the server; the keys must match operatorName
	 * exactly, because onClick looks up the selected label.
	 */
	public HashMap<String, String> operatorMap;
	public String circleName[];
	/**
	 * Maps each circle label to its code; lookup is by name, so the spinner order (Kerala listed
	 * first) need not follow the codes.
	 */
	public HashMap<String, String> circlerMap;
	HelperFunctions helperFn,helpersfn;
	ImageButton btnContact;
	/**
	 * Request code that tags the contact pick, so onActivityResult can route that result to
	 * contactPicked.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;
	/**
	 * Stored accounts in the same order as the account spinner labels, so onClick can match a
	 * selected label back to its account number.
	 */
	private List<HashMap<String, String>> listAcno;
	HelperIMPS helperIMPS;
	private String regUser;

	/**
	 * Reads the number from the first row the picker returned and puts it in the mobile field; the
	 * cursor is closed in finally even when reading throws.
	 */
	private void contactPicked(Intent data) {
		Cursor cursor = null;
		try {
			txtMobNo = findViewById(R.id.txtRcMobile);
			Uri uri = data.getData();
			cursor = getContentResolver().query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String contactNumber;
				int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

				contactNumber = cursor.getString(phoneIndex);
				// Strips all non-digits and keeps the last ten, so "0012345678901" (13 digits)
				// becomes "2345678901"; shorter numbers are left as they are.
				contactNumber = contactNumber.replaceAll("[^0-9]", "");
				if (contactNumber.length() > 10) {
					contactNumber = contactNumber.substring(contactNumber.length() - 10, contactNumber.length());
				}
				txtMobNo.setText(contactNumber);

			}
		} catch (Exception e) {
			ErrorReporting.reportError(e,getClass().getName(),regUser);
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When LogOut() returns 1, the touch is not passed on to the views, so the screen ignores
		// input.
		if (helperFn.LogOut() == 1)
			return false;
		return super.dispatchTouchEvent(ev);
	}


	/**
	 * Fills the three spinners and the two code maps; the first entry of each array is the default
	 * selection.
	 */
	public void loadSpinners() {
		operatorMap = new HashMap<String, String>();
		operatorName = new String[] { "Airtel Landline", "BSNL Landline", "MTNL Landline" };
		// Circle Assigning
		circleName = new String[] { "Kerala", "Andhra Pradesh", "Assam", "Bihar & Jharkhand", "Chennai", "Delhi", "Gujarat", "Haryana",
				"Himachal Pradesh", "Jammu & Kashmir", "Karnataka", "Kolkata", "Maharashtra & Goa (except Mumbai)",
				"Madhya Pradesh & Chhattisgarh", "Mumbai", "North East", "Orissa", "Punjab", "Rajasthan", "Tamil Nadu",
				"Uttar Pradesh - East", "Uttar Pradesh - West", "West Bengal" };
		// Operator Assigning
		operatorMap.put("Airtel Landline", "42");
		operatorMap.put("BSNL Landline","37");
		operatorMap.put("MTNL Landline", "41");
		circlerMap = new HashMap<String, String>();
		circlerMap.put("Andhra Pradesh", "1");
		circlerMap.put("Assam", "2");
		circlerMap.put("Bihar & Jharkhand", "3");
		circlerMap.put("Chennai", "4");
		circlerMap.put("Delhi", "5");
		circlerMap.put("Gujarat", "6");
		circlerMap.put("Haryana", "7");
		circlerMap.put("Himachal Pradesh", "8");
		circlerMap.put("Jammu & Kashmir", "9");
		circlerMap.put("Karnataka", "10");
		circlerMap.put("Kerala", "11");
		circlerMap.put("Kolkata", "12");
		circlerMap.put("Maharashtra & Goa (except Mumbai)", "13");
		circlerMap.put("Madhya Pradesh & Chhattisgarh", "14");
		circlerMap.put("Mumbai", "15");
		circlerMap.put("North East", "16");
		circlerMap.put("Orissa", "17");
		circlerMap.put("Punjab", "18");
		circlerMap.put("Rajasthan", "19");
		circlerMap.put("Tamil Nadu", "20");
		circlerMap.put("Uttar Pradesh - East", "21");
		circlerMap.put("Uttar Pradesh - West", "22");
		circlerMap.put("West Bengal", "23");

		ArrayAdapter<String> operadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, operatorName);
		operadapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrOperator.setAdapter(operadapter);
		ArrayAdapter<String> cicleadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, circleName);
		cicleadapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrCircle.setAdapter(cicleadapter);
		// Each account label is built as "shortName - accno"; onClick rebuilds that same string to
		// find the chosen account.
		listAcno = dbhelper.getAllAccnoWithShortName();
		List<String> names = new ArrayList<String>();
		for (HashMap<String, String> temp : listAcno) {
			names.add(temp.get("shortName") + " - " + temp.get("accno"));
		}
		ArrayAdapter<String> accnodapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		accnodapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrAcNo.setAdapter(accnodapter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("in here", "msg");
		// Any cancelled or failed result only logs, leaving the mobile field unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case RESULT_PICK_CONTACT:
					contactPicked(data);
					break;
			}
		} else {
			Log.e("MainActivity", "Failed to pick contact");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btn_recharge:
				// A label missing from its map would give null here; every shown label has a key.
				String operator = operatorMap.get(spnrOperator.getSelectedItem().toString().trim());
				String circle = circlerMap.get(spnrCircle.getSelectedItem().toString().trim());
				String amount = txtAmount.getText().toString().trim();
				String mobNo = txtMobNo.getText().toString().trim();
				String selAccno = spnrAcNo.getSelectedItem().toString();
				// Each spinner label is "shortName - accno". The entry whose label equals the
				// selected label wins. If none matches, RemitrAcNo keeps its previous
				// value.
				for (HashMap<String, String> accno : listAcno) {
					if (selAccno.equals(accno.get("shortName") + " - " + accno.get("accno"))) {
						RemitrAcNo = accno.get("accno");
						break;
					}
				}
				String acbill = txtacbill.getText().toString().trim();
				if (validate(operator, circle, amount, mobNo)) {
					// Amounts longer than nine digits become Integer.MAX_VALUE instead of being
					// parsed, so "1234567890" gets the maximum-amount message and not an overflow.
					int amt = amount.length() > 9 ? Integer.MAX_VALUE : Integer.parseInt(amount);
					// Checks run in order: at least 10, at most 9999, number at least 6 digits,
					// then connectivity; only the first failed check shows a toast.
					if (amt < 10) {
						Toast.makeText(Land_lineActivity.this, R.string.minimum_amount_should_be_10, Toast.LENGTH_LONG).show();

					} else if (amt > 9999) {
						Toast.makeText(Land_lineActivity.this, R.string.maximum_amount_should_be_9999, Toast.LENGTH_LONG).show();
					} else if (mobNo.length() < 6) {
						Toast.makeText(Land_lineActivity.this, R.string.please_enter_valid_mobile_number, Toast.LENGTH_SHORT).show();
					} else if (cd.isConnectingToInternet()) {
						// The argument positions must match the arg0 indexes in doInBackground: 0
						// URL, 1 MAC ID, 2 number, 3 amount, 4 circle, 5 operator, 6 bill account,
						// 7 debit account, 8 app key, 9 mode, 10 operator label sent as
						// biller_name.
						new RechargeAmount()
								.execute(url, helperIMPS.getMacID(), mobNo, amount, circle, operator, acbill, RemitrAcNo, appKey, "landline", spnrOperator.getSelectedItem().toString().trim());
					} else {
						Toast.makeText(Land_lineActivity.this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
						// Without a connection the screen closes, so the user must reopen it.
						finish();
					}
				} else {
					Toast.makeText(Land_lineActivity.this, R.string.please_fill_all_field_or_missing_circleid_or_operator, Toast.LENGTH_SHORT).show();

				}
				break;
			case R.id.btn_Rccancel:
				finish();
				break;
			case R.id.btn_contact:
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				startActivityForResult(intent, RESULT_PICK_CONTACT);

		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_land_line);
		context = this;
		btnRecharge = findViewById(R.id.btn_recharge);
		btnRecharge.setOnClickListener(this);
		btnCancel = findViewById(R.id.btn_Rccancel);
		btnCancel.setOnClickListener(this);
		btnContact = findViewById(R.id.btn_contact);
		btnContact.setOnClickListener(this);
		spnrAcNo = findViewById(R.id.spinRcAccnt);
		spnrOperator = findViewById(R.id.spinRcoprtr);
		spnrCircle = findViewById(R.id.spinRccircle);
		txtMobNo = findViewById(R.id.txtRcMobile);
		txtAmount = findViewById(R.id.txtRcAmount);
		txtacbill = findViewById(R.id.txtacbill);
		cd = new ConnectionDetector(this);
		helperFn = new HelperFunctions(this);
		regUser=helperFn.getCustomerName();
		dbhelper = new DatabaseHelper(this);
		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(Land_lineActivity.this);
		url = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		// The endpoint path is appended to the server address from resources.
		url += "/imps/postpaidRecharge/";
		loadSpinners();

	}

	/**
	 * Returns false if any argument is empty; all arguments are checked even after one fails.
	 */
	public boolean validate(String... params) {
		boolean validation = true;
		for (String a : params) {
			if (a.isEmpty()) {
				validation = false;
			}
		}
		return validation;
	}

	public class RechargeAmount extends AsyncTask<String, Void, String> {
		/**
		 * Created with the task, shown in onPreExecute and dismissed first thing in onPostExecute,
		 * so the user cannot act while the request runs.
		 */
		private ProgressDialog Dialog = new ProgressDialog(Land_lineActivity.this, R.style.CustomDialog);
		RechargeResponse objRchrgResponse;

		@Override
		protected String doInBackground(String... arg0) {
			APIRequests webRequest = new APIRequests(context);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("mac_id", arg0[1]));
			pairs.add(new BasicNameValuePair("receiver_id", arg0[2]));
			pairs.add(new BasicNameValuePair("txn_amt", arg0[3]));
			pairs.add(new BasicNameValuePair("circle", arg0[4]));
			pairs.add(new BasicNameValuePair("operator", arg0[5]));
			pairs.add(new BasicNameValuePair("account", arg0[6]));
			pairs.add(new BasicNameValuePair("sender_acno", arg0[7]));
			pairs.add(new BasicNameValuePair("appKey", arg0[8]));
			pairs.add(new BasicNameValuePair("mode", arg0[9]));
			pairs.add(new BasicNameValuePair("biller_name", arg0[10]));
			// The customer name is read from the local database on the background thread and sent
			// with every request.
			pairs.add(new BasicNameValuePair("custName", dbhelper.getCustomerName()));
			String recharge = webRequest.postRequest(arg0[0], pairs);
			return recharge;
		}

		@Override
		protected void onPostExecute(String result) {
			String msg = "",errorCode = "";
			String status = "";
			Dialog.dismiss();
			// A reply starting with "{" or "[" is parsed as JSON; a "[" reply makes the JSONObject
			// constructor throw and ends in the catch. Any other reply goes to respMessage as a
			// raw code.
			if ((result.startsWith("{")) || (result.startsWith("["))) {
				try {
					jsonObject = new JSONObject(result);
					status = jsonObject.getString(TAG_Status);
					errorCode = jsonObject.getString(TAG_ErrorCode);
					msg = jsonObject.getString(TAG_Message);

				} catch (JSONException e) {
					ErrorReporting.reportError(e,getClass().getName(),regUser);
					// status stays "" if reading it threw, so the 403/401 branch is reached only
					// when status was read and a later field was missing.
					if (status.matches("403") || status.matches("401")) {
						Toast.makeText(Land_lineActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
						Intent i = new Intent(Land_lineActivity.this, Reg_mPinActivity.class);
						startActivity(i);
					} else {
						Toast.makeText(Land_lineActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();

					}
					e.printStackTrace();
					return;
				}

				// With status "true", code 101 is checked before the message text, then code 103;
				// every branch here closes the screen.
				if (status.equalsIgnoreCase("true")) {

					if (errorCode.equalsIgnoreCase("101")) {
						Toast.makeText(Land_lineActivity.this, R.string.recharge_failed, Toast.LENGTH_SHORT).show();
						finish();
					} else if (msg.toLowerCase().contains("invalid amount")) {
						Toast.makeText(Land_lineActivity.this, R.string.invalid_tariff_please_try_again_with_a_valid_tariff, Toast.LENGTH_SHORT).show();
						finish();
					} else if (errorCode.equalsIgnoreCase("103")) {
						Toast.makeText(Land_lineActivity.this, R.string.recharge_on_pending, Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(Land_lineActivity.this, R.string.successfull, Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {
					// On a failed status the error code is mapped to a message and the screen
					// stays open so the user can retry.
					msg = helpersfn.respMessage(errorCode);
					Toast.makeText(Land_lineActivity.this,msg, Toast.LENGTH_LONG).show();
				}
			} else {
				msg = helpersfn.respMessage(result);
				Toast.makeText(Land_lineActivity.this,msg, Toast.LENGTH_SHORT).show();
			}
		}


		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}
	}

}
