/*
 * Registers an NEFT sender from a six-field form. onClick validates the trimmed fields and checks
 * connectivity, then SenderRegistration posts them off the main thread behind a progress dialog
 * the user cannot dismiss. Its onPostExecute passes any JSON-looking reply to parseJsonResponse,
 * which fills the shared fields status, senderID, otpRefNo and msgFromResp that the branch after
 * it reads. The "mode" extra read in onCreate goes unchanged to the server and to whichever screen
 * opens next.
 */
package com.norriria.neft;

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
import com.norriria.helpers.Utility;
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
 * NEFT sender registration. Posts the sender's details to senderRegistration with the "mode"
 * extra as mode_type, then finishes (otpRefNo "0") or opens NEFTOTPVerifcnSndrRegActivity.
 */
public class NEFTSndrRegtnActivity extends BaseActivity implements View.OnClickListener {
	EditText txtFname, txtLname, txtDOB, txtEmail, txtPincode, txtMobileNo;
	Button btnRegSubmit, btnRegCancel;
	Context context;
	/**
	 * senderID, msgFromResp, otpRefNo and status are written by parseJsonResponse and then read by
	 * SenderRegistration.onPostExecute on the same thread, so they hold the values of the last
	 * reply parsed.
	 */
	String appKey, url, senderID, msgFromResp, otpRefNo, status, mode;
	ConnectionDetector cd;
	HelperFunctions helpersfn;
	HelperIMPS helperIMPS;
	JSONObject jsonObject = null;
	/**
	 * TAG_SndrID is the extra key under which the sender id goes to the OTP screen; regUser is the
	 * customer name attached to error reports.
	 */
	private String regUser, TAG_SndrID = "senderid";

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While LogOut() returns 1 the touch is swallowed and never reaches a view; any other
		// value dispatches it normally.
		if (helpersfn.LogOut() == 1)
			return false;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_impssndr_regtn);
		// Kept for SenderRegistration, which builds its APIRequests from it on the background
		// thread.
		context = this;
		// getStringExtra gives null when the extra is absent; the value is passed as is to the
		// mode_type parameter and to the next activity.
		mode = getIntent().getStringExtra("mode");
		// The IMPS form's account chooser has no use here.
		findViewById(R.id.txtaccount).setVisibility(View.GONE);
		findViewById(R.id.spinRcAccnt2).setVisibility(View.GONE);
		btnRegSubmit = findViewById(R.id.btn_srsubmit);
		btnRegSubmit.setOnClickListener(this);
		btnRegCancel = findViewById(R.id.btn_srcancel);
		btnRegCancel.setOnClickListener(this);
		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);
		regUser = helpersfn.getCustomerName();
		cd = new ConnectionDetector(getApplicationContext());
		txtFname = findViewById(R.id.txtFname);
		txtLname = findViewById(R.id.txtLname);
		txtDOB = findViewById(R.id.txtDOB);
		txtEmail = findViewById(R.id.txtEmail);
		txtPincode = findViewById(R.id.txtpincode);
		txtMobileNo = findViewById(R.id.txtMobileNo);
		txtDOB.setOnClickListener(this);
		appKey = getString(R.string.appKey);
		// The ip string resource plus the senderRegistration path; it becomes argument 0 of the
		// task.
		url = getString(R.string.ip) + "/imps/senderRegistration/";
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
			// validate takes pincode before email, while the task below takes email, mobile,
			// pincode; keep each call's own order when adding fields. A false result shows one
			// generic required-fields toast.
			if (helperIMPS.validate(fname, lname, dob, pincode, email, mobile)) {
				if (cd.isConnectingToInternet()) {
					// The mac id is read here on the main thread and passed in as argument 1 along
					// with the form values.
					new SenderRegistration().execute(url, helperIMPS.getMacID(),
							fname, lname, dob, email, mobile, pincode, appKey, mode);
				} else {
					Toast.makeText(this, R.string.please_check_your_connection_and_try_again,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.please_enter_all_the_required_fields,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/** status, sender_id, otpRefNo and message are all required; true -> success. */
	public boolean parseJsonResponse(String response) {
		// Returns true only when every required key is present and status reads "true" ignoring
		// case and surrounding spaces, e.g. " TRUE " passes and "1" does not.
		boolean success = false;
		// Cleared first so the catch can tell whether this reply's message was read before the
		// failure.
		msgFromResp = null;
		try {
			jsonObject = new JSONObject(response);
			// status is read before the other keys, so a reply missing a later key still leaves
			// its status for the 401/403 check in the catch.
			status = jsonObject.getString("status");
			senderID = jsonObject.getString("sender_id");
			otpRefNo = jsonObject.getString("otpRefNo");
			msgFromResp = jsonObject.getString("message");
			if (status.trim().equalsIgnoreCase("true")) {
				success = true;
			}
		} catch (JSONException e) {
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			if (status != null && (status.matches("403") || status.matches("401"))) {
				Toast.makeText(this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
				// On a 401 or 403 status the user is sent to mPIN registration and this screen
				// closes.
				startActivity(new Intent(this, Reg_mPinActivity.class));
				finish();
			}
			// Uses the reply's own message when the reply parsed, otherwise the exception text, so
			// the caller has something to show.
			if (msgFromResp == null)
				msgFromResp = jsonObject != null ? jsonObject.optString("message", e.getMessage()) : e.getMessage();
		}
		return success;
	}

	/** Arguments: 0 url, 1 mac id, 2 first name, 3 last name, 4 dob, 5 email, 6 mobile, 7 pincode, 8 appKey, 9 mode. */
	public class SenderRegistration extends AsyncTask<String, Void, String> {
		/**
		 * Each click creates a new task, so each request gets its own dialog.
		 */
		private ProgressDialog Dialog = new ProgressDialog(NEFTSndrRegtnActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.please_wait));
			// The back key cannot dismiss it while the request runs; onPostExecute dismisses it
			// first.
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("mac_id", params[1]));
			nameValuePairs.add(new BasicNameValuePair("sender_fname", params[2]));
			nameValuePairs.add(new BasicNameValuePair("sender_lname", params[3]));
			nameValuePairs.add(new BasicNameValuePair("sender_dob", params[4]));
			nameValuePairs.add(new BasicNameValuePair("sender_email", params[5]));
			nameValuePairs.add(new BasicNameValuePair("sender_mobile", params[6]));
			nameValuePairs.add(new BasicNameValuePair("sender_pincode", params[7]));
			nameValuePairs.add(new BasicNameValuePair("appKey", params[8]));
			nameValuePairs.add(new BasicNameValuePair("mode_type", params[9]));
			// Returns the raw reply body; onPostExecute decides whether it is JSON.
			return new APIRequests(context).postRequest(params[0], nameValuePairs);
		}

		protected void onPostExecute(String result) {
			Dialog.dismiss();
			// Only text starting with { or [ is parsed; anything else goes to respMessage for a
			// message the user can read.
			if (result.startsWith("{") || result.startsWith("[")) {
				if (parseJsonResponse(result)) {
					// The reference is trimmed before the compare, so " 0 " also skips the OTP
					// step; any other value, e.g. "4821", opens the OTP screen with it.
					if (otpRefNo.trim().equals("0")) {
						Toast.makeText(NEFTSndrRegtnActivity.this,
								R.string.sender_registration_succesfully_completed, Toast.LENGTH_SHORT).show();
						Intent in = new Intent(NEFTSndrRegtnActivity.this, NEFTActivity.class);
						in.putExtra("mode", mode);
						startActivity(in);
						finish();
					} else {
						Toast.makeText(NEFTSndrRegtnActivity.this, R.string.please_wait_for_otp, Toast.LENGTH_SHORT).show();
						Intent i = new Intent(NEFTSndrRegtnActivity.this, NEFTOTPVerifcnSndrRegActivity.class);
						// The OTP screen gets the sender id, the reference and the mode; this
						// screen finishes on both branches, so back does not return to the filled
						// form.
						i.putExtra(TAG_SndrID, senderID);
						i.putExtra("otpRefNo", otpRefNo);
						i.putExtra("mode", mode);
						startActivity(i);
						finish();
					}
				} else {
					// A false status shows the server message, or the parse error text left by
					// parseJsonResponse.
					Toast.makeText(NEFTSndrRegtnActivity.this, msgFromResp, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(NEFTSndrRegtnActivity.this, helpersfn.respMessage(result), Toast.LENGTH_LONG).show();
			}
		}
	}
}
