/*
 * Drives the OTP screen that confirms deleting an IMPS receiver and can also ask for the OTP
 * again. onCreate reads the OTP reference and receiver id from the launching intent and stamps the
 * start time. onClick sets the shared resendORotp flag to 1 or 2 and then starts OTPVerification.
 * The task reads that flag in doInBackground to choose the request parameters and again in
 * onPostExecute to choose how to handle the reply. parseJsonResponse fills the shared status
 * field, which onPostExecute checks next.
 */
package com.norriria.imps;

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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IMPSOTPVerfcnDeleteBenefActivity extends BaseActivity implements View.OnClickListener {

	Button btnOTPSubmit,btnOTPResend;
	EditText txtOTP;
	Context context;
	ConnectionDetector cd;
	String url,otpRefNo,receiverID,appKey,AcNo,uTxnID,txnID,status, OtpRefNo;
	HelperFunctions helpersfn;
	HelperIMPS helperIMPS;
	JSONObject jsonObject = null;
	SimpleDateFormat dateformat; // format date
	/**
	 * timeStart is set only in onCreate and never reset, so the resend wait is measured from when
	 * the screen opened.
	 */
	String timeStart, timeEnd;// date string
	Date d1 = null;
	Date d2 = null;
	/**
	 * 0 until a button is clicked, 1 for resend and 2 for verify; the task reads it on both
	 * threads, so it must be set before execute.
	 */
	int resendORotp = 0;
	Calendar c;
	private String mode;
	private String regUser;
	String errormsg,errorcode;

	// setup of json keys
	private String TAG_macID = "mac_id";
	private String TAG_RcvrID = "receiver_id";
	private String TAG_UtxnID = "user_txn_id";
	private String TAG_TxnID = "txn_id";
	private String TAG_AppKey = "appKey";
	private String TAG_OTP = "otp";
	private String TAG_Status = "status";
	private String TAG_OTPRefNO = "otpRefNo";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_paymntotpSubmit:
			// Set before the task starts, because doInBackground picks its branch from this value.
			resendORotp = 2;
			String otp = txtOTP.getText().toString();
			if (otp.trim().isEmpty()) {
				Toast.makeText(this, R.string.please_enter_the_otp, Toast.LENGTH_SHORT).show();
			} else {
				if (cd.isConnectingToInternet()) {
					// The argument order here (url, mac id, OTP ref, OTP, receiver id, app key,
					// mode) maps to params[0] to params[6] in the verify branch of doInBackground.
					new OTPVerification().execute(url+ "confirm-delete-receiver/", helperIMPS.getMacID(), otpRefNo, otp,receiverID, appKey, mode);
				} else {
					Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case R.id.btn_paymntotprsnd:
			resendORotp = 1;
			c = Calendar.getInstance();
			// Formatting and then parsing back keeps second precision, since the pattern has
			// seconds but no milliseconds.
			timeEnd = dateformat.format(c.getTime());// current time
			try {
				d1 = dateformat.parse(timeStart);
				d2 = dateformat.parse(timeEnd);
			} catch (ParseException e2) {
				ErrorReporting.reportError(e2, this.getClass().getName(), regUser);
				e2.printStackTrace();
			}

			// taking difference between timestamp when otp frwrded button
			// clicked and when clicked time
			long diff = d2.getTime() - d1.getTime();
			// Only whole elapsed minutes count. 30 s gives 0, 90 s gives 1, and 61 min gives 61.
			long diffMinutes = diff / (60 * 1000);
			Log.d("diffMinutes", Long.toString(diffMinutes));

			// At least one whole minute must have passed since timeStart: 59 s gives 0 and a
			// toast, while 75 s gives 1 and the request is sent.
			if (diffMinutes > 0) {
				if (cd.isConnectingToInternet()) {
					// In the resend branch params[3] and params[4] become the user and transaction
					// ids, and the receiver id comes from the field instead of the arguments.
					new OTPVerification().execute(url+ "confirm-delete-receiver/", helperIMPS.getMacID(), otpRefNo, uTxnID,txnID, appKey, mode);
				} else {
					Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.please_try_after_one_minute, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_impsotpverfcn_delete_benef);
		mode = getIntent().getStringExtra("mode");
		this.context = this;
		cd = new ConnectionDetector(this.getApplicationContext());
		helperIMPS = new HelperIMPS(IMPSOTPVerfcnDeleteBenefActivity.this);
		helpersfn = new HelperFunctions(IMPSOTPVerfcnDeleteBenefActivity.this);
		regUser=helpersfn.getCustomerName();

		btnOTPSubmit = findViewById(R.id.btn_paymntotpSubmit);
		btnOTPSubmit.setOnClickListener(this);
		btnOTPResend = findViewById(R.id.btn_paymntotprsnd);
		btnOTPResend.setOnClickListener(this);
		txtOTP = findViewById(R.id.txtpaymntOTP);
		String ip = this.getString(R.string.ip);
		appKey = this.getString(R.string.appKey);
		url = ip + "/imps/";
		Bundle extras = getIntent().getExtras();
		// Both keys must match what the launching screen put in the intent; receiverID is read
		// with the same "receiver_id" key that is sent to the server.
		otpRefNo = extras.getString("otpRefNo");
		receiverID = extras.getString(TAG_RcvrID);

		// format to get current date
		dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		c = Calendar.getInstance();
		timeStart = dateformat.format(c.getTime());// current time

	}

	/**
	 * Returns false and leaves for the mPIN screen when status is "401" or "403"; matches with
	 * these literal patterns acts as an exact comparison. It also returns false when the body
	 * isn't valid JSON or lacks "status", with errormsg set to the exception text. Otherwise it
	 * returns true and leaves the raw status string in the status field.
	 */
	public boolean parseJsonResponse(String jsonResp) {
		boolean regSts = true;
		try {
			jsonObject = new JSONObject(jsonResp);
			status = jsonObject.getString(TAG_Status);
			if (status.matches("403") || status.matches("401")) {
				Toast.makeText(IMPSOTPVerfcnDeleteBenefActivity.this, R.string.token_authentication_failed,
						Toast.LENGTH_SHORT).show();
				// Move to mPIN page
				Intent intent = new Intent(IMPSOTPVerfcnDeleteBenefActivity.this, Reg_mPinActivity.class);
				startActivity(intent);
				regSts = false;
				finish();
			}
		} catch (JSONException e) {
			regSts = false;
			errormsg = e.getMessage();
			ErrorReporting.reportError(e, this.getClass().getName(), regUser);
			e.printStackTrace();

		}
		return regSts;
	}

	public class OTPVerification extends AsyncTask<String, Void, String> {

		/**
		 * Created with each task instance, so every execute shows its own non-cancelable dialog.
		 */
		private ProgressDialog Dialog = new ProgressDialog(IMPSOTPVerfcnDeleteBenefActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.verifying_otp));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// Returned unchanged if neither branch runs, for example while resendORotp is still 0.
			String age = "false";
			APIRequests apiRequests = new APIRequests(context);
			// resendORotp==1 : resend otp api call
			if (resendORotp == 1) {
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();

				parameters.add(new BasicNameValuePair(TAG_macID, params[1]));
				parameters.add(new BasicNameValuePair(TAG_OTPRefNO, params[2]));
				parameters.add(new BasicNameValuePair(TAG_RcvrID, receiverID));
				parameters.add(new BasicNameValuePair(TAG_UtxnID, params[3]));
				parameters.add(new BasicNameValuePair(TAG_TxnID, params[4]));
				parameters.add(new BasicNameValuePair(TAG_AppKey, params[5]));
				parameters.add(new BasicNameValuePair("mode_type", params[6]));
				age = apiRequests.postRequest(params[0], parameters);
				// Preset so that onPostExecute can show this text if the server reports a status
				// other than "true".
				errormsg= "Resend OTP failed";

				// resendorOTP==2 : otp verification api call

			} else if (resendORotp == 2) {
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair(TAG_macID, params[1]));
				parameters.add(new BasicNameValuePair(TAG_OTPRefNO, params[2]));
				parameters.add(new BasicNameValuePair(TAG_OTP, params[3]));
				parameters.add(new BasicNameValuePair(TAG_RcvrID, params[4]));
				parameters.add(new BasicNameValuePair(TAG_AppKey, params[5]));
				parameters.add(new BasicNameValuePair("mode_type", params[6]));
				age = apiRequests.postRequest(params[0], parameters);
				// Same use as the resend message: shown when verification returns a status other
				// than "true".
				errormsg= "OTP verification failed";
			}

			return age;

		}

		@Override
		protected void onPostExecute(String result) {
			// dismiss dialogue box
			Dialog.dismiss();
			// Only bodies that look like JSON are parsed; anything else, such as an error string,
			// is turned into a message by respMessage.
			if (result.startsWith("{") || result.startsWith("[")) {
				if (parseJsonResponse(result)) {
					if(resendORotp==2) {
						// Whether or not the delete succeeded, the user is sent back to
						// IMPSActivity and this screen is finished.
						if(status.equals("true")) {
							Toast.makeText(IMPSOTPVerfcnDeleteBenefActivity.this,R.string.successfully_deleted , Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText(IMPSOTPVerfcnDeleteBenefActivity.this, errormsg, Toast.LENGTH_SHORT).show();

						}
						Intent intent = new Intent(IMPSOTPVerfcnDeleteBenefActivity.this, IMPSActivity.class);
						startActivity(intent);
						finish();
					}
					else if(resendORotp==1) {
						if(status.equals("true")) {
							// Hiding the button after a successful resend means the OTP can be
							// requested again only once per visit.
							btnOTPResend.setVisibility(View.GONE);
						} else {
							Toast.makeText(IMPSOTPVerfcnDeleteBenefActivity.this, errormsg, Toast.LENGTH_SHORT).show();
						}
					}

				} else {
					// errormsg here is the JSON exception text or the message preset in
					// doInBackground; after a 401 or 403 it is shown even though the activity is
					// already finishing.
					Toast.makeText(IMPSOTPVerfcnDeleteBenefActivity.this, errormsg, Toast.LENGTH_SHORT).show();
				}

			} else {
				errormsg= helpersfn.respMessage(result);
				Toast.makeText(IMPSOTPVerfcnDeleteBenefActivity.this, errormsg, Toast.LENGTH_SHORT).show();
			}

		}

	}
}
