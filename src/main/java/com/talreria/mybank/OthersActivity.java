/*
 * Serves as a menu of secondary banking features: onCreate binds each entry through inti, then
 * hides entries whose flags in the "impskey" preferences or in the intent extras rule them out.
 * onClick either opens another activity directly or, for the show and fav entries, runs one of two
 * AsyncTasks. CreateKey fetches account key data, writes a row per account through DatabaseHelper
 * and then opens AddActivity. getBeneficiaryDetails posts the device MAC id and app key and hands
 * the returned data to PaymentBenefActivity. Both tasks use URLs and helpers set in onCreate, so
 * onCreate must finish before any tap.
 */
package com.talreria.mybank;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.norriria.ATMBlocking.ATMBlockActivity;
import com.norriria.ATMBlocking.ATMUnblockActivity;
import com.norriria.DB.DatabaseHelper;
import com.norriria.about.About_home;
import com.norriria.bankpassbook.RecentActivity;
import com.norriria.complaints.ComplaintHomeActivity;
import com.norriria.contactus.Contact_home;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.locator.LocatorTabbedActivity;
import com.norriria.news.news_headingsActivity;
import com.norriria.payment.AddActivity;
import com.norriria.payment.TopUp_Down;
import com.norriria.sarvatra.IMPSCancelMMIDActivity;
import com.norriria.settings.Setngs_HomeActivity;
import com.norriria.tds.TDSLandingActivity;
import com.norriria.webservices.APIRequests;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OthersActivity extends BaseActivity implements View.OnClickListener{

	private TextView complaint,privacypolicy,my_activity,news,settings,about,contactus,atmblocking,favourite,show,topUp_down,cancelMMID,tdsExemption,atmLocator,branchLocator;
	ConnectionDetector cd;
	JSONObject data,AcNo,Array_Acno;
	private String TAG_Status="status", TAG_Message="data";
	LinearLayout cancelMMIDLine,tdsLine;
	/**
	 * Filled from intent extras in onCreate and from the CreateKey response; after the account
	 * loop, acno, mid, isportal, enckey and productName hold only the last account's values.
	 */
	String acno,mid,isportal,key2,impsKey,isNbfcActive,MobNo,Name,productName,data2,key_data,Url3,mUUID,enckey;
	DatabaseHelper db;
	HelperFunctions helper,helperFn;
	/**
	 * Assigned once in onCreate and not reassigned in this class, so a key set stored by CreateKey
	 * is not seen by the show entry until onCreate runs again.
	 */
	HashMap<String, String> key;
	Context context;
	/**
	 * Starts empty and is replaced in onCreate with the ip resource plus the beneficiary list
	 * path.
	 */
	String urlbenef="";
	private String regUser;
	HelperIMPS helperIMPS;
	HelperFunctions helpersfn;
	LinearLayoutCompat ll_coopaisa;
	/**
	 * Holds the most recently created ATM operations dialog.
	 */
	private AlertDialog alertDialog;

	/**
	 * Builds a dialog from atmoperations_dialog with two radio options; the button opens
	 * ATMBlockActivity or ATMUnblockActivity by whichever is checked and does nothing when neither
	 * is. The button does not dismiss the dialog.
	 */
	private void atmOperationsDialog() {
		ViewGroup viewGroup = findViewById(android.R.id.content);
		// The content view is passed only so layout params resolve; attachToRoot false keeps the
		// view out of it until setView.
		View dialogView = LayoutInflater.from(this).inflate(R.layout.atmoperations_dialog, viewGroup, false);
		final RadioGroup rgatmOptions = dialogView.findViewById(R.id.rgatmOptions);
		final RadioButton rbatmblocking = dialogView.findViewById(R.id.rbatmblocking);
		final RadioButton rbatmunblocking = dialogView.findViewById(R.id.rbatmunblocking);

		Button btnatmfunctions = dialogView.findViewById(R.id.btnatmfunctions);
		btnatmfunctions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rbatmblocking.isChecked()) {
					Intent intent = new Intent(OthersActivity.this, ATMBlockActivity.class);
					startActivity(intent);
				} else if (rbatmunblocking.isChecked()) {
					Intent intent = new Intent(OthersActivity.this, ATMUnblockActivity.class);
					startActivity(intent);
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(OthersActivity.this);
		builder.setView(dialogView);
		alertDialog = builder.create();
		alertDialog.show();

	}
	/**
	 * Looks up the menu views and registers this activity as their click listener, so all taps
	 * reach onClick's switch on view id. Must run before sharedPrefUpdate and the visibility
	 * checks in onCreate, which read these fields.
	 */
	private void inti()
	{
		complaint=findViewById(R.id.complaints);
		privacypolicy=findViewById(R.id.privacypolicy);
		my_activity=findViewById(R.id.my_activity);
		news=findViewById(R.id.news);
		settings=findViewById(R.id.settings);
		about=findViewById(R.id.about);
		contactus=findViewById(R.id.contact);
		atmblocking=findViewById(R.id.atmblocking);
		favourite=findViewById(R.id.fav);
		show=findViewById(R.id.show);
		topUp_down=findViewById(R.id.topUp);
		// ll_coopaisa, cancelMMIDLine and tdsLine are layouts whose visibility is toggled; they
		// get no click listener.
		ll_coopaisa=findViewById(R.id.ll_coopaisa);
		cancelMMID=findViewById(R.id.cancelMMID);
		atmLocator=findViewById(R.id.atmLocator);
		branchLocator=findViewById(R.id.branchLocator);
		cancelMMIDLine=findViewById(R.id.cancelMMIDLine);

		tdsExemption=findViewById(R.id.tdsExemption);
		tdsLine=findViewById(R.id.tdsLine);

		complaint.setOnClickListener(this);
		privacypolicy.setOnClickListener(this);
		my_activity.setOnClickListener(this);
		news.setOnClickListener(this);
		settings.setOnClickListener(this);
		atmblocking.setOnClickListener(this);
		about.setOnClickListener(this);
		contactus.setOnClickListener(this);
		favourite.setOnClickListener(this);
		show.setOnClickListener(this);
		topUp_down.setOnClickListener(this);
		cancelMMID.setOnClickListener(this);
		atmLocator.setOnClickListener(this);
		branchLocator.setOnClickListener(this);
		tdsExemption.setOnClickListener(this);
	}
	/**
	 * Hides ll_coopaisa when IsCopaisaActive is absent or "0"; any other value leaves the layout's
	 * own visibility. Example: a stored "1" leaves it as inflated, a missing key defaults to "0"
	 * and hides it.
	 */
	private void sharedPrefUpdate() {
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("impskey", Context.MODE_PRIVATE);
		String isCoopaisa = prefs.getString("IsCopaisaActive", "0");
		if (isCoopaisa.equals("0")) {
			ll_coopaisa.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		// Ids not listed here fall through with no action.
		switch(v.getId()){
		case R.id.show:
			// With no stored keys, CreateKey fetches and stores them and then opens AddActivity;
			// with keys present AddActivity opens at once.
			if (key == null) {
				if (cd.isConnectingToInternet()) {
					// The argument order is what JsonParser.createKey receives: URL, app key,
					// device UUID.
					new CreateKey().execute(Url3,
							getResources()
									.getString(R.string.appKey),
							mUUID);
				} else {
					Toast.makeText(
							OthersActivity.this,
							R.string.you_are_offline,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Intent intent = new Intent(OthersActivity.this,
						AddActivity.class);
				startActivity(intent);

			}
			break;
		case R.id.fav:
			if (cd.isConnectingToInternet()) {
				// Passed positionally: urlbenef becomes params[0], the MAC id params[1], the app
				// key params[2].
				new getBeneficiaryDetails().execute(urlbenef,
						helperIMPS.getMacID(),
						getResources().getString(R.string.appKey));
			} else {
				Toast.makeText(OthersActivity.this,
						R.string.please_check_your_connection_and_try_again,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.atmblocking:
			atmOperationsDialog();
			break;
		case R.id.complaints:
			Intent complaintsintent = new Intent(OthersActivity.this,ComplaintHomeActivity.class);
			startActivity(complaintsintent);
			break;
		case R.id.privacypolicy:
			// Hands the policy page to whatever app handles ACTION_VIEW for this URI.
			startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://portal.example/privacyPolicy/")));
			break;
		case R.id.my_activity:
			Intent my_activity = new Intent(OthersActivity.this,RecentActivity.class);
			startActivity(my_activity);
			break;
		case R.id.news:
			Intent news = new Intent(OthersActivity.this,news_headingsActivity.class);
			startActivity(news);
			break;
		case R.id.settings:
			Intent settings = new Intent(OthersActivity.this,Setngs_HomeActivity.class);
			startActivity(settings);
			break;
		case R.id.about:
			Intent about = new Intent(OthersActivity.this,About_home.class);
			startActivity(about);
			break;
		case R.id.contact:
			Intent contact = new Intent(OthersActivity.this,Contact_home.class);
			startActivity(contact);
			break;
		case R.id.topUp:
			Intent topUp=new Intent(OthersActivity.this, TopUp_Down.class);
			startActivity(topUp);
			break;
		case R.id.cancelMMID:
			Intent cancelMMID=new Intent(OthersActivity.this, IMPSCancelMMIDActivity.class);
			startActivity(cancelMMID);
			break;
		case R.id.atmLocator:
			Intent intent1=new Intent(OthersActivity.this, LocatorTabbedActivity.class);
			// One LocatorTabbedActivity serves both locators; the "flag" extra, "atm" or "branch",
			// tells them apart.
			intent1.putExtra("flag", "atm");
			startActivity(intent1);
			break;
		case R.id.branchLocator:
			Intent intent2=new Intent(OthersActivity.this, LocatorTabbedActivity.class);
			intent2.putExtra("flag", "branch");
			startActivity(intent2);
			break;
		case R.id.tdsExemption:
			Intent tdsActivity = new Intent(OthersActivity.this, TDSLandingActivity.class);
			startActivity(tdsActivity);
			break;
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before inti, since findViewById needs it.
		setContentView(R.layout.activity_others);
		context = this;
		cd = new ConnectionDetector(getApplicationContext());

		helpersfn = new HelperFunctions(OthersActivity.this);
		helperFn = new HelperFunctions(OthersActivity.this);
		// regUser is passed to ErrorReporting by both tasks.
		regUser = helperFn.getCustomerName();

		helperIMPS = new HelperIMPS(OthersActivity.this);
		urlbenef = getResources().getString(R.string.ip)
				+ "/imps/ListBeneficiary/";

		// Both endpoints are the ip string resource plus a path.
		Url3 = getResources().getString(R.string.ip) + "/passbook/GetEnkey/";
		db = new DatabaseHelper(context);
		// null while no key row is stored: the show entry then fetches the keys first.
		key = db.getKey2();
		helper = new HelperFunctions(context);
		mUUID = helper.getUUID();

		// onCreate calls methods on impsKey and isNbfcActive, so the launching intent must supply
		// both extras.
		impsKey = getIntent().getStringExtra("impsKey");
		isNbfcActive=getIntent().getStringExtra("isNbfcActive");

		// Each feature flag defaults to "0", so a missing key hides that feature.
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("impskey", Context.MODE_PRIVATE);
		String isAtmBlockingActive = prefs.getString("IsAtmBlockingActive", "0");
		String isLocatorActive = prefs.getString("IsLocatorActive", "0");
		// This local shadows the complaint field, hence this.complaint below.
		String complaint= prefs.getString("IsComplaintActive", "0");
		String isTdsExemptionActive = prefs.getString("IsTdsExemptionActive", "0");

		inti();
		// Runs after inti because it reads ll_coopaisa.
		sharedPrefUpdate();

		if(complaint.equals("1")){
			this.complaint.setVisibility(View.VISIBLE);
		}else {
			this.complaint.setVisibility(View.GONE);
		}

		if(isAtmBlockingActive.equals("1")){

			atmblocking.setVisibility(View.VISIBLE);

		}else {

			atmblocking.setVisibility(View.GONE);

		}

		if(isLocatorActive.equals("1")){

			atmLocator.setVisibility(View.VISIBLE);
			branchLocator.setVisibility(View.VISIBLE);
		}else {

			atmLocator.setVisibility(View.GONE);
			branchLocator.setVisibility(View.GONE);
		}


		if(isTdsExemptionActive.equals("1")){

			tdsExemption.setVisibility(View.VISIBLE);
			tdsLine.setVisibility(View.VISIBLE);
		}else {

			tdsExemption.setVisibility(View.GONE);
			tdsLine.setVisibility(View.GONE);
		}

		// matches needs the whole string to equal "2": "2" shows the entry, "12" hides it.
		if(impsKey.matches("2"))
		{       cancelMMID.setVisibility(View.VISIBLE);
			cancelMMIDLine.setVisibility(View.VISIBLE);
		}
		else
		{ cancelMMID.setVisibility(View.GONE);
			cancelMMIDLine.setVisibility(View.GONE);
		}
		// Runs last, so it overrides the earlier checks: with IsLocatorActive "1" and isNbfcActive
		// "1", both locator entries still end up hidden. The separator lines here are looked up by
		// id because they have no fields.
		if (isNbfcActive.equals("1")) {

			cancelMMID.setVisibility(View.GONE);
			findViewById(R.id.cancelMMIDLine).setVisibility(View.GONE);

			atmLocator.setVisibility(View.GONE);
			findViewById(R.id.atmLocLine).setVisibility(View.GONE);

			branchLocator.setVisibility(View.GONE);
			findViewById(R.id.branchLocLine).setVisibility(View.GONE);

			atmblocking.setVisibility(View.GONE);
			findViewById(R.id.atmFuncLine).setVisibility(View.GONE);

			ll_coopaisa.setVisibility(View.GONE);
		}

	}

	// Fetches the account keys, stores them locally and then opens AddActivity.
	private class CreateKey extends AsyncTask<String, String, String> {
		/**
		 * Each execute creates its own dialog along with the task instance.
		 */
		private ProgressDialog prgDialog = new ProgressDialog(
				OthersActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prgDialog.setMessage(OthersActivity.this
					.getString(R.string.loading));
			// Not cancelable, so the screen is blocked until onPostExecute dismisses it.
			prgDialog.setCancelable(false);
			prgDialog.show();
		}
		@Override
		protected String doInBackground(String... args) {
			JsonParser jParser = new JsonParser(OthersActivity.this.context);
			// A null return reaches onPostExecute's else branch.
			String json = jParser.createKey(args);
			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			super.onPostExecute(json);
			if (json != null) {
				try {

					JSONObject jsonObj = new JSONObject(json);
					data2 = jsonObj.getString("data");
					// "data" is parsed as a JSON object before status is checked, so text that is
					// not an object goes to the catch block even for a false status.
					data = new JSONObject(data2);
					final String success = jsonObj.getString("status");
					// Dismissed before the status check, so a non-true status closes the dialog
					// with no further message.
					prgDialog.dismiss();

					// Trimmed then matched whole: " true " passes, "True" does not.
					if (success.trim().matches("true")) {
						MobNo = jsonObj.getString("mobno");
						Name = jsonObj.getString("name");
						key_data = jsonObj.getString("key_data");
						JSONArray JSONArray_Acno = new JSONArray(key_data);
						// The top-level value is overwritten by each account's own isportal inside
						// the loop.
						isportal = jsonObj.getString("isportal");
						// One insertkey call per array element: account values come from each
						// element's "fields" object, while MobNo and Name from the top level
						// repeat on every row. Example: two accounts give two rows with the same
						// mobile number and name.
						for (int i = 0; i < JSONArray_Acno.length(); i++) {
							AcNo = JSONArray_Acno.getJSONObject(i);
							Array_Acno = AcNo.getJSONObject("fields");
							acno = Array_Acno.getString("acno");
							isportal = Array_Acno.getString("isportal");
							mid = Array_Acno.getString("mid");
							enckey = Array_Acno.getString("seckey");
							productName = Array_Acno.getString("ProductName");
							db.insertkey(mUUID, enckey, mid, MobNo, Name,
									isportal, acno, productName);
						}

							// Runs after all rows are inserted, including when the array is empty.
							Intent intent = new Intent(OthersActivity.this,
									AddActivity.class);
						startActivity(intent);

					}

				} catch (Exception e) {
					// Any parse or database failure is reported with regUser, logged, the dialog
					// closed and this activity finished.
					ErrorReporting.reportError(e, this.getClass().getName(),regUser);
					e.printStackTrace();
					Log.d("Exception from splash", e.getMessage());
					prgDialog.dismiss();
					OthersActivity.this.finish();
				}
			} else {
				// A null response keeps the activity open and shows the administrator message.
				prgDialog.dismiss();
				Toast.makeText(OthersActivity.this,
						R.string.please_contact_administrator,
						Toast.LENGTH_LONG).show();
			}

		}


	}
	/**
	 * Posts the MAC id and app key as form pairs and routes the result to PaymentBenefActivity or
	 * a toast.
	 */
	public class getBeneficiaryDetails extends
			AsyncTask<String, Void, String> {
		private ProgressDialog Dialog = new ProgressDialog(
				OthersActivity.this, R.style.CustomDialog);

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			APIRequests apiRequests = new APIRequests(context);
			List<NameValuePair> nameVal = new ArrayList<NameValuePair>();
			nameVal.add(new BasicNameValuePair("mac_id", params[1]));
			nameVal.add(new BasicNameValuePair("appKey", params[2]));

			return apiRequests.postRequest(url, nameVal);
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed first so every branch below closes the dialog.
			Dialog.dismiss();

			// Text not starting with { or [ is treated as a failure without parsing; a body
			// starting with [ passes here but fails JSONObject parsing and reaches the catch
			// block.
			if (result.startsWith("{") || result.startsWith("[")) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					String success = jsonObj.getString(TAG_Status);
					// "data" is read as raw text: on success it goes whole to
					// PaymentBenefActivity, which parses it as an array; otherwise it is shown as
					// the toast message.
					String message = jsonObj.getString(TAG_Message);

					// Compared case-insensitively, so "TRUE" also passes, unlike CreateKey's
					// check.
					if (success.equalsIgnoreCase("true")) {

						Intent intent = new Intent(OthersActivity.this,PaymentBenefActivity.class);
						intent.putExtra("beneficiaryDetails", message);
						startActivity(intent);
					} else {
						Toast.makeText(OthersActivity.this, message,
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					ErrorReporting.reportError(e, this.getClass().getName(),regUser);

					Toast.makeText(OthersActivity.this,
							R.string.some_thing_went_wrong_please_try_after_some_time,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(
						OthersActivity.this,
						R.string.some_thing_went_wrong_please_try_after_some_time,
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(OthersActivity.this.getResources().getString(
					R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();
			// The base onPreExecute does nothing, so calling it after show changes nothing.
			super.onPreExecute();
		}
	}

}
