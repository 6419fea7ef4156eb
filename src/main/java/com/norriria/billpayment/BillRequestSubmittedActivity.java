/*
 * Shows a waiting screen that counts seconds while a bill is being fetched, then posts the biller
 * context and customer parameters to the fetched-bill endpoint and passes the parsed bill on to
 * PayBillActivity. When launched from BillerAccountsActivity, it first posts to the biller-context
 * endpoint, whose reply supplies the context and temporary biller id the timer then uses. Other
 * callers pass the context in the intent, and the timer starts at once. Phone permissions are
 * settled first because the biller-context request carries the device identifier. A failed fetch
 * waits ten seconds and retries once before offering a reload-or-exit dialog.
 */
package com.norriria.billpayment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillRequestSubmittedActivity extends BaseActivity {
    @RequiresApi(api = Build.VERSION_CODES.O)
    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_request_submitted);
        helper = new HelperFunctions(this);
        tvSec = findViewById(R.id.tvSec);
         macID = helper.getUUID();
        Dialog = new ProgressDialog(this, R.style.CustomDialog);
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // Both the timer's request and the dialog's Reload button post to this fetched-bill
        // address.
        url = ip + "/bbps/get_fetched_bill/";

        BillerCategoryId = getIntent().getStringExtra("BillerCategoryId");
        BillerId = getIntent().getStringExtra("BillerId");
        context = getIntent().getStringExtra("context");
        customerParams = getIntent().getStringExtra("customerParams");
        activityName = getIntent().getStringExtra("Activity");
        TempBillerId = getIntent().getStringExtra("TempBillerId");
        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        // With every permission granted, the identifier is filled in now; otherwise the request
        // goes out and onRequestPermissionsResult resumes the flow.
        if (hasPermissions(this, PERMISSIONS)) {
            handlePhoneStateFunctions();
        } else
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        // Only this caller gets its context from the server. On this path, when permissions are
        // missing, the biller-context request waits for onRequestPermissionsResult rather than
        // starting here.
        if (activityName.equalsIgnoreCase("BillerAccountsActivity")) {
            customerParams = getIntent().getStringExtra("customerParams");
            url1 = ip + "/bbps/get_biller_context/";
            if (hasPermissions(this, PERMISSIONS))
                new GetBillerContext().execute(url1, macID, appKey, BillerId, customerParams, IMEI, "Android");
        } else TimerFunction(context);
    }

    /**
     * Fills IMEI with a device identifier. On Q and later it is the line number with "00000"
     * appended, or just "00000" when the number is null, and any one of three permissions is
     * enough. Before Q it needs READ_PHONE_STATE and uses getImei when getDeviceId is non-null,
     * else ANDROID_ID. If the permission checks fail, or an exception is caught, IMEI keeps its
     * previous value, which is null on a fresh activity.
     */
    @SuppressLint("HardwareIds")
    private void handlePhoneStateFunctions() {
        try {
            //getting phone number
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                TelephonyManager telephonyManager = (TelephonyManager)
                        getSystemService(Context.TELEPHONY_SERVICE);
                if (ContextCompat.checkSelfPermission(BillRequestSubmittedActivity.this,
                        Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(BillRequestSubmittedActivity.this,
                        Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(BillRequestSubmittedActivity.this,
                        Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    String phoneNumber = telephonyManager.getLine1Number();
                    if (phoneNumber == null)
                        IMEI = "".concat("00000");
                    else
                        IMEI = phoneNumber.concat("00000");
                }
            } else {
                TelephonyManager telephonyManager = ((TelephonyManager)
                        getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
                if (getApplicationContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                if (telephonyManager.getDeviceId() != null) {
                    IMEI = telephonyManager.getImei();
                } else {
                    IMEI = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.some_error_happened, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false at the first permission that is not granted. A null context, a null array or
     * an empty array all yield true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reload dismisses the dialog, shows the progress dialog and reruns GetPayment with the
     * current context fields. isValid is not reset, so a failure after Reload comes straight back
     * to this dialog. Exit returns to HomePageGridActivity with CLEAR_TOP, so activities above it
     * in the task are removed.
     */
    private void showDialog(String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.bill_request_dialog, viewGroup, false);


        final Button reload = dialogView.findViewById(R.id.btReload);
        final Button exit = dialogView.findViewById(R.id.btExit);
        final TextView tvContact = dialogView.findViewById(R.id.tvErrorMessage);
        // A null or empty error keeps the message text set in the layout.
        if (error != null && !error.equals(""))
            tvContact.setText(error);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BillRequestSubmittedActivity.this, HomePageGridActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });
        builder.setView(dialogView);
        builder.setCancelable(true);
        final AlertDialog alertDialog = builder.create();
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Dialog.setMessage(getString(R.string.please_wait));
                Dialog.setCancelable(false);
                Dialog.show();
                new BillRequestSubmittedActivity.GetPayment().execute(url, macID, appKey, context, customerParams, TempBillerId);
            }
        });

        alertDialog.show();
    }

    /**
     * Counts up in tvSec roughly once a second for 20 seconds, then posts GetPayment with the
     * given context. The time field is never reset, so a retry timer continues from the last count
     * instead of starting at zero.
     */
    public void TimerFunction(String contextNew) {
        countDownTimer = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                checkDigit(time);
                time++;
                tvSec.setText("" + time);
            }

            @Override
            public void onFinish() {
                new GetPayment().execute(url, macID, appKey, contextNew, customerParams, TempBillerId);
            }
        }.start();
    }

    //for adding zero in textview
    public String checkDigit(int number) {
        // Pads single digits, so 7 gives "07" and 12 gives "12". Any value up to 9 is prefixed, so
        // -3 gives "0-3".
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    /**
     * The empty body never calls super, so Back does nothing and the screen stays until a request
     * result navigates away.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending onFinish from starting a request after the activity is gone.
        // Only the timer currently referenced is cancelled.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are not passed to the views while helper.LogOut() returns 1.
        if (helper.LogOut() == 1) return false;
        else return super.dispatchTouchEvent(ev);
    }

    private ProgressDialog Dialog;
    HelperFunctions helper;
    /**
     * Set to false when the retry timer finishes, so the next failed fetch shows the dialog
     * instead of retrying again.
     */
    public boolean isValid = true;
    /**
     * Requested together under PERMISSION_ALL. hasPermissions passes only when all three are
     * granted.
     */
    String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_PHONE_NUMBERS
    };
    /**
     * Seconds shown in tvSec. It is shared by the first timer and the retry timer.
     */
    int time = 0;
    /**
     * Holds the most recent timer. Starting a retry replaces the reference to the first one.
     */
    private CountDownTimer countDownTimer;

    /**
     * Matched in onRequestPermissionsResult to find the answer to this screen's request.
     */
    private static final int PERMISSION_ALL = 10;
    public static String BillerId, customerParams;
    String appKey, macID,  url, contexts, IMEI,url1,
            BillTempId, TempBillerId, TemporaryBillerId;

    String BillerCategoryId, billNumber, billDate, customerName, customerRefId,
            BillPeriod, amount, dueDate,
            message, context, value, errormsg,msg, name;
    public ArrayList<HashMap<String, String>> viewBiler = new ArrayList<HashMap<String, String>>();
    Button btnPayBill;
    public static String activityName;
    TextView tvSec;

    private String
            TAG_macID = "macID",
            TAG_AppKey = "appKey",
            TAG_Status = "status",
            TAG_Message = "message",
            TAG_IMEI = "IMEI",
            TAG_TempBillerId = "TempBillerId";

    JSONArray jsonArray;

    /**
     * Expects args in this order: url, macID, appKey, context, customerParams, TempBillerId. Index
     * 0 is the address, and the rest become form fields.
     */
    private class GetPayment extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            String response;
            APIRequests apiRequests = new APIRequests((Context) BillRequestSubmittedActivity.this);
            List<NameValuePair> paramsss = new ArrayList<NameValuePair>();
            paramsss.add(new BasicNameValuePair(TAG_macID, args[1]));
            paramsss.add(new BasicNameValuePair(TAG_AppKey, args[2]));
            paramsss.add(new BasicNameValuePair("Context", args[3]));
            paramsss.add(new BasicNameValuePair("customerParams", args[4]));
            paramsss.add(new BasicNameValuePair(TAG_TempBillerId, args[5]));
            response = apiRequests.postRequest(args[0], paramsss);
            errormsg = "";
            Log.i("response...", response);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {

            Log.e("Url response", s.trim());
            super.onPostExecute(s);
            // Closes the progress dialog that Reload shows before starting this task.
            Dialog.dismiss();
            String status;
            try {

                JSONObject jsonObject = new JSONObject(s);

                // status is compared as the string "true", so any other value, including a missing
                // success flag, counts as failure.
                status = jsonObject.getString(TAG_Status);
                message = jsonObject.getString(TAG_Message);
                if (status.equals("true")) {
                    // Each success appends the AdditionalInfo entries to viewBiler; the list is
                    // never cleared, and it is not passed to the next screen.
                    JSONArray jsonArray = jsonObject.getJSONArray("AdditionalInfo");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("CategoryId", obj.getString("CategoryId"));
                        map.put("CategoryName", obj.getString("CategoryName"));

                        viewBiler.add(map);
                    }
                    billNumber = jsonObject.getString("BillNumber");
                    billDate = jsonObject.getString("BillDate");
                    customerName = jsonObject.getString("CustomerName");
                    customerRefId = jsonObject.getString("CustomerRefId");
                    BillPeriod = jsonObject.getString("BillPeriod");
                    amount = jsonObject.getString("Amount");
                    dueDate = jsonObject.getString("DueDate");
                    // The context from this reply, not the one that was sent, is forwarded to
                    // PayBillActivity.
                    String contextRes = jsonObject.getString("Context");
                    BillTempId = jsonObject.getString("BillTempId");


                    Intent intent = new Intent(BillRequestSubmittedActivity.this,
                            PayBillActivity.class);
                    intent.putExtra("billNumber", billNumber);
                    intent.putExtra("billDate", billDate);
                    intent.putExtra("customerName", customerName);
                    intent.putExtra("customerRefId", customerRefId);
                    intent.putExtra("BillPeriod", BillPeriod);
                    intent.putExtra("dueDate", dueDate);
                    intent.putExtra("amount", amount);
                    Log.e("Url response", "contextRes" + contextRes);
                    intent.putExtra("context", contextRes);
                    intent.putExtra("BillerCategoryId", BillerCategoryId);
                    intent.putExtra("BillerId", BillerId);
                    intent.putExtra("BillTempId", BillTempId);
                    Log.e("billerCategoryId", BillerCategoryId + BillerId);
                    startActivity(intent);
                } else {
                    // retry once after a short wait, then offer the reload dialog
                    if(isValid)
                    {
                        countDownTimer = new CountDownTimer(10000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                checkDigit(time);
                                time++;
                                tvSec.setText("" + time);
                            }

                            @Override
                            public void onFinish() {
                                new GetPayment().execute(url, macID, appKey, context, customerParams, TempBillerId);
                                isValid=false;
                            }
                        }.start();
                    } else
                        showDialog(message);
                }

            } catch (JSONException e) {
                // An unreadable reply offers the reload dialog with its default message.
                showDialog(null);
                e.printStackTrace();
            }
        }
    }
    /**
     * Expects args in this order: url1, macID, appKey, BillerId, customerParams, IMEI, and the OS
     * name. The reply's context and temporary biller id feed the timer.
     */
    private class GetBillerContext extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            String response;
            APIRequests apiRequests = new APIRequests((Context) BillRequestSubmittedActivity.this);
            List<NameValuePair> paramsss = new ArrayList<NameValuePair>();
            paramsss.add(new BasicNameValuePair(TAG_macID, args[1]));
            paramsss.add(new BasicNameValuePair(TAG_AppKey, args[2]));
            paramsss.add(new BasicNameValuePair("BillerId", args[3]));
            paramsss.add(new BasicNameValuePair("customerParams", args[4]));
            paramsss.add(new BasicNameValuePair(TAG_IMEI, args[5]));
            paramsss.add(new BasicNameValuePair("OS", args[6]));
            response = apiRequests.postRequest(args[0], paramsss);

            Log.e("response", response);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {

            Log.e("Url response", s.trim());
            Dialog.dismiss();
            super.onPostExecute(s);
            try {

                JSONObject jsonObject = new JSONObject(s);

                String status = jsonObject.getString("status");
                msg = jsonObject.getString("message");
                if (status.equals("true")) {
                    // These fields are reused later by the retry timer and by Reload, so they must
                    // be set before TimerFunction starts.
                    context = jsonObject.getString("Context");
                    TemporaryBillerId=jsonObject.getString("TempBillerId");
                    TempBillerId=TemporaryBillerId;
                    TimerFunction(context);
                } else {
                    // The same message appears as a toast and in the dialog. Reload there runs
                    // GetPayment, not this task, so it posts with whatever context the fields
                    // hold.
                    Toast.makeText(BillRequestSubmittedActivity.this, msg, Toast.LENGTH_SHORT).show();
                    showDialog(msg);
                }


            } catch (JSONException e) {
                showDialog(null);
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
        }

    }
    /**
     * Only grantResults[0] is checked. That is READ_PHONE_STATE, the first entry in PERMISSIONS.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_ALL) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handlePhoneStateFunctions();
            } else
                Toast.makeText(this, "Permission denied...!", Toast.LENGTH_SHORT).show();
            // The biller-context request is sent whether the permission was granted or denied.
            // After a denial, IMEI is sent without being filled in.
            if (activityName.equalsIgnoreCase("BillerAccountsActivity"))
                new GetBillerContext().execute(url1, macID, appKey, BillerId, customerParams, IMEI, "Android");
        }
    }
}
