/*
 * Confirms the deletion of a saved beneficiary with a one-time password, or asks for the password
 * to be sent again. The screen is opened with the OTP reference number, receiver id and mode as
 * extras. Both buttons run OTPVerification against the same confirm-delete-receiver endpoint, and
 * the resendORotp field, set in onClick just before execute, decides which parameter list
 * doInBackground sends. onPostExecute reads status, set by parseJsonResponse, and errormsg, set
 * first in doInBackground and possibly replaced while parsing. Submitting an OTP closes the screen
 * whether or not it succeeds, while a resend is allowed only after a minute.
 */
package com.norriria.maximus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

public class MaximusDeleBenefByOTP extends BaseActivity implements
		View.OnClickListener {

	Button btnOTPSubmit,btnOTPResend;
	EditText txtOTP;
	Context context;
	ConnectionDetector cd;

	JSONObject jsonObject = null;
	/**
	 * status and errormsg are written by OTPVerification and parseJsonResponse and read back in
	 * onPostExecute, so they reflect only the most recent request.
	 */
	String errormsg,errorcode,status,url,timeStart, timeEnd,AcNo,OtpRefNo,otpRefNo,txnID,uTxnID,appKey,receiverID;
	private String IsIMPS;
	/*
	 * resend Or Otp value is to identify resend(pass as 1) or OTP submit( pass as 2) in Async task called by same
	 * */
	int resendORotp = 0;
	Calendar c;
	SimpleDateFormat dateformat;
	Date d1 = null;
	Date d2 = null;
	HelperIMPS helperIMPS;
	HelperFunctions helpersfn;
	private String regUser;
	private String mode;

	//Deleting by otp web service parameters
	private String TAG_OTPRefNO = "otpRefNo", TAG_OTP = "otp", TAG_macID = "mac_id", TAG_UtxnID = "user_txn_id",  TAG_RcvrID = "receiver_id", TAG_TxnID = "txn_id";
	private String TAG_Status = "status", TAG_AppKey = "appKey";

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While helpersfn.LogOut() returns 1, touch events are not dispatched to any view.
		if(helpersfn.LogOut()==1)
			return false;
		return super.dispatchTouchEvent(event);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maximus_dele_benef_by_otp);
		context = MaximusDeleBenefByOTP.this;
		cd = new ConnectionDetector(getApplicationContext());
		helperIMPS = new HelperIMPS(this);
		mode = getIntent().getStringExtra("mode");
		btnOTPSubmit = findViewById(R.id.btn_paymntotpSubmit);
		btnOTPSubmit.setOnClickListener(this);

		btnOTPResend = findViewById(R.id.btn_paymntotprsnd);
		btnOTPResend.setOnClickListener(this);
		helpersfn = new HelperFunctions(this);
		regUser = helpersfn.getCustomerName();
		txtOTP = findViewById(R.id.txtpaymntOTP);

		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		url = ip + "/imps/";

		// getExtras() must be non-null, so this screen has to be opened with extras.
		otpRefNo = getIntent().getExtras().getString("otpRefNo");
		receiverID = getIntent().getExtras().getString(TAG_RcvrID);
		IsIMPS = getIntent().getStringExtra("IsIMPS");
		dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		c = Calendar.getInstance();
		// timeStart is set only here, to one-second precision, so the resend wait is counted from
		// when the screen opened.
		timeStart = dateformat.format(c.getTime());

	}

	@Override
	public void onClick(View v) {


		switch (v.getId()) {

			case R.id.btn_paymntotpSubmit:
				resendORotp = 2;
				String otp = txtOTP.getText().toString();
				// Only blank input is rejected; the OTP is sent untrimmed.
				if (otp.trim().isEmpty()) {
					Toast.makeText(this, getString(R.string.enter_received_otp), Toast.LENGTH_SHORT).show();
				} else {
					if (cd.isConnectingToInternet()) {
						// Argument order is URL, device id, otpRefNo, OTP, receiverID, app key,
						// mode, matching indexes 0 to 6 read in the resendORotp 2 branch.
						new OTPVerification().execute(url + "confirm-delete-receiver/", helperIMPS.getMacID(),
								otpRefNo, otp, receiverID, appKey, mode);
					} else {
						Toast.makeText(this, getString(R.string.please_check_your_connection_and_try_again), Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;

			case R.id.btn_paymntotprsnd:

				resendORotp = 1;
				c = Calendar.getInstance();
				timeEnd = dateformat.format(c.getTime());

				try {

					// Both times pass through the same format, so milliseconds are dropped before
					// the difference is taken.
					d1 = dateformat.parse(timeStart);
					d2 = dateformat.parse(timeEnd);
				} catch (ParseException e) {
					ErrorReporting.reportError(e, this.getClass().getName(), regUser);
					e.printStackTrace();
				}

				long diff = d2.getTime() - d1.getTime();
				// Only whole minutes count, at one-second precision. For example, 59 s
				// gives 0 (refused) and 61 s gives 1 (allowed).
				long diffMinutes = diff / (60 * 1000);
				Log.d("diffMinutes", Long.toString(diffMinutes));

				if (diffMinutes > 0) {

					if (cd.isConnectingToInternet()) {

						// Arguments fill indexes 0 to 6 for the resendORotp 1 branch; otpRefNo is
						// not passed and is read from the field instead.
						new OTPVerification().execute(
								url + "confirm-delete-receiver/", helperIMPS.getMacID(), receiverID,
								uTxnID, txnID,appKey, mode);
					} else {
						Toast.makeText(this, getString(R.string.please_check_your_connection_and_try_again), Toast.LENGTH_SHORT)
								.show();
					}
				} else {

					Toast.makeText(this, getString(R.string.please_try_after_one_minute), Toast.LENGTH_SHORT)
							.show();
				}

			break;

			default:
			break;
		}
	}

		public class OTPVerification extends AsyncTask<String, Void, String> {
			private ProgressDialog Dialog = new ProgressDialog(MaximusDeleBenefByOTP.this , R.style.CustomDialog);
			@Override
			protected void onPreExecute() {
				Dialog.setMessage(getString(R.string.verifying_otp));
				Dialog.setCancelable(false);
				Dialog.show();
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... arg0) {
				APIRequests api = new APIRequests(context);
				List<NameValuePair> param;
				String respPost = "false";
				// resendORotp is read on the background thread; any value other than 1 or 2 sends
				// nothing and returns "false", which onPostExecute hands to respMessage because it
				// does not start with { or [.
				if(resendORotp == 1) { // resend otp
					param = new ArrayList<>();
					param.add(new BasicNameValuePair(TAG_macID, arg0[1])); // 1
					param.add(new BasicNameValuePair(TAG_OTPRefNO, otpRefNo));
					param.add(new BasicNameValuePair(TAG_RcvrID, arg0[2])); // 2
					param.add(new BasicNameValuePair(TAG_UtxnID, arg0[3])); // 3
					param.add(new BasicNameValuePair(TAG_TxnID, arg0[4])); // 4
					param.add(new BasicNameValuePair(TAG_AppKey, arg0[5])); //5
					param.add(new BasicNameValuePair("mode_type", arg0[6]));

					respPost = api.postRequest(arg0[0], param);
					// This fixed text is shown when the reply's status is not "true", unless
					// parseJsonResponse replaces it with a JSON error message.
					errormsg = "Resend OTP failed";
				} else if(resendORotp == 2) { // otp verification
					param = new ArrayList<>();
					param.add(new BasicNameValuePair(TAG_macID, arg0[1])); // 1
					param.add(new BasicNameValuePair(TAG_OTPRefNO, arg0[2])); // 2
					param.add(new BasicNameValuePair(TAG_OTP, arg0[3])); // 3
					param.add(new BasicNameValuePair(TAG_RcvrID, arg0[4])); // 4
					param.add(new BasicNameValuePair(TAG_AppKey, arg0[5])); // 5
					param.add(new BasicNameValuePair("mode_type", arg0[6]));

					respPost = api.postRequest(arg0[0], param);
					errormsg = "OTP verification failed";
				}

				return respPost;
			}

			@Override
			protected void onPostExecute(String result) {
				Dialog.dismiss();
				if(result.startsWith("{") || result.startsWith("[")) {
					if (parseJsonResponse(result)) {
						if(resendORotp == 2) {
							if (status.equals("true")) {
								Toast.makeText(MaximusDeleBenefByOTP.this ,
										getString(R.string.successfully_deleted), Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(MaximusDeleBenefByOTP.this, errormsg, Toast.LENGTH_SHORT).show();
							}
							// Reached for an OTP submission whatever the status, so the screen
							// closes after either toast.
							finish();
						}else if(resendORotp == 1){
							// The button is hidden after an accepted resend, so resend works once
							// per screen. A refused resend shows its message and keeps the button.
							if (status.equals("true")) {
								btnOTPResend.setVisibility(View.GONE);
							} else {
								Toast.makeText(MaximusDeleBenefByOTP.this, errormsg, Toast.LENGTH_SHORT).show();
							}
						}
						} else {
							// Reached when parseJsonResponse returned false: either a JSON error,
							// whose message is now in errormsg, or a 401/403 status, where the
							// screen is already finishing.
							Toast.makeText(MaximusDeleBenefByOTP.this, errormsg, Toast.LENGTH_SHORT).show();
						}
					} else {
					errormsg = helpersfn.respMessage(result);
					Toast.makeText(MaximusDeleBenefByOTP.this, errormsg, Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * Returns true for any JSON reply whose status is present and not exactly 401 or 403;
		 * status is stored in the field even when the method returns false.
		 */
		public boolean parseJsonResponse(String jsonData) {
			boolean flag = false;
			
			try {
				jsonObject = new JSONObject(jsonData);
				status = jsonObject.getString(TAG_Status);
				if (status.matches("403") || status.matches("401")) {
					Toast.makeText(this,  getString(R.string.token_authentication_failed), Toast.LENGTH_SHORT).show();
					startActivity(new Intent(this, Reg_mPinActivity.class));
					finish();
				} else {
					flag = true;
				}
			}catch (JSONException e) {
				errormsg = e.getMessage();
				ErrorReporting.reportError(e, this.getClass().getName(), regUser);
				e.printStackTrace();
			}
			return flag;
		}
}
