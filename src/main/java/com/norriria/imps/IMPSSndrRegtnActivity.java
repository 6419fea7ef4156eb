/*
 * Collects a new sender's name, date of birth, email, pincode and mobile, validates them with
 * HelperIMPS, and posts them to the senderRegistration endpoint through SenderRegistration.
 * parseJsonResponse fills senderID, otpRefNo, msgFromResp and errorcode from the reply. When
 * otpRefNo is "0", onPostExecute finishes the screen. Otherwise it opens
 * IMPSOTPVerifcnSndrRegActivity with the sender id, OTP reference, account number and mobile as
 * extras. The account spinner is hidden but is still filled from the database, and its selection
 * decides acno.
 */
package com.norriria.imps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.helpers.Utility;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IMPSSndrRegtnActivity extends BaseActivity implements
		View.OnClickListener {
	EditText txtFname, txtLname, txtDOB, txtEmail, txtPincode, txtMobileNo;
	Spinner spnrAcNo2;
	Button btnRegSubmit, btnRegCancel;
	Context context;
	/**
	 * sender_mobile keeps the submitted mobile so that onPostExecute can pass it on as the
	 * "number" extra.
	 */
	String appKey, url, senderID, errorcode, msgFromResp, otpRefNo,
			sender_mobile;
	ConnectionDetector cd;
	HelperFunctions helpersfn;
	JSONObject jsonObject = null;
	String acno;
	String status;
	DatabaseHelper dbhelper;
	TextView txtaccount;
	HelperIMPS helperIMPS;
	private List<HashMap<String, String>> listAcno;
	private String regUser, TAG_SndrID = "senderid", TAG_Status = "status",
			TAG_ErrorCode = "error_code", TAG_Message = "message";

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While HelperFunctions.LogOut returns 1, each touch is dropped by returning false without
		// dispatching it, so the screen ignores input.
		int LogOut;
		LogOut = helpersfn.LogOut();
		if (LogOut == 1)
			return false;
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Labels read "shortName - accno". onClick recovers the account number by rebuilding each
	 * label and comparing it with the selected one.
	 */
	public void loadSpinners() {
		// Each map needs the shortName and accno keys, because onClick rebuilds the same label
		// from them to find the match.
		listAcno = dbhelper.getAllAccnoWithShortName();
		List<String> list = new ArrayList<String>();
		for (HashMap<String, String> map : listAcno) {
			list.add(map.get("shortName") + " - " + map.get("accno"));
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrAcNo2.setAdapter(dataAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_srcancel:
			finish();
			break;

		case R.id.txtDOB:
			Utility.getDatePicker(this, txtDOB, "dd/MM/yyyy");
			break;

		case R.id.btn_srsubmit:
			String fname = txtFname.getText().toString().trim();
			String lname = txtLname.getText().toString().trim();
			String dob = txtDOB.getText().toString().trim();
			String email = txtEmail.getText().toString().trim();
			String pincode = txtPincode.getText().toString().trim();
			String mobile = txtMobileNo.getText().toString().trim();
			// Reads the hidden spinner's current label; the loop below maps it back to an account
			// number.
			String accno2 = spnrAcNo2.getSelectedItem().toString();
			sender_mobile = mobile;

			// Takes the account whose label equals the selected label. If none matches, acno keeps
			// its earlier value.
			for (HashMap<String, String> map : listAcno) {
				if (accno2.equals(map.get("shortName") + " - " + map.get("accno"))) {
					acno = map.get("accno");
					break;
				}
			}

			// All six fields go to validate, and connectivity is checked only if validation
			// passes.
			if (helperIMPS.validate(fname, lname, dob, pincode, email, mobile)) {

				if (cd.isConnectingToInternet()) {
					// The argument order must match doInBackground: the URL at 0, then MAC id,
					// first name, last name, date of birth, email, mobile, pincode and app key at
					// 1 to 8.
					new SenderRegistration().execute(url, helperIMPS.getMacID(),
							fname, lname, dob, email, mobile, pincode, appKey);
				} else {
					Toast.makeText(
							IMPSSndrRegtnActivity.this,
							R.string.please_check_your_connection_and_try_again,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(IMPSSndrRegtnActivity.this,
						R.string.please_enter_all_the_required_fields,
						Toast.LENGTH_SHORT).show();
			}
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_impssndr_regtn);
		context = this;
		txtaccount = findViewById(R.id.txtaccount);
		txtaccount.setVisibility(View.GONE);
		spnrAcNo2 = findViewById(R.id.spinRcAccnt2);
		// The spinner and its label are hidden, yet loadSpinners still fills the spinner and
		// submit reads its selection for acno.
		spnrAcNo2.setVisibility(View.GONE);
		btnRegSubmit = findViewById(R.id.btn_srsubmit);
		btnRegSubmit.setOnClickListener(this);
		btnRegCancel = findViewById(R.id.btn_srcancel);
		btnRegCancel.setOnClickListener(this);
		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);
		regUser = helpersfn.getCustomerName();
		dbhelper = new DatabaseHelper(this);
		cd = new ConnectionDetector(getApplicationContext());
		txtFname = findViewById(R.id.txtFname);
		txtLname = findViewById(R.id.txtLname);
		txtDOB = findViewById(R.id.txtDOB);
		txtEmail = findViewById(R.id.txtEmail);
		txtPincode = findViewById(R.id.txtpincode);
		txtMobileNo = findViewById(R.id.txtMobileNo);
		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		url = ip + "/imps/senderRegistration/";
		loadSpinners();
		this.txtDOB.setOnClickListener(this);
	}

	/** For getting JSON parsables **/
	public boolean parseJsonResponse(String response) {
		// success stays false if any of the five getString calls throws. A reply with status true
		// but no otpRefNo or error_code therefore still counts as a failure.
		boolean success = false;
		jsonObject = null;
		try {
			jsonObject = new JSONObject(response);
			status = jsonObject.getString(TAG_Status);
			senderID = jsonObject.getString("sender_id");
			otpRefNo = jsonObject.getString("otpRefNo");
			msgFromResp = jsonObject.getString(TAG_Message);
			errorcode = jsonObject.getString(TAG_ErrorCode);
			if (status.trim().equalsIgnoreCase("true")) {
				success = true;
			}
		} catch (JSONException e) {
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			// Reads the status again on its own, so that a 401 or 403 reply is recognised even
			// when other fields are absent.
			try {
				if (jsonObject != null)
					status = jsonObject.getString(TAG_Status);
			} catch (JSONException e1) {
				ErrorReporting.reportError(e, getClass().getName(), regUser);
				e1.printStackTrace();
			}
			if (status != null && (status.matches("403") || status.matches("401"))) {
				Toast.makeText(IMPSSndrRegtnActivity.this,
						R.string.token_authentication_failed, Toast.LENGTH_SHORT)
						.show();
				Intent i = new Intent(this, Reg_mPinActivity.class);
				startActivity(i);
				finish();
			}
			// The server's message is preferred; optString falls back to the exception text when
			// the message is missing. With no parsed object, only the exception text remains.
			msgFromResp = jsonObject != null ? jsonObject.optString(
					TAG_Message, e.getMessage()) : e.getMessage();
			e.printStackTrace();
		}
		return success;
	}

	public class SenderRegistration extends AsyncTask<String, Void, String> {
		private ProgressDialog Dialog = new ProgressDialog(
				IMPSSndrRegtnActivity.this, R.style.CustomDialog);

		protected String doInBackground(String... params) {

			String postRequest = "false";
			APIRequests apiRequest = new APIRequests(context);
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(
					8);
			nameValuePairs.add(new BasicNameValuePair("mac_id", params[1]));
			nameValuePairs.add(new BasicNameValuePair("sender_fname", params[2]));
			nameValuePairs.add(new BasicNameValuePair("sender_lname", params[3]));
			nameValuePairs.add(new BasicNameValuePair("sender_dob", params[4]));
			nameValuePairs.add(new BasicNameValuePair("sender_email", params[5]));
			nameValuePairs
					.add(new BasicNameValuePair("sender_mobile", params[6]));
			nameValuePairs.add(new BasicNameValuePair("sender_pincode",
					params[7]));
			nameValuePairs.add(new BasicNameValuePair("appKey", params[8]));

			postRequest = apiRequest.postRequest(params[0], nameValuePairs);
			return postRequest;
		}

		protected void onPostExecute(String result) {
			Dialog.dismiss();
			if (result.startsWith("{") || result.startsWith("[")) {
				if (parseJsonResponse(result)) {
					// This branch is reached only after parseJsonResponse has read otpRefNo, so
					// the value is not null here. "0" means there is no OTP step; any other value
					// needs verification on the next screen.
					if (otpRefNo.trim().equals("0")) {
						Toast.makeText(
								IMPSSndrRegtnActivity.this,
								R.string.sender_registration_succesfully_completed,
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(IMPSSndrRegtnActivity.this,
								R.string.please_wait_for_otp, Toast.LENGTH_SHORT)
								.show();
						Intent i = new Intent(
								IMPSSndrRegtnActivity.this,
								IMPSOTPVerifcnSndrRegActivity.class);
						i.putExtra(TAG_SndrID, senderID);
						i.putExtra("otpRefNo", otpRefNo);
						i.putExtra("acno", acno);
						i.putExtra("number", sender_mobile);
						// This screen is not finished, so it stays beneath the OTP screen.
						startActivity(i);
					}
				} else {
					Toast.makeText(IMPSSndrRegtnActivity.this, msgFromResp,
							Toast.LENGTH_LONG).show();
				}
			} else {
				// Text that is not JSON, such as an error string from the request layer, becomes a
				// user message through respMessage.
				String s = helpersfn.respMessage(result);
				Toast.makeText(IMPSSndrRegtnActivity.this, s, Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(IMPSSndrRegtnActivity.this.getString(R.string.please_wait));
			// The dialog is not cancelable, so no second submit can start until onPostExecute
			// dismisses it.
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}
	}
}
