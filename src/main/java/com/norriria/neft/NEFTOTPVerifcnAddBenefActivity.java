package com.norriria.neft;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * Screen where the user enters the OTP that approves a newly added beneficiary, or asks for the
 * OTP to be sent again. The extras it reads and the fields it posts depend on the stored NEFT key.
 */
public class NEFTOTPVerifcnAddBenefActivity extends BaseActivity implements View.OnClickListener {

	Context context;
	ConnectionDetector cd;

	Button btnOTPSubmit, btnOTPResend;
	EditText txtOTP;

	// Declare variables which holds data from response
	String status, errormsg;
	/**
	 * 0 before any click, 1 for resend, 2 for verify. The background task reads this field, not
	 * its own arguments, to pick the request and the result handling, so it must be set before the
	 * task starts.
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
	private String TAG_Message = "message";
	private String TAG_AcNO = "Acno";
	private String TAG_ReceiverID = "receiverid";
	private String TAG_OtpRefNo = "otpRefNo";
	String senderID, receiverID , AcNo;

	String url, otpRefNo;

	// Benef Type
	private int BenefType;
	private String benef_type;
	HelperIMPS helperIMPS;
	private String regUser;
	HelperFunctions helpersfn;

	/**
	 * Overwritten in onCreate from the "impskey" preferences, where it defaults to "0". Keys "1"
	 * and "2" use the account number flow; any other value expects senderid and otpRefNo extras.
	 */
	private String NEFTKey = "1";
	private Boolean IsIMPS = false;
	private String  mode;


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

		// Stays "1" in the account number flow, where no sender ID extra is read, and is still
		// posted as senderid on verify.
		senderID = "1";

		// Get NEFTKey using SharedPrefernces
		SharedPreferences preferences = getApplicationContext()
				.getSharedPreferences("impskey", Context.MODE_PRIVATE);
		NEFTKey = preferences.getString("neftkey", "0");

		IsIMPS = getIntent().getBooleanExtra("isIMPS", false);
		// As in the add form: IMPS always uses the account number flow.
		if (IsIMPS)
			NEFTKey = "1";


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

		receiverID = getIntent().getExtras().getString("receiverID");

		BenefType = getIntent().getIntExtra("benef_type", 0);

		Log.e("receiverID", "" + receiverID+"wwew");

