/*
 * Shows the confirmation screen after an account or term deposit is opened, and offers a
 * certificate download and a hard-copy request. onCreate picks one of two layouts. When a
 * termDepositType extra is present it shows the account number and, for anything but "RD",
 * underlines the certificate link. Otherwise it shows the reference number and hides the term
 * deposit section. The certificate link runs DownloadFileAsynTask, which posts the device id, app
 * key and account number, saves the reply as a timestamped PDF and opens it. The close button
 * either sends a hard-copy request through PostHardCopy or clears the task and opens a home screen
 * chosen by the stored isCustomer flag.
 */
package com.norriria.accountopening;

import android.Manifest;
import android.content.Context;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.registration.Reg_HomePageNewCustomerActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Ac_openAlertActivity extends BaseActivity {
    String regUser, ip, macID, Acno, ActTitle;
    CheckBox checkBoxCert;
    String termDepositType;
    Button btn_close_popup;
    String RefID = "";
    String Url = "";
    private JSONObject jsonObject;
    HelperFunctions helperFn;
    LinearLayout termDepositExtraLayout;
    TextView downloadCert;
    HelperFunctions helper;
    File sampleDir;
    private String status;
    HelperIMPS helperIMPS;
    private String appKey;
    private long downloadID;
    private static final int REQUEST_CODE = 1;

    /**
     * Builds a path in the app's external Documents folder named from hour, minute and date. Hour
     * and minute come from cal in the Asia/Calcutta zone, while the date comes from a fresh
     * Calendar in the device's default zone. Calendar.get returns unpadded ints, so 9:05 gives
     * "9:5_" followed by the yyyy-MM-dd date. Two downloads in the same minute get the same name,
     * and the second overwrites the first.
     */
    private String getFilePath() {
        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
        File pdfFolder = contextWrapper.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        Date date = Calendar.getInstance().getTime();
        String todaysDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        String unique_id1 = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + "_" + todaysDate;
        File file = new File(pdfFolder, "ACCOUNT_CERTIFICATE_" + unique_id1 + ".pdf");
        String path = file.getPath();
        return path;
    }

    /**
     * The account number is read again from the "acNo" extra rather than from the Acno field. The
     * argument order must match the params indices used in DownloadFileAsynTask.doInBackground.
     */
    private void initateDownload() {
        Url = ip + "/term-deposit/certificate-pdf/";
        String acNo = getIntent().getStringExtra("acNo");
        Log.e("RESPONCE", "   " + Url + macID + termDepositType + "acNo" + acNo);
        DownloadFileAsynTask task = new DownloadFileAsynTask();
        task.execute(Url, macID, appKey, acNo);

    }

    private void setUpUIforTermDeposit() {
        downloadCert.setPaintFlags(downloadCert.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * While helperFn.LogOut() returns 1, every touch is swallowed and the screen stops responding
     * to input.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (helperFn.LogOut() == 1)
            return false;
        else
            return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first, then HomePageGridActivity is brought forward with any
        // activities above it cleared.
        super.onBackPressed();
        Intent intent = new Intent(this, HomePageGridActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_open_alert);
        termDepositExtraLayout = findViewById(R.id.termDepositLayout);
        downloadCert = findViewById(R.id.download_certificate);
        btn_close_popup = findViewById(R.id.btn_close_popup);
        checkBoxCert = findViewById(R.id.checkbox_download);
        helperIMPS = new HelperIMPS(this);
        appKey = getString(R.string.appKey);
        ip = getString(R.string.ip);
        // helper and helperFn are two separate HelperFunctions instances. helper only supplies the
        // device UUID used as mac_id.
        helper = new HelperFunctions(this);
        macID = helper.getUUID();
        TextView txtrefid = findViewById(R.id.txt_refid);
        SharedPreferences prefsIsCustomer = getSharedPreferences("IsCustomer", Context.MODE_PRIVATE);
        // Read once here and captured by the close listener, so later changes to the preference
        // are not seen by this screen.
        boolean isCustomer = prefsIsCustomer.getBoolean("isCustomer", false);
        Intent intent = getIntent();

        termDepositType = intent.getStringExtra("termDepositType");
        // An empty or missing termDepositType means a general account opening, identified by RefID
        // rather than an account number.
        if (!TextUtils.isEmpty(termDepositType)) {
            if (termDepositType.equalsIgnoreCase("RD")) {
                termDepositExtraLayout.setVisibility(View.INVISIBLE);
            } else {
                setUpUIforTermDeposit();
            }
            Acno = intent.getStringExtra("acNo");
            txtrefid.setText(String.format(getString(R.string.account_no) + ": " + Acno));
        } else {
            termDepositExtraLayout.setVisibility(View.INVISIBLE);
            ActTitle = intent.getStringExtra("ActTitle");
            RefID = intent.getStringExtra("RefID");
            txtrefid.setText(String.format(getString(R.string.reference_no) + " " + RefID));
        }
        helperFn = new HelperFunctions(this);
        regUser = helperFn.getCustomerName();

        downloadCert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("downloadCert", "Permission is granted");
                // On API 33 and above the download starts without any storage permission check.
                if (Build.VERSION.SDK_INT < 33) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        Log.e("downloadCert", "Permission is granted");
                        initateDownload();
                    } else {

                        Log.e("", "Permission is granted");

                        // If the permission is missing, no download happens now. After granting
                        // it, the user has to tap the link again, because
                        // onRequestPermissionsResult does not start the download.
                        ActivityCompat.requestPermissions(
                                Ac_openAlertActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CODE);

                    }

                } else {
                    initateDownload();
                }
            }
        });

        btn_close_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("btn_close_popup", "btn_close_popup");
                // For term deposits with the checkbox ticked, navigation is left to PostHardCopy,
                // which leaves only on a "true" status. Untick it and the home grid opens at once.
                if (!TextUtils.isEmpty(termDepositType)) {
                    if (checkBoxCert.isChecked()) {
                        Url = ip + "/term-deposit/req-hard-copy/";
                        PostHardCopy task = new PostHardCopy();
                        task.execute(Url, macID, appKey, termDepositType);
                    } else {
                        Intent intent = new Intent(Ac_openAlertActivity.this, HomePageGridActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } else {
                    // Existing customers return to the home grid and others go to new-customer
                    // registration. Both clear the whole task, so back cannot return here.
                    if (isCustomer) {
                        Intent intent = new Intent(Ac_openAlertActivity.this, HomePageGridActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        Intent intentobj = new Intent(Ac_openAlertActivity.this, Reg_HomePageNewCustomerActivity.class);
                        intentobj.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intentobj);
                    }
                }

            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (requestCode == REQUEST_CODE
                && (grantResults.length <= 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, R.string.permission_denied_to_access_your_location, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog is built when the task is constructed, so each task instance must be created on
     * the UI thread with the activity alive.
     */
    class DownloadFileAsynTask extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(Ac_openAlertActivity.this, R.style.CustomDialog);


        @Override
        protected String doInBackground(String... params) {

            APIRequests apiRequests = new APIRequests(Ac_openAlertActivity.this);
            List<NameValuePair> valuePairList = new ArrayList<NameValuePair>();
            valuePairList.add(new BasicNameValuePair("mac_id", params[1]));
            valuePairList.add(new BasicNameValuePair("appKey", params[2]));
            valuePairList.add(new BasicNameValuePair("acc_no", params[3]));

            // The reply body is returned as a String. It is treated either as a status word or as
            // the raw file content.
            String data = apiRequests.postRequest(params[0], valuePairList);

            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Dialog.dismiss();
            Log.e("RESPONCE", "s   " + s);
            // "error" and "empty" are compared after trimming and ignoring case. Any other reply
            // is written out as the PDF body.
            if (s.trim().equalsIgnoreCase("error")) {
                Toast.makeText(Ac_openAlertActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            } else if (s.trim().equalsIgnoreCase("empty")) {
                Toast.makeText(Ac_openAlertActivity.this, R.string.file_download_error, Toast.LENGTH_SHORT).show();
            } else {
                FileOutputStream outputStream;
                try {
                    String path = getFilePath();
                    outputStream = new FileOutputStream(path);
                    // ISO-8859-1 maps each char from U+0000 to U+00FF to exactly one byte, so a
                    // body held one byte per char is written back unchanged.
                    outputStream.write(s.getBytes("ISO-8859-1"));
                    outputStream.flush();
                    outputStream.close();
                    Toast.makeText(Ac_openAlertActivity.this, R.string.download_complete, Toast.LENGTH_SHORT).show();
                    openFile(new File(path));
                } catch (Exception e) {
                    // Any write or open failure is reported with regUser and shown to the user
                    // only as the missing viewer. The download-complete toast appears before
                    // openFile, so a failure there still follows that toast.
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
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

        /**
         * The authority is the package name plus ".provider" and must match the FileProvider
         * declared for the app. Read permission is granted on the URI so the viewer app can open
         * the private file.
         */
        public void openFile(File file) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
            Log.e("uri", uri.getPath());


            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Paths from getFilePath always end in ".pdf", so downloads take this branch.
            if (file.toString().contains(".pdf")) {
                // PDF file
                intent.setDataAndType(uri, "application/pdf");
            } else {
                intent.setDataAndType(uri, "*/*");
            }
            // NEW_TASK lets the viewer start in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Posts a hard-copy request for the term deposit type. It expects a JSON reply with "status"
     * and "message" strings.
     */
    public class PostHardCopy extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(Ac_openAlertActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiRequests = new APIRequests(Ac_openAlertActivity.this);
            List<NameValuePair> valuePairList = new ArrayList<NameValuePair>();
            valuePairList.add(new BasicNameValuePair("mac_id", params[1]));
            valuePairList.add(new BasicNameValuePair("appKey", params[2]));
            valuePairList.add(new BasicNameValuePair("termDepositType", params[3]));
            String data = apiRequests.postRequest(params[0], valuePairList);
            Log.e("responsedata", data);
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.e("Url-response-summary", s);
            Dialog.dismiss();
            Log.e("result", "result" + s);
            String message = "";
            try {

                // jsonObject and status are activity fields. If parsing fails, status keeps
                // whatever an earlier run left in it.
                jsonObject = new JSONObject(s);
                status = jsonObject.getString("status");
                message = jsonObject.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Ac_openAlertActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            }

            // Only the string "true" counts as success. Any other status leaves the user on this
            // screen with no message.
            if ("true".equals(status)) {
                Toast.makeText(Ac_openAlertActivity.this, message, Toast.LENGTH_SHORT).show();
                Intent intentObj = new Intent(Ac_openAlertActivity.this, HomePageGridActivity.class);
                intentObj.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentObj);
            }

        }


        @Override
        protected void onPreExecute() {
            // The non-cancelable dialog stays up until onPostExecute dismisses it, which blocks
            // repeated taps while the request runs.
            Dialog.setMessage("Processing");
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }
}
