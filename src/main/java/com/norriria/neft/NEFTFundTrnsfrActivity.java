/*
 * Sends a NEFT or IMPS transfer to the beneficiary passed in the intent extras, or removes that
 * beneficiary, through two AsyncTasks that post form fields to the server. onCreate reads the
 * extras and the stored neftkey, and isTyped() then decides for the whole screen which fields are
 * sent, which reply shape is parsed and which extras go to the next screen. The sender account
 * comes from the local account list, mapped back from its spinner label by selectedAcno(). A reply
 * ends the screen on success, opens the matching OTP screen, or shows a message, and a 401/403
 * status sends the user to mPIN entry.
 */
package com.norriria.neft;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.TrnResponse;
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

/**
 * NEFT/IMPS transfer to one beneficiary, and its removal. neftkey "1"/"2" (always for IMPS): the
 * typed beneficiary ("benefType", "benefID") with transfer type and purpose, as Maximus does.
 * Otherwise ("0"): the receiver id with the mPIN typed on NEFTFundTransferMPINActivity, as IMPS
 * does. Both go to NEFTOTPVerfcnFndTrnsfrActivity unless the server answers otpRefNo "0".
 */
public class NEFTFundTrnsfrActivity extends BaseActivity implements View.OnClickListener {

	Button btnSubmit, btnRemoveRec;
	Spinner spnrRemitrAcNo, spnrPurpose;
	TextView txtBenefAcNo, txtBenefName;
	RadioGroup radioGroupTransferType;
	EditText txtAmt, txtpurpose;
	Context context;
	/**
	 * Copied from the intent extras in onCreate. getStringExtra gives null for an absent extra,
	 * and each flow reads only some of them. TransferType stays "" until onCreate or a radio
	 * button sets it.
	 */
	String BenefType, BenefID, BenefAcNo, BenefName, MPIN, receiverID, ReceiverIFSC, TransferType = "", mode, md;
	/**
	 * url is the deleteReceiver endpoint and fndtrnsfrUrl the paymentRequest endpoint, both built
	 * in onCreate from the ip string.
	 */
	String url, fndtrnsfrUrl, appKey, regUser, NEFTKey;
	Boolean IsIMPS = false;
	HelperFunctions helpersfn;
	HelperIMPS helperIMPS;
	DatabaseHelper dbhelper;
	ConnectionDetector cd;
	/**
	 * Rows with "shortName" and "accno" keys, filled by loadAccno and searched by selectedAcno.
	 */
	private List<HashMap<String, String>> listAcno;
	/**
	 * elapsedRealtime of the last accepted submit tap, used to drop any tap that comes less than
	 * 1000 ms later.
	 */
	private long mLastClickTime = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A LogOut() result of 1 returns false without dispatching, so no view on this screen gets
		// the touch.
		if (helpersfn.LogOut() == 1)
			return false;
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * NEFTKey is set in onCreate before any call. It is forced to "1" for IMPS, so an IMPS
	 * transfer always takes the typed branch.
	 */
	private boolean isTyped() {
		return NEFTKey.equals("1") || NEFTKey.equals("2");
	}

