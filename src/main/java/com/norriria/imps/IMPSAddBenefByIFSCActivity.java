/*
 * Registers a new transfer beneficiary from a mobile number, IFSC code, name and account number.
 * onClick checks the four trimmed fields and connectivity, then starts AddBeneficiary with eight
 * positional strings. Its background step posts them as form fields to the receiverRegistration
 * endpoint. parseJsonResponse stores the reply's status, message, sender id, OTP reference and
 * receiver id in activity fields. onPostExecute then reads those fields to close the screen, open
 * OTP verification or show an error.
 */
package com.norriria.imps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IMPSAddBenefByIFSCActivity extends BaseActivity implements View.OnClickListener {
// JSON node names	
	private String TAG_macID = "mac_id";
	private String TAG_AppKey = "appKey";
	private String TAG_RcvrName = "receiver_name";
	private String TAG_RcvrMobile = "receiver_mobile";
	private String TAG_Ifsc = "receiver_IFSC_code";
	private String TAG_RcvrAccnt = "receiver_accountno";
	private String TAG_Status =  "status";
	private String TAG_Message = "message";
	private String TAG_SndrID = "senderid";
	private String TAG_MODE_TYPE = "mode_type";
 	
	HelperFunctions helpersfn;
	/**
	 * status, respMsg, senderID, otpRefNo and receiverID are set by parseJsonResponse and read
	 * right after in onPostExecute, both on the UI thread; each reply overwrites them.
	 */
	String status;
	String respMsg;
	String url;
	JSONObject jsonObject = null;
	Context context;
	String appKey;
	String senderID;
	String otpRefNo;
	String receiverID;
	ConnectionDetector cd;
	EditText txtbenefMobile,txtbenefIFSC,txtbenefName,txtbenefAcNo;
	Button btnSubmit,btnCancel;
	HelperIMPS helperIMPS;
	private String mode;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int i = helpersfn.LogOut();
		if(i==1){
			return false;
		}
	    return super.dispatchTouchEvent(ev);
	    
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("old imps", "here");
		setContentView(R.layout.activity_impsadd_benef_by_ifsc);
		mode = getIntent().getStringExtra("mode");
		context = IMPSAddBenefByIFSCActivity.this;
		btnSubmit = findViewById(R.id.btn_ifsubmit);
		btnSubmit.setOnClickListener(this);
		btnCancel = findViewById(R.id.btn_ifcancel);
		btnCancel.setOnClickListener(this);
		
		helperIMPS = new HelperIMPS(IMPSAddBenefByIFSCActivity.this);
		helpersfn = new HelperFunctions(this);
		cd = new ConnectionDetector(this);
		txtbenefMobile = findViewById(R.id.txtrcvrmobno);
		txtbenefIFSC = findViewById(R.id.txtrcvrifsc);
		txtbenefName = findViewById(R.id.txtrcvrname);
		txtbenefAcNo = findViewById(R.id.txtrcvracno);
		String ip = this.getString(R.string.ip); 
		appKey = this.getString(R.string.appKey);
		// Every submit posts to this one endpoint, built from the ip string resource.
		url = ip+"/imps/receiverRegistration/";
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_ifsubmit:
			String rcvrMob = txtbenefMobile.getText().toString().trim();
			String ifsc = txtbenefIFSC.getText().toString().trim();
			// IFSC is upper-cased before validation and sending, so "abcd0123456" goes out as
			// "ABCD0123456".
			ifsc = ifsc.toUpperCase();
			String name = txtbenefName.getText().toString().trim();
			String acno = txtbenefAcNo.getText().toString().trim();
			
			String valid[] = new String[]{rcvrMob,ifsc,name,acno};
			// When validate rejects the array, the generic required-all-fields toast is shown
			// without naming which field failed.
			if(helperIMPS.validate(valid)){
				if(cd.isConnectingToInternet()){
					// Argument order is fixed by doInBackground's indexes: 0 url, 1 MAC id, 2
					// name, 3 mobile, 4 IFSC, 5 account number, 6 app key, 7 mode.
					new AddBeneficiary().execute(url,helperIMPS.getMacID(),name,rcvrMob,ifsc,acno,appKey,mode);
				}else{
					Toast.makeText(IMPSAddBenefByIFSCActivity.this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(IMPSAddBenefByIFSCActivity.this, R.string.required_all_fields, Toast.LENGTH_SHORT).show();
				}
			  break;
		case R.id.btn_ifcancel:
			this.finish();
			break;
		}
	}
	


	public class AddBeneficiary extends AsyncTask<String, Void,String> {
		private ProgressDialog Dialog = new ProgressDialog(IMPSAddBenefByIFSCActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.please_wait));
			// A non-cancelable modal dialog keeps Submit from being tapped again until
			// onPostExecute dismisses it.
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		
		@Override
		protected String doInBackground(String... arg0) {
			APIRequests apiReq = new APIRequests(context);			
			String response = null;
			// Maps arg0[1] to arg0[7] onto form fields; arg0[0] is only the target URL.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
			nameValuePairs.add(new BasicNameValuePair(TAG_macID,arg0[1]));
			nameValuePairs.add(new BasicNameValuePair(TAG_RcvrName,arg0[2]));
			nameValuePairs.add(new BasicNameValuePair(TAG_RcvrMobile,arg0[3]));
			nameValuePairs.add(new BasicNameValuePair(TAG_Ifsc,arg0[4]));
			nameValuePairs.add(new BasicNameValuePair(TAG_RcvrAccnt,arg0[5]));
			nameValuePairs.add(new BasicNameValuePair(TAG_AppKey,arg0[6]));
			nameValuePairs.add(new BasicNameValuePair(TAG_MODE_TYPE,arg0[7]));
			
			response = apiReq.postRequest(arg0[0], nameValuePairs);
			
			return response;  
		}
		
		
		@Override
		protected void onPostExecute(String httpResponse) {
			Dialog.dismiss();
			Log.e("receiver reg result", httpResponse);
			
			// Only bodies starting with "{" or "[" are parsed as JSON; any other body is turned
			// into a message by helpersfn.respMessage.
			if(httpResponse.startsWith("{") || httpResponse.startsWith("[")){
				if(parseJsonResponse(httpResponse)){
					// An otpRefNo of "0" reports the beneficiary as added and closes the screen.
					// Any other value opens the OTP screen, carrying the sender id, OTP reference,
					// receiver id and mode.
					if(!otpRefNo.trim().equals("0")){
						Toast.makeText(IMPSAddBenefByIFSCActivity.this, respMsg, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(IMPSAddBenefByIFSCActivity.this,IMPSOTPVerifcnAddBenefActivity.class);
						intent.putExtra(TAG_SndrID, senderID);
						intent.putExtra("otpRefNo", otpRefNo);
						intent.putExtra("receiverID", receiverID);
						intent.putExtra("mode", mode);
						// Finishing first takes this form off the back stack, so leaving the OTP
						// screen does not return here.
						finish();
						startActivity(intent);						
					}else{
						Toast.makeText(IMPSAddBenefByIFSCActivity.this, R.string.beneficiary_added_succesfully, Toast.LENGTH_SHORT).show();
						finish();
						}
				}else{
					// respMsg holds either the server's message or, after a parse failure, the
					// JSONException text.
					if(!respMsg.isEmpty()){
						Toast.makeText(IMPSAddBenefByIFSCActivity.this, respMsg, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(IMPSAddBenefByIFSCActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
						}
					}
			}else{
				String msg = helpersfn.respMessage(httpResponse);
				Toast.makeText(IMPSAddBenefByIFSCActivity.this,msg , Toast.LENGTH_SHORT).show();
			}
			
		}
		
		
		public boolean parseJsonResponse(String response){
			boolean success=false;  
	        try {
	        	jsonObject = new JSONObject(response);
				// getString throws when a key is missing, so a reply lacking any of these five
				// keys counts as failure and respMsg becomes the exception text.
				status = jsonObject.getString(TAG_Status);
				respMsg = jsonObject.getString(TAG_Message);
				senderID = jsonObject.getString("sender_id");
				otpRefNo = jsonObject.getString("otpRefNo");
				receiverID = jsonObject.getString("receiverID");
				// Only a status of "true", in any letter case, succeeds: "TRUE" passes, "1" does
				// not.
				if(status.equalsIgnoreCase("true"))
			        {
			        	success = true;
			        }else if(status.matches("403")||status.matches("401")){
			        		Toast.makeText(IMPSAddBenefByIFSCActivity.this, R.string.session_expired_please_re_login, Toast.LENGTH_SHORT).show();
			        		final Intent intent = new Intent(IMPSAddBenefByIFSCActivity.this,Reg_mPinActivity.class);
						
							startActivity(intent);
							finish();
						}
				
			} catch (JSONException e) {
				respMsg = e.getMessage();
				// Parse errors are reported with this class name and the customer name before
				// false is returned.
				ErrorReporting.reportError(e,getClass().getName(),helpersfn.getCustomerName());
				e.printStackTrace();
			}
	        return success;
		}
	}

	
}
