/*
 * Lets the user photograph a visa with an external camera app, shows it, stores it as Base64 JPEG
 * text through DatabaseHelper under image key 5, and forwards the account-opening JSON to
 * Ac_Open_SB_CDCCActivity. onCreate first restores any saved image through bindImage, so photo may
 * already be set before any capture. The capture button checks permissions and starts the camera
 * with a FileProvider URI for image_LnOpen.jpg, the same file name the selfie screen uses.
 * onActivityResult decodes, stores and deletes that file. The next button goes on only once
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

public class Ac_openVisaActivity extends BaseActivity {
    /**
     * Image key for the visa picture, used with both db.getImage and db.insertImgSelfie; the
     * selfie screen uses 1.
     */
    static final int ImgVisa = 5;
    /**
     * Request code matched in onActivityResult; results for other request codes are ignored.
     */
    static final int CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE = 1777;
    final int CAMERA_PERMISSION_REQUEST_CODE = 200;
    /**
     * Map key under which db.getImage returns the Base64 visa text.
     */
    static final String colImgVisa = "ImgVisa";
    DatabaseHelper db;

    /**
     * Set by bindImage or by a capture; Validate requires it to be non-null.
     */
    Bitmap photo = null;
    private ImageView imageView;
    HelperFunctions helperFn;
    private String regUser;
    HashMap<String, String> hashImg;
    private String StrAcopenobj;

    /**
     * Decodes an image file scaled down near reqWidth x reqHeight after a bounds-only pass.
     * Example: a photo 3000 wide and 4000 high with 1000x1000 gives inSampleSize
     * round(4000/1000)=4. Then 3000/4=750 is within 1000, so 4 stays and the result is about
     * 750x1000.
     */
    public static Bitmap decodeSampledBitmapFromFile(String imagePath,
                                                     int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Returns no bitmap here; it only fills outWidth and outHeight.
        BitmapFactory.decodeFile(imagePath, options);

        // Calculate inSampleSize
        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Two bytes per pixel and no alpha, half the memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if (height > reqHeight) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
        }

        // The width factor replaces the height factor only when the width still exceeds reqWidth,
        // and it is then never smaller.
        int expectedWidth = width / inSampleSize;
        if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }
        options.inSampleSize = inSampleSize;
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // inJustDecodeBounds was cleared just above, so this call allocates the scaled bitmap.
        return BitmapFactory.decodeFile(imagePath, options);
    }


    /**
     * Recompresses photo as JPEG at quality 50 and returns single-line Base64 text. Returns an
     * empty string when photo is null or encoding throws.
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
     * Shows the scan-your-visa toast and returns false while no image is loaded.
     */
    public boolean Validate() {

        if (photo == null) {

            Toast.makeText(this, R.string.scan_your_visa, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Restores a visa image saved earlier, so Validate passes without a new scan. Exceptions are
     * reported through ErrorReporting.
     */
    public void bindImage(HashMap<String, String> hashImg) {

        try {
            // Flag 0 is Base64.DEFAULT, which also reads the NO_WRAP text from GetimageString.
            byte[] byt = Base64.decode(hashImg.get(colImgVisa), 0);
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


        // When LogOut returns 1, the touch is dropped without reaching super, so no view responds.
        int res = helperFn.LogOut();

        if (res == 1)

            return false;


        return super.dispatchTouchEvent(me);
    }


    /**
     * Reads the full-size photo that the camera app wrote to image_LnOpen.jpg rather than anything
     * in data. resultCode is not checked; only the file's existence decides.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        File fls = null;

        try {
            if (requestCode == CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE) {


                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

                fls = new File(directory, File.separator + "image_LnOpen.jpg");

                if (fls.exists()) {

                    // Caps the decoded visa image near 1000x1000 before it is shown and stored.
                    photo = decodeSampledBitmapFromFile(fls.getAbsolutePath(), 1000, 1000);

                imageView.setImageBitmap(photo);

                // Passes key ImgVisa, the same key onCreate reads back with getImage.
                db.insertImgSelfie(GetimageString(), ImgVisa, "");

            }

                // Deleting the capture after reading means a later result finds a file only if the
                // camera wrote a new one.
                if (fls != null) {
                    fls.delete();
                }


            }
        } catch (Exception ex) {
            ErrorReporting.reportError(ex,this.getClass().getName(), regUser);
            ex.printStackTrace();
        }

    }

    /**
     * Reads the Acopenobj extra, restores a saved visa image, then wires up the capture and next
     * buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_open_visa);
        helperFn = new HelperFunctions(Ac_openVisaActivity.this);
        regUser = helperFn.getCustomerName();
        Intent intent = getIntent();
        StrAcopenobj=(intent.getStringExtra("Acopenobj"));
        imageView = findViewById(R.id.imageView1);
        db = new DatabaseHelper(this);
        // hashImg is null when nothing is stored under key 5, and the image view then stays empty.
        hashImg = db.getImage(Ac_openVisaActivity.ImgVisa);
        if (hashImg != null) {
            bindImage(hashImg);
        }



        final Button button = findViewById(R.id.button1);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

                // Must match the file name read back in onActivityResult.
                File fls = new File(directory, File.separator + "image_LnOpen.jpg");

                // The authority must match a FileProvider declared for the app as package name
                // plus ".provider"; otherwise getUriForFile throws IllegalArgumentException.
                Uri contentUri = FileProvider.getUriForFile(Ac_openVisaActivity.this.getApplicationContext(),
                        Ac_openVisaActivity.this.getApplicationContext().getPackageName()+".provider", fls);

                // Makes the camera app write the full-size image to this URI.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);

                int currentapiVersion = Build.VERSION.SDK_INT;

                // Below API 33, camera and storage-write permission are both needed; from 33 on,
                // only camera. A missing permission only triggers the request, so the user must
                // tap again after granting.
                if (currentapiVersion < Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(Ac_openVisaActivity.this, android.Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(Ac_openVisaActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                    PackageManager.PERMISSION_GRANTED) {
                        startActivityForResult(takePictureIntent, CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE);
                    } else {
                        ActivityCompat.requestPermissions(Ac_openVisaActivity.this,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_PERMISSION_REQUEST_CODE);
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(Ac_openVisaActivity.this, android.Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        startActivityForResult(takePictureIntent, CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE);
                    } else {
                        ActivityCompat.requestPermissions(Ac_openVisaActivity.this,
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

                    // Parses the Acopenobj extra as JSON and then forwards it as text; a parse
                    // failure is reported.
                    s = new JSONObject(StrAcopenobj);
                    Log.e("Acopenobj", "fields " + s.length());
                } catch (JSONException e) {
                    ErrorReporting.reportError(e,this.getClass().getName(), regUser);
                    Log.e("", "exception from  onclick");
                    // Get stack trace
                    e.printStackTrace();
                }

                Intent intent = new Intent(Ac_openVisaActivity.this, Ac_Open_SB_CDCCActivity.class);
                intent.putExtra("Acopenobj",s.toString());
                // This screen always sends IsNRI as true and forwards no ActTitle.
                intent.putExtra("IsNRI",true);
                startActivity(intent);
                // finish keeps this screen off the back stack behind the next one.
                finish();
            }
        });


    }


    /**
     * Handles only CAMERA_PERMISSION_REQUEST_CODE and reads only grantResults[0], the camera entry
     * that is first in both request arrays.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults is empty when the permission request was cancelled
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            int grantCamera = grantResults[0];

            // Granting only shows a toast; the capture starts on the next tap.
            if (grantCamera == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                Toast.makeText(this, R.string.camera_permission_granted, Toast.LENGTH_SHORT).show();
            } else if (grantCamera == PackageManager.PERMISSION_DENIED){

                String message;
                int currentapiVersion = Build.VERSION.SDK_INT;
                // Below API 33 the message also names file access, because storage permission was
                // requested too.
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
                                // Opens this app's page in system settings so the denied
                                // permission can be granted by hand.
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
