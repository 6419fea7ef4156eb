/*
 * Collects a four-digit one-time code for a bill payment across four single-character boxes and
 * posts it to the server to confirm the payment. onCreate reads the temporary id, amount and
 * biller name from the launching intent, builds both endpoint URLs and wires listeners that keep a
 * shared code buffer in step with the boxes. The verify button runs an AsyncTask that posts the
 * code and, on a true status, opens ReceiptActivity; the resend link runs a second AsyncTask that
 * asks the server to send the code again. Both tasks store the server's message in a shared field
 * and show it as a toast.
 */
package com.norriria.billpayment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BillOTPVerificationActivity extends BaseActivity {

	private EditText etOTP1;
	private EditText etOTP2;
	private EditText etOTP3;
	private EditText etOTP4;
	private Button btVerify;
	private TextView txtresendOTP;
	/**
	 * Concatenation of the four boxes in order, rebuilt on every edit; the verify button reads it
	 * and sends it only when it holds exactly four characters.
	 */
	private StringBuilder enteredOTP;
	String tempId,macID,appKey,mTransactionAmount,url,url1,mTempTransId,message,errormsg;
	/**
	 * Request parameter keys shared by both tasks; VerifyBillPaymentOTP also adds a literal
	 * biller_name key, and MakePayment a literal ResendOTP key.
	 */
	private String TAG_macID = "macID";
	private String TAG_AppKey = "appKey";
	private String TAG_Verify = "VerifyPayment";
	private String TAG_TempId = "tempId";
	private String TAG_OTP = "OTP";
	private String TAG_Status = "status";
	private String TAG_Message = "message";
	HelperFunctions helper;
	Context context;
	String billerName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_o_t_p_verification);

		helper = new HelperFunctions(this);
		// The same helper.getUUID value is sent as macID by both the verify and resend requests.
		macID = helper.getUUID();
		appKey=getString(R.string.appKey);
		String ip_address=getString(R.string.ip);
		// With ip set to X, url becomes X/bbps/verify_payment_otp/ and url1 becomes
		// X/bbps/resend_payment_otp/.
		url=ip_address+"/bbps/"+"verify_payment_otp/";
		url1=ip_address+"/bbps/"+"resend_payment_otp/";

		Intent intent = getIntent();
		tempId=intent.getStringExtra("tempId");

		etOTP1 = findViewById(R.id.etOTP1);
		etOTP2 = findViewById(R.id.etOTP2);
		etOTP3 = findViewById(R.id.etOTP3);
		etOTP4 = findViewById(R.id.etOTP4);
		btVerify = findViewById(R.id.btVerify);
		txtresendOTP = findViewById(R.id.txtresendOTP);
		enteredOTP = new StringBuilder();

		Intent intent1 = getIntent();

		mTransactionAmount=intent1.getStringExtra("txnAmount");
		billerName=intent1.getStringExtra("billerName");

		// Each box moves focus forward once it holds digits and, except the first, back to the
		// previous box when cleared, so entry flows 1 to 4 and backspacing flows 4 to 1.
		etOTP1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (!TextUtils.isEmpty(text)) {
					// Non-digit text leaves the buffer and focus untouched, so such a box is left
					// out of the code until it is cleared or corrected.
					if (TextUtils.isDigitsOnly(text)) {
						// The buffer is rebuilt from all four boxes in order, so boxes may be
						// filled in any order. Typing 1, 2, 3, 4 gives "1234".
						rebuildEnteredOTP();
						etOTP2.requestFocus();
					}
				} else {
					// Clearing a box rebuilds the buffer from the boxes, so it always matches them.
					rebuildEnteredOTP();
				}

			}
		});
		etOTP2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (!TextUtils.isEmpty(text)) {
					if (TextUtils.isDigitsOnly(text)) {
						rebuildEnteredOTP();
						etOTP3.requestFocus();
					}
				} else {
					rebuildEnteredOTP();
					etOTP1.requestFocus();
				}
			}
		});
		etOTP3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (!TextUtils.isEmpty(text)) {
					if (TextUtils.isDigitsOnly(text)) {
						rebuildEnteredOTP();
						etOTP4.requestFocus();
					}
				} else {
					rebuildEnteredOTP();
					etOTP2.requestFocus();
				}
			}
		});
		etOTP4.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (!TextUtils.isEmpty(text)) {
					if (TextUtils.isDigitsOnly(text)) {
						// The last box has no next box, so a digit here only updates the buffer.
						rebuildEnteredOTP();
					}
				} else {
					rebuildEnteredOTP();
					etOTP3.requestFocus();
				}
			}
		});



		btVerify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// validate fails only when all four boxes are empty; a partial entry such as three
				// digits passes it but then fails the length check below and no request is sent.
				if (validate()) {
					String mEnternedOTP = enteredOTP.toString();
					if (!TextUtils.isEmpty(mEnternedOTP) && mEnternedOTP.length() == 4) {
						// Argument order matters: doInBackground reads index 0 as the URL, then
						// macID, appKey, the VerifyPayment flag, tempId and the code.
						new VerifyBillPaymentOTP()
							.execute(url,macID, appKey, "true", tempId, mEnternedOTP);
					}
				}
			}
		});

		txtresendOTP.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Arguments map to URL, macID, appKey, tempId and the ResendOTP flag, the order
				// MakePayment.doInBackground reads them in.
				new MakePayment()
							.execute(url1,macID, appKey,tempId, "true");
			}
		});
	}

	/**
	 * Posts the entered code on a background thread while a non-cancelable progress dialog blocks
	 * the screen, then parses the JSON reply on the UI thread.
	 */
	private class VerifyBillPaymentOTP extends
			AsyncTask<String, Void, String> {

		private ProgressDialog Dialog = new ProgressDialog(
				BillOTPVerificationActivity.this,R.style.CustomDialog);

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			APIRequests request = new APIRequests(
					BillOTPVerificationActivity.this);
			List<NameValuePair> parameters = new ArrayList<>();
			parameters.add(new BasicNameValuePair(TAG_macID, params[1]));
			parameters.add(new BasicNameValuePair(TAG_AppKey, params[2]));
			parameters.add(new BasicNameValuePair(TAG_Verify, params[3]));
			parameters.add(new BasicNameValuePair(TAG_TempId, params[4]));
			parameters.add(new BasicNameValuePair(TAG_OTP, params[5]));
			// billerName comes from the launching intent's billerName extra, read in onCreate.
			parameters.add(new BasicNameValuePair("biller_name", billerName));
			
			response = request.postRequest(params[0], parameters);
			// errormsg is reset here, on the background thread.
			errormsg = "";
			Log.e("response", response);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("Url response", result.trim());
			Dialog.dismiss();
			

			try {

				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				message = jsonObject.getString("message");

				// ResponseData is read before status is checked, so a reply without that object
				// throws JSONException and goes to the catch even when status is false; message is
				// already set by then and is what the toast shows.
				JSONObject jsonObject1 = jsonObject.getJSONObject("ResponseData");

				// Status is compared ignoring case, so "TRUE" and "true" both count as success.
				if (status.equalsIgnoreCase("true")) {

					String BbpsTxnId=jsonObject1.getString("BbpsTxnId");
					String SourceRefNum=jsonObject1.getString("SourceRefNum");
					String Context=jsonObject1.getString("Context");
					String TransAmount=jsonObject1.getString("TransAmount");

					// Only BbpsTxnId and TransAmount are passed on to the receipt screen.
					Intent intent = new Intent(BillOTPVerificationActivity.this, ReceiptActivity.class);
					intent.putExtra("BbpsTxnId", BbpsTxnId);
					intent.putExtra("TransAmount", TransAmount);
					startActivity(intent);

				} else {
					Toast.makeText(
							BillOTPVerificationActivity.this,
							message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(BillOTPVerificationActivity.this,
						message, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.setMessage(getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();
		}
	}

	/**
	 * Requests a new code for the same tempId; the reply only drives a toast, and the boxes and
	 * buffer are left as they are.
	 */
	private class MakePayment extends
			AsyncTask<String, Void, String> {

		private ProgressDialog Dialog = new ProgressDialog(BillOTPVerificationActivity.this,R.style.CustomDialog);
		@Override
		protected String doInBackground(String... params) {
			String response = "";
			APIRequests request = new APIRequests(BillOTPVerificationActivity.this);
			List<NameValuePair> parameters = new ArrayList<>();
			parameters.add(new BasicNameValuePair(TAG_macID, params[1]));
			parameters.add(new BasicNameValuePair(TAG_AppKey, params[2]));
			parameters.add(new BasicNameValuePair(TAG_TempId, params[3]));
			parameters.add(new BasicNameValuePair("ResendOTP", params[4]));
			response = request.postRequest(params[0], parameters);
			errormsg = "";
			Log.e("response", response);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("Url response", result.trim());
			Dialog.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString(TAG_Status);
				message = jsonObject.getString(TAG_Message);

				if (status.equalsIgnoreCase("true")) {
						Toast.makeText(BillOTPVerificationActivity.this,message, Toast.LENGTH_SHORT).show();
						

				} else {
					// Concatenating with an empty string turns a null message into the text "null"
					// instead of passing null to the toast.
					Toast.makeText(BillOTPVerificationActivity.this,""+ message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(BillOTPVerificationActivity.this,message, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.setMessage(getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();
		}
	}


	/**
	 * Clearing before appending keeps the buffer equal to the current box contents. For boxes
	 * holding 5, empty, 7 and 8 the buffer is "578", which is three characters and so is not sent.
	 */
	private void rebuildEnteredOTP() {
		enteredOTP.setLength(0);
		enteredOTP.append(etOTP1.getText()).append(etOTP2.getText())
				.append(etOTP3.getText()).append(etOTP4.getText());
	}

	private boolean validate() {

		if (etOTP1.getText().toString().length() == 0
				&& etOTP2.getText().toString().length() == 0
				&& etOTP3.getText().toString().length() == 0
				&& etOTP4.getText().toString().length() == 0) {
			Toast.makeText(this, R.string.please_enter_the_otp, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * While helper.LogOut returns 1, every touch is consumed before it reaches any view, so the
	 * boxes and buttons stop responding.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (helper.LogOut() == 1) {
			return false;
		} else
			return super.dispatchTouchEvent(ev);
	}

	/**
	 * The back key does not leave at once; it asks first, and only OK leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				BillOTPVerificationActivity.this);
		dialog.setTitle(R.string.do_you_want_to_redirect_to_home_page);

		dialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								BillOTPVerificationActivity.this,
								HomePageGridActivity.class);
						// CLEAR_TOP with SINGLE_TOP reuses an existing home screen instance and
						// removes the activities above it rather than stacking a new copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						// The outer class's onBackPressed is called so this activity closes after
						// home is started; calling onBackPressed on this class would show the
						// dialog again.
						BillOTPVerificationActivity.super.onBackPressed();
					}
				});

		dialog.setNegativeButton(R.string.cancel_a,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();

	}

}
