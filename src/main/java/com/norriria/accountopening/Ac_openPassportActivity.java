/*
 * Runs the passport-photo step of an account-opening flow. A button launches the system camera,
 * which writes a full-size picture into a fixed file in the app's external Pictures folder.
 * onActivityResult then downsamples that file into the shared photo bitmap, shows it, hands its
 * Base64 JPEG to DatabaseHelper under slot 4 and deletes the file. onCreate decodes any image
 * already saved for that slot back into photo, so the step can be resumed. Next proceeds only once
 * photo is set and forwards the Acopenobj JSON text to Ac_openVisaActivity, while every touch is
 * first checked against helperFn.LogOut().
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

public class Ac_openPassportActivity extends BaseActivity {
    HelperFunctions helperFn;
    private ImageView imageView;
    /**
     * Ties the camera launch in the capture listener to the branch that handles its result in
     * onActivityResult.
     */
    static final int CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE = 1777;
    final int CAMERA_PERMISSION_REQUEST_CODE = 200;

    /**
     * Current passport picture, set by bindImage or onActivityResult and read by Validate and
     * GetimageString; null means no picture has been taken or restored yet.
     */
    Bitmap photo = null;
    private String regUser;
    /**
     * The map key that bindImage reads from the result of db.getImage; it must match the column
     * name the database returns.
     */
    static final String colImgPassport = "ImgPassport";
    /**
     * Slot number used both for db.getImage in onCreate and for db.insertImgSelfie after a
     * capture, so reading and writing stay on the same record.
     */
    static final int ImgPassport = 4;
    /**
     * Raw JSON text of the application, received from the previous screen and parsed only when
     * Next is pressed.
     */
    String StrAcopenobj;
    DatabaseHelper db;

    HashMap<String, String> hashImg;

    /**
     * Decodes the file at a reduced scale so that a full-size camera picture fits roughly within
     * reqWidth by reqHeight. The first pass reads only the dimensions; the second decodes the
     * pixels as RGB_565, at two bytes per pixel, with the chosen sample factor.
     */
    public static Bitmap decodeSampledBitmapFromFile(String imageFile, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile, options);

        // Calculate inSampleSize
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int inSampleSize = 1;

        // Height sets the first factor, and the width check replaces it if the width would still
        // be too large. Example: a 4000x3000 file with 1000x1000 limits gives round(3000/1000)=3;
        // the width is then 4000/3=1333, which is over 1000, so the factor becomes
        // round(4000/1000)=4.
        if (imageHeight > reqHeight) {
            inSampleSize = Math.round((float) imageHeight / (float) reqHeight);
        }

        int expectedWidth = imageWidth / inSampleSize;

        if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float) imageWidth / (float) reqWidth);

        }
        options.inSampleSize = inSampleSize;
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // BitmapFactory returns null when the file cannot be decoded, and the caller then stores
        // that null in photo.
        return BitmapFactory.decodeFile(imageFile, options);
    }

    /**
     * Returns the photo as a JPEG at quality 50, Base64-encoded without line breaks. It returns an
     * empty string when there is no photo or when encoding throws; the exception is reported and
     * logged rather than rethrown.
     */
    public String GetimageString() {
        String imgString = "";
        try {
            if (photo != null) {
                ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 50, stream1);
                byte[] byte_arr = stream1.toByteArray();

                imgString = Base64.encodeToString(byte_arr, Base64.NO_WRAP);
                Log.e("imgString", "length " + imgString.length());
            }
        } catch (Exception ex) {
            ErrorReporting.reportError(ex, getClass().getName(), regUser);
            Log.e("from GetimageString", ex.getMessage());
        }
        return imgString;
    }

    /**
     * Gate for the Next button: a captured or restored photo is its only requirement, and without
     * one the user is asked to scan the passport.
     */
    public boolean Validate() {
        if (photo == null) {
            Toast.makeText(this, R.string.scan_your_passport, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Restores a saved picture by decoding the Base64 text under colImgPassport. A missing value
     * throws, and the error is reported and swallowed; bytes that are not an image leave photo
     * null. regUser is still null here, because onCreate assigns it last.
     */
    public void bindImage(HashMap<String, String> hashImg) {
        try {
            byte[] imgBytes = Base64.decode(hashImg.get(colImgPassport), Base64.DEFAULT);
            photo = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
            imageView.setImageBitmap(photo);

        } catch (Exception e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When LogOut() returns 1, the event is returned as unhandled without being passed to any
        // view, so the screen ignores input.
        int logOut = helperFn.LogOut();
        if (logOut == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        File imagePath = null;
        try {
            // A picture counts as taken only if the shared file exists; resultCode is not
            // consulted. The path must match the one built in the capture listener.
            if (requestCode == CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE) {
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                imagePath = new File(directory, File.separator + "image_LnOpen.jpg");
                if (imagePath.exists()) {
                    photo = decodeSampledBitmapFromFile(
                            imagePath.getAbsolutePath(), 1000, 1000);
                    imageView.setImageBitmap(photo);
                    // The encoded image goes to db.insertImgSelfie immediately, using the same
                    // slot that onCreate reads through getImage.
                    db.insertImgSelfie(GetimageString(), ImgPassport, "");
                }
            }
            // Deleting the file after use keeps a later cancelled capture from reloading this old
            // picture through the exists() check.
            if (imagePath != null) {
                if (imagePath.exists()) {
                    imagePath.delete();
                }

            }
        } catch (Exception e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_open_passport);
        helperFn = new HelperFunctions(this);
        Intent intent = getIntent();
        StrAcopenobj = intent.getStringExtra("Acopenobj");

        // imageView must be found before bindImage runs, because bindImage draws into it.
        imageView = findViewById(R.id.imageView1);
        db = new DatabaseHelper(this);
        // A non-null map means an image was already recorded for this slot.
        hashImg = db.getImage(ImgPassport);
        if (hashImg != null) {
            bindImage(hashImg);
        }
        // Installs a VM policy with no checks enabled, replacing whatever VM policy was in effect.
        final StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(vmPolicy);
        Button btnCaptureImg = findViewById(R.id.button1);
        btnCaptureImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                // Uses the same fixed file name that onActivityResult reads and then deletes.
                File imagePath = new File(directory, File.separator + "image_LnOpen.jpg");

                // The authority must match a FileProvider declared for this package, or
                // getUriForFile throws; the camera app writes the full-size picture to this
                // content URI.
                Uri picUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", imagePath);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);

                // Below Android 13, both camera and storage-write permission are required; from
                // Android 13 on, only the camera is checked. If a permission is missing, the
                // camera is not launched, and the user must tap again after granting it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(
                            Ac_openPassportActivity.this,
                            Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                            Ac_openPassportActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        startActivityForResult(intent, CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE);
                    } else {
                        ActivityCompat.requestPermissions(
                                Ac_openPassportActivity.this,
                                new String[]{
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                },
                                CAMERA_PERMISSION_REQUEST_CODE
                        );
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(
                            Ac_openPassportActivity.this,
                            Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED) {
                        startActivityForResult(intent, CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE);
                    } else {
                        ActivityCompat.requestPermissions(
                                Ac_openPassportActivity.this,
                                new String[]{
                                        Manifest.permission.CAMERA
                                },
                                CAMERA_PERMISSION_REQUEST_CODE
                        );
                    }
                }
            }
        });

        Button btnNext3 = findViewById(R.id.btnnext3);
        btnNext3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Validate()) {
                    JSONObject obj = null;
                    try {
                        // The JSON is parsed and re-serialised unchanged before being handed to
                        // the next screen.
                        obj = new JSONObject(StrAcopenobj);
                        Log.e("Acopenobj", "fields " + obj.length());
                    } catch (JSONException e) {
                        ErrorReporting.reportError(e, getClass().getName(), regUser);
                        Log.e("", "exception from  onclick");
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(Ac_openPassportActivity.this, Ac_openVisaActivity.class);
                    intent.putExtra("Acopenobj", obj.toString());
                    startActivity(intent);
                    // finish() removes this step, so going Back from the visa screen does not
                    // return here.
                    finish();

                }
            }
        });
        // Assigned last, so any error reported earlier in onCreate carries a null user name.
        regUser = helperFn.getCustomerName();

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is examined, and that is always CAMERA because it comes first in
        // both request arrays.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.camera_permission_granted, Toast.LENGTH_SHORT).show();
            } else if (grantResults[0] == -1) {
                String msg = "";
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    msg = "File access and camera permission required. Please enable permissions under 'Permission'";
                } else {
                    msg = "Camera permission required. Please enable camera permission under 'Permission'";
                }
                AlertDialog openPermissionsSettings = new AlertDialog.Builder(this)
                        .setTitle("Permission Needed")
                        .setMessage(msg)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Opens this app's system details page, where the user can enable
                                // permissions by hand.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
                openPermissionsSettings.show();
            } else {
                Toast.makeText(this, R.string.camera_permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
