/*
 * Lets the user pay an insurance premium from one of their locally stored accounts, with a date of
 * birth sent along with the payment. onCreate binds the views, including a date field that opens a
 * picker, builds the helpers and the endpoint URL, then loadSpinners fills a fixed insurer list
 * mapped to operator codes and an account list from DatabaseHelper. In onClick the recharge button
 * checks the four inputs and the 10 to 9999 amount range and starts RechargeAmount, which posts
 * the form in the background. onPostExecute shows a toast per reply and closes the screen on any
 * reply whose status is true.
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
import com.norriria.helpers.Utility;
import com.norriria.models.RechargeResponse;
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
 * onClick depends on the views, maps and helpers that onCreate and loadSpinners set up, so
 * onCreate must run before any click.
 */
public class InsuranceActivity extends BaseActivity implements View.OnClickListener {
	HelperIMPS helperIMPS;

	/**
	 * Sender account number chosen in onClick. It stays null until a label matches and is kept
	 * between clicks.
	 */
	String RemitrAcNo;
	/**
	 * Database rows with shortName and accno keys. The spinner labels are built from them in this
	 * same order.
	 */
	private List<HashMap<String, String>> listAcno;
	JSONObject jsonObject = null;
	/**
	 * Request code that onActivityResult checks before handing the result to contactPicked.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;

	private String TAG_Status = "status";
	private String TAG_ErrorCode = "error_code";
	private String TAG_Message = "message";
	String url;
	String appKey;

	DatabaseHelper dbhelper;

	/**
	 * Maps insurer label to operator code. Keys must equal the operatorName strings exactly,
	 * because onClick looks up the selected text.
	 */
	public HashMap<String, String> operatorMap;

	public String[] operatorName;

	Spinner spnrAcNo;
	Spinner spnrOperator;

	EditText txtMobNo, txtAmount, txtDOB;

	Button btnRecharge, btnCancel;

	ConnectionDetector cd;
	Context context;
	private String regUser;
	HelperFunctions helperFn;
	HelperFunctions helpersfn;

