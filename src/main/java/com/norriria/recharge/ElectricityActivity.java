/*
 * Lets the user pay an electricity bill from one of their locally stored accounts. onCreate binds
 * the views, builds the helpers and the endpoint URL, then loadSpinners fills a fixed biller list,
 * each name mapped to an operator code, and an account list read from DatabaseHelper. In onClick
 * the recharge button resolves the selected biller and account, checks the fields and the 10 to
 * 9999 amount range, and starts RechargeAmount, which posts the form on a background thread.
 * onPostExecute turns the reply into a toast and closes the screen on any reply whose status is
 * true.
 */
package com.norriria.recharge;

import android.app.ProgressDialog;
import android.content.ContentResolver;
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
import android.widget.Spinner;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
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

/**
 * onClick reads views, tables and helpers that only onCreate and loadSpinners set up, so it relies
 * on onCreate having run first.
 */
public class ElectricityActivity extends BaseActivity implements View.OnClickListener {
	HelperIMPS helperIMPS;

	/**
	 * Sender account number set by onClick. It is null until a label matches, and it persists
	 * across clicks, so it is sent as is when no match occurs.
	 */
	String RemitrAcNo;
	/**
	 * Rows from the database, each a map with shortName and accno keys. loadSpinners and onClick
	 * walk it in the same order, so spinner labels and rows line up.
	 */
	private List<HashMap<String, String>> listAcno;
	JSONObject jsonObject = null;
	/**
	 * Request code that onActivityResult compares against to send a result on to contactPicked.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;

	/**
	 * JSON keys read from the server reply in onPostExecute.
	 */
	private String TAG_Status = "status";
	private String TAG_ErrorCode = "error_code";
	private String TAG_Message = "message";
	String url;
	String appKey;
	String msg;

	DatabaseHelper dbhelper;

	/**
	 * Maps each biller label to the code sent as the operator parameter. The lookup uses the
	 * selected spinner text, so its keys must equal the operatorName entries exactly.
	 */
	public HashMap<String, String> operatorMap;

	public String[] operatorName;

	Spinner spnrAcNo;
	Spinner spnrOperator;

	EditText txtMobNo, txtAmount;

	Button btnRecharge, btnCancel;

	ConnectionDetector cd;
	Context context;
	private String regUser;
	HelperFunctions helperFn;
	HelperFunctions helpersfn;

