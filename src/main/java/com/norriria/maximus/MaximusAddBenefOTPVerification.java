/*
 * Confirms a newly added beneficiary with an OTP and can ask the server to resend it. onCreate
 * reads the stored neftkey, the intent extras and the start time. onClick sets resendORotp to 2
 * for submit or 1 for resend and starts OTPVerification, whose doInBackground builds the matching
 * form fields and posts them to ip + "/imps/" followed by approveReceiver/ or
 * resendOtpBeneficiary/. onPostExecute reads the same resendORotp, and parseJsonResponse turns the
 * reply into success or an error message. A verified OTP returns to MaximusActivity; a successful
 * resend hides the resend button.
 */
package com.norriria.maximus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

@SuppressWarnings("Annotator")
public class MaximusAddBenefOTPVerification extends BaseActivity implements
		View.OnClickListener {

	EditText txtOTP;
	Button btnOTPSubmit, btnOTPResend;
	String senderID,AcNo;
	HelperFunctions helpersfn;
	HelperIMPS helperIMPS;
	ConnectionDetector cd;
	SimpleDateFormat dateformat;
	String timeStart, timeEnd;
	String receiverID,otpRefNo;
	Date d1 = null;
	Date d2 = null;
	String status, errormsg, appKey, url,errorcode;
	/**
	 * Shared between onClick and OTPVerification: 1 means resend and 2 means verify. It is set
	 * before each task starts and read again in onPostExecute.
	 */
	int resendORotp = 0;
	Context context;
	Calendar c;

	private String TAG_Status = "status";
	private String TAG_macID = "mac_id";
	private String TAG_AppKey = "appKey";
	private String TAG_OTP = "otp";
	private String TAG_SndrID = "senderid";
	private String TAG_Message = "message";
	private String TAG_AcNO = "Acno";
	private String TAG_ReceiverID = "receiverid";
	private String TAG_OtpRefNo = "otpRefNo";
	private int BenefType;

	/**
	 * neftkey values "1" and "2" use the account number path; any other value uses the sender id
	 * and OTP reference number path.
	 */
	private String NEFTKey = "1", regUser, mode;
	private String benef_type;
	private Boolean IsIMPS = false;

	JSONObject jsonObject = null;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neftotpverifcn_add_benef);
		context = this;

		btnOTPSubmit = findViewById(R.id.btn_otpSubmit);
		btnOTPSubmit.setOnClickListener(this);

		mode = getIntent().getStringExtra("mode");

		btnOTPResend = findViewById(R.id.btn_otprsnd);
		btnOTPResend.setOnClickListener(this);

		txtOTP = findViewById(R.id.txtOTP);

		// Default sender id, replaced below from the extras only when neftkey is neither "1" nor
		// "2".
		senderID = "1";
		SharedPreferences sharedpreferencesdata = getApplicationContext()
				.getSharedPreferences("impskey", Context.MODE_PRIVATE);
		// Read from the "impskey" preferences; "0" when the key is absent.
		NEFTKey = sharedpreferencesdata.getString("neftkey", "0");

		helperIMPS = new HelperIMPS(this);

		helpersfn = new HelperFunctions(this);
		regUser = helpersfn.getCustomerName();

		cd = new ConnectionDetector(getApplicationContext());

		dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		c = Calendar.getInstance();
		// Start time for the resend wait, formatted to whole seconds and parsed back when resend
		// is pressed.
		timeStart = dateformat.format(c.getTime());

		receiverID = getIntent().getExtras().getString("receiverID");

        BenefType = getIntent().getIntExtra("benef_type",0);

		Log.e("receiverID",receiverID+"wwew");

		// Which extras are read depends on the key: AcNo for "1" or "2", otherwise the sender id
		// and otpRefNo.
		if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
			AcNo = getIntent().getExtras().getString("AcNo");
		} else {
			senderID = getIntent().getExtras().getString(TAG_SndrID);
			otpRefNo = getIntent().getExtras().getString("otpRefNo");
		}

		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		url = ip + "/imps/";

		// A benef_type extra of 1 means inter; any other value, including the default 0, means
		// intra.
		if(BenefType == 1)
			benef_type = "inter";
		else
			benef_type = "intra";

		IsIMPS = getIntent().getBooleanExtra("isIMPS",false);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// When helpersfn.LogOut() returns 1, the touch is dropped before it reaches any view.
		if(helpersfn.LogOut()==1) {
			return false;
		}

		return super.dispatchTouchEvent(event);
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_otpSubmit:

				resendORotp = 2;

				String otp = txtOTP.getText().toString();
				// An OTP of only spaces counts as empty, but the untrimmed text is what gets sent.
				if (otp.trim().isEmpty()) {
					Toast.makeText(this, R.string.otp_should_not_empty,
							Toast.LENGTH_SHORT).show();
				} else {
					if (cd.isConnectingToInternet()) {

						// Argument order matters to doInBackground: url, mode, MAC id, app key,
						// OTP and sender id, and for other keys also receiver id and OTP reference
						// number at indexes 6 and 7.
						if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
							new OTPVerification().execute(url
									+ "approveReceiver/", mode,
									helperIMPS.getMacID(), appKey, otp,
									senderID);
						}else{
							new OTPVerification().execute(url
									+ "approveReceiver/", mode,
									helperIMPS.getMacID(), appKey, otp,
									senderID, receiverID, otpRefNo);
						}
					} else {
						Toast.makeText(
								this,
								getString(R.string.please_check_your_connection_and_try_again),
								Toast.LENGTH_SHORT).show();
					}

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
					ErrorReporting.reportError(e, this.getClass().getName(), regUser);
					e.printStackTrace();
				}

				long diff = d2.getTime() - d1.getTime();

				// Whole minutes since the screen opened. For example 75 000 ms gives 1,
				// while 59 000 ms gives 0.
				long diffMinutes = diff / (60 * 1000);

				// Resend is allowed only once a whole minute has passed since onCreate recorded
				// timeStart.
				if (diffMinutes > 0) {

					if (cd.isConnectingToInternet()) {

                        // Index 4 carries the account number for keys "1" and "2" or the sender id
                        // otherwise; index 5 is the receiver id in both calls.
                        if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
							new OTPVerification().execute(url
									+ "resendOtpBeneficiary/", mode,
									helperIMPS.getMacID(), appKey, AcNo,
									receiverID);
						}else{
							new OTPVerification().execute(url
									+ "resendOtpBeneficiary/", mode,
									helperIMPS.getMacID(), appKey, senderID,
									receiverID);
						}

					} else {
						Toast.makeText(
								this,
								getString(R.string.please_check_your_connection_and_try_again),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, getString(R.string.please_try_after_one_minute),
							Toast.LENGTH_SHORT).show();
				}

			break;

		default:
			break;
		}

	}

	/**
	 * Async task that sends the OTP verification or OTP resend request in background
	 */

	public class OTPVerification extends AsyncTask<String, Void, String> {

		/**
		 * The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
		 * dismisses it.
		 */
		private ProgressDialog Dialog = new ProgressDialog(
				MaximusAddBenefOTPVerification.this, R.style.CustomDialog);

		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.verifying_otp));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays "false" if resendORotp is neither 1 nor 2; onPostExecute then passes it to
			// respMessage because it is not JSON.
			String result = "false";
			APIRequests apirequest = new APIRequests(context);

			if (resendORotp == 1) {
				List<NameValuePair> dataToSend = new ArrayList<>();
				// Default error text. parseJsonResponse replaces it with the server message when
				// status is "false", or with the exception text when parsing fails.
				errormsg = "Resend OTP failed";
				dataToSend.add(new BasicNameValuePair("mode_type", mode));
				dataToSend.add(new BasicNameValuePair(TAG_macID, params[2]));
				dataToSend.add(new BasicNameValuePair(TAG_AppKey, params[3]));

				if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
					dataToSend.add(new BasicNameValuePair(TAG_AcNO, params[4]));
					dataToSend.add(new BasicNameValuePair(TAG_ReceiverID,
							params[5]));
				} else {
					dataToSend.add(new BasicNameValuePair(TAG_SndrID, params[4]));
					dataToSend.add(new BasicNameValuePair(TAG_ReceiverID,
							params[5]));
				}

				dataToSend.add(new BasicNameValuePair("benef_type", benef_type));
				dataToSend.add(new BasicNameValuePair("beneficiary_type",String.valueOf(BenefType)));
				result = apirequest
						.postRequest((String) params[0], dataToSend);

			} else if (resendORotp == 2) {

				List<NameValuePair> listparams = new ArrayList<>();
				errormsg = "OTP verification failed";
				listparams.add(new BasicNameValuePair("mode_type", mode));
				listparams.add(new BasicNameValuePair("mac_id", params[2]));
				listparams.add(new BasicNameValuePair("appKey", params[3]));
				listparams.add(new BasicNameValuePair(TAG_OTP, params[4]));
				listparams.add(new BasicNameValuePair(TAG_SndrID, params[5]));

                // Only key "0" sends the receiver id and otpRefNo, read from indexes 6 and 7,
                // which are supplied only by the submit call for keys other than "1" and "2".
                if (NEFTKey.equals("0")) {
                    listparams.add(new BasicNameValuePair(TAG_ReceiverID,
							params[6]));
					listparams.add(new BasicNameValuePair(TAG_OtpRefNo,
							params[7]));
				}

				listparams.add(new BasicNameValuePair("benef_type", benef_type));
				listparams.add(new BasicNameValuePair("beneficiary_type",String.valueOf(BenefType)));
				listparams.add(new BasicNameValuePair("beneficiary_acno", AcNo));

				result = apirequest
						.postRequest((String) params[0], listparams);
			}
			return result;
		}

		protected void onPostExecute(String result) {

			Dialog.dismiss();

			Log.d("otp send or resend", result);

			// A reply that does not start with { or [ is treated as a plain response code and
			// turned into text by respMessage.
			if (result.startsWith("{") || result.startsWith("[")) {

				if (parseJsonResponse(result)) {

					// On success, verify returns to MaximusActivity with mode and isIMPS and
					// closes this screen, while resend only hides the resend button.
					if (resendORotp == 2) {

						Toast.makeText(
								MaximusAddBenefOTPVerification.this,
								getString(R.string.benef_added_succesfully),
								Toast.LENGTH_SHORT).show();

						Intent pass = new Intent(
								MaximusAddBenefOTPVerification.this,
                                MaximusActivity.class);
						pass.putExtra("mode", mode);
						pass.putExtra("isIMPS",IsIMPS);
						pass.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						pass.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(pass);
						finish();
					} else if (resendORotp == 1) {
						btnOTPResend.setVisibility(Button.GONE);
					}
				} else {
					Toast.makeText(MaximusAddBenefOTPVerification.this,
							errormsg, Toast.LENGTH_LONG).show();
				}
			} else {
				errormsg = helpersfn.respMessage(result);
				Toast.makeText(MaximusAddBenefOTPVerification.this, errormsg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public boolean parseJsonResponse(String jsonString) {
		boolean result = false;
		try {

			jsonObject = new JSONObject(jsonString);
			status = jsonObject.getString(TAG_Status);

			// Status "true" succeeds, and "false" takes the server message. "401" or "403" sends
			// the user to Reg_mPinActivity and closes this screen. Any other status returns false
			// with errormsg unchanged.
			if (status.trim().equalsIgnoreCase("true")) {
				result = true;
			} else if (status.trim().equalsIgnoreCase("false")) {
				errormsg = jsonObject.getString(TAG_Message);
			} else if (status.matches("403") || status.matches("401")) {
				Toast.makeText(this,
						getString(R.string.token_authentication_failed),
						Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, Reg_mPinActivity.class));
				finish();
			}

		} catch (JSONException e) {
			// Invalid JSON, or a reply without a status field, ends here, and the exception
			// message is shown.
			errormsg = e.getMessage();
			ErrorReporting.reportError(e, this.getClass().getName(), regUser);
			e.printStackTrace();
		}

		return result;
	}

}
