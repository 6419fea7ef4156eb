/*
 * Lets the user pay a beneficiary or shop account from one of their own accounts. onCreate reads
 * the payee's name, account number, id and mobile from the launching intent, fills the
 * source-account spinner from the local database, and wires up the buttons. Submit checks the
 * amount and the source account, asks for confirmation, and then runs TransferAmount, which posts
 * the form to the shop-payment endpoint off the main thread. onPostExecute reads the reply and
 * shows one of three things: the receipt dialog from alert, a message toast, or the mPIN login
 * screen on a 401 or 403 status. listAcno and the spinner labels must stay in the same order,
 * because the chosen position indexes listAcno.
 */
package com.norriria.payment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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

import com.aceware.cobrandprepaidkit.CobrandPrepaidSdkkit;
import com.norriria.DB.DatabaseHelper;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentAcno extends BaseActivity implements View.OnClickListener {
	private Button mBtnSubmit, mBtnCancel;
	String acno, name;
	EditText Amount, RefID;
	String amount;
	String appKey;
	String id;
	String RefId;
	String mobile;
	String qrType;
	/**
	 * Key of the top-level success flag in the service reply.
	 */
	private String TAG_Status = "status";
	Context context;
	/**
	 * Endpoint built in onCreate from the ip string resource plus "/imps/payment_to_shop/".
	 */
	String url;
	String xml;
	ConnectionDetector cd;
	LinearLayout llAddBenef;
	ImageView imgAddBenef;
	/**
	 * jsonObject, data and data2 hold the last parsed reply, and only onPostExecute writes them.
	 */
	JSONObject jsonObject = null;
	JSONObject data;
	String data2;
	TextView txt1;
	TextView name1;
	TextView acno1;
	SharedPreferences sharedPref;
    String refCaption ;
	/**
	 * requestDate is fixed when the activity object is built, not when OK is pressed. It uses the
	 * day, the English short month name and a four-digit year.
	 */
	SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
	Calendar c = Calendar.getInstance();
	String requestDate  = df.format(c.getTime());
	/**
	 * Database rows, each with "shortName" and "accno" keys; loadSpinners fills this in onCreate
	 * before any click can read it.
	 */
	private List<HashMap<String, String>> listAcno;
	Spinner spnrAcNo;
	String RemitrAcNo;
	HelperIMPS helperIMPS;
	private String regUser;
	DatabaseHelper dbhelper;
	HelperFunctions helpersfn;
	private CobrandPrepaidSdkkit cobrandPrepaidSdkkit;

	/**
	 * Builds the receipt shown after a successful payment, with the message, the reference text,
	 * the payee name and the amount stacked and centred. The dialog is not cancelable, so the user
	 * leaves only through one of its two buttons, and both buttons end this activity.
	 */
	public void alert(String msg) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		LinearLayout lay = new LinearLayout(this);
		lay.setOrientation(LinearLayout.VERTICAL);
		TextView mvassett = new TextView(this);
		mvassett.setText(msg);
		mvassett.setTypeface(null, Typeface.BOLD);
		lay.addView(mvassett);
		TextView tvVendor = new TextView(this);
		tvVendor.setText(getString(R.string.refno) + ":"
				+ RefID.getText().toString());
		lay.addView(tvVendor);
		TextView vefiedid = new TextView(this);
		vefiedid.setText(getString(R.string.name) + " :" + name);
		lay.addView(vefiedid);
		TextView amt1 = new TextView(this);
		amt1.setText(getString(R.string.amunt) + ":" + amount);
		lay.addView(amt1);
		mvassett.setGravity(Gravity.CENTER_HORIZONTAL);
		tvVendor.setGravity(Gravity.CENTER_HORIZONTAL);
		vefiedid.setGravity(Gravity.CENTER_HORIZONTAL);
		amt1.setGravity(Gravity.CENTER_HORIZONTAL);
		// set layout
		alertDialogBuilder.setView(lay);
		// set dialog message
		alertDialogBuilder.setNegativeButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				});

		// Offers to save the payee as a favourite: it opens BeneficiaryActivity with the payee id
		// as "MID" and the name, then closes this screen.
		alertDialogBuilder.setPositiveButton(R.string.add_favourite,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Intent intent = new Intent(PaymentAcno.this,
								BeneficiaryActivity.class);
						intent.putExtra("MID", id);
						intent.putExtra("Name", name);
						startActivity(intent);
						finish();
					}
				});
		alertDialogBuilder.setCancelable(false);
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.show();
		// show alert
		alertDialog.show();
	}



	/**
	 * Spinner labels have the form "shortName - accno". onClick gets the account number back by
	 * the selected position, so labels must stay in the same order as listAcno.
	 */
	public void loadSpinners() {
		listAcno = dbhelper.getAllAccnoWithShortName();
		List<String> accSpinner = new ArrayList<String>();
		for (HashMap<String, String> acc : listAcno) {
			accSpinner.add(acc.get("shortName") + " - "
					+ acc.get("accno"));
		}
		ArrayAdapter<String> mAdapterAcSpinner = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, accSpinner);
		mAdapterAcSpinner
				.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrAcNo.setAdapter(mAdapterAcSpinner);
	}

	/**
	 * Submit reads the amount and the chosen source account, checks them in validate, then asks
	 * for confirmation; only the confirmation's OK button starts the transfer.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btn_amtSubmit) {
			amount = Amount.getText().toString().trim();
			// The spinner position indexes listAcno, which loadSpinners keeps in the same order.
			RemitrAcNo = listAcno.get(spnrAcNo.getSelectedItemPosition()).get("accno");
			if (validate()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PaymentAcno.this);
				builder.setTitle(Html
						.fromHtml("<font color='#FF7F27'>"
								+ getString(R.string.confirm_payment)
								+ "</font>"));
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Both values are read again at confirmation time, so the request
								// carries what the fields hold when OK is pressed.
								amount = Amount.getText().toString().trim();

								RemitrAcNo = listAcno.get(spnrAcNo.getSelectedItemPosition()).get("accno");

								try {
									if (cd.isConnectingToInternet()) {
										// Only whole numbers get through. "250" is sent, "0" shows
										// the invalid-amount toast, and "10.50" makes parseInt
										// throw, which the catch below turns into the generic
										// error toast.
										if (Integer.parseInt(amount) > 0) {
											Log.e("To account :", "'" + acno);
											Log.e("From account :", "'"
													+ RemitrAcNo);
											
											// This argument order fixes the params indexes used in
											// doInBackground: 0 url, 1 MAC id, 2 app key, 3
											// amount, 4 payee account, 5 name, 6 mobile, 7 id, 8
											// request date, 9 source account, 10 reference text.
											new TransferAmount().execute(url,helperIMPS.getMacID(),
													appKey, amount, acno, name,
													mobile, id, requestDate,RemitrAcNo,RefID.getText().toString());
											
										} else {
											Toast.makeText(PaymentAcno.this,
													R.string.enter_a_valid_amount,
													Toast.LENGTH_SHORT)
													.show();
										}
									} else {
										Toast.makeText(
												PaymentAcno.this,
												R.string.please_check_your_connection_and_try_again,
												Toast.LENGTH_SHORT).show();
										// Without a connection the screen shows the toast and then
										// closes rather than staying open for a retry.
										finish();
									}
								} catch (Exception e) {
									ErrorReporting.reportError(e, getClass()
											.getName(), regUser);
									Toast.makeText(
											PaymentAcno.this,
											R.string.some_thing_went_wrong_please_try_after_some_time,
											Toast.LENGTH_SHORT).show();
									e.printStackTrace();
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
		} else if (viewId == R.id.btn_cncl) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.payment_acno);

		sharedPref = this.getApplicationContext().getSharedPreferences("impskey", Context.MODE_PRIVATE);
		qrType = sharedPref.getString("qrType", "0");
		// qrType ends up "2" whatever was stored, which makes the check further down hide the
		// add-beneficiary row.
		qrType="2";
		llAddBenef = findViewById(R.id.llAddBenef);
		mBtnSubmit = findViewById(R.id.btn_amtSubmit);
		mBtnSubmit.setOnClickListener(this);

		cd = new ConnectionDetector(getApplicationContext());

		spnrAcNo = findViewById(R.id.spinRcAccnt);
		mBtnCancel = findViewById(R.id.btn_cncl);
		mBtnCancel.setOnClickListener(this);
		Amount = findViewById(R.id.txtpaymentamt);
		RefID = findViewById(R.id.txtRefID);
		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		url = ip + "/imps/payment_to_shop/";
		// The caller must supply extras: "acno", "name", "id" and "mobile" are read from them, and
		// "QR_Code" is kept in xml.
		xml = getIntent().getExtras().getString("QR_Code");
		name = getIntent().getExtras().getString("name");
		
        acno=getIntent().getExtras().getString("acno");
		id = getIntent().getExtras().getString("id");
		mobile = getIntent().getExtras().getString("mobile");
		// Prefills the reference field from "txtRefCaption"; whatever text the field holds when OK
		// is pressed is sent as remarks.
		try {

            refCaption =getIntent().getExtras().getString("txtRefCaption");
			
			RefID.setText(refCaption);
		} catch (Exception e) {
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			e.printStackTrace();
		}
		txt1 = findViewById(R.id.txt1);
		name1 = findViewById(R.id.name);
		acno1 = findViewById(R.id.mid);
		
		name1.setText(name);
		// The MID view shows the payee id; acno is only sent in the request.
		acno1.setText(id);
		
		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);
		regUser = helpersfn.getCustomerName();
		dbhelper = new DatabaseHelper(this);
		// Reads through dbhelper, so it must run after the helper is built.
		loadSpinners();
		if(TextUtils.equals(qrType, "2")){
			llAddBenef.setVisibility(View.GONE);
		}
		imgAddBenef = findViewById(R.id.imgAddBenef);
		imgAddBenef.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PaymentAcno.this, BeneficiaryActivity.class);
				intent.putExtra("MID", id);
				intent.putExtra("Name", name);
				startActivity(intent);
			}
		});
	}

	/**
	 * Returns true without adding any items, so the menu is empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		return true;
	}

	/**
	 * Runs on submit after amount and RemitrAcNo are set. An empty amount or source account shows
	 * a toast and stops the confirmation dialog from opening; the numeric check comes later, at
	 * confirmation.
	 */
	public boolean validate() {

		if (amount.isEmpty()) {
			Toast.makeText(this, R.string.enter_amount, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (RemitrAcNo.isEmpty()) {
			Toast.makeText(this, R.string.choose_account_number,Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	

	/* Posts the payment request to the shop payment service */
	public class TransferAmount extends AsyncTask<String, Void, String> {
		/**
		 * Blocks input while the request runs. It cannot be cancelled, and onPostExecute dismisses
		 * it first.
		 */
		private ProgressDialog Dialog = new ProgressDialog(PaymentAcno.this, R.style.CustomDialog);

		protected void onPreExecute() {

			Dialog.setMessage(getResources().getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		/**
		 * Runs off the main thread and maps the positional params to form fields. The reference
		 * text is sent as "remarks" only when it is not empty, and the raw reply body from
		 * postRequest is returned.
		 */
		@Override
		protected String doInBackground(String... params) {
			APIRequests jsonParser = new APIRequests(context);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("mac_id", params[1]));
			parameters.add(new BasicNameValuePair("appKey", params[2]));
			parameters.add(new BasicNameValuePair("amount", params[3]));
			parameters.add(new BasicNameValuePair("acno", params[4]));
			parameters.add(new BasicNameValuePair("name", params[5]));
			parameters.add(new BasicNameValuePair("mobile", params[6]));
			parameters.add(new BasicNameValuePair("id", params[7]));
			parameters.add(new BasicNameValuePair("requestDate", params[8]));
			parameters.add(new BasicNameValuePair("RemitrAcNo", params[9]));
			if(!params[10].isEmpty()){
				parameters.add(new BasicNameValuePair("remarks", params[10]));
			} 
			String json = jsonParser.postRequest(params[0], parameters);
			return json;
		}

		/**
		 * Only replies that start with "{" or "[" are parsed. The "data" field is itself a JSON
		 * string, which is parsed a second time to read ErrMsg. Success needs status "true" and
		 * ErrMsg "OK"; any other ErrMsg is shown as a toast.
		 */
		protected void onPostExecute(String jsonData) {

			String status = "";
			Dialog.dismiss();
			if (jsonData.startsWith("{") || jsonData.startsWith("[")) {
				try {

					jsonObject = new JSONObject(jsonData);
					
					status = jsonObject.getString(TAG_Status);
					

					data2 = jsonObject.getString("data");
					data = new JSONObject(data2);
					String mesg = data.getString("ErrMsg");
					if (status.equalsIgnoreCase("true"))
					{
						if(mesg.equalsIgnoreCase("OK")){
							alert(getString(R.string.payment_completed_successfully));
						}else{
							Toast.makeText(PaymentAcno.this, mesg, Toast.LENGTH_LONG)
									.show();
						}

						
						
					}
					else {
						Toast.makeText(PaymentAcno.this, mesg, Toast.LENGTH_LONG)
								.show();
					}
					
					
				} catch (JSONException e) {
					ErrorReporting.reportError(e, getClass()
							.getName(), regUser);
					// status holds a value only if reading "status" worked before the failure. For
					// a reply like {"status":"401","data":"Token expired"}, parsing data as an
					// object fails, status is "401", and the user is sent to the mPIN screen.
					if(status.matches("403") ||  status.matches("401")  ){
						Toast.makeText(PaymentAcno.this, R.string.token_authentication_failed,Toast.LENGTH_SHORT).show();
						Intent login = new Intent(PaymentAcno.this,
								Reg_mPinActivity.class);
						startActivity(login);
						finish();
					}else{
						// For any other failure the raw "data" string is shown as the message; if
						// even that cannot be read, the generic error is shown.
						try {
							jsonObject = new JSONObject(jsonData);
							data2 = jsonObject.getString("data");
							Toast.makeText(PaymentAcno.this, data2,
									Toast.LENGTH_SHORT).show();
						} catch (JSONException et) {
							ErrorReporting.reportError(e, getClass()
									.getName(), regUser);
							Toast.makeText(PaymentAcno.this,
									R.string.some_thing_went_wrong_please_try_after_some_time,
									Toast.LENGTH_SHORT).show();
						}
						
					}
					

				}
			} else {
				Toast.makeText(PaymentAcno.this, R.string.some_thing_went_wrong_please_try_after_some_time,
						Toast.LENGTH_SHORT).show();
			}

		}

	}

}
