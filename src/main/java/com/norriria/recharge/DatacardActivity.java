/*
 * Data card recharge screen. onCreate finds the views, builds the helpers and calls loadSpinners,
 * which fills the operator, circle and account spinners and the maps from names to codes. Clicking
 * recharge turns the chosen names into codes and checks the amount and mobile number;
 * RechargeAmount then posts them in the background and reports the server result. Browse plans
 * posts the circle and operator through RechargePlans and, on success, opens RechargePlanFragment
 * over the screen. Choosing a plan there comes back through mRecyclerViewSubmitListener and fills
 * the amount field.
 */
package com.norriria.recharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.ContactsContract;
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

public class DatacardActivity extends BaseActivity implements View.OnClickListener{

    Spinner spnrAcNo, spnrOperator, spnrCircle;
    EditText txtAmount, txtMobNo;
    Button btnRecharge, btnCancel;
    ImageButton btnContact;
    /**
     * Filled by loadSpinners: the name arrays feed the spinners, and the maps turn a selected name
     * into the code the server receives.
     */
    public HashMap<String, String> operatorMap, circlerMap;
    public String[] operatorName, circleName;
    /**
     * Rows from dbhelper with shortName and accno keys, kept so a spinner label can be mapped back
     * to its account number.
     */
    private List<HashMap<String, String>> listAcno;
    /**
     * appKey and url come from resources in onCreate and are sent with each recharge request.
     */
    String appKey, RemitrAcNo, url, msg;
    JSONObject jsonObject = null;
    /**
     * Keys read from every recharge response; TAG_Status is also read from the plans response.
     */
    private String TAG_Status = "status";
    private String TAG_ErrorCode = "error_code";
    private String TAG_Message = "message";
    ConnectionDetector cd;
    /**
     * helperFn drives the logout check and supplies the customer name; helpersfn turns error codes
     * or raw responses into display text.
     */
    HelperFunctions helperFn,helpersfn;
    HelperIMPS helperIMPS;
    DatabaseHelper dbhelper;
    String ip = "";
    Context context;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to route the
     * picker result.
     */
    private static final int RESULT_PICK_CONTACT = 85500;
    private TextView txtbrowseplans;

    /**
     * Set each time browse plans is clicked, and read when the plans fragment is opened.
     */
    private  RecyclerViewSubmitListener mRecyclerViewSubmitListener;



    private String regUser;