	/**
	 * Copies the first row's phone number from the returned contact URI into the mobile field. The
	 * inner finally closes the cursor, and the outer catch reports and swallows any error,
	 * including one from the query.
	 */
	private void contactPicked(Intent data) {
		try {
			txtMobNo = findViewById(R.id.txtRcMobile);
			ContentResolver cr = this.getContentResolver();
			Uri uri = data.getData();
			Cursor cursor = cr.query(uri, null, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					String id = cursor.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

					// Strips everything but digits, e.g. "(012) 345-6789" becomes "0123456789".
					id = id.replaceAll("[^0-9]", "");

					txtMobNo.setText(id);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			e.printStackTrace();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When helperFn.LogOut() returns 1 the event is not dispatched, so no view responds to
		// touch.
		if (helperFn.LogOut() == 1) {
			return false;
		} else
			return super.dispatchTouchEvent(ev);
	}

	// Load Spinners
	public void loadSpinners() {
		operatorMap = new HashMap<String, String>();

		// Spinner order follows this array. Each entry needs a key in operatorMap or opr is null
		// in onClick.
		operatorName = new String[] { "ICICI Prudential Life Insurance",
				"Tata AIA Life Insurance" };
		operatorMap.put("ICICI Prudential Life Insurance", "48");
		operatorMap.put("Tata AIA Life Insurance", "49");

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, operatorName);
		dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrOperator.setAdapter(dataAdapter);

		// Labels take the form "shortName - accno". onClick matches the account by comparing the
		// whole label.
		listAcno = dbhelper.getAllAccnoWithShortName();
		List<String> listaccno = new ArrayList<String>();

		for (HashMap<String, String> lst : listAcno) {
			String acdet = "";
			acdet = lst.get("shortName") + " - " + lst.get("accno");
			listaccno.add(acdet);
		}

		dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listaccno);
		dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrAcNo.setAdapter(dataAdapter);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Any non-OK result only logs, whatever the request code.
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
			String operator = spnrOperator.getSelectedItem().toString().trim();
			String opr = operatorMap.get(operator);
			// The date text as the picker wrote it, in dd-MM-yyyy form. Only emptiness is checked,
			// not the format.
			String dob = txtDOB.getText().toString().trim();
			String amount = txtAmount.getText().toString().trim();
			String MobNumber = txtMobNo.getText().toString().trim();
			// The full "shortName - accno" label of the selected account.
			String shortName = spnrAcNo.getSelectedItem().toString();

			// The first account, in list order, whose label equals the selected one wins. With no
			// match, RemitrAcNo keeps its earlier value.
			for (HashMap<String, String> hashMap : listAcno) {
				if (shortName.equals(hashMap.get("shortName") + " - " + hashMap.get("accno"))) {
					RemitrAcNo = hashMap.get("accno");
					break;
				}
			}

			// The date of birth is required here as well as the operator, amount and number.
			if (validate(opr, dob, amount, MobNumber)) {

				// The nine-digit cap keeps parseInt from overflowing: "12345678901" becomes
				// Integer.MAX_VALUE and fails the 9999 limit, while "2500" passes.
				int amt = amount.length() > 9 ? Integer.MAX_VALUE : Integer.parseInt(amount);
				if (amt < 10) {
					Toast.makeText(this, R.string.minimum_amount_sthould_be_10,
							Toast.LENGTH_LONG).show();
				} else if (amt > 9999) {
					Toast.makeText(this,
							R.string.maximum_amount_should_be_9999,
							Toast.LENGTH_LONG).show();
				} else if (MobNumber.length() < 3) {
					Toast.makeText(this, R.string.invalid_mobile_number,
							Toast.LENGTH_SHORT).show();
				} else {
					// Without a connection the screen shows a toast and closes, so the entered
					// data is lost.
					if (cd.isConnectingToInternet()) {
						// Order must match doInBackground: 0 url, 1 MAC id, 2 number, 3 amount, 4
						// dob, 5 operator code, 6 account, 7 app key, 8 biller name.
						new RechargeAmount()
								.execute(url, helperIMPS.getMacID(),
										MobNumber, amount, dob, opr,
										RemitrAcNo, appKey, spnrOperator
												.getSelectedItem().toString()
												.trim());

					} else {

						Toast.makeText(
								this,
								R.string.please_check_your_connection_and_try_again,
								Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			} else {
				Toast.makeText(
						this,
						R.string.please_fill_all_field_or_missing_dob_or_operator,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.txtDOB:
			// The DOB field gets its value from this picker, which writes the chosen date into
			// txtDOB.
			Utility.getDatePicker(InsuranceActivity.this, txtDOB, "dd-MM-yyyy");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance);
		context = this;
		btnRecharge = findViewById(R.id.btn_recharge);
		btnRecharge.setOnClickListener(this);
		btnCancel = findViewById(R.id.btn_Rccancel);
		btnCancel.setOnClickListener(this);
		spnrAcNo = findViewById(R.id.spinRcAccnt);
		spnrOperator = findViewById(R.id.spinRcoprtr);
		txtMobNo = findViewById(R.id.txtRcMobile);
		txtAmount = findViewById(R.id.txtRcAmount);
		// The DOB field is registered with this listener so that tapping it reaches the txtDOB
		// case in onClick.
		txtDOB = findViewById(R.id.txtDOB);
		txtDOB.setOnClickListener(this);
		cd = new ConnectionDetector(this);
		helperFn = new HelperFunctions(this);
		dbhelper = new DatabaseHelper(this);

		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);
		// Customer name attached to error reports from contactPicked and onPostExecute.
		regUser = helperFn.getCustomerName();
		String contextPath = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		// The insurance endpoint is the ip string resource followed by this path.
		url = contextPath + "/imps/insurance/";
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
		RechargeResponse objRchrgResponse;
		/**
		 * Built on the UI thread when onClick creates the task, then shown in onPreExecute and
		 * dismissed first thing in onPostExecute.
		 */
		private ProgressDialog Dialog = new ProgressDialog(
				InsuranceActivity.this, R.style.CustomDialog);

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			APIRequests apireq = new APIRequests(context);
			List<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("mac_id", params[1]));
			nameValuePairs.add(new BasicNameValuePair("receiver_id", params[2]));
			nameValuePairs.add(new BasicNameValuePair("txn_amt", params[3]));
			nameValuePairs.add(new BasicNameValuePair("dob", params[4]));
			nameValuePairs.add(new BasicNameValuePair("operator", params[5]));
			nameValuePairs.add(new BasicNameValuePair("sender_acno", params[6]));
			nameValuePairs.add(new BasicNameValuePair("appKey", params[7]));
			nameValuePairs.add(new BasicNameValuePair("biller_name", params[8]));
			// The customer name is read from the database on the background thread.
			nameValuePairs.add(new BasicNameValuePair("custName", dbhelper
					.getCustomerName()));
			// The raw reply is returned unparsed, and onPostExecute decides how to read it.
			return apireq.postRequest(url, nameValuePairs);

		}

		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();
			String msg = "";
			String retCode = "";
			String status = "";
			// A reply that is not JSON is passed to respMessage as a code, and the screen stays
			// open.
			if (!(result.startsWith("{") || result.startsWith("["))) {
				msg = helpersfn.respMessage(result);
				Toast.makeText(InsuranceActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			}else {

				try {
					// On a parse failure, already-read fields keep their values and the rest stay
					// empty. The status checks below are then skipped.
					jsonObject = new JSONObject(result);
					status = jsonObject.getString(TAG_Status);
					retCode = jsonObject.getString(TAG_ErrorCode);
					msg = jsonObject.getString(TAG_Message);
				} catch (JSONException e) {
					ErrorReporting.reportError(e, getClass().getName(), regUser);
					// Every parse failure shows the same toast and returns, with no special
					// handling of the status.
					Toast.makeText(InsuranceActivity.this,
							R.string.oops_please_contact_adminisrator,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					return;

				}

				// Checked in order: code 101 means failed, then a message containing "invalid
				// amount" (any case), then code 103 pending, and otherwise success. Every branch
				// closes the screen.
				if (status.equalsIgnoreCase("true")) {
					if (retCode.equalsIgnoreCase("101")) {
						Toast.makeText(InsuranceActivity.this,
								R.string.recharge_failed, Toast.LENGTH_SHORT)
								.show();
						finish();
					} else if (msg.toLowerCase().contains("invalid amount")) {
						Toast.makeText(InsuranceActivity.this,
								R.string.invalid_tariff_please_try_again_with_a_valid_tariff,
								Toast.LENGTH_SHORT).show();
						finish();
					} else if (retCode.equalsIgnoreCase("103")) {
						Toast.makeText(InsuranceActivity.this,
								R.string.recharge_on_pending,
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(InsuranceActivity.this,
								R.string.successfull, Toast.LENGTH_SHORT)
								.show();
						finish();
					}
				} else {
					// For a status other than true, the error code is mapped to text and the
					// screen stays open for a retry.
					String txndeclined = helpersfn.respMessage(retCode);

					Toast.makeText(InsuranceActivity.this, txndeclined,
							Toast.LENGTH_LONG).show();

				}
			}
		}

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please wait.");
			// Not cancelable, so the wait dialog stays up until onPostExecute dismisses it.
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

	}
}
