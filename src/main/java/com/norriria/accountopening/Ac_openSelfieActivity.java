/*
 * Lets the user take a selfie with an external camera app, shows it, stores it as Base64 JPEG text
 * through DatabaseHelper under image key 1, and passes the account-opening data on to the proof
 * screen. onCreate first restores any saved image through bindImage, so photo may already be set
 * before any capture. The capture button checks permissions and starts the camera with a
 * FileProvider URI for image_LnOpen.jpg in the app's external pictures directory. onActivityResult
 * reads that file back, downsamples it, saves it and deletes it. The next button goes on only once
 * Validate finds a photo.
 */
package com.norriria.accountopening;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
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
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Ac_openSelfieActivity extends BaseActivity {
    /**
     * Image key passed to both db.getImage and db.insertImgSelfie for the selfie; the visa screen
     * uses 5.
     */
    static final int ImgSelfie = 1;
    /**
     * Request code matched in onActivityResult; results for any other request code are ignored.
     */
    static final int CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE = 1777;
    /**
     * Request code matched in onRequestPermissionsResult for both the camera-only and the
     * camera-plus-storage requests.
     */
    final int CAMERA_PERMISSION_REQUEST_CODE = 200;
    /**
     * Current selfie, set either by bindImage from the database or by a new capture; while it is
     * null, Validate blocks the next button.
     */
    Bitmap photo = null;
    /**
     * Map key under which db.getImage returns the Base64 image text.
     */
    static final String colImgSelfie = "ImgSelfie";
    DatabaseHelper db;
    private ImageView imageView;
    HelperFunctions helperFn;
    private String regUser;
    Boolean IsNRI;
    /**
     * Extras from the launching Intent, forwarded to the proof screen.
     */
    String ActTitle, StrAcopenobj;
    HashMap<String, String> hashImg;

    /**
     * Decodes an image file scaled down so neither side is much over reqWidth x reqHeight. A
     * bounds-only first pass means the full-size bitmap is never allocated. Example: a photo 4000
     * wide and 3000 high with 1000x1000 gives inSampleSize round(3000/1000)=3. Then 4000/3=1333 is
     * still over 1000, so inSampleSize becomes round(4.0)=4, which yields about 1000x750.
     */
    public static Bitmap decodeSampledBitmapFromFile(String imagePath,
                                                     int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(imagePath, options);

        // Calculate inSampleSize
        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        // RGB_565 stores two bytes per pixel and no alpha, half the memory of the default
        // ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if (height > reqHeight) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
        }

        // The width check starts from the height-based factor and replaces it only if the width
        // still exceeds reqWidth. In that case width/reqWidth is above the old factor, so the new
        // rounded factor is never smaller.
        int expectedWidth = width / inSampleSize;
        if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }
        options.inSampleSize = inSampleSize;
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }


    /**
     * Recompresses photo as JPEG at quality 50 and returns it as Base64 on one line, since NO_WRAP
     * omits line breaks. Returns an empty string when photo is null or encoding throws.
     */
    public String GetimageString() {


        String imgString = "";
        try {
            if (photo != null) {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                byte[] imageBytes = baos.toByteArray();

                imgString = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                Log.e("imgString", "length " + imgString.length());

            }
        } catch (Exception ex) {
            ErrorReporting.reportError(ex,this.getClass().getName(), regUser);
            Log.e("from GetimageString", ex.getMessage());

        }
        return imgString;
    }

    /**
     * Check for the next button: shows a toast and returns false while no selfie is loaded.
     */
    public boolean Validate() {

        if (photo == null) {

            Toast.makeText(this, R.string.take_a_selfie, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Turns the Base64 text stored under colImgSelfie back into a bitmap and shows it, so a selfie
     * saved earlier satisfies Validate without a new capture. Exceptions are reported through
     * ErrorReporting.
     */
    public void bindImage(HashMap<String, String> hashImg) {

        try {
            // Flag 0 is Base64.DEFAULT, which also reads the NO_WRAP text written by
            // GetimageString.
            byte[] byt = Base64.decode(hashImg.get(colImgSelfie), 0);
            photo = BitmapFactory.decodeByteArray(
                    byt, 0, byt.length);

            imageView.setImageBitmap(photo);

        } catch (Exception ex) {
            ErrorReporting.reportError(ex,this.getClass().getName(), regUser);
            ex.printStackTrace();
        }

    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {


        // When LogOut returns 1, the event is swallowed by returning false without calling super,
        // so no view on this screen receives it.
        int res = helperFn.LogOut();

        if (res == 1)

            return false;


        return super.dispatchTouchEvent(me);
    }

    /**
     * The camera app was told to write the full-size photo to image_LnOpen.jpg, so the result is
     * read from that file rather than from data. resultCode is only logged; what matters is
     * whether the file exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        File fls = null;
        try {
            if (requestCode == CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE) {

                Log.e("Photoss", "'" + resultCode);


                    try {
                        ContextWrapper cw = new ContextWrapper(getApplicationContext());
                        File directory = cw.getExternalFilesDir(Environment.DIRECTORY_PICTURES);


                        fls = new File(directory, File.separator + "image_LnOpen.jpg");

                        if (fls.exists()) {

                            // Caps the decoded selfie near 1000x1000 before it is shown and
                            // stored.
                            photo = decodeSampledBitmapFromFile(fls.getAbsolutePath(), 1000, 1000);

                            imageView.setImageBitmap(photo);

                            // Saves the recompressed JPEG under key ImgSelfie, the same key
                            // onCreate reads back with getImage.
                            db.insertImgSelfie(GetimageString(), ImgSelfie, "");
                        } else
                            Log.e("asd", "File not");

                    } catch (Exception ex) {
                        ErrorReporting.reportError(ex,this.getClass().getName(), regUser);
                        Log.e("", "INSIDE CAPTURE_IMAGE_FULLSIZE_ EXCEPTION");
                    }




            }
            // Deleting the file after reading it means a later result finds a file only if the
            // camera wrote a new one. fls stays null for other request codes.
            if (fls != null) {
                fls.delete();
            }

        } catch (Exception ex) {
            ErrorReporting.reportError(ex,this.getClass().getName(), regUser);
           ex.printStackTrace();
        }

    }


    /**
     * Reads the Intent extras, restores a previously saved selfie, then wires up the capture and
     * next buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_open_selfie);
        helperFn = new HelperFunctions(Ac_openSelfieActivity.this);
        regUser = helperFn.getCustomerName();
        Intent intent = getIntent();
        ActTitle = intent.getStringExtra("ActTitle");
        // IsNRI defaults to false when the extra is missing.
        IsNRI = intent.getBooleanExtra("IsNRI", false);
        StrAcopenobj=(intent.getStringExtra("Acopenobj"));
        imageView = findViewById(R.id.imageView1);
        db = new DatabaseHelper(this);

        // hashImg is null when nothing is stored under key 1, and the image view then stays empty.
        hashImg = db.getImage(Ac_openSelfieActivity.ImgSelfie);
        if (hashImg != null) {
            bindImage(hashImg);
        }

        // An empty builder sets a process-wide VM policy with no checks enabled, replacing any
        // policy set earlier.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        final Button button = findViewById(R.id.button1);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

                // The same file name is read back in onActivityResult, so the two must match.
                File fls = new File(directory, File.separator + "image_LnOpen.jpg");

                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared for the app; otherwise getUriForFile throws IllegalArgumentException.
                Uri contentUri = FileProvider.getUriForFile(Ac_openSelfieActivity.this.getApplicationContext(),
                        Ac_openSelfieActivity.this.getApplicationContext().getPackageName()+".provider", fls);

                // With EXTRA_OUTPUT set, the camera app writes the full-size image to this URI.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);

                int currentapiVersion = Build.VERSION.SDK_INT;

                // Below API 33 (TIRAMISU), both camera and storage-write permission are needed;
                // from 33 on, only camera. When one is missing, the code only makes the request,
                // and the user must tap again after granting to open the camera.
                if (currentapiVersion < Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(Ac_openSelfieActivity.this, android.Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(Ac_openSelfieActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                    PackageManager.PERMISSION_GRANTED) {
                        startActivityForResult(takePictureIntent, CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE);
                    } else {
                        ActivityCompat.requestPermissions(Ac_openSelfieActivity.this,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_PERMISSION_REQUEST_CODE);
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(Ac_openSelfieActivity.this, android.Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        startActivityForResult(takePictureIntent, CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE);
                    } else {
                        ActivityCompat.requestPermissions(Ac_openSelfieActivity.this,
                                new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
                    }
                }
            }
        });

        final Button button2 = findViewById(R.id.btnnext3);
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Validate shows its own toast before returning false.
                if(Validate() == false) return;

                JSONObject s = null;
                try {

                    // The Acopenobj extra is parsed as JSON and then forwarded as text; a parse
                    // failure is reported.
                    s = new JSONObject(StrAcopenobj);
                    Log.e("Acopenobj", "fields " + s.length());
                } catch (JSONException e) {
                    ErrorReporting.reportError(e,this.getClass().getName(), regUser);
                    Log.e("", "exception from  onclick");
                    // Get stack trace
                    e.printStackTrace();
                }

                Intent intent = new Intent(Ac_openSelfieActivity.this, Ac_openProofActivity.class);
                intent.putExtra("IsNRI",IsNRI);
                intent.putExtra("Acopenobj",s.toString());
                intent.putExtra("ActTitle",ActTitle);
                startActivity(intent);
                // finish removes this screen so it is not left on the back stack behind the proof
                // screen.
                finish();
            }
        });


    }


    /**
     * Handles only CAMERA_PERMISSION_REQUEST_CODE and reads only grantResults[0]. That entry is
     * the camera, since camera comes first in both request arrays.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults is empty when the permission request was cancelled
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            int grantCamera = grantResults[0];

            // Granting only shows a toast; the capture starts on the next tap of the capture
            // button.
            if (grantCamera == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                Toast.makeText(this, R.string.camera_permission_granted, Toast.LENGTH_SHORT).show();
            } else if (grantCamera == PackageManager.PERMISSION_DENIED){
                String message;
                int currentapiVersion = Build.VERSION.SDK_INT;
                // Below API 33 the message also names file access, because storage permission was
                // requested alongside the camera.
                if (currentapiVersion < Build.VERSION_CODES.TIRAMISU) {
                     message = "File access and camera permission required. " +
                            "Please enable permissions under 'Permission'";
                }
                else {
                     message = "Camera permission required. " +
                            "Please enable camera permission under 'Permission'";
                }


                // Show dialog to redirect user to app settings
                new AlertDialog.Builder(this)
                        .setTitle("Permission Needed")
                        .setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Opens this app's page in system settings so the user can grant
                                // the denied permission by hand.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            } else {
                // Reached for grant values other than granted or denied.
                Toast.makeText(this, R.string.camera_permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