	/**
	 * Reads the phone number from the first row of the picked contact URI and puts it in the
	 * mobile field. Any exception is reported with regUser and swallowed, so a bad pick leaves the
	 * field unchanged.
	 */
	private void contactPicked(Intent data) {
		Cursor cursor = null;
		try {
			txtMobNo = findViewById(R.id.txtRcMobile);
			ContentResolver cr = this.getContentResolver();
			Uri uri = data.getData();
			cursor = cr.query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String id = cursor.getString(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

				// Keeps digits only, e.g. "(012) 345-6789" becomes "0123456789".
				id = id.replaceAll("[^0-9]", "");

				txtMobNo.setText(id);
			}
		} catch (Exception e) {
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			e.printStackTrace();
		} finally {
			// Runs on both success and failure, so the cursor is closed even when reading the
			// column throws.
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When helperFn.LogOut() returns 1 the touch is not passed on to any view, so the screen
		// stops responding to input.
		if (helperFn.LogOut() == 1) {
			return false;
		} else
			return super.dispatchTouchEvent(ev);
	}

	// Load Spinners
	public void loadSpinners() {
		// A fresh map on each call, so calling loadSpinners again replaces the codes rather than
		// adding to them.
		operatorMap = new HashMap<String, String>();

		// Array order is the spinner order. Each entry needs a matching key below or onClick gets
		// null for opr.
		operatorName = new String[]{"BSES Rajdhani Power Limited - Delhi","BSES Yamuna Power Limited - Delhi",
				"Tata Power Delhi Limited - Delhi","Reliance Energy Limited","North Bihar Electricity","South Bihar Electricity","Best Electricity - Mumbai"};
		operatorMap.put("BSES Rajdhani Power Limited - Delhi","43");
		operatorMap.put("BSES Yamuna Power Limited - Delhi","44");
		operatorMap.put("Tata Power Delhi Limited - Delhi","45");
		operatorMap.put("Reliance Energy Limited","46");
		operatorMap.put("North Bihar Electricity","52");
		operatorMap.put("South Bihar Electricity","53");
		operatorMap.put("Best Electricity - Mumbai","54");

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, operatorName);
		dataAdapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrOperator.setAdapter(dataAdapter);

		// Each account label reads "shortName - accno", e.g. "Savings - 1234". onClick finds the
		// account again by rebuilding this label and comparing it with the selection.
		listAcno = dbhelper.getAllAccnoWithShortName();
		List<String> listaccno = new ArrayList<String>();

		for (HashMap<String, String> lst : listAcno) {
			String acdet = "";
			acdet = lst.get("shortName") + " - " + lst.get("accno");
			listaccno.add(acdet);
		}

		dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listaccno);
		dataAdapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrAcNo.setAdapter(dataAdapter);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// A non-OK result only logs, whatever the request code.
		if (resultCode == RESULT_OK) {
			if (reqCode == RESULT_PICK_CONTACT) {
				contactPicked(data);
			}
		} else {
			Log.e("MainActivity", "Failed to pick contact");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Rccancel:
			finish();
			break;
		case R.id.btn_recharge:
			// The selected label is turned into its code, e.g. "North Bihar Electricity" gives
			// "52".
			String operator = spnrOperator.getSelectedItem().toString().trim();
			String opr = operatorMap.get(operator);
			String amount = txtAmount.getText().toString().trim();
			String MobNumber = txtMobNo.getText().toString().trim();
			// The full "shortName - accno" label, not just the short name, despite the variable
			// name.
			String shortName = spnrAcNo.getSelectedItem().toString();

			// Picks the account whose label equals the selected label.
			// If none does, RemitrAcNo keeps its previous value.
			for (HashMap<String, String> hashMap : listAcno) {
				if (shortName.equals(hashMap.get("shortName") + " - " + hashMap.get("accno"))) {
					RemitrAcNo = hashMap.get("accno");
					break;
				}
			}


			// Only emptiness is checked here. The amount range and number length are checked next,
			// in that order, so only the first failing rule is reported.
			if (validate(opr, amount, MobNumber)) {
				// More than nine digits are mapped to Integer.MAX_VALUE so parseInt cannot
				// overflow. E.g. "12345678901" becomes MAX_VALUE and hits the 9999 limit, "500"
				// passes, and "5" hits the minimum.
				int amt = amount.length() > 9 ? Integer.MAX_VALUE : Integer.parseInt(amount);
				if(amt<10){
					Toast.makeText(this, "Minimum Amount Should be 10",
							Toast.LENGTH_LONG).show();
				}else if(amt>9999){
					Toast.makeText(this, "Maximum Amount Should be 9999",
							Toast.LENGTH_LONG).show();
				}else if (MobNumber.length() < 4) {
					Toast.makeText(this, "Invalid  Number", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Without a connection the screen shows a toast and closes instead of keeping
					// the entered data.
					if (cd.isConnectingToInternet()) {
						// Argument order must match the params indexes in doInBackground: 0 url, 1
						// MAC id, 2 number, 3 amount, 4 operator code, 5 account, 6 app key, 7
						// biller name.
						new RechargeAmount()
								.execute(url, helperIMPS.getMacID(),
										MobNumber, amount, opr, RemitrAcNo,
										appKey, spnrOperator.getSelectedItem()
												.toString().trim());
					} else {

						Toast.makeText(
								this,
								"Please check your connection and try again ",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			} else {
				Toast.makeText(
						this,
						"Please fill all field or missing circleid or operator",
						Toast.LENGTH_SHORT).show();
			}

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views must be bound before loadSpinners, which sets adapters on the two spinners.
		setContentView(R.layout.activity_electricity);
		context = this;
		btnRecharge = findViewById(R.id.btn_recharge);
		btnRecharge.setOnClickListener(this);
		btnCancel = findViewById(R.id.btn_Rccancel);
		btnCancel.setOnClickListener(this);
		spnrAcNo = findViewById(R.id.spinRcAccnt);
		spnrOperator = findViewById(R.id.spinRcoprtr);
		txtMobNo = findViewById(R.id.txtRcMobile);
		txtAmount = findViewById(R.id.txtRcAmount);


		cd = new ConnectionDetector(this);
		helperFn = new HelperFunctions(this);
		// Customer name passed to ErrorReporting with each reported exception.
		regUser = helperFn.getCustomerName();
		dbhelper = new DatabaseHelper(this);

		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);
		String contextPath = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		// The endpoint is the ip string resource followed by this fixed path.
		url = contextPath + "/imps/electricBill/";
		loadSpinners();
	}

	// return true only if none of the given fields is empty
	public boolean validate(String... params) {
		boolean valid = true;

		for (String param : params) {
			if (param.isEmpty()) {
				valid = false;
			}
		}

		return valid;
	}

	// Recharge Amount Async Task
	public class RechargeAmount extends AsyncTask<String, Void, String> {

		/**
		 * Created with the task in onClick on the UI thread and tied to this activity, so it is
		 * shown in onPreExecute and dismissed in onPostExecute.
		 */
		private ProgressDialog Dialog = new ProgressDialog(
				ElectricityActivity.this, R.style.CustomDialog);

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			APIRequests apireq = new APIRequests(context);
			List<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("mac_id", params[1]));
			nameValuePairs.add(new BasicNameValuePair("receiver_id", params[2]));
			nameValuePairs.add(new BasicNameValuePair("txn_amt", params[3]));
			nameValuePairs.add(new BasicNameValuePair("operator", params[4]));
			nameValuePairs.add(new BasicNameValuePair("sender_acno", params[5]));
			nameValuePairs.add(new BasicNameValuePair("appKey", params[6]));
			nameValuePairs.add(new BasicNameValuePair("biller_name", params[7]));
			// The customer name is read from the database here on the background thread, not
			// passed in by onClick.
			nameValuePairs.add(new BasicNameValuePair("custName", dbhelper
					.getCustomerName()));
			// The raw response text goes straight to onPostExecute, which decides whether it is
			// JSON.
			return apireq.postRequest(url, nameValuePairs);

		}

		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();
			String msg = "";
			String retCode = "";
			String status = "";
			// A reply that does not start with { or [ is treated as a code and turned into a
			// message by respMessage.
			if (!(result.startsWith("{") || result.startsWith("["))) {
				msg = helpersfn.respMessage(result);
				Toast.makeText(ElectricityActivity.this, msg, Toast.LENGTH_SHORT).show();
			}

			else {
				try {
					// If parsing stops part way, fields read before the failure keep their values
					// and the rest stay empty. The status checks below are then skipped.
					jsonObject = new JSONObject(result);
					status = jsonObject.getString(TAG_Status);
					retCode = jsonObject.getString(TAG_ErrorCode);
					msg = jsonObject.getString(TAG_Message);
				} catch (JSONException e) {
					ErrorReporting.reportError(e, getClass().getName(), regUser);
					// status keeps a value only if it was read before parsing failed. A 403 or 401
					// then sends the user to Reg_mPinActivity and closes this screen.
					if (status.matches("403") || status.matches("401")) {

						Toast.makeText(ElectricityActivity.this,
								R.string.token_authentication_failed,
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(ElectricityActivity.this,
								Reg_mPinActivity.class);
						startActivity(intent);
						finish();

					}

					// Shown on every parse failure, including after the 403 or 401 redirect, and
					// the method then returns.
					Toast.makeText(ElectricityActivity.this,
							R.string.oops_contact_administrator,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					return;

				}

				// The order of the checks matters: a 101 code is reported as failed even if the
				// message mentions an invalid amount. A message containing "invalid amount" (any
				// case) comes before the 103 pending check, and everything else counts as success.
				if (status.equalsIgnoreCase("true")) {
					if (retCode.equalsIgnoreCase("101")) {
						Toast.makeText(ElectricityActivity.this,
								R.string.recharge_failed, Toast.LENGTH_SHORT)
								.show();
						finish();
					} else if (msg.toLowerCase().contains("invalid amount")) {
						Toast.makeText(ElectricityActivity.this,
								R.string.invalid_tariff_please_try_again_with_a_valid_tariff,
								Toast.LENGTH_SHORT).show();
						finish();
					} else if (retCode.equalsIgnoreCase("103")) {
						Toast.makeText(ElectricityActivity.this,
								R.string.recharge_on_pending,
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(ElectricityActivity.this,
								R.string.successfull, Toast.LENGTH_SHORT)
								.show();
						finish();
					}
				} else {
					// With a status other than true, the error code is turned into a message and
					// the screen stays open so the user can try again.
					String txndeclined = helpersfn.respMessage(retCode);

					Toast.makeText(ElectricityActivity.this, txndeclined, Toast.LENGTH_LONG)
							.show();

				}
			}
		}

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please wait.");
			// Not cancelable, so the user cannot leave the wait dialog until the reply arrives.
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

	}

}