	/** Labels "shortName - accno"; selectedAcno maps the chosen label back to its number. */
	public void loadAccno() {
		listAcno = dbhelper.getAllAccnoWithoutPCA();
		List<String> listAcnoData = new ArrayList<String>();
		for (HashMap<String, String> hashMap : listAcno) {
			// The label format must match the one rebuilt in selectedAcno. For example, shortName
			// "SB" and accno "1234" give "SB - 1234".
			listAcnoData.add(hashMap.get("shortName") + " - " + hashMap.get("accno"));
		}
		ArrayAdapter<String> accntsadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listAcnoData);
		accntsadapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrRemitrAcNo.setAdapter(accntsadapter);
	}

	/**
	 * Returns the accno of the first row whose rebuilt label equals the selected item. It returns
	 * "" when nothing is selected or no label matches, and that value goes on to
	 * helperIMPS.validate.
	 */
	private String selectedAcno() {
		Object selected = spnrRemitrAcNo.getSelectedItem();
		if (selected != null) {
			for (HashMap<String, String> hashMap : listAcno) {
				if (selected.toString().equals(hashMap.get("shortName") + " - " + hashMap.get("accno")))
					return hashMap.get("accno");
			}
		}
		return "";
	}

	public void loadPurpose() {
		// The others entry must stay in this list, because picking it reveals the free-text
		// purpose field and its text replaces the label on submit.
		List<String> listPurpose = new ArrayList<String>();
		listPurpose.add(getString(R.string.loan_repayment));
		listPurpose.add(getString(R.string.depo_invst));
		listPurpose.add(getString(R.string.gifts));
		listPurpose.add(getString(R.string.donation));
		listPurpose.add(getString(R.string.education));
		listPurpose.add(getString(R.string.others));
		spnrPurpose.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listPurpose));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maximus_fund_transfer);
		context = this;
		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		// Both endpoints share the ip prefix. Delete uses url and transfer uses fndtrnsfrUrl, each
		// passed as the first task argument.
		url = ip + "/imps/deleteReceiver/";
		fndtrnsfrUrl = ip + "/imps/paymentRequest/";
		spnrRemitrAcNo = findViewById(R.id.spinRemitrAccnt);
		txtBenefAcNo = findViewById(R.id.txtbAcNo);
		txtBenefName = findViewById(R.id.txtbname);
		txtAmt = findViewById(R.id.txtbAmount);
		txtpurpose = findViewById(R.id.txtpurpose);
		btnSubmit = findViewById(R.id.btn_itrnsubmit);
		btnRemoveRec = findViewById(R.id.btn_recdelete);
		radioGroupTransferType = findViewById(R.id.radioTransferType);
		spnrPurpose = findViewById(R.id.spinPurpose);

		mode = getIntent().getStringExtra("mode");
		IsIMPS = getIntent().getBooleanExtra("isIMPS", false);
		MPIN = getIntent().getStringExtra("mpin");
		BenefType = getIntent().getStringExtra("benefType");
		BenefID = getIntent().getStringExtra("benefID");
		BenefAcNo = getIntent().getStringExtra("acNo");
		BenefName = getIntent().getStringExtra("name");
		receiverID = getIntent().getStringExtra("receiverID");
		ReceiverIFSC = getIntent().getStringExtra("ReceiverIFSC");

		helperIMPS = new HelperIMPS(this);
		dbhelper = new DatabaseHelper(this);
		cd = new ConnectionDetector(this);
		helpersfn = new HelperFunctions(this);
		// Used only as the user name in error reports.
		regUser = helpersfn.getCustomerName();
		btnSubmit.setOnClickListener(this);
		btnRemoveRec.setOnClickListener(this);

		// Same rule as the list and the OTP screen: IMPS always uses the typed-beneficiary flow.
		SharedPreferences pref = getSharedPreferences("impskey", Context.MODE_PRIVATE);
		NEFTKey = IsIMPS ? "1" : pref.getString("neftkey", "0");
		// Sent as the "md" field, and only in the typed flow.
		md = IsIMPS ? "IMPS" : "NEFT";

		txtBenefAcNo.setText(BenefAcNo);
		txtBenefName.setText(BenefName);
		loadAccno();

		// The typed flow shows transfer type and purpose. The mPIN flow hides them and submits an
		// empty purpose instead.
		if (isTyped()) {
			findViewById(R.id.layout_transfertype).setVisibility(View.VISIBLE);
			loadPurpose();
			spnrPurpose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Shows the free-text field only when the trimmed label equals others,
					// ignoring case, and hides it for any other pick.
					txtpurpose.setVisibility(spnrPurpose.getSelectedItem().toString().trim()
							.equalsIgnoreCase(getString(R.string.others)) ? View.VISIBLE : View.GONE);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			radioGroupTransferType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// radioNEFT maps to "1" and radioRTGS to "2"; any other id leaves TransferType
					// unchanged.
					if (checkedId == R.id.radioNEFT)
						TransferType = "1";
					else if (checkedId == R.id.radioRTGS)
						TransferType = "2";
				}
			});
			// NEFT/RTGS is chosen only for another bank's account ("1"); own bank is "4", IMPS "3".
			if (IsIMPS) {
				// For example, IsIMPS true sets "3", and a non-IMPS beneficiary of type "2" sets
				// "4". In both cases the radio group is hidden, so submit needs no choice.
				TransferType = "3";
				radioGroupTransferType.setVisibility(View.GONE);
			} else if ("2".equals(BenefType)) {
				TransferType = "4";
				radioGroupTransferType.setVisibility(View.GONE);
			} else {
				// Here TransferType stays "", and submit is refused until one of the radio buttons
				// is checked.
				radioGroupTransferType.setVisibility(View.VISIBLE);
			}
		} else {
			findViewById(R.id.layout_transfertype).setVisibility(View.GONE);
			radioGroupTransferType.setVisibility(View.GONE);
			findViewById(R.id.lblPurpose).setVisibility(View.GONE);
			spnrPurpose.setVisibility(View.GONE);
			txtpurpose.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_itrnsubmit:
				// For example, an accepted tap at 5000 ms makes a tap at 5600 ms return here. A
				// later tap updates the time even if validation then fails.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				String amt = txtAmt.getText().toString().trim();
				String senderAcNo = selectedAcno();
				// Checks run in order: the fields, then connectivity, then the typed flow's
				// transfer type and purpose. The first failure shows its toast and nothing is
				// sent.
				if (!helperIMPS.validate(amt, senderAcNo)) {
					Toast.makeText(this, R.string.required_all_fields, Toast.LENGTH_LONG).show();
				} else if (!cd.isConnectingToInternet()) {
					Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
				} else if (isTyped()) {
					// When others is picked, the typed text replaces the label, so an empty text
					// box stops the transfer with a purpose prompt.
					String purpose = spnrPurpose.getSelectedItem().toString().trim();
					if (purpose.equalsIgnoreCase(getString(R.string.others)))
						purpose = txtpurpose.getText().toString().trim();
					if (TransferType.equals("")) {
						Toast.makeText(this, R.string.please_select_transfer_type, Toast.LENGTH_LONG).show();
					} else if (purpose.length() == 0) {
						Toast.makeText(this, R.string.please_enter_purpose, Toast.LENGTH_LONG).show();
					} else {
						// Argument order is url, amount, sender account, purpose, as
						// doInBackground reads them by index.
						new TransferAmount().execute(fndtrnsfrUrl, amt, senderAcNo, purpose);
					}
				} else {
					// The mPIN flow passes "" as the fourth argument, which doInBackground never
					// sends.
					new TransferAmount().execute(fndtrnsfrUrl, amt, senderAcNo, "");
				}
				break;
			case R.id.btn_recdelete:
				// Deleting needs only a connection; no field is validated first.
				if (cd.isConnectingToInternet()) {
					new DeleteReceiver().execute(url);
				} else {
					Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/** A 401/403 status sends the user back to mPIN entry. */
	private boolean tokenFailed(JSONObject json) {
		// A null object counts as no status. matches with a plain digit pattern here only accepts
		// exactly "403" or "401".
		String status = json == null ? "" : json.optString("status");
		// On a match this shows a toast, opens Reg_mPinActivity and finishes this screen, then
		// returns true so callers skip their own message.
		if (status.matches("403") || status.matches("401")) {
			Toast.makeText(this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, Reg_mPinActivity.class));
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Typed flow reads status, message, error_code, otpRefNo; the mPIN flow reads status, message
	 * and data{transactionid, amount, charge, otpRefNo}. Any parse failure gives status "false".
	 */
	public TrnResponse parseJsonResponse(String json) {
		// The typed flow reads otpRefNo at the top level, while the mPIN flow reads it and the
		// transaction fields from the nested data object.
		TrnResponse objResp = new TrnResponse();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
			// getString throws when a key is missing. For example, a reply with status but no
			// message jumps to the catch with msg still null.
			objResp.setStatus(jsonObject.getString("status"));
			objResp.setMsg(jsonObject.getString("message"));
			objResp.setErrorcode(jsonObject.optString("error_code"));
			// OTP and data fields are only read when the status is "true", so a failed transfer
			// leaves otpRefNo null. onPostExecute checks the status first, before it reads
			// otpRefNo.
			if (objResp.getStatus().trim().equalsIgnoreCase("true")) {
				if (isTyped()) {
					objResp.setOtpRefNo(jsonObject.getString("otpRefNo"));
				} else {
					JSONObject data = jsonObject.getJSONObject("data");
					objResp.setTxnID(data.getString("transactionid"));
					objResp.setTrnAmount(data.getString("amount"));
					objResp.setFees(data.getString("charge"));
					objResp.setOtpRefNo(data.getString("otpRefNo"));
				}
			}
		} catch (JSONException e) {
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			// A message read before the failure is kept. For example, if data is missing in the
			// mPIN flow, the server's message still reaches the user.
			if (objResp.getMsg() == null)
				objResp.setMsg("");
			// Status "false" makes onPostExecute show the message or the error-code text instead
			// of going on.
			objResp.setStatus("false");
		}
		// Runs on every parse, successful or not. jsonObject stays null when the text is not a
		// JSON object, and tokenFailed then does nothing.
		tokenFailed(jsonObject);
		return objResp;
	}

	/** Arguments: 0 url, 1 amount, 2 sender account, 3 purpose (typed flow). */
	public class TransferAmount extends AsyncTask<String, Void, String> {
		/**
		 * Created when the task object is constructed, on the UI thread. It is non-cancelable so
		 * the user cannot leave the dialog while the request runs.
		 */
		private ProgressDialog Dialog = new ProgressDialog(NEFTFundTrnsfrActivity.this, R.style.CustomDialog);
		String RemitrAcNo, Amount;

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.processing));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			// Kept in fields so onPostExecute can pass the amount and sender account to the OTP
			// screen.
			Amount = args[1];
			RemitrAcNo = args[2];
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Fields sent in both flows; the branch below adds either the typed beneficiary fields
			// or the mPIN and receiver fields.
			params.add(new BasicNameValuePair("mode_type", mode));
			params.add(new BasicNameValuePair("mac_id", helperIMPS.getMacID()));
			params.add(new BasicNameValuePair("appKey", appKey));
			params.add(new BasicNameValuePair("receiver_name", BenefName));
			params.add(new BasicNameValuePair("txn_amt", args[1]));
			params.add(new BasicNameValuePair("sender_acno", args[2]));
			if (isTyped()) {
				params.add(new BasicNameValuePair("md", md));
				params.add(new BasicNameValuePair("benefID", BenefID));
				params.add(new BasicNameValuePair("TransferType", TransferType));
				params.add(new BasicNameValuePair("Remark", args[3]));
				params.add(new BasicNameValuePair("benefType", BenefType));
				params.add(new BasicNameValuePair("reciever_acno", BenefAcNo));
			} else {
				params.add(new BasicNameValuePair("receiver_id", receiverID));
				params.add(new BasicNameValuePair("mpin", MPIN));
				params.add(new BasicNameValuePair("custName", dbhelper.getCustomerName()));
				params.add(new BasicNameValuePair("IFSC_code", ReceiverIFSC));
			}
			// The returned text is either JSON or, for a failed request, text that respMessage
			// turns into a user message.
			return new APIRequests(context).postRequest(args[0], params);
		}

		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();
			// A reply that does not start with { or [ is shown through respMessage and nothing is
			// parsed.
			if (!result.startsWith("{") && !result.startsWith("[")) {
				Toast.makeText(NEFTFundTrnsfrActivity.this, helpersfn.respMessage(result), Toast.LENGTH_SHORT).show();
				return;
			}
			TrnResponse objResponse = parseJsonResponse(result);
			if (!objResponse.getStatus().trim().equalsIgnoreCase("true")) {
				String msg = objResponse.getMsg();
				// An empty server message falls back to the text respMessage gives for the error
				// code.
				if (msg == null || msg.trim().isEmpty())
					msg = helpersfn.respMessage(objResponse.getErrorcode());
				Toast.makeText(NEFTFundTrnsfrActivity.this, msg, Toast.LENGTH_SHORT).show();
			} else if (objResponse.getOtpRefNo().equals("0")) {
				Toast.makeText(NEFTFundTrnsfrActivity.this, R.string.fund_successfully_transferred, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(NEFTFundTrnsfrActivity.this, R.string.fund_transfer_confirm_with_OTP, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(NEFTFundTrnsfrActivity.this, NEFTOTPVerfcnFndTrnsfrActivity.class);
				intent.putExtra("mode", mode);
				intent.putExtra("isIMPS", IsIMPS);
				intent.putExtra("BenefType", BenefType);
				intent.putExtra("ReceiverIFSC", ReceiverIFSC);
				intent.putExtra("ReceiverName", BenefName);
				intent.putExtra("ReceiverAccNo", BenefAcNo);
				// The typed flow sends the loose fields the OTP screen needs, while the mPIN flow
				// sends the whole parsed TrnResponse.
				if (isTyped()) {
					// The OTP screen sends this as sender_acno and shows it as the sender account.
					intent.putExtra("BenefAcNo", RemitrAcNo);
					intent.putExtra("ReceicerID", BenefID);
					intent.putExtra("Amount", Amount);
					intent.putExtra("otpRefNo", objResponse.getOtpRefNo());
				} else {
					intent.putExtra("receiver_id", receiverID);
					intent.putExtra("acno", RemitrAcNo);
					intent.putExtra("responseObj", objResponse);
				}
				startActivity(intent);
			}
		}
	}

	/** deleteReceiver; otpRefNo "0" (or none) = deleted, else the delete OTP screen. */
	public class DeleteReceiver extends AsyncTask<String, Void, String> {
		private ProgressDialog Dialog = new ProgressDialog(NEFTFundTrnsfrActivity.this, R.style.CustomDialog);
		String receiver;

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.deleting_receiver));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The typed flow deletes by BenefID and the mPIN flow by receiverID. The value is kept
			// for the OTP screen's "receiver_id" extra.
			receiver = isTyped() ? BenefID : receiverID;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("mode_type", mode));
			nameValuePairs.add(new BasicNameValuePair("mac_id", helperIMPS.getMacID()));
			nameValuePairs.add(new BasicNameValuePair("appKey", appKey));
			nameValuePairs.add(new BasicNameValuePair("receiver_id", receiver));
			// The typed flow also sends the beneficiary type and id, so the server can tell which
			// kind of beneficiary to remove.
			if (isTyped()) {
				nameValuePairs.add(new BasicNameValuePair("benef_type", BenefType));
				nameValuePairs.add(new BasicNameValuePair("benefID", BenefID));
			}
			return new APIRequests(context).postRequest(params[0], nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();
			if (!result.startsWith("{") && !result.startsWith("[")) {
				Toast.makeText(NEFTFundTrnsfrActivity.this, helpersfn.respMessage(result), Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				if (json.getString("status").equalsIgnoreCase("true")) {
					String otpRefNo = json.optString("otpRefNo", "0");
					Intent intent;
					if (otpRefNo.equals("0")) {
						Toast.makeText(NEFTFundTrnsfrActivity.this, R.string.successfully_deleted, Toast.LENGTH_SHORT).show();
						intent = new Intent(NEFTFundTrnsfrActivity.this, NEFTActivity.class);
						// If a NEFTActivity is already in the task, CLEAR_TOP closes the screens
						// above it instead of stacking a new list on top.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else {
						intent = new Intent(NEFTFundTrnsfrActivity.this, NEFTOTPVerfcnDeleteBenefActivity.class);
						intent.putExtra("otpRefNo", otpRefNo);
						intent.putExtra("receiver_id", receiver);
					}
					// Both branches pass mode and isIMPS on, and this screen finishes in both
					// cases.
					intent.putExtra("mode", mode);
					intent.putExtra("isIMPS", IsIMPS);
					startActivity(intent);
					finish();
				} else if (!tokenFailed(json)) {
					Toast.makeText(NEFTFundTrnsfrActivity.this, R.string.sorry_try_again, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// json is still null if the text was not a JSON object. It is set if only "status"
				// was missing, so tokenFailed may still find a 401/403 code there.
				ErrorReporting.reportError(e, getClass().getName(), regUser);
				if (!tokenFailed(json))
					Toast.makeText(NEFTFundTrnsfrActivity.this, R.string.oops_contact_administrator, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
