package com.norriria.neft;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where a newly registered sender enters the OTP that completes registration, or asks for
 * it again. It needs senderid and otpRefNo extras.
 */
public class NEFTOTPVerifcnSndrRegActivity extends BaseActivity implements View.OnClickListener {

	Context context;
	ConnectionDetector cd;

	Button btnOTPSubmit, btnOTPResend;
	EditText txtOTP;

	// Declare variables which holds data from response
	String status, errormsg;
	/**
	 * 0 before any click, 1 for resend, 2 for verify. The background task reads this field, not
	 * its arguments, so it must be set before the task starts.
	 */
	int resendORotp = 0;

	// JSON object of the OTP response
	JSONObject jsonObject = null;

	String appKey;

	// For getting the time differnce
	SimpleDateFormat dateformat;

	Date d1 = null;
	Date d2 = null;
	Calendar c;
	String timeStart, timeEnd;

	private String TAG_Status = "status";
	private String TAG_macID = "mac_id";
	private String TAG_AppKey = "appKey";
	private String TAG_OTP = "otp";
	private String TAG_SndrID = "senderid";

	String senderID;

	String url,otpRefNo;

	HelperIMPS helperIMPS;
	private String regUser;
	HelperFunctions helpersfn;

	private String mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_neftotpverifcn);

		context = this;
		btnOTPSubmit = findViewById(R.id.btn_otpSubmit);
		btnOTPSubmit.setOnClickListener(this);

		btnOTPResend = findViewById(R.id.btn_otprsnd);
		btnOTPResend.setOnClickListener(this);
		txtOTP = findViewById(R.id.txtOTP);
		
		senderID     = getIntent().getExtras().getString(TAG_SndrID);
		otpRefNo     = getIntent().getExtras().getString("otpRefNo");

		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);
		regUser = helpersfn.getCustomerName();

		cd = new ConnectionDetector(getApplicationContext());
		dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		// get current date time with Calendar()
		c = Calendar.getInstance();

		// Taken once when the screen is created; the resend button measures the elapsed time from
		// here.
		timeStart = dateformat.format(c.getTime());

		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);

		// IMPS URL
		url = ip + "/imps/";

		mode = getIntent().getStringExtra("mode");

	}

	@Override
	public void onClick(View arg0) {

		int id = arg0.getId();

		switch (id) {
		/** Button click Event Listener **/
		case R.id.btn_otpSubmit:
			resendORotp = 2;
			// get values from View
			String otp = txtOTP.getText().toString();

			// check if any of the fields are empty
			if (otp.trim().isEmpty()) {
				Toast.makeText(this, R.string.otp_should_not_empty,
						Toast.LENGTH_SHORT).show();
			} else {

				// Verify sends mac_id, appKey, otp, senderid and otpRefNo; arg[0] is always the
				// endpoint URL.
				if (cd.isConnectingToInternet()) {

					// Call OTP Verification API to compare the OTP value
					new OTPVerification().execute(new String[] {
							url + "senderVerification/", helperIMPS.getMacID(),
							appKey, otp, senderID, otpRefNo });
				} else {
					Toast.makeText(this,
							getString(R.string.please_check_your_connection_and_try_again),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case R.id.btn_otprsnd:
			resendORotp = 1;
			// get current date time with Calendar()
			c = Calendar.getInstance();

			timeEnd = dateformat.format(c.getTime());

			try {
				d1 = dateformat.parse(timeStart);
				d2 = dateformat.parse(timeEnd);
			} catch (ParseException e1) {
				ErrorReporting.reportError(e1, getClass().getName(), regUser);
				e1.printStackTrace();
			}

			// Calculating difference between two dates
			long diff = d2.getTime() - d1.getTime();

			// Integer division truncates, so 59 s gives 0 and is refused, while 90 s (90000 ms)
			// gives 1 and lets the resend go out.
			long diffMinutes = diff / (60 * 1000);
			if (diffMinutes <= 0) {
				Toast.makeText(
						this,
						getString(R.string.please_try_after_one_minute),
						Toast.LENGTH_SHORT).show();

			} else {
				if (cd.isConnectingToInternet()) {

					// Call OTP resend API
					new OTPVerification().execute(new String[] {
							url + "reSenderVerification/", helperIMPS.getMacID(),
							appKey, senderID });
				} else {
					Toast.makeText(this,
							getString(R.string.please_check_your_connection_and_try_again),
							Toast.LENGTH_SHORT).show();
				}

			}
			break;
		}

	}

	/** AsyncTask that posts the OTP verification or OTP resend request **/

	public class OTPVerification extends AsyncTask<String, Void, String> {
		private ProgressDialog Dialog = new ProgressDialog(
				NEFTOTPVerifcnSndrRegActivity.this, R.style.CustomDialog);
		/**
		 * Returned unchanged if resendORotp is neither 1 nor 2, and then goes to respMessage
		 * because it does not start with a brace.
		 */
		String otpResponse = "false";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.setMessage(getResources().getString(R.string.verifying_otp));
			// Not cancelable, so the buttons behind it cannot start a second request while this
			// one runs.
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected String doInBackground(String... arg) {
			// Create an instance for WebService Call
			APIRequests api = new APIRequests(context);

			// Collect Parameters to send to OTP API

			if (resendORotp == 1) {

				// Resend sends only mac_id, appKey and senderid, with no mode or reference number.
				List pair = new ArrayList(3);
				pair.add(new BasicNameValuePair(TAG_macID, arg[1]));
				pair.add(new BasicNameValuePair(TAG_AppKey, arg[2]));
				pair.add(new BasicNameValuePair(TAG_SndrID, arg[3]));

				otpResponse = api.postRequest(arg[0], pair);
				// Error message if OTP request fails
				errormsg = "Resend OTP failed";
			} else if (resendORotp == 2) {
				List pair = new ArrayList(4);
				pair.add(new BasicNameValuePair("mac_id", arg[1]));
				pair.add(new BasicNameValuePair("appKey", arg[2]));
				pair.add(new BasicNameValuePair(TAG_OTP, arg[3]));
				pair.add(new BasicNameValuePair(TAG_SndrID, arg[4]));
				pair.add(new BasicNameValuePair("otpRefNo", arg[5]));

				otpResponse = api.postRequest(arg[0], pair);
				// Error message if OTP request fails
				errormsg = "OTP verification failed";
			}
			Log.d("respotp", otpResponse);
			return otpResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();
			Log.d("otp send or resend", result);

			// Anything not starting with a brace or bracket is taken as plain status text and
			// turned into a message by respMessage.
			if (result.startsWith("{") || result.startsWith("[")) {
				// calling JSON Parsing method

				boolean istrue = parseJsonResponse(result);

				if (istrue) {

					// Navigate to NEFTActivity when OTP verification
					// completed successfully
					if (resendORotp == 2) {
						//success messge while sender registration completed
						Toast.makeText(
								NEFTOTPVerifcnSndrRegActivity.this,
								R.string.sender_registration_succesfully_completed,
								Toast.LENGTH_SHORT).show();
						Intent in = new Intent(
								NEFTOTPVerifcnSndrRegActivity.this,
								NEFTActivity.class);
						// mode is passed on so NEFTActivity opens in the same mode.
						in.putExtra("mode", mode);
						startActivity(in);
						finish();
					} else if (resendORotp == 1) {

						// After one successful resend the button is hidden, so only one resend is
						// possible per visit to this screen.
						btnOTPResend.setVisibility(View.GONE);

					}

				} else {
					// There is no branch for a false status, so this shows the default message set
					// in doInBackground unless JSON parsing failed.
					Toast.makeText(NEFTOTPVerifcnSndrRegActivity.this,
							errormsg, Toast.LENGTH_LONG).show();
				}
			} else {
				errormsg = helpersfn.respMessage(result);
				Toast.makeText(NEFTOTPVerifcnSndrRegActivity.this,
						errormsg, Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Check the value of status and parse JSON
	 * Method contains two areas
	 * 1. To get and store the values which are parsing from the JSON object
	 * 2. To check the status; returns true when the status is true,
	 * else sends the user back to mPIN login on a token failure
	 **/

	public boolean parseJsonResponse(String response) {

		boolean istrue = false;
		try {
			jsonObject = new JSONObject(response);

			status = jsonObject.getString(TAG_Status);

			if (status.trim().equalsIgnoreCase("true")) {

				istrue = true;

			}  else if(status.matches("403")|| status.matches("401")){
				// Reached only when the status is exactly 403 or 401; the user goes back to mPIN
				// login and the method still returns false.
				Toast.makeText(
						NEFTOTPVerifcnSndrRegActivity.this, R.string.token_authentication_failed,
						Toast.LENGTH_SHORT).show();

				startActivity(new Intent(NEFTOTPVerifcnSndrRegActivity.this,Reg_mPinActivity.class));
				finish();
			}

		} catch (JSONException e) {
			// A missing status field also ends here, and the parser's text becomes the toast.
			errormsg = e.getMessage();
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			e.printStackTrace();
		}

		return istrue;
	}
}
