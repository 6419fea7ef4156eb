/*
 * Finishes an IMPS fund transfer. It takes the OTP the user typed and posts it, with the transfer
 * details handed over by the previous screen, to the server's payment-verification endpoint, or
 * asks the server to resend the OTP. onCreate reads the request ID, sender mobile number, account,
 * IFSC and amount from the launching Intent and records the screen's start time. onClick sets the
 * shared resendORotp flag to 2 (verify) or 1 (resend) before it starts OTPVerification. That task
 * reads the same flag in doInBackground and onPostExecute to pick the parameter list and how the
 * reply is handled. A verified transfer returns to IMPSNEWActivity, and a successful resend hides
 * the resend button.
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
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.TrnResponse;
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

public class IMPSNEWOTPVerfcnFndTrnsfrActivity extends  BaseActivity implements View.OnClickListener {
	JSONObject jsonObject = null;
	ConnectionDetector cd;
	/**
	 * errormsg gets a default failure text in doInBackground, and parseJsonResponse or respMessage
	 * may replace it before onPostExecute shows it.
	 */
	String url,status,errorcode,errormsg, RequestID,appKey, SenderAcNo;
	Context context;
	private String recIFSC,recAcc,Amount,senderMobNo,regUser;
	EditText txtOTP;
	Button btnOTPSubmit,btnOTPResend;
	HelperIMPS helperIMPS;
	TextView txtTxnID;
	Date d1 = null;
	Date d2 = null;
	Calendar c;
	TrnResponse objResponse;
	/**
	 * Stays 0 until the first click; onClick always sets it before a task is started, and it
	 * decides both the request sent and how the reply is read.
	 */
	int resendORotp = 0; // verify otp-> 2 resend otp->1
	private String TAG_macID = "mac_id";
	private String TAG_AppKey = "appKey";
	private String TAG_OTP = "otp";
	private String TAG_Status = "status";
	private String TAG_ErrorCode = "error_code";
	/**
	 * timeStart is fixed in onCreate and never reset, so the one-minute resend wait counts from
	 * when the screen opened, not from the last resend.
	 */
	String timeStart, timeEnd;
	SimpleDateFormat dateformat;
	DatabaseHelper dbhelper;
	HelperFunctions helpersfn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_impspayment_otp);
		Log.d("on create", "otp");
		context=this;
		cd = new ConnectionDetector(getApplicationContext());
		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);
		regUser = helpersfn.getCustomerName();
		btnOTPSubmit = findViewById(R.id.btn_paymntotpSubmit);
		btnOTPSubmit.setOnClickListener(this);
		btnOTPResend = findViewById(R.id.btn_paymntotprsnd);
		btnOTPResend.setOnClickListener(this);
		txtOTP = findViewById(R.id.txtpaymntOTP);

		txtTxnID=findViewById(R.id.txtmsg);

		String IP1 = context.getString(R.string.ip);
		appKey = context.getString(R.string.appKey);
		url = IP1+"/imps/";
		SenderAcNo = getIntent().getExtras().getString("SenderAcNo");

		// The Intent must carry responseObj, because its sender mobile number and request ID are
		// read straight away.
		objResponse =  (TrnResponse) getIntent().getSerializableExtra("responseObj");
		recIFSC=getIntent().getStringExtra("recIFSC");
		recAcc=getIntent().getStringExtra("recAcc");
		senderMobNo=objResponse.getSenderMobileNo();
		RequestID = objResponse.getRequestID();

		// Second precision is enough because resend gating only compares whole minutes; the same
		// format both writes and parses back each timestamp.
		dateformat = new SimpleDateFormat(
				"MM/dd/yyyy HH:mm:ss");
		c = Calendar.getInstance();
		timeStart = dateformat.format(c.getTime());
		dbhelper=new DatabaseHelper(this);
		Amount=getIntent().getStringExtra("amount");




	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_paymntotpSubmit:
				// The flag is set before the empty check, so it changes even when no request is
				// sent.
				resendORotp=2;
				String OTP=txtOTP.getText().toString();
				if(OTP.trim().isEmpty()){
					Toast.makeText(IMPSNEWOTPVerfcnFndTrnsfrActivity.this, R.string.please_enter_the_otp, Toast.LENGTH_SHORT).show();
				}else {
					if(cd.isConnectingToInternet()){
						// Argument order must match the params indexes in doInBackground's verify
						// branch: 0 URL, 1 MAC ID, 2 request ID, 3 OTP, 4 app key, 5 sender
						// account, 6 amount, 7 IFSC, 8 receiving account, 9 sender mobile.
						new OTPVerification().execute(url + "newpaymentVerification/",helperIMPS.getMacID(),
								RequestID,OTP,appKey,SenderAcNo,Amount,recIFSC,recAcc,senderMobNo);

					}else{
						Toast.makeText(IMPSNEWOTPVerfcnFndTrnsfrActivity.this,R.string.please_check_your_connection_and_try_again,Toast.LENGTH_SHORT).show();

					}
				}
				break;
			case R.id.btn_paymntotprsnd:

				resendORotp=1;
				c = Calendar.getInstance();
				// Both times are formatted and then parsed back, so milliseconds are dropped and
				// the difference is in whole seconds.
				timeEnd = dateformat.format(c.getTime());
				try {
					d1 = dateformat.parse(timeStart);
					d2 = dateformat.parse(timeEnd);
				} catch (ParseException e) {
					ErrorReporting.reportError(e, getClass().getName(),regUser );
					e.printStackTrace();
				}
				long diff = d2.getTime() - d1.getTime();
				// Integer division floors to whole minutes: 59 s gives 0 and shows the wait
				// message, while 61 s gives 1 and allows the resend.
				long diffMinutes = diff / (60 * 1000);
				Log.d("diffMinutes", Long.toString(diffMinutes));
				if (diffMinutes <= 0) {
					Toast.makeText(IMPSNEWOTPVerfcnFndTrnsfrActivity.this, R.string.please_try_after_one_minute, Toast.LENGTH_SHORT).show();

				} else {
					if(cd.isConnectingToInternet()){
						// Resend order is 0 URL, 1 MAC ID, 2 request ID, 3 app key, 4 sender
						// account, 5 sender mobile, matching doInBackground's resend branch.
						new OTPVerification().execute(url+"newrePaymentVerification/",helperIMPS.getMacID(),RequestID,appKey,SenderAcNo,senderMobNo );
					}else{
						Toast.makeText(IMPSNEWOTPVerfcnFndTrnsfrActivity.this,R.string.please_check_your_connection_and_try_again,Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}




	/**
	 * Used only for resend replies. It returns true only when status equals "true", ignoring case
	 * and surrounding spaces. getString throws if status or error_code is missing, so a reply
	 * without error_code counts as a failure even when status is true.
	 */
	public boolean parseJsonResponse(String responseJsonString) {
		boolean success;
		try {

			jsonObject = new JSONObject(responseJsonString);

			status = jsonObject.getString(TAG_Status);
			errorcode = jsonObject.getString(TAG_ErrorCode);
			if(status.trim().equalsIgnoreCase("true")) {
				success = true;
			}
			else {
				success = false;
			}
		} catch (JSONException e) {
			ErrorReporting.reportError(e, getClass().getName(),regUser );
			// When only error_code was missing, status already holds this reply's value, so a 403
			// or 401 status maps to the token message; otherwise the exception text is shown.
			if(status != null && status.matches("403"))
				errormsg = "Token Authentication Failed";
			else if(status != null && status.matches("401"))
				errormsg = "Token Authentication Failed";
			else
				errormsg = e.getMessage();
			e.printStackTrace();
			success = false;
		}
		return success;
	}



	/**
	 * Each instance runs one request. Its progress dialog is built with the instance, shown in
	 * onPreExecute and dismissed in onPostExecute.
	 */
	public class OTPVerification extends AsyncTask<String, Void, String> {
		private ProgressDialog Dialog = new ProgressDialog(IMPSNEWOTPVerfcnFndTrnsfrActivity.this,R.style.CustomDialog);
		@Override
		protected String doInBackground(String... params) {

			// Returned unchanged if resendORotp is neither 1 nor 2.
			String responseJsonString = "false";
			APIRequests httpClientHelper = new APIRequests(context);
			if(resendORotp==1)//resend otp
			{
				List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
				urlParameters.add(new BasicNameValuePair(TAG_macID, params[1]));
				urlParameters.add(new BasicNameValuePair("RequestID", params[2]));
				urlParameters.add(new BasicNameValuePair(TAG_AppKey, params[3]));
				urlParameters.add(new BasicNameValuePair("SenderAcNo", params[4]));
				urlParameters.add(new BasicNameValuePair("SenderMobileNo",  params[5]));
				responseJsonString = httpClientHelper.postRequest(params[0], urlParameters);
				errormsg = "Resend OTP failed";
			}
			else if(resendORotp==2){ //verify otp
				List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();

				urlParameters.add(new BasicNameValuePair(TAG_macID, params[1]));
				urlParameters.add(new BasicNameValuePair("RequestID", params[2]));
				urlParameters.add(new BasicNameValuePair(TAG_OTP, params[3]));
				urlParameters.add(new BasicNameValuePair(TAG_AppKey, params[4]));
				// The customer name is read from the local database on the background thread
				// rather than passed in params.
				urlParameters.add(new BasicNameValuePair("custName",dbhelper.getCustomerName()));
				urlParameters.add(new BasicNameValuePair("SenderAcNo", params[5]));
				urlParameters.add(new BasicNameValuePair("amount", params[6]));
				urlParameters.add(new BasicNameValuePair("BenefIFSC",params[7]));
				urlParameters.add(new BasicNameValuePair("RecAcc",params[8]));
				urlParameters.add(new BasicNameValuePair("SenderMobileNo", params[9]));

				responseJsonString = httpClientHelper.postRequest(params[0], urlParameters);
				errormsg = "OTP verification failed";
			}

			return responseJsonString;

		}

		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();
			// Verify replies are parsed directly. A JSON error, non-JSON text, or a missing status
			// or message key all end in the generic toast.
			if(resendORotp==2) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getString("status").equalsIgnoreCase("true")) {
						Toast.makeText(IMPSNEWOTPVerfcnFndTrnsfrActivity.this, R.string.fund_successfully_transferred,
								Toast.LENGTH_SHORT).show();
						Intent i = new Intent(IMPSNEWOTPVerfcnFndTrnsfrActivity.this, IMPSNEWActivity.class);
						// IMPSNEWActivity gets the sender account back under the lowercase
						// senderAcNo key.
						i.putExtra("senderAcNo", SenderAcNo);
						startActivity(i);
						finish();
					} else {
						String message = json.getString("message");
						new CommonErrorDialog(IMPSNEWOTPVerfcnFndTrnsfrActivity.this, "Error!", message).show();

					}
				} catch (Exception ex) {
					Toast.makeText(IMPSNEWOTPVerfcnFndTrnsfrActivity.this, "Something went wrong",
							Toast.LENGTH_SHORT).show();
				}
			}
			else if(resendORotp==1) {
				// A reply starting with "[" still goes to parseJsonResponse, where JSONObject
				// rejects it and the exception message becomes errormsg.
				if (result.startsWith("{") || result.startsWith("[")) {
					if (parseJsonResponse(result))
					{
						// The button is hidden after one successful resend, so the user can resend
						// at most once on this screen.
						btnOTPResend.setVisibility(View.GONE);
					} else {
						Toast.makeText(IMPSNEWOTPVerfcnFndTrnsfrActivity.this, errormsg, Toast.LENGTH_SHORT).show();
					}
				} else {
					// Any reply not starting with a brace or bracket is turned into display text
					// by respMessage.
					errormsg = helpersfn.respMessage(result);
					Toast.makeText(IMPSNEWOTPVerfcnFndTrnsfrActivity.this, errormsg, Toast.LENGTH_SHORT).show();
				}
			}

		}

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.verifying_otp));
			// Not cancelable, so the screen stays blocked until onPostExecute dismisses the
			// dialog.
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}
	}


}
