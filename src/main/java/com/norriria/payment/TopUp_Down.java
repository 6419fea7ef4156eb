/*
 * Shows a form where the user enters an amount and picks top-up or top-down with radio buttons,
 * then asks for confirmation and posts the request to a server in the background. onCreate builds
 * the endpoint URL from string resources. The radio handler records the direction in tpupordown,
 * and onClick checks that value and the amount before starting the TopupDown task. When the task
 * finishes it reads the JSON status and either shows a success dialog that leads to the home page
 * or shows a toast. The fields amount, tpupordown, jsonObject and data2 are shared between the
 * form handlers and the task.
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
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TopUp_Down extends AppCompatActivity implements
		View.OnClickListener {
	EditText Amount;
	private Button mBtnSubmit, mBtnCancel;
	DatabaseHelper dbhelper;
	JSONObject jsonObject = null;
	/**
	 * Overwritten from the input box on each submit and then passed to the task as its fourth
	 * parameter.
	 */
	String amount = "0";
	/**
	 * Direction code: "0" until a radio button is checked, then "1" for top-up or "2" for
	 * top-down, and submit is rejected while it is still "0".
	 */
	String tpupordown = "0";
	JSONObject data;
	/**
	 * Server "data" text, shown as a toast when the status is not "true", so it keeps an earlier
	 * response's value if the current parse stops before reaching it.
	 */
	String data2;
	String appKey;
	String url;
	Context context;
	String name, id;
	HelperFunctions helpersfn;
	Calendar c = Calendar.getInstance();
	ConnectionDetector cd;
	HelperIMPS helperIMPS;
	private String TAG_Status = "status";

	// Alert Dialog; its OK button returns to the home page
	public void alert(final String msg) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final TextView textview = new TextView(this);
		builder1.setView(layout);
		textview.setText(msg);
		layout.addView(textview);
		textview.setGravity(Gravity.CENTER_HORIZONTAL);
		builder1.setNegativeButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Intent intent = new Intent(
								TopUp_Down.this,
								HomePageGridActivity.class);
						startActivity(intent);
						finish();
					}
				});
		AlertDialog alert11 = builder1.show();
		alert11.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_up_down);
		context = this;

		mBtnSubmit = findViewById(R.id.btnSubmit);
		mBtnSubmit.setOnClickListener(this);
		 cd = new ConnectionDetector(getApplicationContext());

		mBtnCancel = findViewById(R.id.btnCancel);
		mBtnCancel.setOnClickListener(this);
		Amount = findViewById(R.id.tpamount);

		String ip = context.getString(R.string.ip);
		appKey = context.getString(R.string.appKey);

		// Endpoint later handed to the task as params[0]; it is used as the URL and not sent as a
		// form field.
		url = ip + "/imps/top_up_down/";

		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);
		dbhelper = new DatabaseHelper(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			finish();
			break;
		case R.id.btnSubmit:
			amount = Amount.getText().toString().trim();
			// Only empty input and the literal "0" are caught here, so "00" passes, parses to 0,
			// and is then refused by the m > 0 check in the confirm handler.
			if (tpupordown.equals("0") || amount.isEmpty()
					|| amount.equals("0")) {
				Toast.makeText(
						TopUp_Down.this,
						R.string.please_fill_all_field_with_valid_data,
						Toast.LENGTH_SHORT).show();
			} else {
				
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(Html.fromHtml("<font color='#FF7F27'>"+getString(R.string.confirm_payment)+"</font>"));
                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Connectivity is checked only after confirmation, and when offline the
                        // whole activity closes after the toast.
                        if (cd.isConnectingToInternet()) {
                            int m = Integer.parseInt(amount);
                            if (m > 0) {

                                // Parameter order matters: doInBackground reads the MAC id, app
                                // key, amount and direction from indexes 1 to 4.
                                new TopupDown().execute(url, helperIMPS.getMacID(), appKey, amount, tpupordown);
                            } else {
                                Toast.makeText(TopUp_Down.this,
                                        R.string.enter_a_valid_amount, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {

                            Toast.makeText(
                                    TopUp_Down.this,
                                    R.string.please_check_your_connection_and_try_again,
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
                alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancelling the confirmation closes the whole screen, not just the
                        // dialog.
                        finish();
                    }
                });
                alert.show();

			}
			break;
		default:
			break;
		}
	}

	// On Radio Button Click
	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Check which radio button was clicked
		switch (view.getId()) {
		case R.id.radio_topup:
			if (checked) {
				tpupordown = "1";
			}
			break;
		case R.id.radio_topdown:
			if (checked) {
				tpupordown = "2";
			}
			break;
		}

	}

	public class TopupDown extends AsyncTask<String, Void, String> {

		/**
		 * Created with the task, shown as non-cancellable before the request, and dismissed first
		 * in onPostExecute.
		 */
		private ProgressDialog Dialog = new ProgressDialog(TopUp_Down.this,
				R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please wait.");
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			APIRequests api = new APIRequests(context);
			List<NameValuePair> nameValuePairs = new ArrayList<>(5);
			nameValuePairs.add(new BasicNameValuePair("mac_id", params[1]));
			nameValuePairs.add(new BasicNameValuePair("appKey", params[2]));
			nameValuePairs.add(new BasicNameValuePair("amount", params[3]));
			nameValuePairs.add(new BasicNameValuePair("tpupordown", params[4]));

			String resp = api.postRequest(params[0], nameValuePairs);
			return resp;
		}

		@Override
		protected void onPostExecute(String resp) {
			Dialog.dismiss();
			String respMsg = "";
			// Text that starts with a brace or bracket is parsed as a JSON object, and any other
			// response is turned into a message by helpersfn.respMessage.
			if (resp.startsWith("{") || resp.startsWith("[")) {
				try {
					jsonObject = new JSONObject(resp);
					respMsg = jsonObject.getString(TAG_Status);
					data2 = jsonObject.getString("data");
				} catch (JSONException e) {
					// respMsg is set only if "status" was read before the exception. For example,
					// a response with status "401" and no "data" key shows the token toast and
					// opens the mPin registration screen.
					if(respMsg.matches("403") || respMsg.matches("401"))
					{
						Toast.makeText(TopUp_Down.this,
								R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();

		        		Intent reg = new Intent(TopUp_Down.this, Reg_mPinActivity.class);

		        		startActivity(reg);
					}else{
						Toast.makeText(TopUp_Down.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
				}

				// This check still runs after a caught exception, so a failed parse with an empty
				// respMsg falls through to the data2 toast as well.
				if (respMsg.equalsIgnoreCase("true")) {
					alert("Request Initiated Successfully");
				} else {
					Toast.makeText(TopUp_Down.this, data2, Toast.LENGTH_LONG).show();
				}
			} else {
				String response = helpersfn.respMessage(resp);
				Toast.makeText(TopUp_Down.this, response, Toast.LENGTH_SHORT).show();

			}
		}
	}
}
