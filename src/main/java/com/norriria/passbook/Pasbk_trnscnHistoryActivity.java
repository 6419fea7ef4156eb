/*
 * Shows the transactions of one account between two dates, given by the From, To and acNo extras.
 * With a connection it fetches them in an AsyncTask and parses the JSON "transactions" array;
 * without one it reads them from the local database. Both paths replace listMapTrnscns, sort it
 * with sortHmaptrnscn, and add to layOutline a date divider whenever the date changes, followed by
 * one row per transaction. Without extras it opens the date-range screen instead.
 */
package com.norriria.passbook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.ParserTranscnFromTo;
import com.talreria.mybank.bankpassbook.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pasbk_trnscnHistoryActivity extends BaseActivity {

	String Url="", status, appKey;
	JSONObject jsonobjTransactions = null;
	ArrayList<HashMap<String,String>> listMapTrnscns = new ArrayList<HashMap<String,String>>();
	Context context;
	TextView txtvwFrom, txtvwTo, txtvwAcno;
	
	DatabaseHelper dbhelper;
	ConnectionDetector cd;
	HelperFunctions helperFn;
	private String regUser;
	
	SimpleDateFormat dateFormat,dateFormat2;
	
	/**
	 * The same keys are read from server JSON and from database rows, so both sources must use
	 * them.
	 */
	private final String TAG_CRORDR = "crordr";
	private final String TAG_AMOUNT = "trnamount";
	private final String TAG_TRNDATE = "trndate";
	private final String TAG_PARTICULARS = "particulars";
	
	LinearLayout layOutline;



	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A LogOut() result of 1 swallows the touch; any other value dispatches normally.
        if(helperFn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trnscnhistory);
		
		context = this;
		Url = getString(R.string.ip)+ "/passbook/getTransForDuration/";
    	appKey = getString(R.string.appKey);
    	helperFn = new HelperFunctions(this);
    	regUser = helperFn.getCustomerName();
		// dateFormat parses stored yyyy-MM-dd dates, while dateFormat2 renders divider labels as
		// dd-MMM-yyyy.
		dateFormat2 = new SimpleDateFormat("dd-MMM-yyyy");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dbhelper = new DatabaseHelper(this);
        String From ="", To="", acNo = "";
        Date olddate = null;
		/** ================== Get extras ================== */
        final Bundle extras = getIntent().getExtras();
        // Views are bound only when extras exist, because the other branch leaves this screen.
        if (extras != null) {
            From= extras.getString("From");
            To = extras.getString("To");
            acNo = extras.getString("acNo");

            layOutline = findViewById(R.id.lay_transaction_outline);
            txtvwFrom = findViewById(R.id.txtviewFrom);
            txtvwTo = findViewById(R.id.txtviewTo);
            
            txtvwFrom.setText(From);
            txtvwTo.setText(To);
            txtvwAcno = findViewById(R.id.txtviewAcno);
            txtvwAcno.setText(acNo);
            
         cd = new ConnectionDetector(this.getApplicationContext());
         boolean isinternetOn = cd.isConnectingToInternet();

		// The network task gets the URL, from, to, account and app key as parameters 0 to 4.
		if(isinternetOn)
        new GetTransactionHistory().execute(Url,From, To, acNo, appKey);
		else{
			listMapTrnscns.clear();
			// A null result shows the no-transactions toast, while an empty list adds no rows and
			// no toast.
			listMapTrnscns = dbhelper.getTransactionsFromTo(acNo, From, To);

			if (listMapTrnscns!=null) {
				listMapTrnscns = helperFn.sortHmaptrnscn(listMapTrnscns);
				try {
					// If this parse fails, olddate stays null, and date.equals(null) is false, so
					// the first row still gets a divider.
					olddate=dateFormat.parse("0000-00-00");
				} catch (ParseException e) {
					ErrorReporting.reportError(e,this.getClass().getName(), regUser);
					e.printStackTrace();
				}
				for (HashMap<String, String> item : listMapTrnscns) {
					try {
						Date date = dateFormat.parse(item.get(TAG_TRNDATE));
						// One divider covers a date only while its rows are adjacent, so grouping
						// relies on the sorted order. For example, dates D1, D1, D2 give divider
						// D1, two rows, divider D2, one row.
						if(!date.equals(olddate)){
							layOutline.addView(helperFn.createdeviderRow1(dateFormat2.format(date)));
							olddate= date;
						}
					} catch (ParseException e) {
						ErrorReporting.reportError(e,this.getClass().getName(), regUser);
						e.printStackTrace();
					}
						layOutline.addView(helperFn.createRowforTrnscn(item.get(TAG_PARTICULARS),
								item.get(TAG_AMOUNT),
								Integer.parseInt(item.get(TAG_CRORDR))));
				}
			} else
				Toast.makeText(this, R.string.no_transactions_available, Toast.LENGTH_SHORT).show();
		}
        }
        else
        	startActivity(new Intent(this, Pasbk_trnscnFromToActivity.class));
	}

	private class GetTransactionHistory extends AsyncTask<String, Void, String>
	{
		/**
		 * Shown in onPreExecute as non-cancelable and dismissed at the end of onPostExecute or on
		 * session timeout.
		 */
		private final ProgressDialog Dialog = new ProgressDialog(Pasbk_trnscnHistoryActivity.this, R.style.CustomDialog);

		@Override
		protected String doInBackground(String... parameters) {
			// establish url connection
			ParserTranscnFromTo parser = new ParserTranscnFromTo(context);
			// The whole parameter array goes to the parser in the order onCreate passed it.
			String response =parser.getTrnscnFromTo(parameters);
			return response;

		}

		@Override
		protected void onPostExecute(String result) {

			Log.d("from to", result);

			try {
				JSONObject jsonObject = new JSONObject(result);
				status = jsonObject.getString("status");
				// A 401 or 403 status ends this screen at once and opens the PIN screen. The
				// dialog is dismissed here because the final dismiss is skipped by the return.
				if(status.matches("403") || status.matches("401")){
					Toast.makeText(Pasbk_trnscnHistoryActivity.this, R.string.session_timed_out_please_re_login, Toast.LENGTH_SHORT).show();
					Intent in = new Intent(Pasbk_trnscnHistoryActivity.this, Reg_mPinActivity.class);
					startActivity(in);
					finish();
					Dialog.dismiss();
					return;
				}
			} catch (JSONException e) {
				ErrorReporting.reportError(e,this.getClass().getName(), regUser);
				e.printStackTrace();
			}
				
	        // Only a body that is exactly "error" counts, since matches needs the whole string to
	        // fit.
	        if(result.matches("error")){	
	        	Toast.makeText(Pasbk_trnscnHistoryActivity.this, R.string.no_transactions_available, Toast.LENGTH_LONG).show();
	        }
	        else
	        {
				
	        	try {
	        		jsonobjTransactions = new JSONObject(result);
	        		listMapTrnscns.clear();
	        		// A missing array or field throws before any row is drawn, because rows are
	        		// added only after the whole list is built.
	        		JSONArray jsonRecords = jsonobjTransactions.getJSONArray("transactions");
	       			Date olddate = null;
	       			Log.d("count object  ==>", String.valueOf(jsonRecords.length()));
					for (int i = 0; i < jsonRecords.length(); i++) {

						JSONObject c = jsonRecords.getJSONObject(i);
							
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_PARTICULARS, c.getString(TAG_PARTICULARS));
			    		map.put(TAG_AMOUNT, c.getString(TAG_AMOUNT));
						map.put(TAG_CRORDR, c.getString(TAG_CRORDR));
						map.put(TAG_TRNDATE, c.getString(TAG_TRNDATE));
			    		listMapTrnscns.add(map);
					}
					// Same sorting and date-divider grouping as the offline path in onCreate.
					listMapTrnscns = helperFn.sortHmaptrnscn(listMapTrnscns);
					olddate=dateFormat.parse("0000-00-00");
					
					for (HashMap<String, String> item : listMapTrnscns) {
						try {
							Date date = dateFormat.parse(item.get(TAG_TRNDATE));
							if(!date.equals(olddate)){
								layOutline.addView(helperFn.createdeviderRow1(dateFormat2.format(date)));
								olddate= date;
							}
						} catch (ParseException e) {
							ErrorReporting.reportError(e,this.getClass().getName(), regUser);
							e.printStackTrace();
						}
						layOutline.addView(helperFn.createRowforTrnscn(item.get(TAG_PARTICULARS),
																								item.get(TAG_AMOUNT),
																								Integer.parseInt(item.get(TAG_CRORDR))));
					}
				}
				catch (Exception e) {
					ErrorReporting.reportError(e,this.getClass().getName(), regUser);
					Log.d("error from parsing  ==>", e.getMessage());
				}
				
	        }
			// Reached on every path except the session-timeout return.
			Dialog.dismiss();
		}
		
		@Override
		protected void onPreExecute()
		{
			Dialog.setMessage(getResources().getString(R.string.loading));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