		if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
			AcNo = getIntent().getExtras().getString("AcNo");

		} else {
			senderID = getIntent().getExtras().getString(TAG_SndrID);
			otpRefNo = getIntent().getExtras().getString("otpRefNo");

			Log.e("otprefnoi", otpRefNo);
		}

		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);

		// IMPS URL
		url = ip + "/imps/";

		// Benef Type
		if (BenefType == 1) {
			// Only type 1 gives inter; the default 0 and any other value give intra.
			benef_type = "inter";
		} else {
			benef_type = "intra";
		}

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

				if (cd.isConnectingToInternet()) {

					if(NEFTKey.equals("1") ||  NEFTKey.equals("2")) {
						// For keys "1" and "2" the array has seven entries. The other branch adds
						// otpRefNo as arg[7].
						new OTPVerification().execute(new String[] {
								url + "approveReceiver/", mode, helperIMPS.getMacID(),
								appKey, otp, senderID, receiverID });
					}
					else {
						new OTPVerification().execute(new String[] {
								url + "approveReceiver/", mode, helperIMPS.getMacID(),
								appKey, otp, senderID, receiverID, otpRefNo });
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
			// get current date time with Calendar()
			c = Calendar.getInstance();

			timeEnd = dateformat.format(c.getTime());

			try {
				// Formatting and parsing back drops the milliseconds, so the difference is in
				// whole seconds.
				d1 = dateformat.parse(timeStart);
				d2 = dateformat.parse(timeEnd);
			} catch (ParseException e1) {
				ErrorReporting.reportError(e1, getClass().getName(), regUser);
				e1.printStackTrace();
			}

			// Calculating difference between two dates
			long diff = d2.getTime() - d1.getTime();

			// Integer division truncates, so 59 s gives 0 and is refused with the one-minute
			// message, while 90 s (90000 ms) gives 1 and lets the resend go out.
			long diffMinutes = diff / (60 * 1000);
			if (diffMinutes <= 0) {
				Toast.makeText(
						this,
						getString(R.string.please_try_after_one_minute),
						Toast.LENGTH_SHORT).show();

			} else {
				if (cd.isConnectingToInternet()) {

					if(NEFTKey.equals("1") ||  NEFTKey.equals("2")) {
						new OTPVerification().execute(new String[] {
								url + "resendOtpBeneficiary/", mode, helperIMPS.getMacID(),
								appKey, AcNo, receiverID });
					}
					else {
						new OTPVerification().execute(new String[] {
								url + "resendOtpBeneficiary/", mode, helperIMPS.getMacID(),
								appKey,senderID, receiverID });
					}
				} else {
					Toast.makeText(
							this,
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
				NEFTOTPVerifcnAddBenefActivity.this, R.style.CustomDialog);
		/**
		 * Returned unchanged if resendORotp is neither 1 nor 2. It does not start with a brace, so
		 * onPostExecute passes it to respMessage.
		 */
		String otpResponse = "false";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.setMessage(getString(R.string.verifying_otp));
			// Not cancelable, so the screen stays blocked until the response arrives and neither
			// button can start a second request.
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

				List pair = new ArrayList();
				pair.add(new BasicNameValuePair("mode_type", arg[1]));
				pair.add(new BasicNameValuePair(TAG_macID, arg[2]));
				pair.add(new BasicNameValuePair(TAG_AppKey, arg[3]));
				// Keys "1" and "2" send the account number; every other key sends arg[4] and arg[5]
				// as sender and receiver IDs.
				if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
					pair.add(new BasicNameValuePair(TAG_AcNO, arg[4]));

				} else {
					pair.add(new BasicNameValuePair(TAG_SndrID, arg[4]));
					pair.add(new BasicNameValuePair(TAG_ReceiverID, arg[5]));
				}

				// errormsg gets a default after the call; parseJsonResponse may replace it with
				// the server message or a parse error.
				otpResponse = api.postRequest(arg[0], pair);
				// Error message if OTP request fails
				errormsg = "Resend OTP failed";
			} else if (resendORotp == 2) {
				List pair = new ArrayList();
				pair.add(new BasicNameValuePair("mode_type", arg[1]));
				pair.add(new BasicNameValuePair("mac_id", arg[2]));
				pair.add(new BasicNameValuePair("appKey", arg[3]));
				pair.add(new BasicNameValuePair(TAG_OTP, arg[4]));
				pair.add(new BasicNameValuePair(TAG_SndrID, arg[5]));
				pair.add(new BasicNameValuePair(TAG_ReceiverID, arg[6]));
				// The reference number is added only for key "0", whose array is built with eight
				// entries.
				if (NEFTKey.equals("0")) {
					pair.add(new BasicNameValuePair(TAG_OtpRefNo, arg[7]));
				}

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

			try {
				Log.d("otp send or resend", result);

				// Anything not starting with a brace or bracket is taken as plain status text and
				// turned into a message by respMessage.
				if (result.startsWith("{") || result.startsWith("[")) {
					// calling JSON Parsing method

					boolean istrue = parseJsonResponse(result);

					if (istrue) {

						// Navigate back to NEFTActivity when OTP verification
						// completed successfully
						if (resendORotp == 2) {
							Toast.makeText(
									NEFTOTPVerifcnAddBenefActivity.this,
									R.string.benef_added_succesfully,
									Toast.LENGTH_SHORT).show();
							Intent in = new Intent(
                                    NEFTOTPVerifcnAddBenefActivity.this,
									NEFTActivity.class);
							// mode and isIMPS are passed on so NEFTActivity opens in the same
							// mode.
							in.putExtra("mode", mode);
							in.putExtra("isIMPS", IsIMPS);
							in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(in);
							finish();
						} else if (resendORotp == 1) {

							// After one successful resend the button is hidden, so only one resend
							// is possible per visit to this screen.
							btnOTPResend.setVisibility(View.GONE);

						}

					} else {
						// Also reached after a 401 or 403 status, when the screen is already
						// finishing.
						Toast.makeText(NEFTOTPVerifcnAddBenefActivity.this,
								errormsg, Toast.LENGTH_LONG).show();
					}
				} else {
					errormsg = helpersfn.respMessage(result);
					Toast.makeText(NEFTOTPVerifcnAddBenefActivity.this,
							errormsg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
                Log.e("Error details", e.getMessage());
            }
		}

	}

	/**
	 * Check the value of status and parse JSON
	 * Method contains two areas
	 * 1. To get and store the values which are parsing from the JSON object
	 * 2. To check the status; returns true when the status is true,
	 * else stores the error message or sends the user back to mPIN login
	 **/

	public boolean parseJsonResponse(String response) {

		boolean istrue = false;
		try {
			jsonObject = new JSONObject(response);

			status = jsonObject.getString(TAG_Status);

			if (status.trim().equalsIgnoreCase("true")) {

				istrue = true;

			} else if (status.trim().equalsIgnoreCase("false")) {

				errormsg = jsonObject.getString(TAG_Message);

			}else if(status.matches("403")|| status.matches("401")){
				Toast.makeText(
						NEFTOTPVerifcnAddBenefActivity.this, getString(R.string.token_authentication_failed),
						Toast.LENGTH_SHORT).show();
				
				startActivity(new Intent(NEFTOTPVerifcnAddBenefActivity.this,Reg_mPinActivity.class));
				finish();
			}

		} catch (JSONException e) {
			// A missing status or message field also ends here, and the parser's text becomes the
			// toast.
			errormsg = e.getMessage();
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			e.printStackTrace();
		}

		return istrue;
	}
}
