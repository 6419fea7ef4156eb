/*
 * Collects a new transfer beneficiary's details from a form, checks them, and posts them to the
 * IMPS receiver-registration endpoint on a background task; a successful reply opens the OTP
 * verification screen. onCreate binds the views and a radio group that switches between an
 * intra-account form (no IFSC, confirm-account field shown) and an inter-account form (IFSC and
 * address shown), recording the choice in BenefType. onClick picks a validation path from the
 * stored "impskey" preference and BenefType, then starts AddBeneficiary with positional string
 * arguments. AddBeneficiary also reads BenefType and the intra radio button itself, so the form
 * state at request time shapes the posted fields.
 */
package com.norriria.maximus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MaximusAddBeneficiaryByIFSCActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * status, respMsg, receiverID and otpRefNo are overwritten from each server reply by
	 * onPostExecute or parseJsonResponse.
	 */
	String url, appKey, status, respMsg, receiverID, otpRefNo, senderID,
			errorcode;
	Button btnSubmit, btnCancel;
	HelperIMPS helperIMPS;
	EditText txtbenefMobile, txtbenefIFSC, txtbenefName, txtbenefAcNo,
			txtbenefCnfAcNo, txtTransferlimit, txtaddr1, txtaddr2, txtaddr3;
	LinearLayout Lay_IFSC, Lay_Address, lay_BenefType;
	Context context;
	ConnectionDetector cd;
	TextView tvConfirmReciverAccMsg;
	RadioGroup radioGroupBenefType;
	HelperFunctions helpersfn;
	JSONObject jsonObject = null;
	SharedPreferences pref;
	/**
	 * Taken from the launching intent and only forwarded to the OTP verification screen.
	 */
	Boolean IsIMPS = false;
	/**
	 * 1 means inter-account (IFSC and addresses sent), 2 means intra-account; set to 2 in onCreate
	 * and changed only by the radio listener.
	 */
	int BenefType = 0;
	private String mode;
	/**
	 * Key names used both for POST parameters and for reading the JSON reply.
	 */
	private String TAG_macID = "mac_id";
	private String TAG_AppKey = "appKey";
	private String TAG_RcvrName = "receiver_name";
	private String TAG_RcvrMobile = "receiver_mobile";
	private String TAG_Ifsc = "receiver_IFSC_code";
	private String TAG_RcvrAccnt = "receiver_accountno";
	private String TAG_TransLimit = "TransferLimit";
	private String TAG_Addr1 = "Address1";
	private String TAG_Addr2 = "Address2";
	private String TAG_Addr3 = "Address3";
	private String TAG_BenefType = "BeneficiaryType";
	private String TAG_Status = "status";
	private String TAG_Message = "message";
	private String TAG_SndrID = "senderid";
	private String errormsg;

	/**
	 * When helpersfn.LogOut() returns 1, every touch is dropped before reaching any view, so the
	 * screen no longer reacts to input.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (helpersfn.LogOut() == 1)
			return false;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {

		String mobNo, ifsc, name, accno, cnfaccno, transferlimit, address1, address2, address3;
		switch (v.getId()) {
		case R.id.btn_ifsubmit:
			// Every field is trimmed; the IFSC is also upper-cased so lower-case input is sent in
			// the same form.
			mobNo = txtbenefMobile.getText().toString().trim();
			ifsc = txtbenefIFSC.getText().toString().trim().toUpperCase();
			name = txtbenefName.getText().toString().trim();
			accno = txtbenefAcNo.getText().toString().trim();
			cnfaccno = txtbenefCnfAcNo.getText().toString().trim();
			transferlimit = txtTransferlimit.getText().toString().trim();
			address1 = txtaddr1.getText().toString().trim();
			address2 = txtaddr2.getText().toString().trim();
			address3 = txtaddr3.getText().toString().trim();

			if (!cd.isConnectingToInternet()) {
				Toast.makeText(this,
						getString(R.string.please_check_your_connection_and_try_again),
						Toast.LENGTH_SHORT).show();
			} else {

				// Only impsKey "5" uses the intra/inter flow; a missing preference reads as "" and
				// falls to the plain four-field check below.
				String impsKey = pref.getString("impskey", "");
				if (impsKey.equals("5")) {
					// empty mobile no is sent as "0" if impsKey is 5
					if (mobNo.equals(""))
						mobNo = "0";
					// -1 means no radio button is checked; BenefType already defaults to 2, but
					// submission is still blocked until the user picks a type.
					if (radioGroupBenefType.getCheckedRadioButtonId() == -1) {
						Toast.makeText(
								MaximusAddBeneficiaryByIFSCActivity.this,
								getString(R.string.select_beneficiary_type),
								Toast.LENGTH_SHORT).show();
					} else if (BenefType == 2) { // intra Account - We dont need
													// ifsc
						if (helperIMPS.validate(name, accno, transferlimit,
								cnfaccno)) {
							// Only the intra path compares account and confirm fields. Its call
							// passes the literal "IFSC" as the IFSC and "address" as address 1,
							// giving 10 arguments, so AddBeneficiary sends TransferLimit and
							// Address1 but skips Address2/3.
							if (TextUtils.equals(accno, cnfaccno)) {
								// Reciever Acc No and Confirm Reciver accno
								// matched
								new AddBeneficiary().execute(url, mode,
										helperIMPS.getMacID(), name, mobNo,
										"IFSC", accno, appKey, transferlimit,
										"address");
							} else {
								Toast.makeText(
										MaximusAddBeneficiaryByIFSCActivity.this,
										getString(R.string.receiver_and_confirm_accno_mismatch),
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(
									MaximusAddBeneficiaryByIFSCActivity.this,
									getString(R.string.please_fill_all_fields),
									Toast.LENGTH_SHORT).show();
						}
					} else if (BenefType == 1) {// inter Account - IFSC is
												// necessary
						if (helperIMPS.validate(ifsc, name, accno,
								transferlimit, address1)) {
							// 12 arguments, so indices 10 and 11 exist for the address lines that
							// AddBeneficiary adds when BenefType is 1.
							new AddBeneficiary().execute(url, mode,
									helperIMPS.getMacID(), name, mobNo, ifsc,
									accno, appKey, transferlimit, address1,
									address2, address3);
						} else {
							Toast.makeText(
									MaximusAddBeneficiaryByIFSCActivity.this,
									getString(R.string.please_fill_all_fields),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {// no option for intra/inter
					// Only 8 arguments, so AddBeneficiary skips the limit, type and address
					// parameters; benef_type is still added from the radio state.
					if (helperIMPS.validate(mobNo, ifsc, name, accno)) {
						new AddBeneficiary().execute(url, mode,
								helperIMPS.getMacID(), name, mobNo, ifsc, accno,
								appKey);
					} else {
						Toast.makeText(
								MaximusAddBeneficiaryByIFSCActivity.this,
								getString(R.string.please_fill_all_fields),
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			break;

		case R.id.btn_ifcancel:
			finish();

			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maximus_add_beneficiary_by_ifsc);
		// Sent as mode_type and passed on to the OTP screen.
		mode = getIntent().getStringExtra("mode");
		context = this;
		btnSubmit = findViewById(R.id.btn_ifsubmit);
		btnSubmit.setOnClickListener(this);
		IsIMPS = getIntent().getBooleanExtra("IsIMPS", false);
		Lay_IFSC = findViewById(R.id.lay_ifsc);
		txtbenefIFSC = findViewById(R.id.txtrcvrifsc);
		lay_BenefType = findViewById(R.id.layout_beneftype);
		Lay_Address = findViewById(R.id.layout_address);
		// The preferences file and the key read in onClick are both named "impskey".
		pref = getApplicationContext().getSharedPreferences("impskey",
				Context.MODE_PRIVATE);
		lay_BenefType.setVisibility(View.VISIBLE);
		btnCancel = findViewById(R.id.btn_ifcancel);
		btnCancel.setOnClickListener(this);
		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);
		cd = new ConnectionDetector(this);

		txtbenefMobile = findViewById(R.id.txtrcvrmobno);
		txtbenefName = findViewById(R.id.txtrcvrname);
		txtbenefAcNo = findViewById(R.id.txtrcvracno);
		txtbenefCnfAcNo = findViewById(R.id.txtcnfmrcvracno);
		txtTransferlimit = findViewById(R.id.txtlimit);
		txtaddr1 = findViewById(R.id.txtaddr1);
		txtaddr2 = findViewById(R.id.txtaddr2);
		txtaddr3 = findViewById(R.id.txtaddr3);
		tvConfirmReciverAccMsg = findViewById(R.id.tvConfirmReciverAccMsg);
		radioGroupBenefType = findViewById(R.id.radioBeneftype);
		// Default before any radio is checked; field visibility stays as the layout defines it
		// until the listener first fires.
		BenefType = 2;
		RadioGroup.OnCheckedChangeListener radioGroupBenefTypecheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {

				case R.id.radioIntraBenef:
					Lay_Address.setVisibility(View.GONE);
					txtbenefIFSC.setVisibility(View.GONE);
					Lay_IFSC.setVisibility(View.GONE);
					txtbenefCnfAcNo.setVisibility(View.VISIBLE);
					tvConfirmReciverAccMsg.setVisibility(View.VISIBLE);
					BenefType = 2;

					break;


				case R.id.radioInterBenef:
					Lay_Address.setVisibility(View.VISIBLE);
					txtbenefIFSC.setVisibility(View.VISIBLE);
					Lay_IFSC.setVisibility(View.VISIBLE);
					tvConfirmReciverAccMsg.setVisibility(View.GONE);
					txtbenefCnfAcNo.setVisibility(View.GONE);
					BenefType = 1;


					break;

				}
			}
		};
		radioGroupBenefType
				.setOnCheckedChangeListener(radioGroupBenefTypecheckedChangeListener);
		// Every submission posts to the same endpoint under the configured host string.
		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		url = ip + "/imps/receiverRegistration/";

	}

	/**
	 * Expects args as url, mode, MAC id, name, mobile, IFSC, account number, appKey, then
	 * optionally limit and addresses 1–3 at indices 8–11.
	 */
	public class AddBeneficiary extends AsyncTask<String, Void, String> {
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute, blocking the screen for the whole
		 * request since it cannot be cancelled.
		 */
		private ProgressDialog Dialog = new ProgressDialog(
				MaximusAddBeneficiaryByIFSCActivity.this,
				R.style.CustomDialog);

		@SuppressLint("WrongThread")
		@Override
		protected String doInBackground(String... mainArgs) {
			APIRequests serviceAccess = new APIRequests(context);
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("mode_type", mainArgs[1]));
			params.add(new BasicNameValuePair(TAG_macID, mainArgs[2]));
			params.add(new BasicNameValuePair(TAG_RcvrName, mainArgs[3]));
			params.add(new BasicNameValuePair(TAG_RcvrMobile, mainArgs[4]));
			params.add(new BasicNameValuePair(TAG_Ifsc, mainArgs[5]));
			params.add(new BasicNameValuePair("beneficiary_acno", mainArgs[6]));
			params.add(new BasicNameValuePair(TAG_AppKey, mainArgs[7]));
			// True only for 10 or more arguments, i.e. the two impsKey "5" calls; the 8-argument
			// call stops here.
			if (mainArgs.length > 9) {
			params.add(new BasicNameValuePair(TAG_TransLimit, mainArgs[8]));
			params.add(new BasicNameValuePair(TAG_BenefType, String
					.valueOf(BenefType)));

			params.add(new BasicNameValuePair(TAG_Addr1, mainArgs[9].trim()));
			// Indices 10 and 11 exist only in the 12-argument inter call, which onClick issues
			// only when BenefType is 1.
			if (BenefType == 1) {
				params.add(new BasicNameValuePair(TAG_Addr2, mainArgs[10]
						.trim()));
				params.add(new BasicNameValuePair(TAG_Addr3, mainArgs[11]
						.trim()));
			}
			}
			// Read from the background thread, hence the WrongThread suppression; with neither
			// button checked the value sent is "inter".
			RadioButton radio_intra = findViewById(R.id.radioIntraBenef);
			if (radio_intra.isChecked()) {
				params.add(new BasicNameValuePair("benef_type", "intra"));
			} else
				params.add(new BasicNameValuePair("benef_type", "inter"));
			// The raw reply string becomes the result handed to onPostExecute.
			String jsonString = serviceAccess.postRequest(mainArgs[0], params);
			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();
			Log.e("rezujlsdh", result);

			// Only a reply starting with a brace or bracket is parsed; anything else is turned
			// into a user message by helpersfn.respMessage.
			if (result.startsWith("{") || result.startsWith("[")) {
				try {
					jsonObject = new JSONObject(result);
					status = jsonObject.getString(TAG_Status);
					respMsg = jsonObject.getString(TAG_Message);
					// Optional here: a reply without receiverID still succeeds and forwards null
					// to the OTP screen.
					receiverID = jsonObject.optString("receiverID", null);
				} catch (JSONException e) {
					// Clearing status sends a parse failure to the final else branch, which shows
					// the exception text.
					status = "";
					respMsg = e.getMessage();
					e.printStackTrace();
				}
				// The account number is read from the field at reply time, not from the submitted
				// arguments, and BenefType goes as an int extra.
				if (status.equals("true")) {
					Toast.makeText(MaximusAddBeneficiaryByIFSCActivity.this,
							respMsg, Toast.LENGTH_SHORT).show();
					Intent i_otp = new Intent(
							MaximusAddBeneficiaryByIFSCActivity.this,
							MaximusAddBenefOTPVerification.class);
					i_otp.putExtra("AcNo", txtbenefAcNo.getText().toString()
							.trim());
					i_otp.putExtra("mode", mode);
					i_otp.putExtra("receiverID", receiverID);
					i_otp.putExtra("benef_type", BenefType);
					i_otp.putExtra("isIMPS", IsIMPS);
					startActivity(i_otp);
					finish();
				} else if (status.matches("403") || status.matches("401")) {
					Toast.makeText(MaximusAddBeneficiaryByIFSCActivity.this,
							getString(R.string.token_authentication_failed),
							Toast.LENGTH_SHORT).show();
					Intent i_logout = new Intent(
							MaximusAddBeneficiaryByIFSCActivity.this,
							Reg_mPinActivity.class);
					startActivity(i_logout);
					finish();
				} else {
					Toast.makeText(MaximusAddBeneficiaryByIFSCActivity.this,
							respMsg, Toast.LENGTH_SHORT).show();
				}

			} else {
				String message = helpersfn.respMessage(result);
				Toast.makeText(MaximusAddBeneficiaryByIFSCActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		/**
		 * Stricter than onPostExecute: success needs both otpRefNo and receiverID, and any missing
		 * key throws and leaves the result false.
		 */
		public boolean parseJsonResponse(String result) {
			boolean EndResult = false;

			try {
				jsonObject = new JSONObject(result);
				status = jsonObject.getString(TAG_Status);
				respMsg = jsonObject.getString(TAG_Message);

				if (status.equals("true")) {
					otpRefNo = jsonObject.getString("otpRefNo");
					receiverID = jsonObject.getString("receiverID");

					if (status.equalsIgnoreCase("true")) {
						EndResult = true;
					}
				} else if (status.matches("403") || status.matches("401")) {
					Toast.makeText(context,
							getString(R.string.token_authentication_failed),
							Toast.LENGTH_SHORT).show();
					Intent i_logout = new Intent(
							MaximusAddBeneficiaryByIFSCActivity.this,
							Reg_mPinActivity.class);
					startActivity(i_logout);
					finish();
				} else {
					Toast.makeText(context, respMsg, Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				respMsg = e.getMessage();
				// The report carries this inner class's name and the customer name from helpersfn.
				ErrorReporting.reportError(e, this.getClass().getName(), helpersfn.getCustomerName());
				e.printStackTrace();
			}
			return EndResult;
		}
	}
}
