/*
 * Shows a fund-transfer screen for one beneficiary passed in through Intent extras: the user picks
 * a source account and a purpose, then either a payment request or a receiver deletion is posted
 * to the server. onCreate reads the extras, builds the helpers and fills both spinners. onClick
 * validates the input and starts a TransferAmount or DeleteReceiver background task. Each task
 * shows a non-cancelable dialog, posts form fields through APIRequests, and then on the UI thread
 * either opens another screen or shows a toast. TransferType is shared state: the radio group, the
 * IMPS flag in onCreate, or onClick for beneficiary type "2" sets it, and the stored "impskey"
 * preference picks between the purpose-based request and the shorter one.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class MaximusFundTransferActivity extends BaseActivity implements View.OnClickListener{


	//Declare Variables
	Button btnSubmit,btnRemoveRec;
	Spinner spnrRemitrAcNo,spnrPurpose;
	TextView txtBenefAcNo,txtBenefName,txtTransferType,txthead;
	RadioGroup radioGroupBenefType;
	EditText txtAmt,txtpurpose; 
	LinearLayout lay_TransferType;
	Context context;
	/**
	 * TransferType starts as "" to mean no transfer type has been chosen yet; onClick refuses to
	 * send a purpose-based request while it is still "".
	 */
	String BenefType,BenefID,BenefAcNo,BenefName,MPIN,senderID,receiverID,
	TransferType = "",
	msg;
	private String mode;
	Boolean IsIMPS = false;
	HelperFunctions helpersfn;

	/**
	 * parseJsonResponse reassigns jsonObject on each call, so it only holds the most recently
	 * parsed response.
	 */
	JSONObject jsonObject = null,jsonObjectData = null;
	/**
	 * Kept after loadAccno so that onClick and TransferAmount.onPostExecute can turn the selected
	 * spinner label back into a plain account number.
	 */
	private List<HashMap<String, String>> listAcno;
	DatabaseHelper dbhelper;
	HelperIMPS helperIMPS;
	ConnectionDetector cd;
	SharedPreferences pref;
	String url,fndtrnsfrUrl;
	private String regUser;
	String appKey,md;

	/**
	 * Keys used both for the posted form fields and for reading the server's JSON reply.
	 */
	private String TAG_Status = "status",TAG_ErrorCode = "error_code",TAG_Message="message",
	TAG_macID="mac_id",TAG_AppKey = "appKey",TAG_MPIN = "mpin",
	TAG_RcvrID = "receiver_id",TAG_RcvrName="receiver_name",TAG_TrnAmt = "txn_amt",
	TAG_SenderAcNo = "sender_acno",TAG_UtxnID = "user_txnid",
	TAG_DebitAmt = "amount_tobe_debited",TAG_Mode = "mode",TAG_TrnDate="time",
	TAG_ObjName = "data",TAG_Md = "md",TAG_BenefID = "benefID",TAG_BenefType = "benefType",
	TAG_TransferType = "TransferType",TAG_Purpose="Remark", TAG_RcvrAcNo = "reciever_acno",
	TAG_OtpRefNo = "otpRefNo",TAG_TxnID="transactionid",
	TAG_Fees = "charge";
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
	   // When LogOut() returns 1, the event is answered with false and never dispatched, so no
	   // view on the screen reacts to the touch.
	   if(helpersfn.LogOut() == 1)
	   {
		   return false;
	   }else{
	      return super.dispatchTouchEvent(ev);
	   }
	}
	/**
	 * Each label is built as shortName + " - " + accno. For example, {shortName=Savings,
	 * accno=1234} becomes "Savings - 1234". onClick and onPostExecute rebuild this exact format to
	 * find the account, so all three places must build the label the same way.
	 */
	public void loadAccno(){
		listAcno = dbhelper.getAllAccnoWithoutPCA();
		List<String> listAcnoData = new ArrayList<String>();
		for(HashMap<String, String> hashMap : listAcno){
			listAcnoData.add(hashMap.get("shortName")+" - "+hashMap.get("accno"));
		}
		ArrayAdapter<String> accntsadapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, listAcnoData);
		accntsadapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrRemitrAcNo.setAdapter(accntsadapter);
	}
	/**
	 * Six fixed purposes in resource order. If the trimmed text of the chosen entry equals
	 * "others", ignoring case, the listener set up in onCreate shows the free-text purpose field.
	 */
	public void loadPurpose(){
		List<String> listPurpose = new ArrayList<String>();
		listPurpose.add(getString(R.string.loan_repayment));
		listPurpose.add(getString(R.string.depo_invst));
		listPurpose.add(getString(R.string.gifts));
		listPurpose.add(getString(R.string.donation));
		listPurpose.add(getString(R.string.education));
		listPurpose.add(getString(R.string.others));
		ArrayAdapter<String> accntsadapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, listPurpose);
		spnrPurpose.setAdapter(accntsadapter);
	}

	@Override
	public void onClick(View v) {
		String remitrAcNo = "";
		switch (v.getId()) {
		case R.id.btn_itrnsubmit:
			String amt = txtAmt.getText().toString().trim();
			String senderAcNo = "";
			String selectedAc = spnrRemitrAcNo.getSelectedItem().toString();
			// The account whose rebuilt label equals the selected label wins. If nothing
			// matches, remitrAcNo stays "" and that empty value goes to validate().
			for(HashMap<String, String> hashMap : listAcno)
			{
				if(selectedAc.equals(hashMap.get("shortName")+" - "+hashMap.get("accno")))
				{
					remitrAcNo = hashMap.get("accno");
					break;
				}
			}
			// validate gets the typed amount and the matched account number. If it returns false,
			// nothing is sent and the required-fields toast is shown.
			if(helperIMPS.validate(amt, remitrAcNo))
			{
				if(cd.isConnectingToInternet()){
					// The sender account is matched again from the spinner's current selection,
					// using the same label format as above.
					senderAcNo = "";
					String selectedAc2 = spnrRemitrAcNo.getSelectedItem().toString();
					for(HashMap<String, String> hashMap : listAcno)
					{
						if(selectedAc2.equals(hashMap.get("shortName")+" - "+hashMap.get("accno")))
						{
							senderAcNo = hashMap.get("accno");
							break;
						}
					}

					// A stored "impskey" value of "5" selects the purpose-based request with
					// thirteen arguments. Any other value, including a missing key read as "",
					// sends the shorter ten-argument request ending in MPIN.
					if(pref.getString("impskey","").equals("5"))
					{
						String purpose = "";
						// For "others" the purpose comes from the free-text field, so leaving it
						// blank fails the length check below.
						String selectedItem =  spnrPurpose.getSelectedItem().toString().trim();
						if(selectedItem.equalsIgnoreCase("others")){
							purpose = txtpurpose.getText().toString().trim();
						}else{
							purpose = spnrPurpose.getSelectedItem().toString().trim();
						}
						// Beneficiary type "2" always gets TransferType "4", whatever the radio
						// group or the IMPS setup chose earlier.
						if(BenefType.equals("2")){
							TransferType="4";
						}
						if(TransferType.equals("")){

							Toast.makeText(MaximusFundTransferActivity.this, R.string.please_select_transfer_type, Toast.LENGTH_LONG).show();
						}else if(purpose.length() == 0){
							Toast.makeText(MaximusFundTransferActivity.this, R.string.please_enter_purpose, Toast.LENGTH_LONG).show();

						}else{
							// For type "2" the receiverID extra is sent in the beneficiary-id
							// slot. Every other type sends BenefID.
							if(BenefType.equals("2"))
							{
								new TransferAmount().execute(fndtrnsfrUrl,mode,helperIMPS.getMacID(),BenefName,amt,senderAcNo,appKey,md,receiverID,TransferType,purpose,BenefType,BenefAcNo);
							}else{
								new TransferAmount().execute(fndtrnsfrUrl,mode,helperIMPS.getMacID(),BenefName,amt,senderAcNo,appKey,md,BenefID,TransferType,purpose,BenefType,BenefAcNo);
							}
						}
					}else{
						// With only ten arguments, TransferAmount skips its purpose,
						// beneficiary-type and receiver-account fields.
						new TransferAmount().execute(fndtrnsfrUrl,mode,helperIMPS.getMacID(),BenefName,amt,senderAcNo,appKey,md,receiverID,MPIN);
					}
				}else{
					Toast.makeText(MaximusFundTransferActivity.this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(MaximusFundTransferActivity.this, R.string.required_all_fields, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_recdelete:
			if(cd.isConnectingToInternet()){
				// DeleteReceiver reads only the first four values from this call. It picks the
				// beneficiary id itself from BenefType.
				new DeleteReceiver().execute(url,mode,helperIMPS.getMacID(),appKey,BenefID);
			}else{
				Toast.makeText(MaximusFundTransferActivity.this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maximus_fund_transfer);
		String ServerURL = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		url = ServerURL + "/imps/deleteReceiver/";
		fndtrnsfrUrl = ServerURL+ "/imps/paymentRequest/";
		spnrRemitrAcNo = findViewById(R.id.spinRemitrAccnt);
		txtBenefAcNo = findViewById(R.id.txtbAcNo);
		txtBenefName = findViewById(R.id.txtbname);
		txtTransferType = findViewById(R.id.lblTransferType);
		txtAmt = findViewById(R.id.txtbAmount);
		txtpurpose = findViewById(R.id.txtpurpose);
		txthead = findViewById(R.id.txthead);
		btnSubmit = findViewById(R.id.btn_itrnsubmit);
		lay_TransferType = findViewById(R.id.layout_transfertype);
		btnRemoveRec = findViewById(R.id.btn_recdelete);
		radioGroupBenefType = findViewById(R.id.radioTransferType);
		spnrPurpose = findViewById(R.id.spinPurpose);
		// The "benefType" extra must be present, because BenefType.equals is called below in
		// onCreate and again in onClick.
		mode = getIntent().getStringExtra("mode");
		IsIMPS = getIntent().getBooleanExtra("isIMPS",false);
		MPIN = getIntent().getStringExtra("mpin");
		BenefType = getIntent().getStringExtra("benefType");
		BenefID = getIntent().getStringExtra("benefID");
		BenefAcNo = getIntent().getStringExtra("acNo");
		BenefName = getIntent().getStringExtra("name");
		receiverID = getIntent().getStringExtra("receiverID");

		Log.e("tnd trn", "' mode-" + mode + " IsIMPS-" + IsIMPS + " BenefType-" + BenefType + " BenefID-" + BenefID + " BenefAcNo-" + BenefAcNo + " BenefName-"
				+ BenefName + " receiverID-" + receiverID);

		context = this;
		helperIMPS = new HelperIMPS(MaximusFundTransferActivity.this);
		dbhelper = new DatabaseHelper(MaximusFundTransferActivity.this);
		cd = new ConnectionDetector(MaximusFundTransferActivity.this);
		helpersfn = new HelperFunctions(MaximusFundTransferActivity.this);
		btnSubmit.setOnClickListener(this);
		btnRemoveRec.setOnClickListener(this);
		regUser = helpersfn.getCustomerName();
		//Read Key for IMPS
		pref = context.getSharedPreferences("impskey", Context.MODE_PRIVATE);
		lay_TransferType.setVisibility(View.VISIBLE);
		spnrPurpose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String selectedItem =  spnrPurpose.getSelectedItem().toString().trim();
				if(selectedItem.equalsIgnoreCase("others")){
					txtpurpose.setVisibility(View.VISIBLE);
				}else{
					txtpurpose.setVisibility(View.GONE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// The NEFT/RTGS choice is shown only for beneficiary type "1". For other types
		// TransferType stays "" unless the IMPS flag or onClick sets it.
		if(BenefType.equals("1")){
			radioGroupBenefType.setVisibility(View.VISIBLE);
		}
		
		
		Log.e("benef and receiver", BenefID+ receiverID);
		txtBenefAcNo.setText(BenefAcNo);
		txtBenefName.setText(BenefName);

		//Load Account No in Spinner
		loadAccno();
		//Load Purpose in Spinner
		loadPurpose();
		//Change the TransferType
		radioGroupBenefType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// NEFT maps to "1" and RTGS to "2". Any other checked id leaves TransferType as it
				// was.
				switch(checkedId){
				
				case R.id.radioNEFT:
					
					TransferType="1";
					break;
				case R.id.radioRTGS:
					TransferType="2";
					break;
				

				}
			}
		});
		
		// Runs after the listener is set up and overrides it: for IMPS the choice is hidden and
		// TransferType is fixed at "3".
		if(IsIMPS)
		{
			radioGroupBenefType.setVisibility(View.GONE);
			TransferType="3";
			txthead.setText("Transfer/Remove Beneficiary IMPS");
		}
	}


	/**
	 * Deletes the shown beneficiary with a POST to the deleteReceiver URL, then returns to
	 * MaximusActivity on success.
	 */
	public class DeleteReceiver extends AsyncTask<String, Void, String>{
		private ProgressDialog Dialog = new ProgressDialog(MaximusFundTransferActivity.this,R.style.CustomDialog);;
		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.deleting_receiver));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			APIRequests request = new APIRequests(context);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("mode_type", params[1]));
			nameValuePairs.add(new BasicNameValuePair(TAG_macID, params[2]));
			nameValuePairs.add(new BasicNameValuePair(TAG_AppKey, params[3]));
			// The beneficiary id comes from the activity's fields: BenefID for type "1" and
			// receiverID for any other type.
			nameValuePairs.add(new BasicNameValuePair("benef_type", BenefType));
			Log.e("benef here", BenefID);
			if(BenefType.equals("1")){
				nameValuePairs.add(new BasicNameValuePair(TAG_BenefID, BenefID));
			}else{
				nameValuePairs.add(new BasicNameValuePair(TAG_BenefID, receiverID));
			}
			Log.e("list params", nameValuePairs.toString());
			return request.postRequest(params[0], nameValuePairs);
		}
		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();
			// Only a reply starting with "{" or "[" is parsed as JSON. Any other text is passed to
			// respMessage to turn it into a message for the user.
			if (result.startsWith("{") || result.startsWith("[")) {
				try {
					JSONObject json = new JSONObject(result);
					Log.e("response", result);
					// On status "true", MaximusActivity is brought to the top with the same mode
					// and IMPS flag, and this screen finishes so the deleted beneficiary is not
					// shown again.
					if(json.getString("status").equalsIgnoreCase("true"))
					{
						Toast.makeText(MaximusFundTransferActivity.this, R.string.successfully_deleted, Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(MaximusFundTransferActivity.this,MaximusActivity.class);
						intent.putExtra("mode", mode);
						intent.putExtra("isIMPS", IsIMPS);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}else{
						Toast.makeText(MaximusFundTransferActivity.this, R.string.sorry_try_again, Toast.LENGTH_SHORT).show();
					}
				}catch(JSONException e){
					ErrorReporting.reportError(e, getClass().getName(),regUser);
					Toast.makeText(MaximusFundTransferActivity.this, R.string.oops_contact_administrator, Toast.LENGTH_SHORT).show();
				}
			}else{
				String errormsg = helpersfn.respMessage(result);
				Toast.makeText(MaximusFundTransferActivity.this, errormsg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Posts the payment request. On success it moves to the OTP screen or finishes; on failure it
	 * shows the server's message or the message mapped from its error code.
	 */
	public class TransferAmount extends AsyncTask<String, Void, String> {

		private ProgressDialog Dialog = new ProgressDialog(MaximusFundTransferActivity.this,R.style.CustomDialog);
		String RemitrAcNo,errormsg ="";
		TrnResponse objResponse;
		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.processing));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... args) {
			// Kept from the sender-account argument so the OTP screen gets it as the "acno" extra.
			RemitrAcNo = args[5];
			APIRequests request = new APIRequests(context);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mode_type", args[1]));
			params.add(new BasicNameValuePair(TAG_macID, args[2]));
			params.add(new BasicNameValuePair(TAG_RcvrName, args[3]));
			params.add(new BasicNameValuePair(TAG_TrnAmt, args[4]));
			params.add(new BasicNameValuePair(TAG_SenderAcNo, args[5]));
			params.add(new BasicNameValuePair(TAG_AppKey, args[6]));
			params.add(new BasicNameValuePair(TAG_Md, args[7]));
			params.add(new BasicNameValuePair(TAG_BenefID, args[8]));
			params.add(new BasicNameValuePair(TAG_TransferType, args[9]));
			// Only the thirteen-argument call from onClick reaches this branch. The ten-argument
			// call sends just the first ten fields.
			if (args.length > 12) {
				params.add(new BasicNameValuePair(TAG_Purpose, args[10]));
				params.add(new BasicNameValuePair(TAG_BenefType, args[11]));
				params.add(new BasicNameValuePair(TAG_RcvrAcNo, args[12]));
			}

			return request.postRequest(args[0], params);
		}
		@Override
		protected void onPostExecute(String result) {
			// dismiss the dialog once done
			Dialog.dismiss();
			if (result.startsWith("{") || result.startsWith("[")) {
				objResponse = parseJsonResponse(result);
				// parseJsonResponse sets status to "false" whenever parsing fails, so a malformed
				// reply always ends up on the failure path.
				if (objResponse.getStatus().trim().equalsIgnoreCase("true")) {
					Intent intent = new Intent(MaximusFundTransferActivity.this,MaximusOTPVerificationFundTransfer.class);
					intent.putExtra("isIMPS", IsIMPS);
					intent.putExtra("acno", RemitrAcNo);

					// With the purpose-based flow, a successful reply always opens the OTP screen,
					// along with the amount, mode and the parsed response object.
					if(pref.getString("impskey","").equals("5")){
						Toast.makeText(MaximusFundTransferActivity.this,R.string.fund_transfer_confirm_with_OTP,Toast.LENGTH_SHORT).show();
						String ReceiverAcNo = "";
						// The "BenefAcNo" extra is filled from the remitter spinner's current
						// selection, looked up again when the response arrives. The OTP screen
						// sends it as sender_acno.
						String selectedAc = spnrRemitrAcNo.getSelectedItem().toString();
						for(HashMap<String, String> hashMap : listAcno)
						{
							if(selectedAc.equals(hashMap.get("shortName")+" - "+hashMap.get("accno")))
							{
								ReceiverAcNo = hashMap.get("accno");
								break;
							}
						}

						intent.putExtra("BenefAcNo",ReceiverAcNo);
						intent.putExtra("ReceicerID",BenefID);
						intent.putExtra("Amount",txtAmt.getText().toString().trim());
						intent.putExtra("mode", mode);
						intent.putExtra("OtpRefNo",objResponse.getOtpRefNo());
						intent.putExtra("benefType",BenefType);
						intent.putExtra("responseObj",objResponse);
						intent.putExtra("isIMPS", IsIMPS);
						startActivity(intent);
					}else{
						// An otpRefNo of "0" means no OTP step is needed, so the transfer is
						// reported as done and the screen closes. Any other value opens the OTP
						// screen carrying receiver_id.
						if (objResponse.getOtpRefNo().equals("0")) {
							Toast.makeText(MaximusFundTransferActivity.this,
									R.string.fund_successfully_transferred, Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(MaximusFundTransferActivity.this,
									R.string.fund_transfer_confirm_with_OTP,
									Toast.LENGTH_SHORT).show();
							intent.putExtra(TAG_RcvrID, receiverID);
							intent.putExtra("responseObj", objResponse);
							startActivity(intent);
						}
					}
				}else{
					// A non-blank server message is shown as it is. Otherwise the error code is
					// mapped to a message by respMessage.
					if(objResponse.getMsg() != null && !objResponse.getMsg().trim().isEmpty()){
						Toast.makeText(MaximusFundTransferActivity.this,
								objResponse.getMsg(),Toast.LENGTH_SHORT).show();
					}else{
						errormsg = helpersfn.respMessage(objResponse
								.getErrorcode());
						Toast.makeText(MaximusFundTransferActivity.this,
								errormsg, Toast.LENGTH_SHORT).show();
					}
				}
			}else {
				errormsg = helpersfn.respMessage(result);
				Toast.makeText(MaximusFundTransferActivity.this,
						errormsg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reads status, message, error_code, data.transactionid and the integer otpRefNo in that
	 * order. Each step throws on a missing key, which leaves the later fields unset and forces
	 * status to "false". For example,
	 * {"status":"true","message":"","error_code":"0","data":{"transactionid":"T1"},"otpRefNo":12}
	 * gives status "true" and otpRefNo "12", while the same reply without "data" keeps its message
	 * and error code but ends with status "false".
	 */
	public TrnResponse parseJsonResponse(String json) {
		Log.e("resp in fund trans", json);
		TrnResponse objResp = new TrnResponse();
		jsonObject = null;
		try {
			jsonObject = new JSONObject(json);

			objResp.setStatus(jsonObject.getString(TAG_Status));
			objResp.setMsg(jsonObject.getString(TAG_Message));
			objResp.setErrorcode(jsonObject.getString(TAG_ErrorCode));
			objResp.setTxnID(jsonObject.getJSONObject(TAG_ObjName).getString(TAG_TxnID));
			// otpRefNo must be an integer, or a JSONException sends the response to the failure
			// path.
			objResp.setOtpRefNo(String.valueOf(jsonObject.getInt(TAG_OtpRefNo)));

		} catch (JSONException e) {
			ErrorReporting.reportError(e, getClass().getName(),regUser);
			try {
				// matches with a plain digit pattern is an exact comparison, so only a status of
				// exactly "403" or "401" sends the user to Reg_mPinActivity and closes this
				// screen.
				if (jsonObject != null && (jsonObject.getString(TAG_Status).matches("403") || jsonObject.getString(TAG_Status).matches("401"))) {
					Toast.makeText(MaximusFundTransferActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
					Intent refresh = new Intent(MaximusFundTransferActivity.this,Reg_mPinActivity.class);
					startActivity(refresh);
					finish();
				}
			} catch (JSONException e1) {
				ErrorReporting.reportError(e, getClass().getName(),regUser);
				e1.printStackTrace();
			}

			// The exception text is kept in the shared msg field. The returned object carries only
			// the fields set before the failure.
			msg = e.getMessage();
			e.printStackTrace();
			objResp.setStatus("false");
		}
		return objResp;
	}

}
