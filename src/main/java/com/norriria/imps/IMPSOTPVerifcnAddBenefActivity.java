/*
 * Collects the one-time password that approves a newly added IMPS beneficiary and posts it to the
 * server, or asks for it to be resent. onCreate reads the sender, receiver and OTP reference from
 * the intent. onClick sets resendORotp and starts an OTPVerification task with positional
 * arguments. The task posts on a background thread and then, on the UI thread, passes JSON replies
 * to parseJsonResponse. An approved OTP returns to IMPSActivity with the same mode, a successful
 * resend hides the resend button, and failures show errormsg.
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

public class IMPSOTPVerifcnAddBenefActivity extends BaseActivity implements
		View.OnClickListener {
	HelperFunctions helpersfn;
	HelperIMPS helperIMPS;
	JSONObject jsonObject = null;
	Context context;
	Button btnOTPSubmit;
	Button btnOTPResend;
	EditText txtOTP;
	ConnectionDetector cd;
	String senderID,otpRefNo,receiverID, url,status, errormsg,appKey;
	private String regUser, mode;
	Calendar c;
	SimpleDateFormat dateformat;
	Date d1 = null;
	Date d2 = null;
	String timeStart, timeEnd;
	/**
	 * 1 for resend, 2 for verify; the task reads it on both threads, so it must keep its value
	 * until that task's onPostExecute runs.
	 */
	int resendORotp = 0;
	private String TAG_Status = "status",
			TAG_macID = "mac_id",TAG_AppKey="appKey",TAG_OTP="otp",TAG_SndrID="senderid",TAG_ReceiverID="receiverid"
			,TAG_OtpRefNo="otpRefNo",TAG_Message="message",TAG_MODE_TYPE="mode_type";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_impsotpverifcn_add_benef);
		context=this;
		mode = getIntent().getStringExtra("mode");
		btnOTPSubmit = findViewById(R.id.btn_otpSubmit);
		btnOTPSubmit.setOnClickListener(this);
		btnOTPResend = findViewById(R.id.btn_otprsnd);
		btnOTPResend.setOnClickListener(this);
		txtOTP = findViewById(R.id.txtOTP);
		senderID="1";
		helperIMPS = new HelperIMPS(IMPSOTPVerifcnAddBenefActivity.this);
		helpersfn = new HelperFunctions(
				IMPSOTPVerifcnAddBenefActivity.this);
		regUser=helpersfn.getCustomerName();
		cd = new ConnectionDetector(getApplicationContext());
		dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		c = Calendar.getInstance();

		// Stamped once, so every resend wait is measured from when this screen opened, at
		// whole-second precision.
		timeStart = dateformat.format(c.getTime());
		
		// The keys differ in case: "senderid" through TAG_SndrID, but "otpRefNo" and "receiverID"
		// as literals; the caller must use these exact keys.
		senderID=getIntent().getExtras().getString(TAG_SndrID);
		otpRefNo=getIntent().getExtras().getString("otpRefNo");
		receiverID=getIntent().getExtras().getString("receiverID");

		Log.e("senderID",senderID);
		Log.e("otpRefNo",otpRefNo);
		Log.e("receiverID",receiverID);
		String ip = this.getString(R.string.ip);
		appKey = this.getString(R.string.appKey);
		url = ip + "/imps/";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_otpSubmit:
			resendORotp = 2;
			String otp = txtOTP.getText().toString();
			if (otp.trim().isEmpty())
				Toast.makeText(IMPSOTPVerifcnAddBenefActivity.this,
						R.string.otp_should_not_empty, Toast.LENGTH_SHORT).show();
			else {
				if (cd.isConnectingToInternet()) {
					OTPVerification otpvf = new OTPVerification();
					// The verify branch reads these by position: 0 url, 1 MAC id, 2 app key, 3
					// OTP, 4 sender, 5 receiver, 6 OTP reference, 7 mode.
					otpvf.execute(url + "approveReceiver/", helperIMPS.getMacID(),
							appKey, otp, senderID,receiverID,otpRefNo,mode);
				} else
					Toast.makeText(IMPSOTPVerifcnAddBenefActivity.this,
							R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT)
							.show();
			}
			break;
		case R.id.btn_otprsnd:
			resendORotp = 1;
			c = Calendar.getInstance();
			timeEnd = dateformat.format(c.getTime());
			try {
				d1 = dateformat.parse(timeStart);
				d2 = dateformat.parse(timeEnd);
			} catch (ParseException e) {
				ErrorReporting.reportError(e, getClass().getName(), regUser);
				e.printStackTrace();
			}

			// Get msec from each, and subtract.
			long diff = d2.getTime() - d1.getTime();
			// This is a whole-minute count. At 50 s it is 0 and the resend is refused;
			// at 70 s it is 1 and the resend is sent.
			long diffMinutes = diff / (60 * 1000);

			// Zero means less than a full minute has passed since onCreate. Because timeStart
			// never moves, resends are allowed after that first minute until a successful resend
			// hides the button.
			if (diffMinutes <= 0)
				Toast.makeText(IMPSOTPVerifcnAddBenefActivity.this,
						R.string.please_try_after_one_minute, Toast.LENGTH_SHORT).show();
			else {
				if (cd.isConnectingToInternet()) {
					OTPVerification otpsndvf = new OTPVerification();
					// The resend branch reads these by position: 0 url, 1 MAC id, 2 app key, 3
					// sender, 4 receiver, 5 mode; no OTP reference is sent on resend.
					otpsndvf.execute(url + "resendOtpBeneficiary/",
							helperIMPS.getMacID(),
							appKey,senderID,receiverID,mode);
					
				} else
					Toast.makeText(IMPSOTPVerifcnAddBenefActivity.this,
							R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT)
							.show();
			}
			break;
		default:
			break;
		}
	}

	public class OTPVerification extends AsyncTask<String, Void, String> {
		private ProgressDialog Dialog = new ProgressDialog(
				IMPSOTPVerifcnAddBenefActivity.this, R.style.CustomDialog);
		
		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.verifying_otp));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			// Left as "false" if resendORotp is neither 1 nor 2, and onPostExecute routes that to
			// respMessage.
			String result = "false";
			APIRequests httpCon = new APIRequests(context);

			if (resendORotp == 1) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				nameValuePairs.add(new BasicNameValuePair(TAG_macID, params[1])); 
				nameValuePairs.add(new BasicNameValuePair(TAG_AppKey, params[2])); 
				nameValuePairs.add(new BasicNameValuePair(TAG_SndrID, params[3])); 
				nameValuePairs.add(new BasicNameValuePair(TAG_ReceiverID, params[4])); 
				nameValuePairs.add(new BasicNameValuePair(TAG_MODE_TYPE, params[5])); 
				
				result = httpCon.postRequest(params[0], nameValuePairs);
				// This is the fallback message for a JSON reply without status "true";
				// parseJsonResponse replaces it with the server's message or the exception text.
				errormsg="Resend OTP failed";
			} 
			else if (resendORotp == 2) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair(TAG_macID, params[1])); 
				nameValuePairs.add(new BasicNameValuePair(TAG_AppKey, params[2])); 
				nameValuePairs.add(new BasicNameValuePair(TAG_OTP, params[3])); 
				nameValuePairs.add(new BasicNameValuePair(TAG_SndrID, params[4])); 
				nameValuePairs.add(new BasicNameValuePair(TAG_ReceiverID, params[5])); 
				nameValuePairs.add(new BasicNameValuePair(TAG_OtpRefNo, params[6])); 
				nameValuePairs.add(new BasicNameValuePair(TAG_MODE_TYPE, params[7])); 
				
				result = httpCon.postRequest(params[0], nameValuePairs);
				errormsg="OTP verification failed";
			}
			Log.d("respotp", result);
			return result; 
		}
		
		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();
			Log.e("otp send or resend", result);
			// A reply that begins with neither a brace nor a bracket is not parsed; respMessage
			// turns it into the message shown.
			if (!result.startsWith("{") && !result.startsWith("[")) {
				errormsg = helpersfn
						.respMessage(result);
				Toast.makeText(IMPSOTPVerifcnAddBenefActivity.this, errormsg,
						Toast.LENGTH_SHORT).show();
			} else {
				if (parseJsonResponse(result)) {
					if (resendORotp == 2) {
						Toast.makeText(IMPSOTPVerifcnAddBenefActivity.this,
								R.string.benef_added_succesfully, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(
								IMPSOTPVerifcnAddBenefActivity.this,
								IMPSActivity.class);
						// mode is passed on so IMPSActivity opens in the same mode this screen was
						// started with.
						intent.putExtra("mode", mode);
						startActivity(intent);
						finish();
					} else if (resendORotp == 1)
						btnOTPResend.setVisibility(View.GONE);
				} else {
					// Shown as a long toast. This path is also reached after a 401 or 403
					// redirect, where errormsg still holds the fallback set in doInBackground.
					Toast.makeText(IMPSOTPVerifcnAddBenefActivity.this,
							errormsg, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Returns true only for a status of "true", trimmed and in any case. For "false" it copies the
	 * "message" field into errormsg. For exactly "401" or "403" it shows a toast, opens
	 * Reg_mPinActivity and finishes. Any other status keeps the fallback errormsg. A malformed
	 * reply or a missing field puts the exception message in errormsg and returns false.
	 */
	public boolean parseJsonResponse(String result) {
		boolean back = false;
		try {
			jsonObject = new JSONObject(result);
			status = jsonObject.getString(TAG_Status);

			if (status.trim().equalsIgnoreCase("true")) {
				back = true;
			} else if (status.trim().equalsIgnoreCase("false"))
				errormsg = jsonObject.getString(TAG_Message);
			else if ((status.matches("403"))
					|| (status.matches("401"))) {
				Toast.makeText(IMPSOTPVerifcnAddBenefActivity.this,
						R.string.token_authentication_failed, Toast.LENGTH_SHORT) .show();
				Intent intent = new Intent(IMPSOTPVerifcnAddBenefActivity.this,
						Reg_mPinActivity.class);
				startActivity(intent);
				IMPSOTPVerifcnAddBenefActivity.this.finish();
			}
		} catch (JSONException e) {
			errormsg = e.getMessage();
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			e.printStackTrace();
		}

		return back;

	}
}