    /**
     * Reads the phone number from the picked contact row and writes it into the mobile field. Any
     * exception is reported with regUser and printed, and the field keeps its old text because
     * setText is the last step.
     */
    private void contactPicked(Intent data) {
        String cno = "";
        try {

            txtMobNo = findViewById(R.id.txtRcMobile);

            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);

           // A null cursor leaves cno null, and the field is then cleared.
           if (cursor!=null) {
                cursor.moveToFirst();
                int phoneIndex =  cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
                cno = cursor.getString(phoneIndex);
                // Only digits are kept, so "+91 12345 67890" becomes "911234567890", which the
                // step below trims to "1234567890".
                cno = cno.replaceAll("[^0-9]","");
                cursor.close();
            }
            else cno=null;

            // keep only the last 10 digits
            if (cno!=null && cno.length() > 10) {
                cno = cno.substring(cno.length() - 10, cno.length());
            }
            txtMobNo.setText(cno);
        } catch (Exception e) {
            ErrorReporting.reportError(e,getClass().getName(),regUser);
            e.printStackTrace();
        }
    }

    /**
     * Adds the plans fragment on top of android.R.id.content, the activity root, and puts the
     * transaction on the back stack so a back press or popBackStack removes it again.
     */
    private void showDialogFullscreen(String resultarray) {
        FragmentManager fm = getSupportFragmentManager();
        RechargePlanFragment dialog = new RechargePlanFragment(DatacardActivity.this, resultarray, mRecyclerViewSubmitListener);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(android.R.id.content, dialog)
                .addToBackStack(null).commit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When LogOut returns 1, the event reaches no view, so the screen ignores touches.
        if(helperFn.LogOut()==1)  return false;
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Must run after the spinners and dbhelper exist, which onCreate arranges. Several operators
     * share one code: both Reliance NetConnect 1X and NetConnect+ send "4". The spinner order
     * differs from the code order: Kerala shows first but sends "11".
     */
    public void loadSpinners() {
        operatorMap = new HashMap<>();
        operatorName = new String[]{"Reliance NetConnect 1X", "Reliance NetConnect 3G", "Reliance NetConnect+",
                "Tata Photon Whiz", "Tata Photon+", "MTS Mblaze", "MTS Mbrowse"};
        circleName = new String[]{"Kerala", "Andhra Pradesh", "Assam", "Bihar & Jharkhand", "Chennai", "Delhi",
                "Gujarat", "Haryana", "Himachal Pradesh", "Jammu & Kashmir", "Karnataka", "Kolkata",
                "Maharashtra & Goa (except Mumbai)", "Madhya Pradesh & Chhattisgarh", "Mumbai", "North East", "Orissa",
                "Punjab", "Rajasthan", "Tamil Nadu", "Uttar Pradesh - East", "Uttar Pradesh - West", "West Bengal"};

        operatorMap.put("Reliance NetConnect 1X", "4");
        operatorMap.put("Reliance NetConnect 3G", "5");
        operatorMap.put("Reliance NetConnect+", "4");
        operatorMap.put("Tata Photon Whiz", "9");
        operatorMap.put("Tata Photon+", "9");
        operatorMap.put("MTS Mblaze", "13");
        operatorMap.put("MTS Mbrowse", "13");

        circlerMap = new HashMap<>();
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

        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, operatorName);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spnrOperator.setAdapter(adapter);


        ArrayAdapter adapterCr = new ArrayAdapter(this, android.R.layout.simple_spinner_item, circleName);
        adapterCr.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spnrCircle.setAdapter(adapterCr);

        listAcno = dbhelper.getAllAccnoWithShortName();
        List<String> listD = new ArrayList<>();
        for (HashMap<String, String> dt : listAcno) {
            // Account labels take the form "shortName - accno"; onClick rebuilds the same string
            // to find the chosen account, so both places must change together.
            listD.add(dt.get("shortName") + " - " + dt.get("accno"));
        }
        ArrayAdapter adapterA = new ArrayAdapter(this, android.R.layout.simple_spinner_item, listD);
        adapterA.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spnrAcNo.setAdapter(adapterA);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("in here", "msg");
        // Only a successful pick with RESULT_PICK_CONTACT is handled. Other request codes with
        // RESULT_OK are ignored, and any other result is only logged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_PICK_CONTACT:
                    contactPicked(intent);
                    break;
            }
        } else {
            Log.e("MainActivity", "Failed to pick contact");
        }
    }
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_recharge:

                // Spinner names are turned into server codes through the maps built in
                // loadSpinners.
                String opCode = operatorMap.get(spnrOperator.getSelectedItem().toString().trim());
                String crName = circlerMap.get(spnrCircle.getSelectedItem().toString().trim());
                String amt = txtAmount.getText().toString().trim();
                String mobNo = txtMobNo.getText().toString().trim();
                // This is the display label, not the account number; the loop below maps it back.
                String accntNo = spnrAcNo.getSelectedItem().toString();
                // The account whose label equals the selected label becomes RemitrAcNo.
                // With no match, the value from an earlier click stays.
                for (HashMap<String, String> dt : listAcno) {
                    if (accntNo.equals(dt.get("shortName") + " - " + dt.get("accno"))) {
                        RemitrAcNo = dt.get("accno");

                        break;
                    }
                }

                // Checks run in order: no empty field, then an amount from 10 to 9999, then a
                // mobile number of at least 10 characters, then connectivity. The first failure
                // shows its message and stops.
                if (validate(opCode, crName, amt, mobNo)) {

                    // Text longer than 9 characters is treated as Integer.MAX_VALUE so parseInt
                    // can't overflow; "12345678901" therefore lands in the maximum amount message.
                    int amount = amt.length() > 9 ? Integer.MAX_VALUE : Integer.parseInt(amt);
                    if (amount < 10) {
                        Toast.makeText(this, R.string.minimum_amount_should_be_10, Toast.LENGTH_LONG).show();
                    } else if (amount > 9999) {
                        Toast.makeText(this, R.string.maximum_amount_should_be_9999, Toast.LENGTH_LONG).show();
                    } else {

                        if (mobNo.length() < 10) {
                            Toast.makeText(this, R.string.please_enter_valid_mobile_number, Toast.LENGTH_SHORT).show();
                        }else{

                            if (cd.isConnectingToInternet()) {
                                // Argument order matters: RechargeAmount reads the url, MAC id,
                                // mobile, amount, circle code, operator code, account, app key and
                                // operator name by position.
                                new RechargeAmount().execute(url, helperIMPS.getMacID(), mobNo, amt, crName, opCode, RemitrAcNo, appKey,spnrOperator.getSelectedItem().toString().trim());
                            } else {
                                Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                                // Without a connection the screen closes rather than waiting for a
                                // retry.
                                DatacardActivity.this.finish();

                            }
                        }
                    }

                } else {
                    Toast.makeText(this, R.string.please_fill_all_field_or_missing_circleid_or_operator, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_Rccancel:
                finish();
                break;
            case R.id.btn_contact:
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                // The picker lists phone entries, so the returned row carries the Phone.DATA1
                // number that contactPicked reads.
                startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
                break;
            case R.id.txtbrowseplans:
                String plans_url = ip + "/imps/getRechargePlans/";
                String opcode = operatorMap.get(spnrOperator.getSelectedItem().toString().trim());
                String circlnm = circlerMap.get(spnrCircle.getSelectedItem().toString().trim());
                if (opcode.length() > 0 && circlnm.length() > 0 && circlnm.length() > 0) {
                    // The final "1" is sent as the plan type.
                    new RechargePlans().execute(plans_url, circlnm, opcode, "1");
                } else {
                    Toast.makeText(context, "Please select circle and operator", Toast.LENGTH_SHORT).show();
                }
                // The listener is assigned after the task starts, but onPostExecute runs on the
                // main thread only after this handler returns, so showDialogFullscreen sees the
                // new listener. A fresh one is made on each click.
                mRecyclerViewSubmitListener = new RecyclerViewSubmitListener() {
                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int i) {

                    }

                    @Override
                    public void onSubmit(int position, String s) {
                        // Called with the chosen plan's text, which becomes the amount; the plans
                        // fragment is then popped off the back stack.
                        Log.e("position", s);
                        txtAmount.setText(s);
                        getSupportFragmentManager().popBackStack();

                    }


                };
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datacard);
        context = DatacardActivity.this;
        btnRecharge = findViewById(R.id.btn_recharge);
        btnRecharge.setOnClickListener(this);
        btnCancel = findViewById(R.id.btn_Rccancel);
        btnCancel.setOnClickListener(this);
        btnContact = findViewById(R.id.btn_contact);
        btnContact.setOnClickListener(this);

        spnrAcNo = findViewById(R.id.spinRcAccnt);
        spnrOperator = findViewById(R.id.spinRcoprtr);
        spnrCircle = findViewById(R.id.spinRccircle);

        txtMobNo = findViewById(R.id.txtRcMobile);
        txtAmount = findViewById(R.id.txtRcAmount);
        txtbrowseplans = findViewById(R.id.txtbrowseplans);
        txtbrowseplans.setOnClickListener(this);
        cd = new ConnectionDetector(this);
        helperFn = new HelperFunctions(this);
        dbhelper = new DatabaseHelper(this);
        regUser = helperFn.getCustomerName();
        helperIMPS = new HelperIMPS(this);
        helpersfn= new HelperFunctions(this);
        // Both endpoint URLs are built from this base: url here, and the plans URL at click time.
        ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url = ip + "/imps/datacardRecharge/";
        loadSpinners();
    }
    /**
     * Returns false if any argument is empty, and every value is checked. For example,
     * validate("4", "11", "", "1234567890") is false because the amount is blank.
     */
    public boolean validate(String... values) {
        boolean valid = true;
        for (String s : values) if (s.isEmpty()) valid = false;
        return valid;
    }

    /**
     * Posts one recharge from the nine positional arguments built in onClick and turns the JSON
     * reply into a toast. It closes the screen on every outcome where status is "true".
     */
    public class RechargeAmount extends AsyncTask<String, Void, String> {
        /**
         * Created with the task, so each execute gets its own dialog.
         */
        private ProgressDialog Dialog = new ProgressDialog(DatacardActivity.this, R.style.CustomDialog);
        RechargeResponse objRchrgResponse;
        @Override
        protected String doInBackground(String... root) {
            APIRequests api = new APIRequests(context);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mac_id", root[1]));
            nameValuePairs.add(new BasicNameValuePair("receiver_id", root[2]));
            nameValuePairs.add(new BasicNameValuePair("txn_amt", root[3]));
            nameValuePairs.add(new BasicNameValuePair("circle",  root[4]));
            nameValuePairs.add(new BasicNameValuePair("operator", root[5]));
            nameValuePairs.add(new BasicNameValuePair("sender_acno", root[6]));
            nameValuePairs.add(new BasicNameValuePair("appKey", root[7]));
            // The customer name comes from the database on the background thread rather than from
            // the arguments.
            nameValuePairs.add(new BasicNameValuePair("custName", dbhelper.getCustomerName()));
            // root[8] is the operator's display name, sent alongside its numeric code.
            nameValuePairs.add(new BasicNameValuePair("biller_name", root[8]));
            return api.postRequest(root[0],nameValuePairs);
        }
        @Override
        protected void onPostExecute(String serverresponse) {
            String status = "";
            String message = "";
            String errorCode = "";
            Dialog.dismiss();
            // Only a body starting with { or [ is parsed; any other body is passed whole to
            // respMessage.
            if(serverresponse.startsWith("{") || serverresponse.startsWith("[") ){
                try
                {
                    jsonObject = new JSONObject(serverresponse);
                    status = jsonObject.getString(TAG_Status);
                    errorCode = jsonObject.getString(TAG_ErrorCode);
                    // A missing key throws here, and the catch sees whatever fields were read
                    // before it. For {"status":"401"} with no error_code, status is already "401",
                    // so the catch sends the user to Reg_mPinActivity.
                    message = jsonObject.getString(TAG_Message);
                }
                catch(JSONException e)
                {
                    ErrorReporting.reportError(e,getClass().getName(),regUser);
                    if (status.matches("403") || status.matches("401")) {
                        Toast.makeText(DatacardActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(DatacardActivity.this, Reg_mPinActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(DatacardActivity.this,R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
                    }
                    e.printStackTrace();
                    return;
                }

                // Branch order matters: error code 101 is checked before the message text, so a
                // 101 reply mentioning an invalid amount still shows recharge failed. Message
                // matching ignores case.
                if (status.equalsIgnoreCase("true")) {
                    if (errorCode.equalsIgnoreCase("101")) {
                        Toast.makeText(DatacardActivity.this, R.string.recharge_failed, Toast.LENGTH_SHORT).show();
                        DatacardActivity.this.finish();
                    }else if(message.toLowerCase().contains("invalid amount")){
                        Toast.makeText(DatacardActivity.this, R.string.invalid_tariff_please_try_again_with_a_valid_tariff, Toast.LENGTH_SHORT).show();
                        DatacardActivity.this.finish();
                    }else if (errorCode.equalsIgnoreCase("103")) {
                        Toast.makeText(DatacardActivity.this, R.string.recharge_on_pending, Toast.LENGTH_SHORT).show();
                        DatacardActivity.this.finish();
                    } else {
                        Toast.makeText(DatacardActivity.this, R.string.successfull, Toast.LENGTH_SHORT).show();
                        DatacardActivity.this.finish();
                    }

                } else {
                    // When status isn't "true" the screen stays open, and the error code picks the
                    // message.
                    String errormsg = helpersfn.respMessage(errorCode);
                    Toast.makeText(DatacardActivity.this, errormsg, Toast.LENGTH_LONG).show();
                }
            }else {
                String errormsg = helpersfn.respMessage(serverresponse);
                Toast.makeText(DatacardActivity.this, errormsg, Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * The user can't dismiss the dialog, so the screen stays blocked until onPostExecute
         * dismisses it.
         */
        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Fetches plans for the chosen circle and operator, with the plan type as the fourth argument.
     */
    public class RechargePlans extends AsyncTask<String,Void,String>
    {
        private ProgressDialog Dialog = new ProgressDialog(DatacardActivity.this,R.style.CustomDialog);

        @Override
        protected String doInBackground(String... strings) {
            APIRequests api=new APIRequests(context);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("circle", strings[1]));
            nameValuePairs.add(new BasicNameValuePair("operator", strings[2]));
            nameValuePairs.add(new BasicNameValuePair("type",strings[3]));

            return api.postRequest(strings[0],nameValuePairs);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before anything else, so the dialog closes for every response.
            Dialog.dismiss();
            // A body that is not JSON only dismisses the dialog, with no message. A JSON error
            // shows the administrator message.
            if(s.startsWith("{") || s.startsWith("[") ){
                try {
                    JSONObject jsonCircle= new JSONObject(s);
                    String status=jsonCircle.getString(TAG_Status);
                    // The whole response string is handed to the plans fragment.
                    if (status.equals("success")){
                        showDialogFullscreen(s);
                    }
                    else{
                        // A non-success status expects a "message" key; without it, the catch
                        // below shows the administrator message.
                        String message=jsonCircle.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    Toast.makeText(context, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }
}
