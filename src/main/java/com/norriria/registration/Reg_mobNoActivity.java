/*
 * Registers an existing customer by mobile number. Submit, or the keyboard's done action, runs
 * registerUser(), which validates the input, checks connectivity and posts the number with the
 * device type, UUID, the acPart extra from the launching intent and the app key. AsyncReaddata
 * sends a form-encoded POST off the main thread and parses the JSON reply. On "true" it stores one
 * key row per returned account through DatabaseHelper, sets the mPin preference and shows an alert
 * leading to Reg_mPinActivity. On "false" it opens Reg_AccntNoActivity.
 */
package com.norriria.registration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reg_mobNoActivity extends BaseActivity implements View.OnClickListener,TextWatcher{

	/**
	 * macID and devType are set in onCreate; status is overwritten by each server reply.
	 */
	String Url ,appKey,mobileno,macID,status,devType,countryCode;
	Button btn_submit,btn_cancel;
	ConnectionDetector cd;
	EditText mobNo;
	DatabaseHelper db;

	InputMethodManager lIMManager;
	private TextView txtCountryCode;
	JSONObject AcNo;


	/**
	 * These fields hold values parsed from the last reply. When several accounts are returned,
	 * mid, enckey, acno and productName end up holding the last account's values.
	 */
	String Name;
	String enckey = null;
	String key_data;
    int i;
	String acPart;
	String MobNo,mid = null,isportal = null,productName;

    AlertDialog.Builder builder ;
    String acno;
    private String mUUID;
    private String regUser;

	HelperFunctions helpersfn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobno);
		db= new  DatabaseHelper(this);
		txtCountryCode=findViewById(R.id.txtCountryCode);
		btn_submit=findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		btn_cancel=findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		mobNo=findViewById(R.id.txtmobileNo);
		// Focus plus a forced soft keyboard, so the user can type the number straight away.
		mobNo.requestFocus();
        mobNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    registerUser();
                }
                // Returning false lets the default done handling, such as closing the keyboard,
                // still run after registerUser().
                return false;
            }
        });
	
		lIMManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		lIMManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		
	    builder = new AlertDialog.Builder(this);
	    builder.setMessage(R.string.registration_successfull_you_will_receive_an_mpin_via_sms)
	           .setCancelable(false)
	           .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {

				Intent intent = new Intent(Reg_mobNoActivity.this, Reg_mPinActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
	               }
	           });
	  
	    // The launching intent must carry extras, or this line throws. The "acPart" string is sent
	    // unchanged as the request's acPart field.
	    acPart = getIntent().getExtras().getString("acPart");
	    cd = new ConnectionDetector(getApplicationContext());
		helpersfn = new HelperFunctions(this);
        regUser = helpersfn.getCustomerName();
		Url = getString(R.string.ip) + "/passbook/register/";
		appKey =getString(R.string.appKey);
		try
		{
			String ua = new WebView(this).getSettings().getUserAgentString();
			if(ua.contains("Mobile"))
			{
				devType = "Android Phone";
			}else
			{
				devType="Android Tablet";
			}

			// This is skipped when the user-agent lookup throws, which leaves both macID and
			// devType null for the request.
			macID = helpersfn.getUUID();
		}catch (Exception e) {
			ErrorReporting.reportError(e, this.getClass().getName(), regUser);
			Toast.makeText(this, R.string.oop_internal_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
		// Cancel closes the screen without sending anything.
		finish();
			break;
		case R.id.btn_submit:
			registerUser();
			break;
		default:
			break;
		}
	}

	public void registerUser(){
		if (validate())
			
	{
			countryCode = txtCountryCode.getText().toString().trim();
			mobileno = mobNo.getText().toString().trim();
			if (cd.isConnectingToInternet()) 
			{
				try {
                    AsyncReaddata task = new AsyncReaddata();
                    // The order must match the indexes read in doInBackground: 0 URL, 1 mobile
                    // number, 2 device type, 3 UUID, 4 acPart, 5 app key, 6 country code.
                    task.execute(Url, mobileno, devType, macID, acPart, appKey, countryCode);

                } catch (Exception e) {
                    ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                    Toast.makeText(this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
                }
			}
			else
			{

				// With no connection, the screen closes after the toast instead of staying open
				// for a retry.
				Toast.makeText(this, R.string.no_internet_connection_please_check_your_connection_settings_and_try_again, Toast.LENGTH_SHORT).show();
				finish();

			}
	}		
	}


	//Validations for the country code and mobile number fields.
	public boolean validate() {
		// The empty checks use untrimmed lengths, so a field holding only spaces passes them. The
		// "+91" check trims and then needs exactly 10 characters, e.g. a 9-digit "987654321"
		// fails.
		if (txtCountryCode.getText().toString().length() == 0) 
		{
			txtCountryCode.requestFocus();
			Toast.makeText(this, R.string.enter_country_code, Toast.LENGTH_SHORT).show();
			return false;

		}
		else if (mobNo.getText().toString().length() == 0) 
		{
			mobNo.requestFocus();
			Toast.makeText(this, R.string.enter_mobile_number, Toast.LENGTH_SHORT).show();
			return false;

		}
		else if (txtCountryCode.getText().toString().trim().equals("+91") && mobNo.getText().toString().trim().length() != 10)
		{
			mobNo.requestFocus();
			Toast.makeText(this, R.string.enter_valid_mobile_number, Toast.LENGTH_SHORT).show();
			return false;

		}
		return true;
	}
	class AsyncReaddata extends AsyncTask<String, String, String> {

		/**
		 * A new progress dialog is created for each task instance.
		 */
		private ProgressDialog Dialog;
		AsyncReaddata() {
			Dialog = new ProgressDialog(Reg_mobNoActivity.this,R.style.CustomDialog);
		}
		@Override
		protected String doInBackground(String... values) {
			// 900 is returned when no response arrives. A non-200 reply returns its code, e.g.
			// "404". Neither parses as a JSON object, so onPostExecute reports the
			// JSONException and shows a message.
			int status = 900;
			String ResponseText = null;
			// A new client is used for each request, and the finally block shuts down its
			// connection manager whether the call succeeds or fails.
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(values[0]);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// These names are the form keys the server reads.
			nameValuePairs.add(new BasicNameValuePair("mobileno",values[1]));
			nameValuePairs.add(new BasicNameValuePair("devType",values[2]));
			nameValuePairs.add(new BasicNameValuePair("macID",values[3]));
			nameValuePairs.add(new BasicNameValuePair("acPart",values[4]));
			nameValuePairs.add(new BasicNameValuePair("appKey",values[5]));
			nameValuePairs.add(new BasicNameValuePair("countryCode",values[6]));

			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpClient.execute(httpPost);
				status = response.getStatusLine().getStatusCode();
				// Only a 200 reply returns its body; any other code falls through to the final
				// return.
				if (status == 200) {
					HttpEntity entity = response.getEntity();
					ResponseText = EntityUtils.toString(entity);
					return ResponseText;
				}

			} catch (Exception e) {
                // An exception before a response arrives leaves status at 900.
                ErrorReporting.reportError(e, this.getClass().getName(), regUser);
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return Integer.toString(status);
		}


		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();
			try {
			    JSONObject json = new JSONObject(result);
				status = json.getString("status");
				if (status.matches("true")) 
				{	
					// The top-level Key and MID are read here, but the loop below overwrites both
					// with each account's own values.
					enckey   	= json.getString("Key");
					mid      	= json.getString("MID");
					MobNo		= json.getString("mobno");
					Name     	= json.getString("name");
					isportal 	= json.getString("isportal");
					// "data" holds a JSON array encoded as a string, so it is parsed a second
					// time.
					key_data  	= json.getString("data");
					JSONArray arr = new JSONArray(key_data);
					i=0;
					// store the key data of every account returned
					for (i = 0; i < arr.length(); i++) {

                        // One insertkey row is written per element, with the top-level mobile
                        // number, name and isportal repeated in each. An empty array inserts
                        // nothing but still reaches the alert. A missing key in any element throws
                        // and skips the preference write and the alert, while rows already
                        // inserted remain.
                        AcNo 		= arr.getJSONObject(i);
                        acno  	    = AcNo.getString("AcNo");
                        mid  	    = AcNo.getString("MID");
                        enckey 	    = AcNo.getString("SecKey");
                        productName = AcNo.getString("ProductName");
                        db.insertkey(macID, enckey, mid, MobNo, Name, isportal,acno,productName);
						
					}

					SharedPreferences preferences = getApplicationContext().getSharedPreferences("mPin", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("mPin","0");
					editor.apply();

					AlertDialog alert = builder.create();
					alert.show();
				}
				else if(status.matches("false"))
				{
					Toast.makeText(Reg_mobNoActivity.this ,R.string.sorry_you_are_not_a_registered_customer, Toast.LENGTH_LONG).show();
						// This activity is not finished, so pressing back on the account-number
						// screen returns here.
						Intent pageIntent = new Intent(Reg_mobNoActivity.this, Reg_AccntNoActivity.class);
						pageIntent.putExtra("isUpgrade",false);
						startActivity(pageIntent);

				}else
				{
					// Any status other than "true" or "false" gets a generic message.
					Toast.makeText(Reg_mobNoActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
                // A reply that is not JSON, such as "900" or "404", ends here and shows the
                // administrator message.
                ErrorReporting.reportError(e, this.getClass().getName(), regUser);
				e.printStackTrace();
				Toast.makeText(Reg_mobNoActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
			}

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable while the request is running.
			Dialog.setMessage(getResources().getString(R.string.verifying));
			Dialog.setCancelable(false);
			Dialog.show();

		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key-up event is reported as unhandled, and the superclass handler is never called.
		return false;
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
