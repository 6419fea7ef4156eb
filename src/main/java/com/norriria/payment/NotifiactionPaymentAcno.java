/*
 * Screen for paying a merchant from a stored notification. It reads the merchant details and a
 * reference from the intent extras, fills in the amount and remark fields, and lists the user's
 * local accounts in a spinner. When the user submits, it validates the input, asks for
 * confirmation, and runs TransferAmount to post the payment form. On success it shows a receipt
 * dialog, deletes the stored notification and goes to the notification list. The fields amount,
 * RemitrAcNo and RefId are shared: the click handler and the task write them, and alert reads
 * them.
 */
package com.norriria.payment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.firebase.NotificationDisplayActivity;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifiactionPaymentAcno extends BaseActivity implements
		View.OnClickListener {

	private Button mBtnSubmit;
	private Button mBtnCancel;
	HelperIMPS helperIMPS;
	ConnectionDetector cd;
	EditText Amount;
	EditText RefID;
	Spinner spnrAcNo;
	private String regUser;

	String amount;
	String RemitrAcNo;
	Context context;
	String data2;
	String msg;
	String xml;
	String name;
	String acno;
	String mobile;
	String id;
	String url;
	String urlAddBenef;
	HelperFunctions helpersfn;
	DatabaseHelper dbhelper;
	String RefId;
	JSONObject jsonObject = null;
	JSONObject data;
	String appKey;


	/**
	 * Computed once when the activity instance is created, so every payment from this screen sends
	 * the same day-month-year string, with English month abbreviations.
	 */
	Calendar c = Calendar.getInstance();
	SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
	String requestDate = df.format(c.getTime());

	TextView txt1;
	TextView name1;
	TextView acno1;

	ImageView imgAddBenef;
	String nid = "", ReferenceNo = "";

	String payamount = "";

	String refCaption;

	/**
	 * Key names read from the top level of the payment response JSON.
	 */
	private String TAG_Status = "status";
	private String TAG_Message = "message";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_notifiaction_payment_acno);

		mBtnSubmit = findViewById(R.id.btn_amtSubmit);
		mBtnSubmit.setOnClickListener(this);
		cd = new ConnectionDetector(getApplicationContext());
		spnrAcNo = findViewById(R.id.spinRcAccnt);
		mBtnCancel = findViewById(R.id.btn_cncl);
		mBtnCancel.setOnClickListener(this);
		Amount = findViewById(R.id.txtpaymentamt);
		RefID = findViewById(R.id.txtRefID);

		String ip = getString(R.string.ip);
		appKey = this.getString(R.string.appKey);
		url = ip + "/imps/payment_to_shop/";
		urlAddBenef = ip + "/imps/AddBeneficiary/";

		// getExtras() must be non-null here, so the launching intent has to carry these extras.
		xml = getIntent().getExtras().getString("QR_Code");
		name = getIntent().getExtras().getString("name");
		acno = getIntent().getExtras().getString("acno");
		id = getIntent().getExtras().getString("id");
		mobile = getIntent().getExtras().getString("mobile");

		nid = getIntent().getExtras().getString("nid"); // to delete data from db
		ReferenceNo = getIntent().getExtras().getString("ReferenceNo");
		payamount = getIntent().getExtras().getString("amount");
		try {
			refCaption = getIntent().getExtras().getString("txtRefCaption");
			// The remark text is built as "caption : reference", e.g. caption "Bill" and reference
			// "42" give "Bill : 42". The task later posts this text as remarks.
			RefID.setText(refCaption + " : "+ ReferenceNo );
			Amount.setText(payamount);
			// Puts the cursor after the prefilled amount so the user can edit it at the end.
			Amount.setSelection(Amount.getText().length());

		}catch (Exception ex) {
			ErrorReporting.reportError(ex,this.getClass().getName(), regUser);
			Log.e("Exception EX ", ex.getMessage()); }



		txt1 = findViewById(R.id.txt1);
		name1 = findViewById(R.id.name);
		acno1 = findViewById(R.id.mid);

		name1.setText(name);
		acno1.setText(id);

		helperIMPS = new HelperIMPS(NotifiactionPaymentAcno.this);
		helpersfn = new HelperFunctions(this);
		// regUser is only assigned here, after the prefill try block has already run.
		regUser = helpersfn.getCustomerName();

		dbhelper = new DatabaseHelper(this);

		loadSpinners();

		imgAddBenef = findViewById(R.id.imgAddBenef);
		// Opens the beneficiary screen with the same merchant id, name, reference and caption this
		// screen received.
		imgAddBenef.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NotifiactionPaymentAcno.this, BeneficiaryActivity.class);
				intent.putExtra("MID", id);
				intent.putExtra("Name", name);
				intent.putExtra("RefNo", ReferenceNo);
				intent.putExtra("refCaption",refCaption );
				startActivity(intent);

			}

		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu is empty.
		return true;
	}

	/**
	 * Kept as a field so onClick can map the selected spinner label back to its account number.
	 */
	private List<HashMap<String, String>> listAcno;

	public void loadSpinners() {
		listAcno = dbhelper.getAllAccnoWithShortName();
		List<String> listSpinnerData = new ArrayList<String>();
		for (HashMap<String, String> hm : listAcno) {
			// Labels follow the list order, e.g. short name "SAV" and account "1234" give "SAV -
			// 1234". onClick rebuilds this same string to find the match.
			listSpinnerData.add(hm.get("shortName") + " - " + hm.get("accno"));
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listSpinnerData);
		dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrAcNo.setAdapter(dataAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_amtSubmit:
			amount = Amount.getText().toString().trim();
			String s = spnrAcNo.getSelectedItem().toString();
			// The account is picked by exact match against the label "shortName - accno". The
			// first entry whose label equals the selection wins.
			for (HashMap<String, String> hm : listAcno) {
				if (s.equals(hm.get("shortName") + " - " + hm.get("accno"))) {
					RemitrAcNo = hm.get("accno");
					break;
				}
			}
			// validate relies on amount and RemitrAcNo having just been set by the lines above.
			if (validate()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(Html.fromHtml("<font color='#FF7F27'>"
						+ getString(R.string.confirm_payment) + "</font>"));
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Amount and account are read again when OK is pressed, so the
								// request uses the values shown at confirmation time.
								amount = Amount.getText().toString().trim();
								String s = spnrAcNo.getSelectedItem()
										.toString();
								for (HashMap<String, String> hm : listAcno) {
									if (s.equals(hm.get("shortName") + " - " + hm.get("accno"))) {
										RemitrAcNo = hm.get("accno");
										break;
									}
								}
								try {

									if (cd.isConnectingToInternet()) {
										// A non-integer such as "10.5" makes parseInt throw, and
										// the catch below shows the generic error. "0" or a
										// negative value shows the invalid-amount toast instead.
										if (Integer.parseInt(amount) > 0) {
											TransferAmount imps = new TransferAmount();
											// Argument order is fixed by TransferAmount: 0 url, 1
											// MAC id, 2 appKey, 3 amount, 4 merchant acno, 5 name,
											// 6 mobile, 7 id, 8 date, 9 payer account, 10
											// beneficiary url, 11 remark text, 12 reference.
											imps.execute(url,
													helperIMPS.getMacID(),
													appKey, amount, acno, name,
													mobile, id, requestDate,
													RemitrAcNo, urlAddBenef,
													RefID.getText().toString(),ReferenceNo);
										} else
											Toast.makeText(
													NotifiactionPaymentAcno.this,
													R.string.enter_a_valid_amount,
													Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												NotifiactionPaymentAcno.this,
												R.string.please_check_your_connection_and_try_again,
												Toast.LENGTH_SHORT).show();
										// Without a connection the screen closes rather than
										// waiting for a retry.
										finish();
									}

								} catch (Exception ex) {
									ErrorReporting.reportError(ex,this.getClass().getName(), regUser);
									Toast.makeText(
											NotifiactionPaymentAcno.this,
											R.string.some_thing_went_wrong_please_try_after_some_time,
											Toast.LENGTH_SHORT).show();
									ex.printStackTrace();
								}
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancelling the confirmation closes the whole screen, not just
								// the dialog.
								finish();
							}
						});
				builder.show();
			}
			break;

		case R.id.btn_cncl:
			finish();
			break;

		}
	}

	/**
	 * Each failed check shows its own toast and stops at the first failure. An empty amount is
	 * reported before an empty account.
	 */
	public boolean validate() {
		if (amount.isEmpty()) {
			Toast.makeText(NotifiactionPaymentAcno.this,
					R.string.enter_amount, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (RemitrAcNo.isEmpty()) {
			Toast.makeText(NotifiactionPaymentAcno.this,
					R.string.choose_account_number, Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		return true;
	}

	/**
	 * Posts the payment off the main thread and handles the JSON reply back on the UI thread.
	 */
	public class TransferAmount extends AsyncTask<String, Void, String> {
		/**
		 * The progress dialog is not cancelable, so the user cannot leave it while the request is
		 * in flight.
		 */
		private ProgressDialog Dialog = new ProgressDialog(
				NotifiactionPaymentAcno.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getResources().getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();
			amount = Amount.getText().toString().trim();
			// The form values were already passed as execute arguments, so this assignment of the
			// full spinner label changes only the field, not the posted data.
			RemitrAcNo = spnrAcNo.getSelectedItem().toString();

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			APIRequests httpRequest = new APIRequests(context);
			List<BasicNameValuePair> postValues = new ArrayList<BasicNameValuePair>();
			postValues.add(new BasicNameValuePair("mac_id", params[1]));
			postValues.add(new BasicNameValuePair("appKey", params[2]));
			postValues.add(new BasicNameValuePair("amount", params[3]));
			postValues.add(new BasicNameValuePair("acno", params[4]));
			postValues.add(new BasicNameValuePair("name", params[5]));
			postValues.add(new BasicNameValuePair("mobile", params[6]));
			postValues.add(new BasicNameValuePair("id", params[7]));
			postValues.add(new BasicNameValuePair("requestDate", params[8]));
			postValues.add(new BasicNameValuePair("RemitrAcNo", params[9]));

			// The remark is sent only when the field text is non-empty.
			if (!params[11].isEmpty())
				postValues.add(new BasicNameValuePair("remarks", params[11]));

			String response = httpRequest.postRequest(params[0], postValues);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {

			String statusRes = "";
			Dialog.dismiss();
			// Only text starting with a brace or bracket is parsed. A bracket reply fails
			// JSONObject parsing and ends in the catch below.
			if(response.startsWith("{") || response.startsWith("[")){
			try {

				jsonObject = new JSONObject(response);

				// statusRes is assigned before the other keys are read. If a later key is missing,
				// the catch can still see the status value.
				statusRes = jsonObject.getString(TAG_Status);
				data2 = jsonObject.getString("data");
				data = new JSONObject(data2);
				msg = jsonObject.getString(TAG_Message);
				RefId = data.getString("transID");

				String status = data.getString("ErrMsg");
				// Success needs both a top-level status of "true" and data.ErrMsg equal to "OK",
				// both compared ignoring case. Any other combination shows the ErrMsg text.
				if (statusRes.equalsIgnoreCase("true")) {
					if (status.equalsIgnoreCase("OK")) {
						alert(getString(R.string.payment_completed_successfully));


						/* *********to delete the notification******* */
						dbhelper.deleteNotification(Integer.parseInt(nid));

					} else
						Toast.makeText(NotifiactionPaymentAcno.this,
								status, Toast.LENGTH_LONG).show();

				} else
					Toast.makeText(NotifiactionPaymentAcno.this, status,
							Toast.LENGTH_LONG).show();

			} catch (JSONException e) {
				ErrorReporting.reportError(e,this.getClass().getName(), regUser);
				// matches needs the whole string to be exactly "403" or "401". That status sends
				// the user to the mPIN screen and closes this one.
				if (statusRes.matches("403") || statusRes.matches("401")) {
					Toast.makeText(NotifiactionPaymentAcno.this,
							R.string.token_authentication_failed, Toast.LENGTH_SHORT)
							.show();
					Intent i = new Intent(NotifiactionPaymentAcno.this,
							Reg_mPinActivity.class);
					startActivity(i);
					finish();

				} else {
					try {
						// Second attempt for other failures: shows the raw "data" value as the
						// message, or the generic error if even that key is absent.
						jsonObject = new JSONObject(response);

						data2 = jsonObject.getString("data");
						Toast.makeText(NotifiactionPaymentAcno.this, data2,
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e1) {
						ErrorReporting.reportError(e1,this.getClass().getName(), regUser);
						Toast.makeText(NotifiactionPaymentAcno.this,
								R.string.some_thing_went_wrong_please_try_after_some_time,
								Toast.LENGTH_SHORT).show();
					}

				}
			}
			}else {
				Toast.makeText(NotifiactionPaymentAcno.this,
						R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
			}


		}

	}

	/**
	 * Builds the receipt from four centered lines: message, reference (RefId from the response),
	 * merchant name and amount.
	 */
	public void alert(String message) {
		final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView textView1 = new TextView(this);
		textView1.setText(message);
		layout.addView(textView1);

		TextView textView2 = new TextView(this);
		textView2.setText(getResources().getString(R.string.refno) + " " + RefId);
		layout.addView(textView2);

		TextView textView3 = new TextView(this);
		textView3.setText(getResources().getString(R.string.name) + " : " + name);
		layout.addView(textView3);

		TextView textView4 = new TextView(this);
		textView4.setText(getResources().getString(R.string.amunt) + amount);
		layout.addView(textView4);

		textView1.setGravity(Gravity.CENTER_HORIZONTAL);
		textView2.setGravity(Gravity.CENTER_HORIZONTAL);
		textView3.setGravity(Gravity.CENTER_HORIZONTAL);
		textView4.setGravity(Gravity.CENTER_HORIZONTAL);
		alertbox.setView(layout);

		alertbox.setNegativeButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();

						Intent i = new Intent(NotifiactionPaymentAcno.this,
								NotificationDisplayActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();


					}
				});
		// Because the dialog cannot be cancelled, the user must press OK, which clears back to the
		// notification list and finishes this screen.
		alertbox.setCancelable(false);
		final AlertDialog alert = alertbox.show();
		alert.show();

	}

}
