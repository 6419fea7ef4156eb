/*
 * Runs the identity-proof step of the account-opening flow. The user picks an ID type in
 * spinidtype and photographs the document with the system camera, which writes to a fixed file.
 * onActivityResult downsamples that file into photo, shows it, saves it through DatabaseHelper
 * under slot 2 together with the spinner position, and then deletes the file. onCreate restores
 * both the saved picture and the spinner position. Once a photo exists, Next writes IDProofType
 * into the Acopenobj JSON, saves the image again and opens Ac_openPANActivity, passing IsNRI and
 * ActTitle through; touches are ignored while helperFn.LogOut() returns 1.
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
import android.widget.Spinner;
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

public class Ac_openProofActivity extends BaseActivity {

    HelperFunctions helperFn;
    private ImageView imageView;
    /**
     * Links the camera launch in the capture listener to its handling in onActivityResult.
     */
    static final int CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE = 1777;
    final int CAMERA_PERMISSION_REQUEST_CODE = 200;

    Bitmap photo = null;
    Spinner spinidtype;
    /**
     * IsNRI and ActTitle are read from the intent and only forwarded to the PAN step.
     */
    Boolean IsNRI;
    String ActTitle;
    private String regUser;
    String StrAcopenobj;
    /**
     * Keys into the map from db.getImage: the Base64 picture, and the spinner position stored as
     * text.
     */
    static final String colImgProof = "ImgProof";
    static final String colImgProofType = "ImgProofType";
    HashMap<String, String> hashImg;
    DatabaseHelper db;
    /**
     * Slot number shared by getImage in onCreate and by both insertImgSelfie calls.
     */
    static final int ImgProof = 2;

    /**
     * Two-pass downsampling: the first pass reads only the dimensions, and the second decodes
     * RGB_565 pixels at the computed sample factor. Here it is called with a 3000-wide by
     * 1000-high limit, so height usually decides the factor.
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

        // Example: a 4000x3000 picture gives round(3000/1000)=3; 4000/3=1333 is under 3000, so the
        // factor stays 3.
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
        return BitmapFactory.decodeFile(imageFile, options);
    }

    /**
     * Returns the photo as a JPEG at quality 50, Base64-encoded without line breaks, or an empty
     * string when there is no photo. There is no catch here, so an exception from compressing
     * reaches the caller.
     */
    public String GetimageString() {
        String imgString = "";

        if (photo != null) {
            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 50, stream1);
            byte[] byte_arr = stream1.toByteArray();

            imgString = Base64.encodeToString(byte_arr, Base64.NO_WRAP);
            Log.e("imgString", "length " + imgString.length());
        }

        return imgString;
    }

    /**
     * Next requires only a photo; the spinner always has some position, so it is not checked.
     */
    public boolean Validate() {
        if (photo == null) {
            Toast.makeText(this, R.string.scan_your_proof, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Restores the type and the picture from the saved record. The type is parsed first, so a
     * missing or non-numeric value throws before anything is applied, and neither the image nor
     * the spinner is set. An empty picture string still lets the spinner be set. regUser is
     * already assigned by the time onCreate calls this.
     */
    public void bindImage(HashMap<String, String> hashImg) {
        try {
            Log.e("", "bind image");
            String img = hashImg.get(colImgProof);
            int proofType = Integer.parseInt(hashImg.get(colImgProofType));
            if (!img.isEmpty()) {
                byte[] imgBytes = Base64.decode(hashImg.get(colImgProof), Base64.DEFAULT);
                photo = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                imageView.setImageBitmap(photo);
            }
            // The stored value is the raw spinner position written by onActivityResult and Next,
            // so it is applied unchanged.
            spinidtype.setSelection(proofType);
        } catch (Exception e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        int logOut = helperFn.LogOut();
        if (logOut == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        File imagePath = null;
        // A picture counts as taken only if the shared file exists; resultCode is not checked.
        if (requestCode == CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE) {
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            imagePath = new File(directory, File.separator + "image_LnOpen.jpg");
            if (imagePath.exists()) {
                photo = decodeSampledBitmapFromFile(
                        imagePath.getAbsolutePath(), 3000, 1000);
                imageView.setImageBitmap(photo);
                // Saved immediately, together with the spinner position at capture time.
                db.insertImgSelfie(GetimageString(), ImgProof, String.valueOf(spinidtype.getSelectedItemPosition()));
            }
        }
        // The file is removed so that a later cancelled capture cannot reload this picture through
        // the exists() check.
        if (imagePath != null) {
            if (imagePath.exists()) {
                imagePath.delete();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_open_proof);

        Intent intent = getIntent();
        ActTitle = intent.getStringExtra("ActTitle");
        IsNRI = intent.getBooleanExtra("IsNRI", false);
        StrAcopenobj = intent.getStringExtra("Acopenobj");

        // spinidtype, helperFn, regUser and imageView are all set before bindImage runs later in
        // onCreate, because it uses each of them.
        spinidtype = findViewById(R.id.spinidtype);
        helperFn = new HelperFunctions(this);
        regUser = helperFn.getCustomerName();
        imageView = findViewById(R.id.imageView2);
        Button btnCaptureImg = findViewById(R.id.button2);
        btnCaptureImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File imagePath = new File(directory, File.separator + "image_LnOpen.jpg");
                // The authority must match a FileProvider declared for this package, or
                // getUriForFile throws; the camera writes the full-size picture to this URI.
                Uri picUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", imagePath);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
                // Below Android 13, both camera and storage-write permission are needed; from
                // Android 13 on, only the camera is. If a permission is missing, the request is
                // made but the camera is not launched until the user taps again.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(
                            Ac_openProofActivity.this,
                            Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                            Ac_openProofActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        startActivityForResult(intent, CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE);
                    } else {
                        ActivityCompat.requestPermissions(
                                Ac_openProofActivity.this,
                                new String[]{
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                },
                                CAMERA_PERMISSION_REQUEST_CODE
                        );
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(
                            Ac_openProofActivity.this,
                            Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED) {
                        startActivityForResult(intent, CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE);
                    } else {
                        ActivityCompat.requestPermissions(
                                Ac_openProofActivity.this,
                                new String[]{
                                        Manifest.permission.CAMERA
                                },
                                CAMERA_PERMISSION_REQUEST_CODE
                        );
                    }
                }
            }
        });

        db = new DatabaseHelper(this);
        // A non-null map means a proof image and its type were saved earlier.
        hashImg = db.getImage(ImgProof);
        Log.e("", "hashImg init");
        if (hashImg != null) {
            bindImage(hashImg);
        }

        Button btnNext4 = findViewById(R.id.btnnext4);
        btnNext4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Validate()) {
                    int proofType = spinidtype.getSelectedItemPosition();

                    // Both branches give position plus one: position 0 gives 1, and position 2
                    // gives 3. The JSON receives this shifted number, while the database keeps the
                    // raw position that bindImage feeds back to setSelection.
                    if (proofType != 0)
                        proofType++;
                    else
                        proofType = 1;

                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(StrAcopenobj);
                        Log.e("Acopenobj", "loaded");
                        obj.put("IDProofType", proofType);
                    } catch (JSONException e) {
                        ErrorReporting.reportError(e, getClass().getName(), regUser);
                        e.printStackTrace();
                    }

                    // Re-encodes photo, whether captured or restored, and saves it with the
                    // position chosen now, so a type changed after capture is also stored.
                    db.insertImgSelfie(GetimageString(), ImgProof, String.valueOf(spinidtype.getSelectedItemPosition()));
                    Intent intent = new Intent(Ac_openProofActivity.this, Ac_openPANActivity.class);
                    intent.putExtra("IsNRI", IsNRI);
                    intent.putExtra("Acopenobj", obj.toString());
                    intent.putExtra("ActTitle", ActTitle);
                    startActivity(intent);
                    // finish() drops this step, so Back from the PAN screen skips it.
                    finish();

                }
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, CAMERA, is examined, because CAMERA comes first in both request
        // arrays.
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
                                // Opens this app's system details page so that the user can enable
                                // permissions there.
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
