/*
 * Lets the user file a complaint for one sub-type, with an optional picture and, for recharge
 * complaints, a 10-digit mobile number, then posts it to the server. onCreate reads the complaint
 * ids, decides recharge mode by comparing complaintId with a number held in a string resource, and
 * prepares the URL, mac id and app key. openAttachment starts a picker, and onActivityResult turns
 * the chosen image into a Base64 JPEG held in encodedImage. The send button validates input and
 * runs SubmitComplaint, which posts the fields and, when "status" is true, returns to
 * ComplaintHomeActivity.
 */
package com.norriria.complaints;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.helpers.ImageFilePath;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitComplaintActivity extends BaseActivity implements View.OnClickListener {
    ImageView add_screenshots;
    ImageView show_image;
    TextView filename;
    TextView txt_attachment, txt_rem_attachment;
    File file;
    ConnectionDetector cd;
    private TextView version_number;
    private TextView customer_name;
    Button sendButton;
    /**
     * Holds the path resolved by ImageFilePath for the last pick; a marker text in place of a path
     * means a non-picture was chosen.
     */
    String realPath = "";
    EditText phone_number;
    String phoneNumber = "";
    int complaintSubId;
    int complaintId;
    /**
     * Name of the picked file, sent as "fileName" only together with a non-empty encodedImage.
     */
    String filenamee = "";
    /**
     * Base64 JPEG of the attached picture; an empty value means no attachment, and it is reset by
     * the remove action or a failed decode.
     */
    String encodedImage = "";
    String version = "";
    HelperIMPS helperIMPS;
    String url;
    String macId;
    String appKey;
    DatabaseHelper db;
    private String regUser;
    HelperFunctions helperFn;
    /**
     * Set once in onCreate; it switches on the phone-number checks and the "mobileNo" request
     * field.
     */
    boolean isRecharge=false;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Same gate as the other screens: when LogOut() returns 1, touches are not dispatched.
        if (helperFn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Request code shared by openAttachment and onActivityResult to recognise the picker's result.
     */
    private int PICK_IMAGE_REQUEST = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This branch handles results that carry a content Uri; results that carry only extras
        // fall through to the next branch.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {

            Uri uri = data.getData();
            // The path is used only for the file name and the later preview; the bitmap itself is
            // read from the Uri below.
            realPath = ImageFilePath.getPath(this, data.getData());
            if (!TextUtils.isEmpty(realPath)) {
                if (TextUtils.equals(realPath, "Select Video Only")) {
                    Toast.makeText(this, R.string.no_picture_select, Toast.LENGTH_SHORT).show();
                } else {
                    txt_rem_attachment.setVisibility(View.VISIBLE);
                    show_image.setVisibility(View.VISIBLE);
                    Log.e("path", realPath);
                    file = new File(realPath);
                    filenamee = file.getName();
                    Log.e("file name", filenamee);
                    filename.setText(filenamee);
                    InputStream in = null;
                    try {
                        in = this.getContentResolver().openInputStream(uri);
                    } catch (FileNotFoundException e) {
                        ErrorReporting.reportError(e, getClass().getName(),regUser);
                        e.printStackTrace();
                    }
                    // BitmapFactory returns null for a null stream or undecodable data, and that
                    // case is handled just below.
                    Bitmap photoAttached = BitmapFactory.decodeStream(in);
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Restores the no-attachment state so that a failed pick does not leave an
                    // earlier picture's preview showing.
                    if (photoAttached == null) {
                        encodedImage = "";
                        txt_rem_attachment.setVisibility(View.GONE);
                        show_image.setVisibility(View.GONE);
                        filename.setText("");
                        Toast.makeText(this, R.string.no_picture_select, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Always re-encodes as JPEG at quality 50, whatever the source format; a
                    // picked .png still keeps its original name in filenamee.
                    photoAttached.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    byte[] byteArray = baos.toByteArray();
                    // Base64.DEFAULT wraps the output into lines, and the string is sent in that
                    // form as "complaintDoc".
                    encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    show_image.setImageBitmap(photoAttached);
                    // Tapping the preview opens the picked file in an external viewer through the
                    // screenshot_image case in onClick.
                    show_image.setOnClickListener(this);
                }
            } else
                Toast.makeText(this, R.string.no_picture_select, Toast.LENGTH_SHORT).show();
        }
        else if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            txt_rem_attachment.setVisibility(View.VISIBLE);
            show_image.setVisibility(View.VISIBLE);
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            show_image.setImageBitmap(photo);
            show_image.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        Intent myIntent;
        Uri myURI;
        switch (v.getId()) {
            case R.id.add_screenshots:
                openAttachment();
                break;
            case R.id.txt_attachment:
                openAttachment();
                break;
            case R.id.send_complaint_button:
                // The number is re-read and trimmed on every tap and kept in the field that
                // doInBackground reads.
                phoneNumber=phone_number.getText().toString().trim();
                // Checks run in order: empty, then exact length 10, then connectivity. For
                // example, "98765" fails the length check, and non-recharge complaints skip
                // straight to connectivity.
                if(isRecharge && TextUtils.isEmpty(phoneNumber)){
                    Toast.makeText(this,R.string.recharge_empty_phone_no,Toast.LENGTH_SHORT).show();
                }
                else if(isRecharge && phoneNumber.length()!=10){
                    Toast.makeText(this,R.string.enter_valid_mobile_number,Toast.LENGTH_SHORT).show();
                }
                else if (cd.isConnectingToInternet()) {
                        // The URL built in onCreate arrives in doInBackground as params[0].
                        new SubmitComplaint().execute(url);
                }
                else {
                    Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_rem_attachment:
                // Removal clears only the encoded data and the visible views; file and filenamee
                // stay set.
                encodedImage="";
                txt_rem_attachment.setVisibility(View.GONE);
                show_image.setVisibility(View.GONE);
                filename.setText("");
                break;
            case R.id.screenshot_image:
                myIntent = new Intent(Intent.ACTION_VIEW);
                // Uses the file from the last Uri pick. The MIME type is chosen by a substring of
                // the path, and other extensions leave the intent without a type.
                File file1 = new File(file.getAbsolutePath());
                myURI = Uri.fromFile(file1);
                if (file1.toString().contains(".gif")) {
                    // GIF file
                    myIntent.setDataAndType(myURI, "image/gif");
                } else if (file1.toString().contains(".jpg") ||  file1.toString().contains(".jpeg")  || file1.toString().contains(".png") ) {
                    // JPG or PNG file
                    myIntent.setDataAndType(myURI, "image/jpeg");
                }
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (myIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(myIntent);
                } else {
                    Toast.makeText(this, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                }

                break;
        }


    }

    class SubmitComplaint extends AsyncTask<String, Void, String> {
        /**
         * Created with each task instance; it is shown in onPreExecute and cancelled in
         * onPostExecute, and it cannot be dismissed in between.
         */
        private ProgressDialog Dialog = new ProgressDialog(SubmitComplaintActivity.this, R.style.CustomDialog);


        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            APIRequests jsonParser = new APIRequests(getApplicationContext());
            // Field names are the server's form keys, and complaintSubId is sent as its decimal
            // text.
            List<NameValuePair> nvp = new ArrayList<NameValuePair>();
            nvp.add(new BasicNameValuePair("macID", macId));
            nvp.add(new BasicNameValuePair("appKey", appKey));
            nvp.add(new BasicNameValuePair("complaintSubType", complaintSubId + ""));
            nvp.add(new BasicNameValuePair("version", version));
            if(isRecharge) {
                nvp.add(new BasicNameValuePair("mobileNo", phoneNumber));
            }
            // The image and its file name are sent as a pair, and only when a picture was
            // successfully encoded.
            if (!TextUtils.isEmpty(encodedImage)) {
                nvp.add(new BasicNameValuePair("complaintDoc", encodedImage));
                nvp.add(new BasicNameValuePair("fileName", filenamee));
            }
            // Runs off the UI thread; the raw response text goes to onPostExecute.
            String data = jsonParser.postRequest(params[0], nvp);
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.cancel();
            try {
                // The response must be a JSON object with a boolean "status". A parse failure or a
                // missing key ends in the catch below, with no toast shown.
                JSONObject jsonResponse = new JSONObject(result);
                Log.e("result", result);
                if(jsonResponse.getBoolean("status")) {
                    Intent i = new Intent(SubmitComplaintActivity.this, ComplaintHomeActivity.class);
                    // Clears the activities above the home screen before this one finishes, so
                    // Back does not return to the submitted form.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();                    Toast.makeText(SubmitComplaintActivity.this, R.string.complaint_success_message, Toast.LENGTH_SHORT).show();
                }
                else {
                    // A missing "message" throws JSONException into the catch. The text is matched
                    // case-insensitively against one exact phrase to pick the invalid-number
                    // toast.
                    String message=jsonResponse.getString("message");
                    if(message !=null && message.equalsIgnoreCase("Invalid mobile number."))
                        Toast.makeText(SubmitComplaintActivity.this, R.string.complaint_error_message_invalid_mobile_no, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(SubmitComplaintActivity.this, R.string.complaint_error_message, Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException e) {
                ErrorReporting.reportError(e, getClass().getName(),regUser);
                e.printStackTrace();
            }
        }
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_complaint);
        helperFn=new HelperFunctions(this);
        // The customer name is passed with every error report from this screen.
        regUser=helperFn.getCustomerName();
        add_screenshots = findViewById(R.id.add_screenshots);
        add_screenshots.setOnClickListener(this);
        txt_attachment = findViewById(R.id.txt_attachment);
        txt_attachment.setOnClickListener(this);
        txt_rem_attachment = findViewById(R.id.txt_rem_attachment);
        txt_rem_attachment.setOnClickListener(this);
        phone_number=findViewById(R.id.phone_number);
        show_image = findViewById(R.id.screenshot_image);
        filename = findViewById(R.id.screenshot_name);
        customer_name = findViewById(R.id.customer_name);
        version_number = findViewById(R.id.txt_version_code);
        sendButton = findViewById(R.id.send_complaint_button);
        sendButton.setOnClickListener(this);
        Intent intent = getIntent();
        // Both ids default to 0 when absent, so a missing complaintId matches recharge mode only
        // if the resource number is 0.
        complaintSubId =intent.getIntExtra("complaintSubId",0);
        complaintId=intent.getIntExtra("complaintId",0);
        String strRechargeComplaintId=getString(R.string.recharge_complaintType);
        // The recharge type id is kept as a string resource and parsed here; text that is not a
        // number would throw NumberFormatException.
        if(Integer.parseInt(strRechargeComplaintId)==complaintId){
            isRecharge=true;
            phone_number.setVisibility(View.VISIBLE);
        }
        try {
            // The versionName is shown on screen and also sent as the "version" request field.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Log.e("App Version ", version);
            version_number.setText(" : " + version);
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporting.reportError(e, getClass().getName(),regUser);
            e.printStackTrace();
        }
        db=new DatabaseHelper(this);
        helperIMPS=new HelperIMPS(SubmitComplaintActivity.this);

        // Endpoint for the POST, built from the server address resource.
        url=getString(R.string.ip) + "/feedback/register-complaint/";
        macId=helperIMPS.getMacID();
        appKey=getString(R.string.appKey);
        // Only the first stored account row is used, and the displayed name comes from the key
        // record for its "acno".
        ArrayList<HashMap<String,String>> list1=db.getAll_acntDetails();
        if(list1!=null) {
            HashMap<String, String> getaccounts = list1.get(0);
            if(getaccounts!=null) {
                Log.e("asdf acno ", getaccounts.get("acno"));
                HashMap<String, String> get_acnt = db.getKey(getaccounts.get("acno"));
                if (get_acnt != null) {
                    customer_name.setText(get_acnt.get("name"));
                }
            }
        }

        // Used only when sending, to refuse the request while offline.
        cd = new ConnectionDetector(getApplicationContext());
    }

    /**
     * Builds one image GET_CONTENT intent per activity that can handle it, skipping two listed
     * packages, and restricts each to local content.
     */
    public void openAttachment() {
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        Intent captureIntent = new Intent();
        captureIntent.setType("image/*");
        captureIntent.setAction(Intent.ACTION_GET_CONTENT);
        final PackageManager packageManager = getPackageManager();
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            String packageName = res.activityInfo.packageName;
            if (!(packageName.equals("com.google.android.apps.plus") || packageName.equals("com.google.android.apps.docs"))) {
                final Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                intent.setPackage(packageName);
                cameraIntents.add(intent);
            }
        }
        // first entry becomes the chooser's target, the remaining ones are offered as initial intents
        final Intent galleryIntent = cameraIntents.remove(0);
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Picture");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        // The chosen image comes back to onActivityResult under PICK_IMAGE_REQUEST.
        startActivityForResult(chooserIntent, PICK_IMAGE_REQUEST);
    }

}
