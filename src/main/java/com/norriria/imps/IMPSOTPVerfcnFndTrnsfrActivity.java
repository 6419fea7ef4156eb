/*
 * Collects the one-time password that confirms a pending IMPS fund transfer and posts it to the
 * server, or asks the server to resend it. onCreate reads the pending transaction from the
 * launching intent. onClick picks the action, records it in resendORotp and starts an
 * OTPVerification task with a positional argument list. The task posts the form on a background
 * thread and then, on the UI thread, hands JSON replies to parseJsonResponse: a verified payment
 * returns to IMPSActivity, and a successful resend hides the resend button. Failures end as a
 * toast of errormsg, which both the task and the parser write.
 */
package com.norriria.imps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.TrnResponse;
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

public class IMPSOTPVerfcnFndTrnsfrActivity extends BaseActivity implements
		View.OnClickListener {

	HelperFunctions helpersfn;
	HelperIMPS helperIMPS;
	JSONObject jsonObject = null;

	Context context;
	ConnectionDetector cd;
	EditText txtOTP;
	TextView txtTxnID;
	Button btnOTPSubmit;
	Button btnOTPResend;
	TrnResponse objResponse;
	Calendar c;
	SimpleDateFormat dateformat;
	/**
	 * txnID and OtpRefNo are copied from the TrnResponse passed in, and uTxnID is always sent as
	 * an empty string.
	 */
	String txnID, uTxnID, AcNo, url, receiverID;
	Date d1 = null;
	Date d2 = null;
	/**
	 * timeStart is stamped once in onCreate and never moved, so the resend wait is measured from
	 * when this screen opened, not from the last resend.
	 */
	String timeStart, timeEnd, appKey, OtpRefNo, ReceiverIFSC;
	String status, errorcode, errormsg;
	private String regUser, mode, Amount, beneficiaryType, ReceiverAccNo;

	/**
	 * Selects the request: 1 for resend, 2 for verify. onClick sets it before the task starts, and
	 * doInBackground and onPostExecute read it again, so it must keep its value until that task's
	 * onPostExecute has run.
	 */
	int resendORotp = 0;

	// json tags
	private String TAG_macID = "mac_id";
	private String TAG_RcvrID = "receiver_id";
	private String TAG_UtxnID = "user_txn_id";
	private String TAG_TxnID = "txn_id";
	private String TAG_AppKey = "appKey";
	private String TAG_Acno = "sender_acno";
	private String TAG_OTP = "otp";
	private String TAG_Status = "status";
	private String TAG_ErrorCode = "error_code";
	private String TAG_Fees = "fees";
	private String TAG_TrnAmount = "txn_amt";
	private String TAG_OTPRefNO = "otpRefNo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_impspayment_otp);

		context = this;
		cd = new ConnectionDetector(getApplicationContext());
		mode = getIntent().getStringExtra("mode");
		helperIMPS = new HelperIMPS(IMPSOTPVerfcnFndTrnsfrActivity.this);
		helpersfn = new HelperFunctions(
				IMPSOTPVerfcnFndTrnsfrActivity.this);
		regUser = helpersfn.getCustomerName();

		btnOTPSubmit = findViewById(R.id.btn_paymntotpSubmit);
		btnOTPSubmit.setOnClickListener(this);
		btnOTPResend = findViewById(R.id.btn_paymntotprsnd);
		btnOTPResend.setOnClickListener(this);
		txtOTP = findViewById(R.id.txtpaymntOTP);
		txtTxnID = findViewById(R.id.txtmsg);

		String ip = this.getString(R.string.ip);
		appKey = this.getString(R.string.appKey);

		url = ip + "/imps/";

		// The caller must supply every extra below; responseObj must carry the transaction id, OTP
		// reference, fees and amount that the verify request forwards.
		receiverID = getIntent().getExtras().getString("receiver_id");
		AcNo = getIntent().getExtras().getString("acno");
		objResponse = (TrnResponse) getIntent().getSerializableExtra(
				"responseObj");
		Amount = getIntent().getExtras().getString("transferAmount");
		beneficiaryType = "2";
		ReceiverIFSC = getIntent().getStringExtra("ReceiverIFSC");
		ReceiverAccNo = getIntent().getExtras().getString("ReceiverAccNo");

		Log.e("receiverID", receiverID);
		Log.e("AcNo", AcNo);
		Log.e("objResponse.getTxnID()", objResponse.getTxnID());
		Log.e("objResponse.getOtpRefNo", objResponse.getOtpRefNo());
		Log.e("getFees", objResponse.getFees());
		Log.e("getTrnAmount", objResponse.getTrnAmount());
		txnID = objResponse.getTxnID();
		uTxnID = "";
		OtpRefNo = objResponse.getOtpRefNo();

		txtTxnID.setText(getString(R.string.Txnno) + txnID);

		// Only second precision is kept, so parsing these strings back drops milliseconds and the
		// resend wait is compared in whole seconds.
		dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		c = Calendar.getInstance();

		timeStart = dateformat.format(c.getTime());

	}

	private long mLastClickTime = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_paymntotpSubmit:
			// Ignores a submit tap within 1000 ms of the previous accepted one, so a double tap
			// does not post the same OTP twice; only the submit button has this check.
			if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
				return;
			}
			mLastClickTime = SystemClock.elapsedRealtime();
			resendORotp = 2;
			String otp = txtOTP.getText().toString();
			if (otp.trim().isEmpty())
				Toast.makeText(IMPSOTPVerfcnFndTrnsfrActivity.this,
						R.string.please_enter_the_otp, Toast.LENGTH_SHORT)
						.show();
			else {
				if (cd.isConnectingToInternet()) {
					OTPVerification otpvf = new OTPVerification();
					// doInBackground reads these by position: 0 url, 1 MAC id, 2 receiver, 3 user
					// txn id, 4 sender account, 5 txn id, 6 OTP, 7 fees, 8 amount, 9 app key, 10
					// OTP reference, 11 mode. Change the order here and there together.
					otpvf.execute(url + "paymentVerification/",
							helperIMPS.getMacID(), receiverID, uTxnID, AcNo,
							txnID, otp, objResponse.getFees(),
							objResponse.getTrnAmount(), appKey, OtpRefNo, mode,
							Amount);
				} else
					Toast.makeText(IMPSOTPVerfcnFndTrnsfrActivity.this,
							R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT)
							.show();
			}
			break;
		case R.id.btn_paymntotprsnd:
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
			// This is a whole-minute count. At 45 s it is 0, so the resend is
			// refused. At 75 s it is 1, so the resend is sent.
			long diffMinutes = diff / (60 * 1000);
			Log.d("diffMinutes", Long.toString(diffMinutes));

			if (diffMinutes <= 0)
				Toast.makeText(IMPSOTPVerfcnFndTrnsfrActivity.this,
						R.string.please_try_after_one_minute, Toast.LENGTH_SHORT).show();
			else {
				if (cd.isConnectingToInternet()) {
					OTPVerification otpsndvf = new OTPVerification();
					// The resend branch reads these by position: 0 url, 1 MAC id, 2 receiver, 3
					// user txn id, 4 txn id, 5 app key, 6 OTP reference, 7 mode.
					otpsndvf.execute(url + "rePaymentVerification/",
							helperIMPS.getMacID(), receiverID, uTxnID, txnID,
							appKey, OtpRefNo, mode);

				} else
					Toast.makeText(IMPSOTPVerfcnFndTrnsfrActivity.this,
							R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT)
							.show();
			}
			break;

		default:
			break;
		}
	}

	// Async task for OTP send and verification
	public class OTPVerification extends AsyncTask<String, Void, String> {
		/**
		 * Each task execution creates its own dialog; it cannot be cancelled, and only
		 * onPostExecute dismisses it.
		 */
		private ProgressDialog Dialog = new ProgressDialog(
				IMPSOTPVerfcnFndTrnsfrActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(IMPSOTPVerfcnFndTrnsfrActivity.this
					.getString(R.string.verifying_otp));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			// Stays "false" when resendORotp is neither 1 nor 2; onPostExecute then handles it as
			// a non-JSON reply.
			String result = "false";
			APIRequests httpCon = new APIRequests(context);

			if (resendORotp == 1) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(TAG_macID, params[1]));
				nameValuePairs.add(new BasicNameValuePair(TAG_RcvrID,
						params[2]));
				nameValuePairs.add(new BasicNameValuePair(TAG_UtxnID,
						params[3]));
				nameValuePairs.add(new BasicNameValuePair(TAG_TxnID, params[4]));
				nameValuePairs.add(new BasicNameValuePair(TAG_AppKey, params[5]));
				nameValuePairs.add(new BasicNameValuePair(TAG_OTPRefNO,
						params[6]));
				nameValuePairs.add(new BasicNameValuePair("mode_type",
						params[7]));
				// ReceiverIFSC
				nameValuePairs.add(new BasicNameValuePair(
						"receiver_IFSC_code", ReceiverIFSC));
				// ReceiverAccNo
				nameValuePairs.add(new BasicNameValuePair(
						"receiver_accno", ReceiverAccNo));

				// The IFSC code and receiver account number added above come from fields set in
				// onCreate, not from params, so both requests send the same values.
				result = httpCon.postRequest(params[0], nameValuePairs);
				// Set before the reply is inspected, so a JSON reply whose status is not "true"
				// still has a message to show; parseJsonResponse overwrites it only when parsing
				// fails.
				errormsg = "Resend OTP failed";
			} else if (resendORotp == 2) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(TAG_macID, params[1]));
				nameValuePairs.add(new BasicNameValuePair(TAG_RcvrID,
						params[2]));
				nameValuePairs.add(new BasicNameValuePair(TAG_UtxnID,
						params[3]));
				nameValuePairs.add(new BasicNameValuePair(TAG_Acno, params[4]));
				nameValuePairs.add(new BasicNameValuePair(TAG_TxnID, params[5]));
				nameValuePairs.add(new BasicNameValuePair(TAG_OTP, params[6]));
				nameValuePairs.add(new BasicNameValuePair(TAG_Fees, params[7]));
				nameValuePairs.add(new BasicNameValuePair(TAG_TrnAmount,
						params[8]));
				nameValuePairs.add(new BasicNameValuePair(TAG_AppKey, params[9]));
				nameValuePairs.add(new BasicNameValuePair(TAG_OTPRefNO,
						params[10]));
				nameValuePairs.add(new BasicNameValuePair("mode_type",
						params[11]));
				// ReceiverIFSC
				nameValuePairs.add(new BasicNameValuePair(
						"receiver_IFSC_code", ReceiverIFSC));
				// ReceiverAccNo
				nameValuePairs.add(new BasicNameValuePair(
						"receiver_accno", ReceiverAccNo));
				result = httpCon.postRequest(params[0], nameValuePairs);
				errormsg = "OTP verification failed";

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();
			Log.e("Fnd Tr OTP data", result);
			// Only a reply that begins with a brace or bracket is parsed as JSON; anything else,
			// including the "false" default, is turned into text by respMessage.
			if (result.startsWith("{") || result.startsWith("[")) {
				if (parseJsonResponse(result)) {
					if (resendORotp == 2) {
						// errorcode is assigned on every parse that returns true, so it belongs to
						// this reply; code "101" shows the fund-reversed message instead of the
						// success one, and both cases leave for IMPSActivity.
						if (errorcode.equals("101"))
							Toast.makeText(IMPSOTPVerfcnFndTrnsfrActivity.this,
									R.string.sorry_fund_reversed_successfully,
									Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(IMPSOTPVerfcnFndTrnsfrActivity.this,
									R.string.fund_successfully_transfered, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(
								IMPSOTPVerfcnFndTrnsfrActivity.this,
								IMPSActivity.class);
						startActivity(intent);
						finish();
					} else if (resendORotp == 1)
						btnOTPResend.setVisibility(View.GONE);
				} else {
					// Also reached after a 401 or 403 status, where the parser has already opened
					// the PIN screen, and after a JSON error.
					Toast.makeText(IMPSOTPVerfcnFndTrnsfrActivity.this, errormsg,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				errormsg = helpersfn.respMessage(result);
				Toast.makeText(IMPSOTPVerfcnFndTrnsfrActivity.this, errormsg,
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Returns true only when status, trimmed and ignoring case, equals "true" and error_code is
	 * also read; if error_code is missing, the JSONException leaves the result false and puts the
	 * exception message in errormsg. A status of exactly "403" or "401" shows a toast, opens
	 * Reg_mPinActivity and finishes this activity, yet still returns false.
	 */
	public boolean parseJsonResponse(String result) {
		boolean back = false;
		try {
			jsonObject = new JSONObject(result);
			status = jsonObject.getString(TAG_Status);

			if (status.trim().equalsIgnoreCase("true")) {
				errorcode = jsonObject.getString(TAG_ErrorCode);
				back = true;
			} else if ((status.matches("403"))
					|| (status.matches("401"))) {
				Toast.makeText(IMPSOTPVerfcnFndTrnsfrActivity.this,
						R.string.token_authentication_failed, Toast.LENGTH_SHORT) .show();
				Intent intent = new Intent(IMPSOTPVerfcnFndTrnsfrActivity.this,
						Reg_mPinActivity.class);
				startActivity(intent);
				IMPSOTPVerfcnFndTrnsfrActivity.this.finish();
			}
		} catch (JSONException e) {
			errormsg = e.getMessage();
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			e.printStackTrace();
		}
		return back;

	}
}
