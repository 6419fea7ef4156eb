/*
 * Shows the input fields that one biller needs, then sends what the user types as a bill fetch
 * request. onCreate reads the chosen biller from intent extras and the category id from
 * BillersActivity's static field, then starts GetBillerFields. That task posts to
 * get_biller_fields and, on a "true" status, appends a label TextView and an EditText to
 * linearLayout for each field returned. On submit, validate walks those views in order and builds
 * customerparams; only when it returns true does GetBillFetchRequest post everything and open
 * BillRequestSubmittedActivity with the reply's ids.
 */
package com.norriria.billpayment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.models.BillerDetails;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class BillerFieldsActivity extends BaseActivity {
    /**
     * These four values come from intent extras in onCreate and are posted to the fetch endpoint
     * unchanged.
     */
    public String FieldId;
    public String FetchRequirement;
    public String AcceptsAdhoc;
    public String BlrSupportBillValidation;

    /**
     * Static, so the value set by the latest onCreate is visible through the class, not just this
     * instance.
     */
    public static String billerName;
    public String url;
    public String url1;
    public TextView txt1;
    public String message;
    public String errormsg;
    /**
     * Filled from helper.getUUID() in onCreate and sent as macID with both requests.
     */
    public String macID;
    public String BillerId;
    /**
     * Holds the Settings.Secure.ANDROID_ID value set by handlePhoneStateFunctions, not a hardware
     * IMEI; it stays null if that lookup throws.
     */
    public String IMEI;
    String ip;
    public String appKey;
    public ArrayList<HashMap<String, String>> billerDataField;

    public String BillerCategoryId;
    public TextView tvBillerName;
    private Button btnsubmit;

    /**
     * Rebuilt from scratch at the start of every validate call.
     */
    JSONArray jsonArray = null;
    /**
     * A single instance that GetBillerFields overwrites for each field, so after loading it holds
     * the Regex, DataType and lengths of the last field returned; validate reads these same values
     * for every input.
     */
    BillerDetails billerDetails;
    LinearLayout linearLayout;
    HelperFunctions helper;
    /**
     * context receives the reply's "Context" after a successful fetch; customerparams is the JSON
     * array text built by validate.
     */
    String str, context, customerparams;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_ALL = 10;
    String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS};

    /**
     * Form keys used in the POST bodies of both tasks.
     */
    private String TAG_macID = "macID",
            TAG_AppKey = "appKey",
            TAG_BillerCategoryId = "BillerCategoryId",
            TAG_BillerId = "BillerId",
            TAG_IMEI = "IMEI",
            TAG_ACCEPTSADHOC = "AcceptsAdhoc",
            TAG_BLRSUPPORTBILLVALIDATION = "BlrSupportBillValidation",
            TAG_FIELDID = "FieldId",
            TAG_FETCHREQUIREMENT = "FetchRequirement";

    /**
     * Stores ANDROID_ID into IMEI; on any exception it shows a toast and leaves IMEI unchanged. It
     * runs from onCreate and again after the permission request code is granted.
     */
    @SuppressLint("HardwareIds")
    private void handlePhoneStateFunctions() {

        try {
            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            IMEI = android_id;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.some_error_happened, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false at the first permission that is not granted; returns true when every
     * permission is granted, when the array is empty, or when context or permissions is null.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        {
            if (context != null && permissions != null) {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While helper.LogOut() returns 1, every touch is swallowed by returning false without
        // dispatching it, so no view on this screen reacts.
        if (helper.LogOut() == 1) {
            return false;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen; the intent then brings BillersActivity forward, and
        // CLEAR_TOP with SINGLE_TOP reuses an instance already in the task and drops anything
        // above it.
        super.onBackPressed();
        Intent intent = new Intent(BillerFieldsActivity.this, BillersActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Expects params in the order url, macID, appKey, BillerCategoryId, BillerId. The dialog opens
     * in onPreExecute and closes in onPostExecute.
     */
    private class GetBillerFields extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(BillerFieldsActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            APIRequests Api = new APIRequests(BillerFieldsActivity.this);
            List<NameValuePair> namevaluepairs = new ArrayList<NameValuePair>();

            namevaluepairs.add(new BasicNameValuePair(TAG_macID, params[1]));
            namevaluepairs.add(new BasicNameValuePair(TAG_AppKey, params[2]));
            namevaluepairs.add(new BasicNameValuePair(TAG_BillerCategoryId, params[3]));
            namevaluepairs.add(new BasicNameValuePair(TAG_BillerId, params[4]));
            // The raw reply text is handed to onPostExecute as result.
            response = Api.postRequest(params[0], namevaluepairs);
            Log.e("response", response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Url response", result);
            super.onPostExecute(result);
            // The dialog is closed before parsing, so it also goes away when the reply is not
            // valid JSON.
            Dialog.dismiss();

            try {
                // A reply that is not JSON, or that lacks status or message, jumps to the catch.
                // There the toast shows whatever message held before this reply.
                JSONObject jsonObjectUrl1 = new JSONObject(result);
                String status = jsonObjectUrl1.getString("status");
                message = jsonObjectUrl1.getString("message");
                // Exact, case-sensitive match on "true"; GetBillFetchRequest compares its status
                // ignoring case.
                if (status.equals("true")) {
                    JSONArray BillerFieldData = jsonObjectUrl1.getJSONArray("BillerFieldData");
                    // Each field adds two children, a label and then its input. validate depends
                    // on this order, so field i's label sits at child 2i and its input at 2i+1.
                    for (int j = 0; j < BillerFieldData.length(); j++) {
                        JSONObject jo = BillerFieldData.getJSONObject(j);
                        HashMap<String, String> billerDataField = new HashMap<String, String>();

                        // Label for the field, followed by its input box
                        txt1 = new TextView(getApplicationContext());
                        txt1.setId(R.id.textviewfielddata);
                        txt1.setTextColor(Color.parseColor("#000000"));
                        txt1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        // The label text is the field's "Name", which validate later sends as that
                        // field's name.
                        txt1.setText(jo.getString("Name"));

                        // These setters replace the previous field's values in the shared
                        // billerDetails.
                        billerDetails.setRegex(jo.getString("Regex"));
                        billerDetails.setInternalName(jo.getString("InternalName"));
                        billerDetails.setDataType(jo.getString("DataType"));
                        billerDetails.setMaxLength(jo.getString("MaxLength"));
                        billerDetails.setMinLength(jo.getString("MinLength"));
                        billerDetails.setIsMandatory("IsMandatory");

                        linearLayout.addView(txt1);
                        EditText edt = new EditText(getApplicationContext());
                        edt.setId(R.id.edittextfielddata);
                        edt.setTextColor(Color.parseColor("#000000"));
                        edt.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#848484")));
                        edt.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        linearLayout.addView(edt);

                    }
                } else {
                    // On a non-"true" status no views are added and the server's message is shown.
                    Toast.makeText(BillerFieldsActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(BillerFieldsActivity.this, message, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        @Override
        protected void onPreExecute() {
            // A non-cancelable dialog stays up until onPostExecute dismisses it.
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }
    }

    @Override
    @SuppressLint("HardwareIds")
    protected void onCreate(Bundle savedInstanceState) {
        // billerDetails and linearLayout must be assigned before GetBillerFields starts, because
        // its onPostExecute writes to both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biller_fields_details);
        billerDetails = new BillerDetails();
        billerDataField = new ArrayList<HashMap<String, String>>();
        btnsubmit = findViewById(R.id.buttonsubmit);
        linearLayout = findViewById(R.id.Linearcategorydetails);

        helper = new HelperFunctions(BillerFieldsActivity.this);
        macID = helper.getUUID();
        ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // Both endpoints are paths appended to the ip string resource.
        url = ip + "/bbps/get_biller_fields/";
        url1 = ip + "/bbps/get_bill_fetch_request/";
        BillerId = getIntent().getStringExtra("BillerId");
        billerName = getIntent().getStringExtra("billerName");
        // Taken from BillersActivity's static field rather than an extra, so it is whatever that
        // screen last stored.
        BillerCategoryId = BillersActivity.BillerCategoryId;

        tvBillerName = findViewById(R.id.tvBillerName);
        tvBillerName.setText(billerName);

        AcceptsAdhoc = getIntent().getStringExtra("AcceptsAdhoc");
        BlrSupportBillValidation = getIntent().getStringExtra("BlrSupportBillValidation");
        FieldId = getIntent().getStringExtra("FieldId");
        FetchRequirement = getIntent().getStringExtra("FetchRequirement");

        // Runs before any submit so IMEI is filled when the fetch request is built.
        handlePhoneStateFunctions();

        new GetBillerFields().execute(url, macID, appKey, BillerCategoryId, BillerId);

        btnsubmit.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate fills customerparams as a side effect, so it must run before the array
                // below is built. On failure it has already shown a toast and nothing is sent.
                if (validate()) {
                    new GetBillFetchRequest().execute(url1, macID, appKey, BillerCategoryId, BillerId, customerparams,
                            IMEI, "Android", AcceptsAdhoc,BlrSupportBillValidation, FieldId, FetchRequirement);
                }
            }
        }));

    }

    /**
     * Takes twelve params; index 0 is the url and indices 1 to 11 map, in order, to the form keys
     * added in doInBackground.
     */
    private class GetBillFetchRequest extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(BillerFieldsActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground( String... params) {
            String responsedata = "";
            APIRequests Api = new APIRequests(BillerFieldsActivity.this);
            Log.i("RESPONSE", ".......................");
            List<NameValuePair> namevaluepairs = new ArrayList<NameValuePair>();

            namevaluepairs.add(new BasicNameValuePair(TAG_macID, params[1]));
            namevaluepairs.add(new BasicNameValuePair(TAG_AppKey, params[2]));
            namevaluepairs.add(new BasicNameValuePair(TAG_BillerCategoryId, params[3]));
            namevaluepairs.add(new BasicNameValuePair(TAG_BillerId, params[4]));
            // customerParams carries the JSON array text from validate, for example
            // [{"name":"Consumer No","value":"123"}].
            namevaluepairs.add(new BasicNameValuePair("customerParams",params[5]));
            namevaluepairs.add(new BasicNameValuePair(TAG_IMEI, params[6]));
            namevaluepairs.add(new BasicNameValuePair("OS", params[7]));
            namevaluepairs.add(new BasicNameValuePair(TAG_ACCEPTSADHOC, params[8]));
            namevaluepairs.add(new BasicNameValuePair(TAG_BLRSUPPORTBILLVALIDATION, params[9]));
            namevaluepairs.add(new BasicNameValuePair(TAG_FIELDID, params[10]));
            namevaluepairs.add(new BasicNameValuePair(TAG_FETCHREQUIREMENT, params[11]));

            responsedata = Api.postRequest(params[0], namevaluepairs);
            Log.e("responsedata", "response"+responsedata);
            return responsedata;
        }
            @Override
            protected void onPostExecute (String result){
                Log.e("Url response", result);
                Dialog.dismiss();
                super.onPostExecute(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("status");
                    message = obj.getString("message");
                    String billFetchId = obj.getString("BillFetchId");
                    String tempBillerId = obj.getString("TempBillerId");
                    // Only on success is "Context" required; the ids and values are forwarded as
                    // extras to BillRequestSubmittedActivity.
                    if (status.equalsIgnoreCase("true")) {
                        context = obj.getString("Context");

                        Intent upi = new Intent(BillerFieldsActivity.this, BillRequestSubmittedActivity.class);
                        upi.putExtra("BillerCategoryId", BillerCategoryId);
                        upi.putExtra("BillerId", BillerId);
                        upi.putExtra("context", context);
                        upi.putExtra("BillFetchId", billFetchId);
                        upi.putExtra("Activity", "BillerFieldsActivity");
                        upi.putExtra("TempBillerId", tempBillerId);
                        upi.putExtra("customerParams", customerparams);
                        upi.putExtra("IMEI", IMEI);
                        startActivity(upi);
                    } else {
                        Toast.makeText(BillerFieldsActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e1) {
                e1.printStackTrace();
                Toast.makeText(BillerFieldsActivity.this, message, Toast.LENGTH_SHORT).show();
                }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only PERMISSION_ALL is handled, and only the first grant result is checked; a grant
        // reruns the ANDROID_ID lookup.
        switch (requestCode) {
            case PERMISSION_ALL:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handlePhoneStateFunctions();
            } else {
                Toast.makeText(BillerFieldsActivity.this, "Permission denied...!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Walks linearLayout's children as label/input pairs and turns each input into {"name": label
     * text, "value": typed text}. Example: with children [label "Consumer No", input "123"], j=0
     * stores the label in data and j=1 builds {"name":"Consumer No","value":"123"}. It returns
     * false at the first input that fails a check, and then customerparams keeps its previous
     * value.
     */
    public boolean validate() {
        String data = "";
        jsonArray = new JSONArray();
        int i = linearLayout.getChildCount();
        // Children alternate: label (even index), input box (odd index)
        for (int j = 0; j < i; j++) {
            // Index 0 and other even indices are labels; each just remembers its text for the
            // input that follows.
            if (j == 0) {
                TextView txt = (TextView) linearLayout.getChildAt(j);
                data = txt.getText().toString();
            } else if (j % 2 == 0) {
                TextView txt = (TextView) linearLayout.getChildAt(j);
                data = txt.getText().toString();
            } else {

                EditText edt = (EditText) linearLayout.getChildAt(j);
                String internalName = data;
                String internalvalue = edt.getText().toString();
                JSONObject json1 = new JSONObject();
                try {
                    json1.put("name", internalName);
                    json1.put("value", internalvalue);

                    // The checks run j times for input j, but nothing in them depends on k, so an
                    // input passes or fails on the first pass.
                    for(int k=0; k<j; k++) {
                        String dataType = billerDetails.getDataType();
                        String regex = billerDetails.getRegex();
                        String maxlength = billerDetails.getMaxLength();
                        String minlength = billerDetails.getMinLength();
                        Log.i("Responce", " " + regex);

                        // An empty input fails for every field, whatever its type.
                        if (internalvalue.isEmpty()) {
                            Toast.makeText(this, R.string.please_enter_data, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        // Applied only when the stored DataType is "Numeric" in any case; "12a"
                        // fails, and empty text never reaches here because of the check above.
                        if (dataType.equalsIgnoreCase("Numeric") && !TextUtils.isDigitsOnly(internalvalue)) {
                            Toast.makeText(this, R.string.please_enter_numeric_number, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }

                }catch (org.json.JSONException je) {
                    je.printStackTrace();
                }
                // Added only after the input passed its checks.
                jsonArray.put(json1);
            }
        }
        String arrayjson = jsonArray.toString();
        // Removes every backslash from the serialized array. For example, a label "A/C No" that
        // serializes as "A\/C No" comes back as "A/C No".
        customerparams = arrayjson.replaceAll("\\\\", "");
        try {
            // This parse only tests the text; its result is discarded, and a failure is logged
            // without changing the return value.
            JSONArray json2 = new JSONArray(customerparams);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        // Reached once every input passes; with no fields loaded, customerparams becomes "[]".
        return true;
    }
}
