/*
 * Lets the user write a complaint with an optional image attachment and posts it to the
 * register-complaint endpoint. Tapping the image or the attachment text opens a system picker, and
 * onActivityResult passes the chosen URI to processUploadedFile. That method measures the content
 * and stores a Base64 string in encodedImage: raw under 1 MB, recompressed as JPEG for images from
 * 1 to 4 MB, and nothing at 4 MB or more. The submit button checks the title and description, then
 * runs SubmitComplaint, which sends the text fields, app version and device id, plus the
 * attachment and its display name only when encodedImage is non-empty. encodedImage and filenamee
 * are the state shared between picking, removing and submitting.
 */
package com.norriria.complaints;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewComplaintActivity extends BaseActivity implements View.OnClickListener  {

    EditText complaintTitleEditText, complaintDescriptionEditText;
    Button complaintSubmitButton;
    TextView txt_attachment, txt_rem_attachment, filename;
    ImageView add_screenshots;
    LinearLayout linear_file;
    private static final int PICK_FILE_REQUEST = 1;
    static final int REQUEST_TAKE_PHOTO_CAMERA = 1;
    File file;
    ConnectionDetector cd;
    HelperIMPS helperIMPS;
    /**
     * filenamee holds the display name of the last pick that was encoded and is sent as fileName
     * together with the attachment.
     */
    String appKey, macId, url,realPath = "",filenamee="";
    /**
     * encodedImage is the Base64 attachment body; an empty string means no attachment, and that
     * decides both the label in onActivityResult and whether SubmitComplaint adds complaintDoc.
     */
    String version = "", encodedImage = "";
    String complaintTitle = "", complaintDescription = "";

    /**
     * Only a permission result carrying this request code is acted on in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    private static final int PERMISSION_ID = 44;

    private HelperFunctions helperFn;

    private String regUser;

    static final int REQUEST_TAKE_PHOTO_GALLERY = 2;
    private int PICK_IMAGE_REQUEST = 1;
    private String imageString = "";


    private static final int REQUEST_PHONE_STATE = 1;


    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*"); // Allow all file types
        String[] mimeTypes = {"image/*"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_FILE_REQUEST);
    }

    /**
     * Decodes the whole image into a Bitmap, re-encodes it as JPEG and stores the Base64 of those
     * JPEG bytes in encodedImage; the pixel size is kept and only the encoding quality drops.
     */
    private void processAndCompressImageChunked(Uri uri) {
        // try-with-resources closes the input stream on every path, including the early return.
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                Log.e("TAG", "InputStream is null");
                return;
            }

            // Decode image stream into a Bitmap
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

            // Compress Bitmap into ByteArrayOutputStream
            ByteArrayOutputStream compressedStream = new ByteArrayOutputStream();
            // Quality 70 of 100 trades detail for size. If the stream could not be decoded, the
            // bitmap is null, this call throws, and the catch leaves encodedImage at the empty
            // value onActivityResult set.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, compressedStream); // Adjust quality as needed

            // Prepare ByteArrayOutputStream for Base64 encoding
            ByteArrayOutputStream base64Stream = new ByteArrayOutputStream();
            // Base64.DEFAULT inserts a line break every 76 output characters, the same flag
            // processSmallFile uses, so both paths produce the same text layout.
            Base64OutputStream base64OutputStream = new Base64OutputStream(base64Stream, Base64.DEFAULT);

            // Write compressed data to Base64OutputStream
            base64OutputStream.write(compressedStream.toByteArray());
            // Closing the Base64 stream writes the final padded group; reading base64Stream before
            // this would lose the last bytes.
            base64OutputStream.close();
            compressedStream.close();

            // Get the Base64 encoded string
            encodedImage = base64Stream.toString("UTF-8");

        } catch (Exception e) {
            Log.e("TAG", "processAndCompressImageChunked: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    // Process small files without compression
    private void processSmallFile(Uri uri, String mimeType) {
        // Copies the whole stream into memory in 1 KB reads; this path only receives content under
        // 1 MB, so memory use stays bounded.
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }

            // Convert the ByteArrayOutputStream to a Base64 encoded string
            String base64Encoded = android.util.Base64.encodeToString(byteArrayOutputStream.toByteArray(), android.util.Base64.DEFAULT);

            // Log and keep the Base64 encoded string for submission
            Log.e("TAG", "Base64 Encoded File (no compression or chunking): " + base64Encoded);
            // Replaces any earlier attachment; if an exception occurs before this point,
            // encodedImage keeps the empty value set by onActivityResult.
            encodedImage = base64Encoded;

            // Close streams
            inputStream.close();
            byteArrayOutputStream.close();
        } catch (Exception e) {
            Log.e("TAG", "processSmallFile: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes get no handling beyond the superclass call.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // A grant opens the picker at once. An explicit denial offers a dialog that can jump
            // to this app's settings page. An empty result array, as from an interrupted request,
            // only shows a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // Android 13 and later ask for image access instead of general file access
                String message = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                        ? "File access permission required. Please enable file access permission under 'Permission'"
                        : "Image access permission required. Please enable image access permission under 'Permission'";
                new AlertDialog.Builder(this)
                        .setTitle("Permission Needed")
                        .setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system app-details page for this package, where the
                                // permission can be granted by hand.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            } else {
                Toast.makeText(this, R.string.permission_not_granted, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {

        // A result of 1 from LogOut() consumes the touch so no view receives it.
        if (helperFn.LogOut() == 1) {
            return false;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Reads the DISPLAY_NAME column from the first row the provider returns for the URI, then
     * closes the cursor.
     */
    String getFileName(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        cursor.moveToFirst();
        String name = cursor.getString(nameIndex);
        cursor.close();
        return name;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a data Intent is handled; a cancelled picker leaves
        // the current attachment untouched.
        if (requestCode == PICK_FILE_REQUEST && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            // The preview is set before processing, so it shows the picked image even when the
            // file is then rejected.
            add_screenshots.setImageURI(data.getData());
            // Cleared first so that, after the synchronous processUploadedFile call, an empty
            // value means the pick was rejected, unsupported or failed, not left over from an
            // earlier pick.
            encodedImage = "";
            processUploadedFile(uri);
            // Example: a 6 MB pick is rejected, encodedImage stays empty and the label falls back
            // to 'Attachment'; a 500 KB pick is encoded and the label shows its display name.
            if (!TextUtils.isEmpty(encodedImage)) {
                txt_attachment.setText(getFileName(uri));
                filenamee =getFileName(uri);
            } else {
                txt_attachment.setText("Attachment");
            }
            txt_attachment.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {

        // Dispatches by view id, since this activity is the click listener for the image, both
        // attachment labels, the file-name text and the submit button.
        switch (view.getId()) {
            case R.id.add_screenshots:
            case R.id.txt_attachment:
                openGallery();
                break;
            case R.id.screenshot_name:
                // Nothing is opened when no file is held.
                if (file == null) {
                    break;
                }
                File imgFile = new File(file.getAbsolutePath());
                Uri path2 = Uri.fromFile(imgFile);
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                // The type is chosen by a substring of the path: '.jpg' or '.jpeg' gives
                // image/jpeg, '.png' gives image/png, and any other path leaves the Intent without
                // data or type.
                if (!imgFile.toString().contains(".jpg")) {
                    if (imgFile.toString().contains(".jpeg")) {
                        intent2.setDataAndType(path2, "image/jpeg");
                    } else if (imgFile.toString().contains(".png")) {
                        intent2.setDataAndType(path2, "image/png");

                    }
                } else {
                    intent2.setDataAndType(path2, "image/jpeg");
                }
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // resolveActivity returns null when no installed app handles the Intent, and a
                // toast is shown instead of calling startActivity, which would throw
                // ActivityNotFoundException.
                if (intent2.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent2);
                } else {
                    Toast.makeText(this, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.submit_complaint_button:
                // Both inputs are trimmed, so entries made only of whitespace count as empty.
                complaintTitle = complaintTitleEditText.getText().toString().trim();
                complaintDescription = complaintDescriptionEditText.getText().toString().trim();
                // Example: a title of '  ' and a description of 'late bill' trim to '' and 'late
                // bill', so the fill_title toast appears and nothing is sent.
                if (!TextUtils.isEmpty(complaintTitle) && !TextUtils.isEmpty(complaintDescription)) {
                    if (cd.isConnectingToInternet()) {
                        SubmitComplaint submitComplaint = new SubmitComplaint();
                        // SubmitComplaint reads complaintTitle and complaintDescription from the
                        // fields, so they are assigned just above, before execute.
                        submitComplaint.execute(url);
                    } else {
                        Toast.makeText(this, R.string.please_check_your_connection_and_try_again,Toast.LENGTH_SHORT).show();
                    }
                } else if (TextUtils.isEmpty(complaintTitle) && TextUtils.isEmpty(complaintDescription)) {
                    Toast.makeText(this, R.string.both_tiltle_and_description_missing,Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(complaintTitle)) {
                    Toast.makeText(this, R.string.fill_title, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.fill_description, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.txt_rem_attachment:
                // Clearing encodedImage is what drops the attachment, because SubmitComplaint adds
                // complaintDoc and fileName only when it is non-empty.
                encodedImage = "";
                txt_rem_attachment.setVisibility(View.GONE);
                txt_attachment.setVisibility(View.VISIBLE);
                filename.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_complaint);

        add_screenshots = findViewById(R.id.add_screenshots);
        add_screenshots.setOnClickListener(this);

        filename = findViewById(R.id.screenshot_name);
        filename.setOnClickListener(this);
        txt_attachment = findViewById(R.id.txt_attachment);
        txt_attachment.setOnClickListener(this);
        txt_rem_attachment = findViewById(R.id.txt_rem_attachment);
        txt_rem_attachment.setOnClickListener(this);
        linear_file = findViewById(R.id.linear_file);

        complaintTitleEditText = findViewById(R.id.subjectEditText);
        complaintDescriptionEditText = findViewById(R.id.contentEditText);

        complaintSubmitButton = findViewById(R.id.submit_complaint_button);
        complaintSubmitButton.setOnClickListener(this);

        helperIMPS = new HelperIMPS(this);

        helperFn = new HelperFunctions(this);
        // regUser is passed to ErrorReporting with each exception reported from this screen.
        regUser = helperFn.getCustomerName();

        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // The endpoint is the ip string resource followed by a fixed path.
        url = ip + "/feedback/register-complaint/";
        macId = helperIMPS.getMacID();
        try {
            // This package's versionName is sent with every complaint; if the lookup fails,
            // version stays as the empty string.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
            Log.e("App Version ", version);
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporting.reportError(e, this.getClass().getName(),regUser);
            e.printStackTrace();
        }

        cd = new ConnectionDetector(getApplicationContext());

    }
    /**
     * Shows a blocking dialog, posts the complaint on a background thread, then hides the dialog
     * and acts on the JSON status in the reply.
     */
    class SubmitComplaint extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(NewComplaintActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests api = new APIRequests(getApplicationContext());

            // Five parameters are always sent: macID, appKey, complaint, complaintDetails and
            // version.
            List<NameValuePair> complaintParams = new ArrayList<NameValuePair>();
            complaintParams.add(new BasicNameValuePair("macID", macId));
            complaintParams.add(new BasicNameValuePair("appKey", appKey));
            complaintParams.add(new BasicNameValuePair("complaint", complaintTitle));
            complaintParams.add(new BasicNameValuePair("complaintDetails", complaintDescription));
            complaintParams.add(new BasicNameValuePair("version", version));

            Log.e("macID", macId);
            Log.e("complaint", complaintTitle);
            Log.e("complaintDetails", complaintDescription);
            Log.e("complaintDoc", encodedImage);
            Log.e("url",  params[0]);

            // The attachment and its file name are added together, and only when an encoded body
            // exists.
            if (!TextUtils.isEmpty(encodedImage)) {
                complaintParams.add(new BasicNameValuePair("complaintDoc", encodedImage));
                complaintParams.add(new BasicNameValuePair("fileName", filenamee));
            }

            // The raw response body from postRequest is handed unchanged to onPostExecute.
            return api.postRequest(params[0], complaintParams);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            Dialog.cancel();

            try {
                // A body that is not a JSON object, or that has no boolean status, throws
                // JSONException; the error is reported and the screen stays open with no toast.
                JSONObject jsonObject = new JSONObject(jsonString);

                if (jsonObject.getBoolean("status")) {
                    Intent intent = new Intent(NewComplaintActivity.this, ComplaintHomeActivity.class);
                    // The list screen is started with clearing flags and this form then finishes,
                    // so the list is loaded afresh and Back does not lead to the submitted form.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    Toast.makeText(NewComplaintActivity.this, R.string.complaint_success_message,Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NewComplaintActivity.this, R.string.complaint_error_message,Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                ErrorReporting.reportError(e, this.getClass().getName(),regUser);
                e.printStackTrace();
            }
        }

        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            // The dialog cannot be cancelled, which blocks a second tap on submit while the
            // request runs.
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Measures the content by reading it, then routes it by size and MIME type; the result lands
     * in encodedImage, which stays empty for rejected or unsupported content.
     */
    void processUploadedFile(Uri uri) {
        try {
            ContentResolver contentResolver = getContentResolver();
            // The provider's MIME type, which may be null, decides whether content from 1 to 4 MB
            // can be recompressed.
            String mimeType = contentResolver.getType(uri); // Get the MIME type of the file
            InputStream inputStream = contentResolver.openInputStream(uri);

            if (inputStream == null) {
                return;
            }

            int fileSize = 0;
            try {
                byte[] sizeBuffer = new byte[8192];
                int count;
                // Counting stops once 4 MB (4,194,304 bytes) is reached, so large files are not
                // read to the end. Example: a 10 MB file stops after about 512 reads of 8,192
                // bytes, with fileSize at 4,194,304, which fails the under-4 MB test below.
                while (fileSize < 4 * 1024 * 1024 && (count = inputStream.read(sizeBuffer)) != -1) {
                    fileSize += count;
                }
            } finally {
                // The counting stream is closed here; each processing method opens a new stream on
                // the same URI.
                inputStream.close();
            }

            // Files of 4 MB or more are rejected; files under 1 MB are encoded as they are
            if (fileSize < 4 * 1024 * 1024) {
                // Under 1,048,576 bytes the original bytes are encoded unchanged, whatever the
                // type.
                if (fileSize < 1 * 1024 * 1024) {
                    processSmallFile(uri, mimeType);
                } else {
                    // If it's an image, process it with compression and chunking
                    if (mimeType != null && mimeType.startsWith("image/")) {
                        // Example: a 2 MB PNG is re-encoded as JPEG, so the bytes sent are JPEG
                        // while fileName still carries the original display name.
                        processAndCompressImageChunked(uri);
                    } else {
                        // Larger non-image files are not supported
                        Log.e("TAG", "Unsupported file type: " + mimeType);
                    }
                }
            } else {
                // On rejection the label is reset and encodedImage stays empty, so
                // onActivityResult also shows 'Attachment'.
                txt_attachment.setText("Attachment");
                Toast.makeText(this, "Selected file should be less than 4 MB.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception from the resolver or the reads is logged and leaves encodedImage
            // empty.
            Log.e("TAG", "processUploadedFile: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }



}
