/*
 * Scans a QR code with the camera and sends the payer to a payment screen chosen by the qrType
 * value stored in the impskey preferences. With type "1" the code is parsed as XML, and the root
 * element's attributes go straight to PaymentAcno. With type "2" the SDK kit pulls out the UPI
 * payee address and name, CheckVPA posts them to the VPA-details endpoint, and the reply chooses
 * between PaymentAcno and PaymentQRActivity. Scanning is wired up only once camera permission is
 * held, either at creation or after the permission result.
 */
package com.norriria.registration;

import android.Manifest;
import android.content.Context;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aceware.cobrandprepaidkit.CobrandPrepaidSdkkit;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.payment.PaymentAcno;
import com.norriria.payment.PaymentMid;
import com.norriria.payment.PaymentQRActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CameraTestActivity extends BaseActivity {

    private static final int CAMERA_PERMISSION = 1;
    private CodeScanner mCodeScanner;
    CodeScannerView scannerView;
    private CobrandPrepaidSdkkit cobrandPrepaidSdkkit;

    String name, id, mobile, acno;

    String Url;String appKey;HelperFunctions helperFn;String macID;
    TextView manualText;
    SharedPreferences sharedPref;
    /**
     * vpa and receiverName are set by the decode callback and read again in
     * CheckVPA.onPostExecute, so they must still hold the last scan's values when the request
     * finishes.
     */
    String qrType,qrResponse, vpa,receiverName,userId, agentCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Url = getString(R.string.ip)+"/imps/get-vpa-details/";
        appKey= getString(R.string.appKey);helperFn=new HelperFunctions(this);macID=helperFn.getUUID();
        sharedPref = getApplicationContext().getSharedPreferences("impskey", Context.MODE_PRIVATE);
        // Defaults to "0" when unset. The decode switch handles only "1" and "2", so any other
        // value makes a scan do nothing.
        qrType= sharedPref.getString("qrType","0");
        userId=sharedPref.getString("userId","0");
        agentCode= getString(R.string.agentCode);
        scannerView = findViewById(R.id.scanner_view);
        mCodeScanner = new CodeScanner(this, scannerView);
        cobrandPrepaidSdkkit = new CobrandPrepaidSdkkit(this);
        manualText=findViewById(R.id.manual);
        // In UPI mode ("2") the link to manual entry through PaymentMid is hidden; other modes
        // keep it.
        if(TextUtils.equals(qrType,"2")){
            manualText.setVisibility(View.GONE);
        }
        // Listeners are attached here only when permission is already granted. Otherwise
        // activityInitialization runs from onRequestPermissionsResult after the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
        }else activityInitialization();
    }

    /**
     * Called only once camera permission is held. It attaches the listeners but starts nothing
     * itself; the preview is started by onResume and by a tap on the scanner view.
     */
    private void activityInitialization() {
        manualText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CameraTestActivity.this, PaymentMid.class);
                startActivity(intent); finish();

            }
        });
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                // Toasts, field updates and activity starts are posted to the UI thread rather
                // than run directly inside the decode callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Switches on qrType: "1" expects an XML payload and "2" a UPI payload.
                        // Any exception from parsing or reading values falls to the catch below,
                        // which reports it and shows the unauthorised-QR toast.
                        qrResponse=result.getText();try{
                            // "1": bank XML QR code, "2": UPI QR code
                            switch (qrType){
                                case ("1"):
                                    ByteArrayInputStream input = new ByteArrayInputStream(qrResponse.getBytes());
                                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                    // scanned content is untrusted; do not expand entity references
                                    factory.setExpandEntityReferences(false);
                                    DocumentBuilder builder = factory.newDocumentBuilder();
                                    Document doc = builder.parse(input);
                                    Element rootElement = doc.getDocumentElement();
                                    String rootTag = rootElement.getTagName();

                                    // Only two root tags are accepted, compared
                                    // case-insensitively. The two formats name their id and mobile
                                    // attributes differently (Cmid/Mob versus id/Mobile) but fill
                                    // the same fields. A missing attribute yields an empty string,
                                    // not an exception.
                                    if (rootTag.equalsIgnoreCase("CustomerData")) {
                                        name = rootElement.getAttribute("Name");
                                        id = rootElement.getAttribute("Cmid");
                                        acno = rootElement.getAttribute("AcNo");
                                        mobile = rootElement.getAttribute("Mob");
                                        rootElement.normalize();
                                    } else if (rootTag.equalsIgnoreCase("ShoppeData")) {
                                        name = rootElement.getAttribute("Name");
                                        id = rootElement.getAttribute("id");
                                        acno = rootElement.getAttribute("AcNo");
                                        mobile = rootElement.getAttribute("Mobile");
                                        rootElement.normalize();
                                    } else {
                                        Toast.makeText(CameraTestActivity.this, R.string.un_authorized_QR, Toast.LENGTH_SHORT).show();
                                        // Leaves the switch, so for an unknown root tag no payment
                                        // screen opens and the scanner activity stays open.
                                        break;
                                    }

                                    // The extras keys match those CheckVPA sends for a verified
                                    // VPA, so PaymentAcno gets the same four values from either
                                    // path.
                                    Intent intent = new Intent(CameraTestActivity.this, PaymentAcno.class);
                                    intent.putExtra("name", name);
                                    intent.putExtra("id", id);
                                    intent.putExtra("acno", acno);
                                    intent.putExtra("mobile", mobile);

                                    startActivity(intent);
                                    finish();
                                    break;

                                case("2"):
                                    // "pa" and "pn" are the UPI payee address and payee name
                                    // parameters.
                                    vpa = cobrandPrepaidSdkkit.getUpiQRvalues(qrResponse, "pa");
                                    receiverName = cobrandPrepaidSdkkit.getUpiQRvalues(qrResponse, "pn");
                                    Log.e("input params", "'" + userId + "-" + vpa);

                                    // An empty or missing payee address stops here. The four
                                    // arguments must stay in this order because doInBackground
                                    // reads them by index: URL, mac_id, app_key, vpa_address.
                                    if (!TextUtils.isEmpty(vpa)) {
                                        new CheckVPA().execute(Url, macID, appKey, vpa);
                                    } else
                                        Toast.makeText(CameraTestActivity.this, "Invalid QR code", Toast.LENGTH_LONG).show();
                                    break;

                            }
                        }catch(Exception e) {    ErrorReporting.reportError(e,getClass().getName(),"default");
                            Toast.makeText(CameraTestActivity.this, R.string.unauthorised_QR_code_please_contact_bank, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCodeScanner.startPreview();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preview starts on every resume and is released on every pause, so the camera is held
        // only while the activity is in the foreground.
        mCodeScanner.startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        mCodeScanner.releaseResources();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case (CAMERA_PERMISSION): {
                // An empty grantResults array is treated as a denial: the activity shows a toast
                // and closes.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    activityInitialization();
                }
                else{
                    Toast.makeText(getApplicationContext(), getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            default: {
            }
        }
    }
    /**
     * Posts the scanned VPA to the VPA-details endpoint and, on the main thread, turns the reply
     * into navigation. A "True" status opens PaymentAcno with account details from the reply;
     * "false" opens PaymentQRActivity with the payee taken from the QR code.
     */
    public class CheckVPA extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(CameraTestActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... arg0) {
            APIRequests apiRequests = new APIRequests(CameraTestActivity.this);
            ArrayList<NameValuePair> KeyVal = new ArrayList<>();
            KeyVal.add(new BasicNameValuePair("mac_id", arg0[1]));
            KeyVal.add(new BasicNameValuePair("app_key", arg0[2]));
            KeyVal.add(new BasicNameValuePair("vpa_address", arg0[3]));

            return apiRequests.postRequest(arg0[0], KeyVal);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Check vpa respponse",result);
            // status starts as "failed", so any reply that does not yield a "True" or "false"
            // status ends in the unknown-error toast.
            String status = "failed";String data="";
            try {
                // Only text starting with a brace or bracket is parsed; anything else is shown to
                // the user as is. For example, a plain-text error body is toasted, and then, with
                // status still "failed", the unknown-error toast follows.
                if (result.startsWith("{") || result.startsWith("[")){
                    JSONObject jsonResponse;
                    try {
                        jsonResponse = new JSONObject(result);
                        status = jsonResponse.getString("status");
                        data= jsonResponse.getString("data");
                    } catch (JSONException e) {
                        // status differs from its default here only if "status" was read before
                        // reading "data" failed. For example, {"status":"401"} with no data key
                        // sets status to "401", throws on data, and sends the user to
                        // Reg_mPinActivity. matches takes a regex, which for these digits is an
                        // exact comparison.
                        if (status.matches("403") || status.matches("401")) {
                            Toast.makeText(CameraTestActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(CameraTestActivity.this, Reg_mPinActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(CameraTestActivity.this, result, Toast.LENGTH_LONG).show();
                }
                Dialog.dismiss();
                // Both comparisons ignore case. The "data" string must itself hold a JSON object
                // with cust_name, mid, mob_no and account_no, or getString throws into the outer
                // catch.
                if (status.equalsIgnoreCase("True")) {
                    JSONObject jsonobj = new JSONObject(data);
                    String customerName = jsonobj.getString("cust_name");
                    String mid = jsonobj.getString("mid");
                    String mobno = jsonobj.getString("mob_no");
                    String accountNo = jsonobj.getString("account_no");

                    Intent intent = new Intent(CameraTestActivity.this, PaymentAcno.class);
                    intent.putExtra("name", customerName);
                    intent.putExtra("id", mid);
                    intent.putExtra("acno", accountNo);
                    intent.putExtra("mobile", mobno);
                    startActivity(intent);
                    finish();
                }
                else if (status.equalsIgnoreCase("false")) {
                    // Here the name and id come from the receiverName and vpa fields set at scan
                    // time, not from the reply.
                    Intent intent = new Intent(CameraTestActivity.this, PaymentQRActivity.class);
                    intent.putExtra("name", receiverName);
                    intent.putExtra("id", vpa);

                    startActivity(intent);
                    finish();


                } else
                    Toast.makeText(CameraTestActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Error details", String.valueOf(e.getMessage()));
                Toast.makeText(CameraTestActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled by the user, so it stays up until onPostExecute
            // dismisses it.
            Dialog.setMessage(getString(R.string.sender_verification));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

    }
}
