/*
 * Lists every account stored in the local database and refreshes that data from the server when
 * the screen opens. onCreate reads the "mPin" preference and Base64-encodes it. If a connection is
 * available it runs updateDB with the validate URL, the encoded PIN, the UUID and the app key. The
 * list is shown at once from DatabaseHelper.getAll_acntDetails. updateDB fetches on a worker
 * thread and starts the DownloadBankDetails service. Back on the UI thread it writes the reply
 * through update_db and rebuilds the adapter. activty.show() and activty.exit() bracket the task,
 * and a tap on a row opens AccountAndTransactionDetailsTabbedActivity with that account's number
 * and type.
 */
package com.norriria.passbook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.accountopening.AccountAndTransactionDetailsTabbedActivity;
import com.norriria.adapters.AllaccountAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.MyApplication;
import com.norriria.services.DownloadBankDetails;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.bankpassbook.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unused")
public class Pasbk_AllacountsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	Context context;
	MyApplication activty;
	HelperFunctions helperFn;
	ConnectionDetector cd;
	String Url = "";
	String mpn = "";
	String appKey, UUID;
	ListView listview;
	ArrayList<HashMap<String, String>> list_acNoactype;
	AllaccountAdapter objlist;
	DatabaseHelper dbhelpr;
	HelperFunctions helpersfn;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (helpersfn.LogOut() == 1)
			return false;

        return super.dispatchTouchEvent(ev);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountinfo);
		// finish() does not return early, so the rest of onCreate below still runs before the
		// activity closes.
		if (getIntent().getBooleanExtra("exit", false)) {
			finish(); 
		}
		context = context;
		helperFn = new HelperFunctions(this);
		activty = new MyApplication(getApplicationContext());
		cd = new ConnectionDetector(getApplicationContext()); 
		
		Url = getApplicationContext().getApplicationContext().getString(R.string.ip) + "/passbook/validate/";
		appKey = getApplicationContext().getApplicationContext().getString(R.string.appKey);
		// The UUID travels to the server as the third task argument.
		UUID = helperFn.getUUID();
		dbhelpr = new DatabaseHelper(this);
		helpersfn = new HelperFunctions(this);
		// call update db method
		try { 
			// This outer try also covers a missing "mPin" value: getBytes on null throws, the
			// catch logs it, no refresh starts, and the list is still built below.
			SharedPreferences pinSharedPreferences =  getApplicationContext().getApplicationContext()
					.getSharedPreferences("mPin", Context.MODE_PRIVATE);
			// get value of PIN
			String hashPin = pinSharedPreferences.getString("mPin", null);
			try {
				// Base64.DEFAULT wraps lines, so the encoded PIN ends with a newline.
				mpn = Base64.encodeToString(hashPin.getBytes("UTF-8"), Base64.DEFAULT); 
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// Argument order matters to getTransactionDetails: URL, encoded PIN, UUID, app key.
			if (cd.isConnectingToInternet()) 
				new updateDB().execute(Url, mpn,UUID,appKey);	
			
			else
				Toast.makeText(getApplicationContext(), R.string.no_internet_connection_please_check_your_connection_settings_and_try_again, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.d("error cust actnbar", e.getMessage());
		}
		
		// update list
		list_acNoactype = dbhelpr.getAll_acntDetails();
		objlist = new AllaccountAdapter(this, list_acNoactype);
		listview = findViewById(R.id.listvwallaccount);
		listview.setAdapter(objlist);
		listview.setOnItemClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * updatedb to update DB
	 */
	private class updateDB extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... url) {
			JsonParser obj = new JsonParser(Pasbk_AllacountsActivity.this);
			// All four task arguments are passed on unchanged as the varargs array.
			String strres = obj.getTransactionDetails(url);
			try {
				// Starts the service
				Intent serviceUserIntent = new Intent(Pasbk_AllacountsActivity.this, DownloadBankDetails.class);
				// The service starts after the response arrives, whatever the response holds; only
				// a failure to start it reaches the catch.
				startService(serviceUserIntent);
			} catch (final Exception e) {
				// A toast needs the main thread: this runs on a worker.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(Pasbk_AllacountsActivity.this, "2131886766" + e.getMessage(),
								Toast.LENGTH_LONG).show();
					}
				});
			}

			return strres;
		}

		@Override
		protected void onPostExecute(String strResult) {
			DatabaseHelper db = new DatabaseHelper(getApplicationContext().getApplicationContext());
			Log.i("result", " " + strResult);
			// Only codes other than 1 and 0 give the "no data" toast; code 0 shows nothing.
			int s = db.update_db(strResult);
			// This pairs with activty.show() in onPreExecute and is called after the write and
			// before the list is rebuilt.
			activty.exit();
			// The list was built from the database before this refresh: build it again.
			list_acNoactype = dbhelpr.getAll_acntDetails();
			objlist = new AllaccountAdapter(Pasbk_AllacountsActivity.this, list_acNoactype);
			listview.setAdapter(objlist);
			if (s == 1) {
				getApplicationContext()
						.getApplicationContext()
						.getSharedPreferences("acno", Context.MODE_PRIVATE)
						.getString("acno",
								"");

			} else if (s == 0) {

			} else {
				Toast.makeText(getApplicationContext().getApplicationContext(), R.string.sorry_no_data,
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onPreExecute() {

			// Called on the UI thread before doInBackground starts.
			activty.show();
			super.onPreExecute();

		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		
		// The number comes from the adapter and the type from list_acNoactype at the same
		// position. onPostExecute replaces both together, so they stay aligned.
		String acno = objlist.getAcno(position);
		
		Intent i = new Intent(this,AccountAndTransactionDetailsTabbedActivity.class);
		// put account number and account type of the clicked item via Intent
		i.putExtra("acNo", acno);
		i.putExtra("acType", list_acNoactype.get(position).get("AccType"));
		
		startActivity(i);
		
	}
}
