/*
 * Activity for the PAN card step of account opening: it captures a PAN photo with the camera,
 * restores earlier saved document images (PAN, passport, visa, selfie, proof) from the local
 * database, and submits them with the account-opening JSON it received. onCreate reads the intent
 * extras, wires the capture and next buttons, and fills the Bitmap fields through the bind
 * methods. A camera result is downsampled, shown, saved back to the database and kept in photo.
 * The next button runs OutwardSync, which encodes each Bitmap field as Base64 JPEG, posts the
 * request, and on success opens the result screen with the returned reference ID.
 */
package com.norriria.accountopening;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.Enumes;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Ac_openPANActivity extends BaseActivity {

    ConnectionDetector cd;
    private ImageView imageView;
    HelperFunctions helperFn;
    private String regUser;
    DatabaseHelper db;
    /**
     * StrAcopenobj is the JSON text passed in the "Acopenobj" extra and becomes the base of the
     * request body; url is set by the background task just before posting.
     */
    String url, ip,StrAcopenobj;
    String ActTitle;
    /**
     * Read from the "IsNRI" extra, defaulting to false; when true the request also carries
     * passport and visa images.
     */
    Boolean  IsNRI;
    static final String colImgSelfie = "ImgSelfie";
    /**
     * These int codes identify each document image in the database; onCreate passes them to
     * db.getImage, and the capture path saves under ImgPAN.
     */
    static final int  ImgSelfie  = 1;
    static final String colImgProof = "ImgProof";
    static final int  ImgProof  = 2;
    static final String colImgPAN = "ImgPAN";
    static final int  ImgPAN  = 3;
    static final String colImgPassport = "ImgPassport";
    static final int  ImgPassport  = 4;
    static final String colImgVisa = "ImgVisa";
    static final int  ImgVisa  = 5;

    /**
     * Reused for each of the five lookups in onCreate, so it only holds the last map fetched.
     */
    HashMap<String, String> hashImg;

    // The Activity Request Code is an identifier for this request
    static final int CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE = 1777;
    /**
     * Must match the code checked in onRequestPermissionsResult; the camera result instead uses
     * 1777.
     */
    final int CAMERA_PERMISSION_REQUEST_CODE = 200;

    /**
     * PAN image; while null GetimageString returns "" and the request leaves out PANCardImage.
     */
    Bitmap photo = null;
    Bitmap Bpassport = null, Bvisa = null;
    Bitmap BSelfie = null;
    Bitmap BProof = null;

    /**
     * Decodes in two passes, first reading only the dimensions and then decoding at a reduced
     * sample size in RGB_565, which uses 2 bytes per pixel. Example with a 4000x3000 file and
     * 1000x1000 bounds: height gives round(3000/1000)=3; width 4000/3=1333 is still over 1000, so
     * the factor is replaced by round(4000/1000)=4, giving about 1000x750.
     */
    public static Bitmap decodeSampledBitmapFromFile(String imagePath, int reqWidth, int reqHeight)
    {
        Bitmap Bitmapobj;
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath,options);
        
        // Calculate inSampleSize
        int inSampleSize = 1;
        
        final int height = options.outHeight;
        final int width = options.outWidth;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        if(height > reqHeight){inSampleSize=Math.round((float)height/(float)reqHeight);}
        // The width check replaces the factor rather than multiplying it, and only runs when the
        // height-based factor still leaves the image too wide.
        if((width/inSampleSize)>reqWidth){inSampleSize=Math.round((float)width/(float)reqWidth);}
        
        options.inSampleSize=inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmapobj = BitmapFactory.decodeFile(imagePath,options);
        return Bitmapobj;
        
    }
    /**
     * Runs the submission off the UI thread; onPreExecute shows a non-cancelable dialog that
     * onPostExecute dismisses on every path.
     */
    private class OutwardSync extends AsyncTask<String, String, HashMap<String, String>>
    {
        /**
         * Built when the task is constructed, which happens on the UI thread from the next button.
         */
        private ProgressDialog prgDialog = new ProgressDialog(Ac_openPANActivity.this, R.style.CustomDialog);

        @Override
        protected HashMap<String, String> doInBackground(String... params)
        {
            // If StrAcopenobj fails to parse, parameters stays null and is still handed to the
            // request below.
            JSONObject parameters=null;
            try
            {
                // Encoded first only to decide whether the PAN field is sent; the encoding is done
                // again when the value is put.
                String imgStr = GetimageString();
                parameters=new JSONObject(StrAcopenobj);

                // Selfie and proof are always put, as "" when their Bitmap is null.
                parameters.put("Photo",GetSelfiestring());
                parameters.put("IDProof", GetProofstring());
                if(!imgStr.equals(""))
                {
                    parameters.put("PANCardImage", GetimageString());
                }
                // IsNRI is unboxed here; it is set in onCreate before the button can start this
                // task.
                if(IsNRI) {
                    parameters.put("Passport", GetPassportString());
                    parameters.put("Visa",GetVisastring());
                }
            }
            catch (JSONException e)
            {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                e.printStackTrace();
            }
            url = ip + "/accounts/acc-opening-request/";
            APIRequests APIRequestsObj = new APIRequests(Ac_openPANActivity.this);
            // The returned map carries "Status" and "Result"; a null map is handled as a generic
            // failure in onPostExecute.
            HashMap<String, String> result = APIRequestsObj.OutwardSyncJSON(url, parameters);
            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            prgDialog.dismiss();
            if(result!=null) {
                String APIStatus = result.get("Status");
                String APIResult = result.get("Result");
                // Status must be the name of an Enumes.APIResponse constant; only HTTP_OK leads to
                // the result screen, every other constant shows the failure toast.
                Enumes.APIResponse APIObj = Enumes.APIResponse.valueOf(APIStatus);
                switch (APIObj) {
                    case HTTP_OK:
                        // Stays "" when the response lacks accountOpenID or is not JSON, and the
                        // result screen is still opened with it.
                        String RefID = "";
                        try {
                            JSONObject Response = new JSONObject(APIResult);
                            RefID = Response.getString("accountOpenID");
                        } catch (JSONException e) {
                            ErrorReporting.reportError(e, getClass().getName(), regUser);
                            e.printStackTrace();
                        }
                        Intent ResultScr = new Intent(Ac_openPANActivity.this, Ac_openAlertActivity.class);
                        ResultScr.putExtra("ActTitle", ActTitle);
                        ResultScr.putExtra("RefID", RefID);
                        startActivity(ResultScr);
                        // Finishing removes this step from the back stack once the request has
                        // been registered.
                        finish();
                        break;
                    default:
                        Toast.makeText(Ac_openPANActivity.this, R.string.account_opening_request_failed, Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(Ac_openPANActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            }
         }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage(getString(R.string.registering_ac_opening_request));
            prgDialog.setCancelable(false);
            prgDialog.show();
        }
    }

    /**
     * Compresses to JPEG at quality 50 and Base64-encodes with flag 2 (NO_WRAP), so the string has
     * no line breaks; returns "" when no passport image is loaded. The four getters below follow
     * the same steps for their own Bitmap.
     */
    public String GetPassportString() {
        if (this.Bpassport != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            this.Bpassport.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            return Base64.encodeToString(stream.toByteArray(), 2);
        }
        return "";
    }

    /**
     * Proof image as a Base64 JPEG, or "" when none is loaded.
     */
    public String GetProofstring() {
        if (this.BProof != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            this.BProof.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            return Base64.encodeToString(stream.toByteArray(), 2);
        }
        return "";
    }

    /**
     * Selfie image as a Base64 JPEG, or "" when none is loaded.
     */
    public String GetSelfiestring() {
        if (this.BSelfie != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            this.BSelfie.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            return Base64.encodeToString(stream.toByteArray(), 2);
        }
        return "";
    }

    /**
     * Visa image as a Base64 JPEG, or "" when none is loaded.
     */
    public String GetVisastring() {
        if (this.Bvisa != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            this.Bvisa.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            return Base64.encodeToString(stream.toByteArray(), 2);
        }
        return "";
    }

    /**
     * PAN image as a Base64 JPEG; onActivityResult also uses it to store the captured photo.
     */
    public String GetimageString() {
        if (this.photo != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            this.photo.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            return Base64.encodeToString(stream.toByteArray(), 2);
        }
        return "";
    }

    /**
     * Decodes the "ImgPAN" value of the map with default Base64 flags into photo and shows it. An
     * absent key gives a null string whose isEmpty call throws, which the catch reports;
     * undecodable bytes give a null Bitmap.
     */
    public void bindImage(HashMap<String, String> hashImg) {
        try {
            String imgStr = (String) hashImg.get("ImgPAN");
            if (!imgStr.isEmpty()) {
                byte[] b = Base64.decode(imgStr, 0);
                Bitmap mImage = BitmapFactory.decodeByteArray(b, 0, b.length);
                this.photo = mImage;
                this.imageView.setImageBitmap(mImage);
            }
        } catch (Exception e) {
            ErrorReporting.reportError(e, getClass().getName(), this.regUser);
            e.printStackTrace();
        }
    }

    /**
     * Restores the passport Bitmap for submission only; it is never shown on this screen.
     */
    public void bindPassport(HashMap<String, String> hashImg) {
        try {
            String imgStr = (String) hashImg.get("ImgPassport");
            if (!imgStr.isEmpty()) {
                byte[] b = Base64.decode(imgStr, 0);
                this.Bpassport = BitmapFactory.decodeByteArray(b, 0, b.length);
            }
        } catch (Exception e) {
            ErrorReporting.reportError(e, getClass().getName(), this.regUser);
            e.printStackTrace();
        }
    }

    /**
     * Restores the proof Bitmap from the "ImgProof" value for submission.
     */
    public void bindProof(HashMap<String, String> hashImg) {
        try {
            String imgStr = (String) hashImg.get("ImgProof");
            if (!imgStr.isEmpty()) {
                byte[] b = Base64.decode(imgStr, 0);
                this.BProof = BitmapFactory.decodeByteArray(b, 0, b.length);
            }
        } catch (Exception e) {
            ErrorReporting.reportError(e, getClass().getName(), this.regUser);
            e.printStackTrace();
        }
    }

    /**
     * Restores the selfie Bitmap from the "ImgSelfie" value for submission.
     */
    public void bindSelfie(HashMap<String, String> hashImg) {
        try {
            String imgStr = (String) hashImg.get("ImgSelfie");
            if (!imgStr.isEmpty()) {
                byte[] b = Base64.decode(imgStr, 0);
                this.BSelfie = BitmapFactory.decodeByteArray(b, 0, b.length);
            }
        } catch (Exception e) {
            ErrorReporting.reportError(e, getClass().getName(), this.regUser);
            e.printStackTrace();
        }
    }

    /**
     * Restores the visa Bitmap from the "ImgVisa" value for submission.
     */
    public void bindVisa(HashMap<String, String> hashImg) {
        try {
            String imgStr = (String) hashImg.get("ImgVisa");
            if (!imgStr.isEmpty()) {
                byte[] b = Base64.decode(imgStr, 0);
                this.Bvisa = BitmapFactory.decodeByteArray(b, 0, b.length);
            }
        } catch (Exception e) {
            ErrorReporting.reportError(e, getClass().getName(), this.regUser);
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When LogOut returns 1 the touch is swallowed, so no view on this screen receives it.
        if (this.helperFn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     *  Following method will be called when Camera Activity returns a result
     * @param requestCode - This is the request code which various sub-activities return their results
     * @param resultCode - Returns the result of request made to sub-Activity
     * @param data - The intent with additional data to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            File file = null;
            // resultCode is not checked; whether the camera wrote the fixed file decides if there
            // is a new image.
            if (requestCode == 1777)
            {
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                // Same path as the EXTRA_OUTPUT file set by the capture button; the two must stay
                // in step.
                file = new File(directory,File.separator+"image_LnOpen"+".jpg");
                if (file.exists())
                {
                    // Decode the captured file and store it as the PAN image
                    this.photo = decodeSampledBitmapFromFile(file.getAbsolutePath(),1000,1000);
                    this.imageView.setImageBitmap(this.photo);
                    // Saves the re-encoded PAN image under the ImgPAN code so onCreate can restore
                    // it when the screen is opened again.
                    db.insertImgSelfie(GetimageString(),ImgPAN,"");
                }
            }
            // Deleting the file after handling means a later cancelled capture finds no file and
            // leaves photo unchanged.
            if (file != null) file.delete();
        }
        catch (Exception ex)
        {
            ErrorReporting.reportError(ex, getClass().getName(), regUser);
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_open_pan);
        // Base address of the server; OutwardSync appends the account-opening path to it.
        ip = getString(R.string.ip);
        Intent lIntent = getIntent();
        ActTitle = lIntent.getStringExtra("ActTitle");
        IsNRI = lIntent.getBooleanExtra("IsNRI",false);
        StrAcopenobj = lIntent.getStringExtra("Acopenobj");
        // Preview of the PAN image; bindImage and onActivityResult both write to it.
        this.imageView = findViewById(R.id.imageView3);
        Button capturePANImage = findViewById(R.id.button3);
        cd = new ConnectionDetector(this);
        helperFn = new HelperFunctions(this);
        regUser = helperFn.getCustomerName();
        capturePANImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The camera app writes the full-size photo to the file passed as "output" instead
                // of returning a thumbnail.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File directory = new ContextWrapper(Ac_openPANActivity.this.getApplicationContext()).getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File imageFile = new File(directory, File.separator + "image_LnOpen" + ".jpg");
                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared for the app.
                takePictureIntent.putExtra("output", FileProvider.getUriForFile(Ac_openPANActivity.this.getApplicationContext(), Ac_openPANActivity.this.getApplicationContext().getPackageName() + ".provider", imageFile));
                // Below API 33 storage write permission is requested along with the camera permission
                if (Build.VERSION.SDK_INT < 33) {
                    if (ContextCompat.checkSelfPermission(Ac_openPANActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Ac_openPANActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Ac_openPANActivity.this.startActivityForResult(takePictureIntent, Ac_openPANActivity.CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE);
                    } else {
                        // After the user grants, the camera is not opened automatically;
                        // onRequestPermissionsResult only shows a toast and the button must be
                        // tapped again.
                        ActivityCompat.requestPermissions(Ac_openPANActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Ac_openPANActivity.this.CAMERA_PERMISSION_REQUEST_CODE);
                    }
                } else if (ContextCompat.checkSelfPermission(Ac_openPANActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Ac_openPANActivity.this.startActivityForResult(takePictureIntent, Ac_openPANActivity.CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE);
                } else {
                    ActivityCompat.requestPermissions(Ac_openPANActivity.this, new String[]{Manifest.permission.CAMERA}, Ac_openPANActivity.this.CAMERA_PERMISSION_REQUEST_CODE);
                }
            }

        });
        ((Button) findViewById(R.id.btnnext5)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Submission only starts when a connection is reported; otherwise a toast asks the
                // user to check settings.
                if (cd.isConnectingToInternet()) {
                    // No parameters are needed because doInBackground reads everything from the
                    // activity's fields.
                    new OutwardSync().execute(new String[0]);
                } else {
                    Toast.makeText(Ac_openPANActivity.this.getApplicationContext(), R.string.no_internet_connection_please_check_your_connection_settings_and_try_again, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The database is only used by the camera result after onCreate, so creating it after the
        // listeners is enough.
        db = new DatabaseHelper(this);
        // A null map means no saved row for that code, and the matching Bitmap field stays null.
        hashImg = db.getImage(ImgPAN);
        if (hashImg != null) {
            bindImage(hashImg);
        }
        hashImg = db.getImage(ImgPassport);
        if (hashImg != null) {
            bindPassport(hashImg);
        }
        hashImg = db.getImage(ImgVisa);
        if (hashImg != null) {
            bindVisa(hashImg);
        }
        hashImg = db.getImage(ImgSelfie);
        if (hashImg != null) {
            bindSelfie(hashImg);
        }
        hashImg = db.getImage(ImgProof);
        if (hashImg != null) {
            bindProof(hashImg);
        }
    }
    /**
     * This method will be called when the camera permission is requested with the user response
     * @param requestCode - Permission code
     * @param permissions- Array of permissions requested
     * @param grantResults -  Results for the requested permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is checked, which is CAMERA because it comes first in both request
        // arrays.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && grantResults.length > 0)
        {
            switch (grantResults[0])
            {
                case PackageManager.PERMISSION_GRANTED:
                    Toast.makeText(this, R.string.camera_permission_granted,Toast.LENGTH_SHORT).show();
                    break;
                case PackageManager.PERMISSION_DENIED: {
                    {
                        String permissionMsg = "";
                        // The message matches what the capture button asked for: storage and
                        // camera below API 33, camera only from 33.
                        if(android.os.Build.VERSION.SDK_INT < 33)
                            permissionMsg = "File access and camera permission required. Please enable permissions under 'Permission'";
                        else
                            permissionMsg = "Camera permission required. Please enable camera permission under 'Permission'";
                        new AlertDialog.Builder(this)
                                .setTitle("Permission Needed")
                                .setMessage(permissionMsg)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens this app's details page in system settings, where
                                        // the user can enable the denied permission.
                                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        i.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(i);
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })

                                .create()

                                .show();
                    }
                    break;
                }
                // Reached for any result value other than granted or denied.
                default:
                    Toast.makeText(this, R.string.camera_permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
