/*
 * Runs the DTH recharge screen. onCreate wires the views and helpers, then loadSpinners fills the
 * operator and circle lists from fixed name-to-code maps and fills the account list from the
 * database. A text watcher on the subscriber id preselects an operator. The recharge button
 * validates the fields, keeps the amount between 10 and 9999, and posts the request through the
 * RechargeAmount task to ip + "/imps/dthRecharge/", whose reply decides the toast and whether the
 * screen closes. Browse plans posts circle and operator codes through RechargePlans; on success it
 * opens RechargePlanFragment, whose submit listener copies the chosen amount into the amount
 * field.
 */
package com.norriria.recharge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.RechargeResponse;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DthActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for the contact picker; onActivityResult sends a result to contactPicked only
	 * when it carries this code and RESULT_OK.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;
	Spinner spnrAcNo, spnrOperator, spnrCircle;
	String msg, RemitrAcNo, operatorDisplayName, operatorId;
	EditText txtMobNo, txtAmount;
	Button btnRecharge, btnCancel;
	/**
	 * Both maps turn a spinner label into the code the server receives. Their keys must match the
	 * operatorName and circleName entries exactly, because onClick looks codes up by the selected
	 * label's text.
	 */
	public HashMap<String, String> circlerMap, operatorMap;
	public String operatorName[], circleName[];
	// JSON Node names
	private String TAG_Status = "status";
	private String TAG_ErrorCode = "error_code";
	private String TAG_Message = "message";
	ConnectionDetector cd;
	DatabaseHelper dbhelper;
	HelperIMPS helperIMPS;
	HelperFunctions helpersfn, helperFn;
	/**
	 * ip is read from resources in onCreate; url and the plans URL are both built on it.
	 */
	String appKey, url, ip = "";
	JSONObject jsonObject = null;
	ArrayAdapter<String> operatorAdapter;
	Context context;

	ImageButton btnContact;
	private String regUser;
	private List<HashMap<String, String>> listAcno;
	private TextView txtbrowseplans;
	private RecyclerViewSubmitListener mRecyclerViewSubmitListener;

	/**
	 * Reads the first row of the picked contact, takes its phone number column and strips every
	 * non-digit, so "+91 98-765" becomes "9198765" in the mobile field. Any exception is reported
	 * together with regUser.
	 */
	private void contactPicked(Intent data) {
		Cursor cursor = null;
		try {
			txtMobNo = findViewById(R.id.txtRcMobile);
			String phoneNo = null;
			Uri uri = data.getData();
			cursor = getContentResolver().query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int phoneIndex = cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				phoneNo = cursor.getString(phoneIndex).replaceAll("[^0-9]", "");
				cursor.close();
				txtMobNo.setText(phoneNo);
			}
		} catch (Exception e) {
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			e.printStackTrace();
		}
	}

	/**
	 * Adds the plans fragment over the whole content area and puts it on the back stack, so the
	 * listener's popBackStack call, or Back, removes it again.
	 */
	private void showDialogFullscreen(String stringExtra) {
		FragmentManager fm = getSupportFragmentManager();
		RechargePlanFragment editNameDialogFragment = new RechargePlanFragment(this,stringExtra,mRecyclerViewSubmitListener);
		FragmentTransaction ft = fm.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.add(android.R.id.content, editNameDialogFragment).addToBackStack(null)
					.commit();

	}

	/**
	 * When LogOut() returns 1, the touch is dropped and returns false without reaching any view.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (helperFn.LogOut() == 1)
			return false;
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns false if any argument is an empty string. Every argument must be non-null, since
	 * isEmpty on null throws NullPointerException.
	 */
	public boolean validate(String... details) {
		boolean valid = true;
		for (String detail : details) {
			if (detail.isEmpty())
				valid = false;
		}
		return valid;
	}

	/**
	 * Needs the three spinners and dbhelper to be set first, which onCreate does before calling
	 * it. The circle list starts with Kerala, but Kerala still maps to code 11 through circlerMap.
	 */
	public void loadSpinners() {
		operatorMap = new HashMap<String, String>();
		operatorName = new String[] { "Dish TV DTH", "Tata Sky DTH",
				"Big TV DTH", "Videocon DTH", "Sun DTH", "Airtel DTH" };
		circleName = new String[] { "Kerala", "Andhra Pradesh", "Assam",
				"Bihar & Jharkhand", "Chennai", "Delhi", "Gujarat", "Haryana",
				"Himachal Pradesh", "Jammu & Kashmir", "Karnataka", "Kolkata",
				"Maharashtra & Goa (except Mumbai)",
				"Madhya Pradesh & Chhattisgarh", "Mumbai", "North East",
				"Orissa", "Punjab", "Rajasthan", "Tamil Nadu",
				"Uttar Pradesh - East", "Uttar Pradesh - West", "West Bengal" };
		// Operator codes 18 to 23 are sent as the "operator" field.
		operatorMap.put("Dish TV DTH", "18");
		operatorMap.put("Tata Sky DTH", "19");
		operatorMap.put("Big TV DTH", "20");
		operatorMap.put("Videocon DTH", "21");
		operatorMap.put("Sun DTH", "22");
		operatorMap.put("Airtel DTH", "23");

		circlerMap = new HashMap<String, String>();
		circlerMap.put("Andhra Pradesh", "1");
		circlerMap.put("Assam", "2");
		circlerMap.put("Bihar & Jharkhand", "3");
		circlerMap.put("Chennai", "4");
		circlerMap.put("Delhi", "5");
		circlerMap.put("Gujarat", "6");
		circlerMap.put("Haryana", "7");
		circlerMap.put("Himachal Pradesh", "8");
		circlerMap.put("Jammu & Kashmir", "9");
		circlerMap.put("Karnataka", "10");
		circlerMap.put("Kerala", "11");
		circlerMap.put("Kolkata", "12");
		circlerMap.put("Maharashtra & Goa (except Mumbai)", "13");
		circlerMap.put("Madhya Pradesh & Chhattisgarh", "14");
		circlerMap.put("Mumbai", "15");
		circlerMap.put("North East", "16");
		circlerMap.put("Orissa", "17");
		circlerMap.put("Punjab", "18");
		circlerMap.put("Rajasthan", "19");
		circlerMap.put("Tamil Nadu", "20");
		circlerMap.put("Uttar Pradesh - East", "21");
		circlerMap.put("Uttar Pradesh - West", "22");
		circlerMap.put("West Bengal", "23");

		// Kept as a field because the subscriber-id watcher uses getPosition on it to find an
		// operator's index.
		operatorAdapter = new ArrayAdapter<String>(DthActivity.this,
				android.R.layout.simple_spinner_item, operatorName);
		operatorAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrOperator.setAdapter(operatorAdapter);

		ArrayAdapter<String> CircleAdapter = new ArrayAdapter<String>(
				DthActivity.this, android.R.layout.simple_spinner_item, circleName);

		CircleAdapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrCircle.setAdapter(CircleAdapter);

		// Each account label is "shortName - accno". onClick rebuilds the same string to find the
		// selected account, so the two formats must stay identical.
		listAcno = dbhelper.getAllAccnoWithShortName();
		List<String> accoNos = new ArrayList<String>();
		for (HashMap<String, String> d : listAcno) {
			accoNos.add(d.get("shortName") + " - " + d.get("accno"));
		}

		ArrayAdapter<String> AccnumAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, accoNos);
		AccnumAdapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrAcNo.setAdapter(AccnumAdapter);
	}

	/*
	 * Recharge Amount
	 */
	public class RechargeAmount extends AsyncTask<String, Void, String> {

		/**
		 * Posts one recharge and acts on the reply on the UI thread. The dialog blocks input from
		 * onPreExecute until onPostExecute dismisses it.
		 */
		RechargeResponse objRchrgResponse;
		private ProgressDialog Dialog = new ProgressDialog(DthActivity.this, R.style.CustomDialog);

		@Override
		protected String doInBackground(String... params) {
			// params must come in the order execute passes them: 0 url, 1 mac id, 2 subscriber id,
			// 3 amount, 4 operator code, 5 sender account, 6 app key, 7 circle code, 8 operator
			// label. The customer name is added here from the database.
			APIRequests jsonParser = new APIRequests(context);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("mac_id", params[1]));
			pairs.add(new BasicNameValuePair("receiver_id", params[2]));
			pairs.add(new BasicNameValuePair("txn_amt", params[3]));
			pairs.add(new BasicNameValuePair("operator", params[4]));
			pairs.add(new BasicNameValuePair("sender_acno", params[5]));
			pairs.add(new BasicNameValuePair("appKey", params[6]));
			pairs.add(new BasicNameValuePair("circle", params[7]));
			pairs.add(new BasicNameValuePair("biller_name", params[8]));
			pairs.add(new BasicNameValuePair("custName", dbhelper.getCustomerName()));
			String txnResponse = jsonParser.postRequest(params[0], pairs);

			return txnResponse;
		}

		@Override
		protected void onPostExecute(String txnResponse) {
			Dialog.dismiss();

			// Only text that starts with a brace or bracket is parsed as JSON; any other reply
			// text goes to respMessage.
			if (txnResponse.startsWith("{") || txnResponse.startsWith("[")) {
				String status = "", errCode = "", msg = "";
				try {

					// The fields are read in order, so a failure partway keeps whatever was read
					// before it. A reply with status "401" but no error_code therefore reaches the
					// catch with status set and opens Reg_mPinActivity. A reply that starts with
					// "[" fails in the constructor with status still empty, so it shows the
					// contact-administrator toast.
					jsonObject = new JSONObject(txnResponse);
					status = jsonObject.getString(TAG_Status);
					errCode = jsonObject.getString(TAG_ErrorCode);
					msg = jsonObject.getString(TAG_Message);
				} catch (JSONException e) {
					ErrorReporting.reportError(e, getClass().getName(), regUser);
					if (status.matches("403") || status.matches("401")) {
						Toast.makeText(
								DthActivity.this,
								R.string.token_authentication_failed,
								Toast.LENGTH_SHORT).show();
						Intent ImsIntent = new Intent(DthActivity.this,
								Reg_mPinActivity.class);
						startActivity(ImsIntent);
					} else
						Toast.makeText(DthActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					return;

				}

				// The checks run in order: code 101 is tested before the message text, so a 101
				// reply that says "invalid amount" still shows recharge_failed. Every branch under
				// status "true" closes the screen.
				if (status.equalsIgnoreCase("true")) {
					if (errCode.equalsIgnoreCase("101")) {
						Toast.makeText(DthActivity.this, R.string.recharge_failed,
								Toast.LENGTH_SHORT).show();
						finish();
					} else if (msg.toLowerCase().contains("invalid amount")) {
						Toast.makeText(DthActivity.this, R.string.invalid_tariff_please_try_again_with_a_valid_tariff,
								Toast.LENGTH_SHORT).show();
						finish();
					} else if (errCode.equalsIgnoreCase("103")) {
						Toast.makeText(DthActivity.this, R.string.recharge_on_pending,
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(DthActivity.this, R.string.successfull,
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {
					// Any status other than "true" maps the error code to a message, and the
					// screen stays open for another try.
					String message=helpersfn.respMessage(errCode);
						Toast.makeText(DthActivity.this, message, Toast.LENGTH_LONG).show();

				}

			} else {
				String message=helpersfn.respMessage(txnResponse);
					Toast.makeText(DthActivity.this, message, Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so the user waits for the reply.
			Dialog.setMessage(getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("in here", "msg");
		// A cancelled or failed pick is only logged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case RESULT_PICK_CONTACT:
					contactPicked(data);
					break;
			}
		} else {
			Log.e("MainActivity", "Failed to pick contact");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_recharge:
				// A label missing from the map gives null here, and validate would then throw on
				// it.
				String operator = operatorMap.get(
						spnrOperator.getSelectedItem().toString()
								.trim());
				String circle = circlerMap.get(
						spnrCircle.getSelectedItem().toString()
								.trim());
				String amount = txtAmount.getText().toString().trim();
				String mobileNo = txtMobNo.getText().toString().trim();
				String selectedItem = spnrAcNo.getSelectedItem().toString();
				// The match is on the whole "shortName - accno" label, so only the entry in
				// listAcno that built the selected label wins. RemitrAcNo keeps its previous
				// value if nothing matches.
				for (HashMap<String, String> d : listAcno) {
					if (selectedItem.equals(d.get("shortName") + " - " + d.get("accno"))) {
						RemitrAcNo = d.get("accno");
						break;
					}
				}
				if (!validate(operator, circle, amount, mobileNo))
					Toast.makeText(
							DthActivity.this,
							R.string.please_fill_all_field_or_missing_circleid_or_operator,
							Toast.LENGTH_SHORT).show();
				else {
					// Text longer than nine digits is capped at Integer.MAX_VALUE instead of being
					// parsed, so parseInt cannot overflow. For example, "12345678901" hits the
					// 9999 limit, while "500" is parsed and passes both checks.
					int amt = amount.length() > 9 ? Integer.MAX_VALUE : Integer.parseInt(amount);
					if (amt < 10)
						Toast.makeText(this, R.string.minimum_amount_should_be_10, Toast.LENGTH_LONG).show();
					else if (amt > 9999)
						Toast.makeText(this, R.string.maximum_amount_should_be_9999, Toast.LENGTH_LONG).show();
					else if (cd.isConnectingToInternet()) {
						// The argument order must match the params indices in doInBackground. The
						// trimmed operator label is sent as biller_name.
						new RechargeAmount().execute(url, helperIMPS.getMacID(), mobileNo, amount, operator, RemitrAcNo, appKey, circle,spnrOperator.getSelectedItem().toString().trim());
					} else {
						Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
						// With no connection, the toast is shown and the activity closes.
						finish();
					}
				}

				break;

			case R.id.txtbrowseplans:
				// Plans are fetched with the constant type "2" together with the selected circle
				// and operator codes.
				String URL = ip + "/imps/getRechargePlans/";

				String operatorCode = operatorMap.get(
						spnrOperator.getSelectedItem().toString()
								.trim());
				String circleCode = circlerMap.get(
						spnrCircle.getSelectedItem().toString()
								.trim());
				if(operatorCode.length()>0 && operatorCode.length()>0 && circleCode.length()>0){
					Log.e("operatorCode", " = " + operatorCode);
					new RechargePlans().execute(URL, circleCode, operatorCode, "2");
				}else{
					Toast.makeText(context, "Please select circle and operator", Toast.LENGTH_SHORT).show();
				}


				// Assigned after execute, yet the listener is in place in time:
				// showDialogFullscreen reads this field in onPostExecute, which runs on the UI
				// thread after this click handler has returned.
				mRecyclerViewSubmitListener = new RecyclerViewSubmitListener() {
					@Override
					public int describeContents() {
						return 0;
					}

					@Override
					public void onSubmit(int getPosition, String data) {
						Log.e("position",data);
						// The value the fragment submits becomes the amount; the fragment is then
						// popped off the back stack.
						txtAmount.setText(data);
						getSupportFragmentManager().popBackStack();
					}

					@Override
					public void writeToParcel(Parcel dest, int flags) {

					}
				};
				break;
			case R.id.btn_Rccancel:
				finish();
				break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views, helpers and ip must all be set before loadSpinners and before url is built, which
		// is why they come first.
		setContentView(R.layout.activity_dth);
		context = this;
		btnRecharge = findViewById(R.id.btn_recharge);
		btnRecharge.setOnClickListener(this);

		btnCancel = findViewById(R.id.btn_Rccancel);
		btnCancel.setOnClickListener(this);
		spnrAcNo = findViewById(R.id.spinRcAccnt);
		spnrOperator = findViewById(R.id.spinRcoprtr);
		spnrCircle = findViewById(R.id.spinRccircle);

		txtMobNo = findViewById(R.id.txtRcMobile);
		txtAmount = findViewById(R.id.txtRcAmount);
		txtbrowseplans = findViewById(R.id.txtbrowseplans);
		txtbrowseplans.setOnClickListener(this);

		cd = new ConnectionDetector(DthActivity.this);
		helperFn = new HelperFunctions(this);
		// regUser is passed to every ErrorReporting call in this activity.
		regUser = helperFn.getCustomerName();
		dbhelper = new DatabaseHelper(this);
		helperIMPS = new HelperIMPS(DthActivity.this);
		helpersfn = new HelperFunctions(this);
		ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		url = ip + "/imps/dthRecharge/";
		loadSpinners();

		txtMobNo.addTextChangedListener(new TextWatcher() {
			// Preselects the operator from the first digit and length of the subscriber id
			@Override
			public void afterTextChanged(Editable s) {
				String num = s.toString();
				try {
					// Empty text makes charAt(0) throw StringIndexOutOfBoundsException, which is
					// caught, so clearing the field leaves the selection alone. For example, "3"
					// followed by nine more digits selects Airtel DTH, an 11-character id that
					// starts with "0" selects Dish TV DTH, and ids starting with "4" or "1" need
					// 11 characters to select Sun DTH.
					String fChar = Character.toString(num.charAt(0));
					if (fChar.equalsIgnoreCase("3")) {
						if (num.length() >= 10) {
							operatorDisplayName = "Airtel DTH";
							Log.e("RESPONCE", "Airtel Dth");
							int pos = operatorAdapter
									.getPosition(operatorDisplayName);
							spnrOperator.setSelection(pos);
						}
					} else if (fChar.equalsIgnoreCase("0")) {
						if (num.length() >= 11) {
							operatorDisplayName = "Dish TV DTH";
							int pos = operatorAdapter
									.getPosition(operatorDisplayName);
							spnrOperator.setSelection(pos);
						}
					} else if (fChar.equalsIgnoreCase("4")
							|| fChar.equalsIgnoreCase("1")) {
						if (num.length() >= 11) {
							Log.e("RESPONCE", "Sun DirectTV");
							operatorDisplayName = "Sun DTH";
							int pos = operatorAdapter
									.getPosition(operatorDisplayName);
							spnrOperator.setSelection(pos);
						}
					} else if (fChar.equalsIgnoreCase("1")) {
						if (num.length() >= 10) {
							Log.e("RESPONCE", "S Tata Sky");
							operatorDisplayName = "Tata Sky DTH";
							int pos = operatorAdapter
									.getPosition(operatorDisplayName);
							spnrOperator.setSelection(pos);
						}
					} else if (fChar.equalsIgnoreCase("2")) {
						// An id starting with "2" selects Videocon DTH only at 14 characters or
						// more. A shorter id, or any other first digit, leaves the operator
						// unchanged.
						if (num.length() >= 14) {
							Log.e("RESPONCE", "Videocon D2H:");
							operatorDisplayName = "Videocon DTH";
							int pos = operatorAdapter
									.getPosition(operatorDisplayName);
							spnrOperator.setSelection(pos);
						}
					}
				} catch (StringIndexOutOfBoundsException e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

		});
	}

	/**
	 * Fetches the plan list for the selected circle and operator. The whole JSON reply is handed
	 * to the fragment, which is given that text as is.
	 */
	public class RechargePlans extends AsyncTask<String, Void, String> {

		private ProgressDialog Dialog = new ProgressDialog(DthActivity.this, R.style.CustomDialog);

		@Override
		protected String doInBackground(String... params) {
			APIRequests jsonParser = new APIRequests(context);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
			pairs.add(new BasicNameValuePair("circle", params[1]));
			pairs.add(new BasicNameValuePair("operator", params[2]));
			pairs.add(new BasicNameValuePair("type", params[3]));
			String txnResponse = jsonParser.postRequest(params[0], pairs);
			return txnResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Dialog.dismiss();
			// A reply that is not JSON dismisses the dialog and shows nothing.
			if (result.startsWith("{") || result.startsWith("[")) {
				JSONObject jObj;
				try {
					jObj = new JSONObject(result);
					String status = jObj.getString(TAG_Status);
					// Unlike the recharge reply, the status here must be exactly "success", case
					// included. Any other status shows the server's "message" field.
					if (status.equals("success")) {
						showDialogFullscreen(result);

					} else {
						String message = jObj.getString("message");
						Toast.makeText(context, message,
								Toast.LENGTH_SHORT).show();

					}

				} catch (JSONException e) {
					// A malformed plans reply is only printed, with no toast.
					e.printStackTrace();
				}

			}
		}

		@Override
		protected void onPreExecute() {
			// Same blocking dialog as the recharge task; onPostExecute dismisses it first.
			Dialog.setMessage(getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}
	}
}
