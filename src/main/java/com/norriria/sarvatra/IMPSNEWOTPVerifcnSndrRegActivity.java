/*
 * Completes IMPS sender registration. It sends the OTP the user entered, with the sender ID,
 * number, account number and request ID passed in by the previous screen, to the
 * sender-verification endpoint, or requests a fresh OTP. onClick sets the shared resendORotp flag
 * to 2 for verify or 1 for resend and starts OTPVerification. That task's doInBackground and
 * onPostExecute read the flag to build the request and interpret the reply. A resend is only
 * allowed once a full minute has passed since onCreate, and a successful verification opens
 * IMPSNEWActivity and closes this screen.
 */
package com.norriria.sarvatra;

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
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.CommonErrorDialog;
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

public class IMPSNEWOTPVerifcnSndrRegActivity extends  BaseActivity implements View.OnClickListener {
	JSONObject jsonObject = null;
	ConnectionDetector cd;
	String url,number,acno,errormsg,senderID,RequestID,appKey;
	Context context;
	/**
	 * senderAcNo is only forwarded to IMPSNEWActivity after a successful registration; it is never
	 * sent to the server.
	 */
	private String senderAcNo,regUser;
	EditText txtOTP;
	Button btnOTPSubmit,btnOTPResend;
	HelperIMPS helperIMPS;
	Date d1 = null;
	Date d2 = null;
	Calendar c;
	/**
	 * Stays 0 until the first click; onClick always sets it before a task runs.
	 */
	int resendORotp = 0; // verify otp-> 2 resend otp->1
	private String TAG_Status = "status";
	private String TAG_macID = "mac_id";
	private String TAG_AppKey = "appKey";
	private String TAG_OTP = "otp";
	private String TAG_SndrID = "senderid";
	String timeStart, timeEnd,status;
	SimpleDateFormat dateformat;
	HelperFunctions helpersfn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_impsotpverifcn);
		context=this;

		btnOTPSubmit = findViewById(R.id.btn_otpSubmit);
		btnOTPSubmit.setOnClickListener(this);
		btnOTPResend = findViewById(R.id.btn_otprsnd);
		btnOTPResend.setOnClickListener(this);
		txtOTP = findViewById(R.id.txtOTP);

		// getExtras() must return a bundle, so this screen has to be started with extras.
		senderID = getIntent().getExtras().getString(TAG_SndrID);
		number = getIntent().getExtras().getString("number");
		acno = getIntent().getExtras().getString("acno");
		RequestID = getIntent().getExtras().getString("requestid");
		senderAcNo = getIntent().getStringExtra("senderAcNo");
		Log.d("values", "are" + number);
		Log.d("values", "are" + acno);

		helperIMPS = new HelperIMPS(this);
		helpersfn =new HelperFunctions(this);
		regUser=helpersfn.getCustomerName();
		cd = new ConnectionDetector(getApplicationContext()); 
		dateformat = new SimpleDateFormat(
				"MM/dd/yyyy HH:mm:ss");
		c = Calendar.getInstance();
		// The resend wait is measured from here, and timeStart is never updated afterwards.
		timeStart = dateformat.format(c.getTime());
		String IP = context.getString(R.string.ip);
		appKey = context.getString(R.string.appKey);
		url = IP+"/imps/";
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_otpSubmit:
			resendORotp=2;
			String OTP=txtOTP.getText().toString();
			if(OTP.trim().isEmpty()){
				Toast.makeText(IMPSNEWOTPVerifcnSndrRegActivity.this, R.string.otp_should_not_empty, Toast.LENGTH_SHORT).show();
			}else {
				if(cd.isConnectingToInternet()){
					// Order must match doInBackground's verify indexes: 0 URL, 1 MAC ID, 2 app
					// key, 3 OTP, 4 sender ID, 5 number, 6 account number, 7 request ID.
					new OTPVerification().execute(url+"newsenderVerification/",helperIMPS.getMacID(),appKey,OTP,senderID,number,acno,RequestID);
				}else{
					Toast.makeText(IMPSNEWOTPVerifcnSndrRegActivity.this,R.string.please_check_your_connection_and_try_again,Toast.LENGTH_SHORT).show();
				}
			}

			break;

		case R.id.btn_otprsnd:	
			resendORotp=1;
			c = Calendar.getInstance();
			timeEnd = dateformat.format(c.getTime());
			try {
				d1 = dateformat.parse(timeStart);
				d2 = dateformat.parse(timeEnd);
			} catch (ParseException e) {
				ErrorReporting.reportError(e, getClass().getName(),regUser );
				e.printStackTrace();
			}
			long diff = d2.getTime() - d1.getTime();
			// Both stamps are second-precision strings parsed back, and the division floors to
			// minutes: 45 s gives 0 and shows the wait toast, while 90 s gives 1 and sends the
			// request.
			long diffMinutes = diff / (60 * 1000);
			if (diffMinutes <= 0) {
				Toast.makeText(IMPSNEWOTPVerifcnSndrRegActivity.this, R.string.please_try_after_one_minute, Toast.LENGTH_SHORT).show();
				
			} else {
				if(cd.isConnectingToInternet()){
					// Resend order is 0 URL, 1 MAC ID, 2 app key, 3 sender ID, 4 number, 5 account
					// number, 6 request ID; with no OTP, every later index shifts down by one
					// compared with verify.
					new OTPVerification().execute(url+"newreSenderVerification/",helperIMPS.getMacID(),appKey,senderID,number,acno,RequestID);
				}else{
					Toast.makeText(IMPSNEWOTPVerifcnSndrRegActivity.this,R.string.please_check_your_connection_and_try_again,Toast.LENGTH_SHORT).show();
				}
			}
			
			
			break;
		}

	}
	
	/**
	 * Used only for resend replies; success needs a status equal to true in any case. A 403 or 401
	 * status sets the token message, any other false status leaves errormsg at the "Resend OTP
	 * failed" text set in doInBackground, and a parse error replaces it with the exception
	 * message.
	 */
	public boolean parseJsonResponse(String responseJsonString) {
    	boolean success = false;
		try {

 		jsonObject = new JSONObject(responseJsonString);

        status = jsonObject.getString(TAG_Status);
 
        if(status.trim().equalsIgnoreCase("True"))
				success = true;
		else if(status.matches("403"))
		errormsg = "Token Authentication Failed";
		else if(status.matches("401"))
		errormsg = "Token Authentication Failed";

		} catch (JSONException e) {
			errormsg = e.getMessage();
			ErrorReporting.reportError(e, getClass().getName(),regUser );
			e.printStackTrace();
		}
		return success;
	 }
	

	public class OTPVerification extends AsyncTask<String, Void, String> {
		private ProgressDialog Dialog = new ProgressDialog(IMPSNEWOTPVerifcnSndrRegActivity.this,R.style.CustomDialog);
		@Override
		protected String doInBackground(String... params) {

			String responseJsonString = "false";
			APIRequests httpClientHelper = new APIRequests(context);
			if(resendORotp==1)//resend otp
			{
				// The capacity hints equal the parameter counts: six for resend and seven for
				// verify.
				List<NameValuePair> urlParameters = new ArrayList<NameValuePair>(6);
				urlParameters.add(new BasicNameValuePair(TAG_macID, params[1]));
				urlParameters.add(new BasicNameValuePair(TAG_AppKey, params[2]));
				urlParameters.add(new BasicNameValuePair(TAG_SndrID, params[3]));
				urlParameters.add(new BasicNameValuePair("number", params[4]));
				urlParameters.add(new BasicNameValuePair("acno",params[5])); 
				urlParameters.add(new BasicNameValuePair("requestid",params[6])); 

				responseJsonString = httpClientHelper.postRequest(params[0], urlParameters);
				errormsg = "Resend OTP failed";
			}
			else if(resendORotp==2){ //verify otp
				List<NameValuePair> urlParameters = new ArrayList<NameValuePair>(7);

				urlParameters.add(new BasicNameValuePair(TAG_macID, params[1]));
				urlParameters.add(new BasicNameValuePair(TAG_AppKey, params[2]));
				urlParameters.add(new BasicNameValuePair(TAG_OTP, params[3]));
				urlParameters.add(new BasicNameValuePair(TAG_SndrID, params[4]));
				urlParameters.add(new BasicNameValuePair("number", params[5]));
				urlParameters.add(new BasicNameValuePair("acno",params[6])); 
				urlParameters.add(new BasicNameValuePair("requestid",params[7])); 

				responseJsonString = httpClientHelper.postRequest(params[0], urlParameters);
				errormsg = "OTP verification failed";
			}

			Log.d("respotp",responseJsonString);


			return responseJsonString;
			
		}

		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();

			Log.d("otp send or resend",result);

			if(resendORotp==2){
				try {
					JSONObject json = new JSONObject(result);

					// On success the account number from the Intent goes to IMPSNEWActivity and
					// this screen finishes, so back does not return to the OTP form.
					if (json.getString("status").equalsIgnoreCase("true")) {
						Toast.makeText(IMPSNEWOTPVerifcnSndrRegActivity.this, R.string.sender_registration_succesfully_completed,Toast.LENGTH_SHORT).show();
						Intent i5 = new Intent(IMPSNEWOTPVerifcnSndrRegActivity.this, IMPSNEWActivity.class);
						i5.putExtra("senderAcNo",senderAcNo);
						startActivity(i5);
						finish();
					}
					else{
						// A failed status must come with a message key; without it the exception
						// path shows the generic toast instead.
						String message = json.getString("message");
						new CommonErrorDialog(IMPSNEWOTPVerifcnSndrRegActivity.this, "Error!", message).show();

					}
				}
				catch(Exception ex){
					Toast.makeText(IMPSNEWOTPVerifcnSndrRegActivity.this, "Something went wrong",Toast.LENGTH_SHORT).show();
				}

			}
			else if(resendORotp==1) {
				// Only text starting with a brace or bracket is treated as JSON; anything else
				// goes to respMessage.
				if(result.startsWith("{") || result.startsWith("["))
				{
					if (parseJsonResponse(result))
						btnOTPResend.setVisibility(View.GONE);
					else {
						Toast.makeText(IMPSNEWOTPVerifcnSndrRegActivity.this, errormsg, Toast.LENGTH_LONG).show();
						// Unlike the fund-transfer screen, a failed resend with a JSON reply
						// closes this OTP screen after the toast.
						finish();
					}
				}
				else {
					errormsg = helpersfn.respMessage(result);
					Toast.makeText(IMPSNEWOTPVerifcnSndrRegActivity.this, errormsg, Toast.LENGTH_SHORT).show();
				}
			}

		}
		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getResources().getString(R.string.verifying_otp));
			// Not cancelable, so the screen stays blocked until onPostExecute dismisses the
			// dialog.
			Dialog.setCancelable(false);
			Dialog.show();			
			super.onPreExecute();
		}
	}


}
