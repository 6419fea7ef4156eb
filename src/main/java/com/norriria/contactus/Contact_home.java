/*
 * Shows the contact entries stored for one category, refreshed from the server when the screen
 * opens. onCreate starts GetCategoryDetails, which posts the app key and device identifier to the
 * categories endpoint, parses the reply into CategoryDetails records and stores them through
 * DatabaseHelper. The shown list is then read back from the database for category "1" rather than
 * taken from the parsed reply. For every record with a non-blank image name, a LoadImage task
 * downloads the picture, stores it as PNG bytes and rebuilds the adapter from a fresh read.
 * Touches are dropped while LogOut() reports 1.
 */
package com.norriria.contactus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.adapters.ContactUsAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.CategoryDetails;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Contact_home extends BaseActivity {
    HelperIMPS helperIMPS;
    ContactUsAdapter contactAdapter;
    ConnectionDetector cd;
    HelperFunctions helpersfn;
    ListView lvwContactUs;
    DatabaseHelper dbHelper;
    ArrayList<CategoryDetails> listCategory;
    ArrayList<CategoryDetails> listContacDetails;

    private String TAG_macID = "mac_id";
    private String TAG_AppKey = "appKey";
    private String TAG_Fields = "fields";
    private String TAG_title = "titleName";
    private String TAG_category = "catgryName";
    private String TAG_Address1 = "addressline";
    private String TAG_Address2 = "addressline2";
    private String TAG_Phone = "phonenumber";
    private String TAG_Email = "emailid";

    String url;
    AlertDialog.Builder builder;
    String macID;
    String ip,appKey;
    Bitmap bmp;
    private static final String CategoryID="1";
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false here consumes nothing and stops the event from reaching any view, so the
        // whole screen ignores input in that state.
        if(helpersfn.LogOut()==1)
            return false;
        return super.dispatchTouchEvent(ev);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);
        helpersfn = new HelperFunctions(Contact_home.this);
        cd = new ConnectionDetector(getApplicationContext());
        dbHelper = new DatabaseHelper(Contact_home.this);
        lvwContactUs = findViewById(R.id.listvwContact);
        helperIMPS = new HelperIMPS(getApplicationContext());
        // The helpers are built a second time; the later assignments are the ones kept, so
        // helpersfn ends with the activity context and dbHelper with the application context.
        cd = new ConnectionDetector(getApplicationContext());
        helpersfn = new HelperFunctions(getApplicationContext());
        dbHelper = new DatabaseHelper(getApplicationContext());
        helpersfn = new HelperFunctions(Contact_home.this);
        ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url = ip + "/Home/getCatogeries/";
        macID = helpersfn.getUUID();
        Log.d("macid", macID + "");
        // doInBackground reads the parameters by index as URL, app key, device id, so this
        // argument order must be kept.
        new GetCategoryDetails().execute(url, appKey,macID);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_page, menu);
        return true;
    }

    public class GetCategoryDetails extends AsyncTask<String, Void, String> {
        /**
         * Created with the activity context, shown in onPreExecute and dismissed first in
         * onPostExecute.
         */
        private ProgressDialog Dialog = new ProgressDialog(Contact_home.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests APIrequset = new APIRequests(getApplicationContext());
            // The capacity of 1 is only an initial size; two pairs are added.
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
            nameValuePair.add(new BasicNameValuePair(TAG_AppKey, params[1]));
            nameValuePair.add(new BasicNameValuePair(TAG_macID, params[2]));
            // The reply is returned unchanged; onPostExecute calls startsWith on it directly, so
            // it expects a non-null string.
            String result = APIrequset.postRequest(params[0], nameValuePair);
            return result;
        }
        @Override
        protected void onPostExecute(String JsonString) {
            Dialog.dismiss();
            // Text starting with '{' passes this check, but parseJsonResponse builds a JSONArray,
            // so an object body ends in the caught exception and an empty list is stored.
            if (JsonString.startsWith("{") || JsonString.startsWith("[")) {
                listCategory = parseJsonResponse(JsonString);
                // Rows are inserted before any image task starts, and those tasks later update
                // these rows by id.
                dbHelper.insertCategoryDetails(listCategory);
                for (int ind = 0; ind < listCategory.size(); ind++) {
                    String imgUrl = listCategory.get(ind).getImgUrl();
                    if (!imgUrl.trim().isEmpty()) {
                        // The id passed is the record's position in listCategory as text, so the
                        // third record sends "2".
                        new LoadImage().execute(imgUrl, ind + "");

                    }
                }
            }
            // This read runs whether or not the fetch succeeded. Images from LoadImage are written
            // to the database after this read; each one then reads the list again.
            listContacDetails=dbHelper.getBankCategoryDetails(CategoryID);
            if(listContacDetails.size()>=1){
                try {
                    // Any exception while building or attaching the adapter is shown to the user
                    // as a toast instead of ending the activity.
                    contactAdapter=new ContactUsAdapter(listContacDetails,Contact_home.this);
                    lvwContactUs.setAdapter(contactAdapter);
                }catch(Exception e){
                    Toast.makeText(Contact_home.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }else{
                Toast.makeText(Contact_home.this, R.string.no_data_found, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }
    /**
     * Expects an array of objects, each holding a "fields" object with all seven string keys. Each
     * record is added only after every field is read, so if the fourth element lacks "emailid" the
     * exception is logged and the list keeps elements zero to two.
     */
    public ArrayList<CategoryDetails> parseJsonResponse(String ListJsonResonse) {
        ArrayList<CategoryDetails> lstCategoryDetail = new ArrayList<CategoryDetails>();
        try {
            JSONArray jsonRespArray = new JSONArray(ListJsonResonse);

            for (int i = 0; i < jsonRespArray.length(); i++) {
                CategoryDetails objCategoryDetail = new CategoryDetails();
                JSONObject jsonRespObject = jsonRespArray.getJSONObject(i);
                JSONObject jsonObjRespObject = jsonRespObject.getJSONObject(TAG_Fields);
                objCategoryDetail.setTitle(jsonObjRespObject.getString(TAG_title));
                objCategoryDetail.setCategory(jsonObjRespObject.getString(TAG_category));
                objCategoryDetail.setAddress1(jsonObjRespObject.getString(TAG_Address1));
                objCategoryDetail.setAddress2(jsonObjRespObject.getString(TAG_Address2));
                objCategoryDetail.setPhoneNo(jsonObjRespObject.getString(TAG_Phone));
                objCategoryDetail.setMail(jsonObjRespObject.getString(TAG_Email));
                objCategoryDetail.setImgUrl(jsonObjRespObject.getString("docfile"));
                lstCategoryDetail.add(objCategoryDetail);
            }
        } catch (Exception e) {
            Log.d("json Exception", e.getMessage());
        }
        return lstCategoryDetail;
    }
    /**
     * Each instance holds one download; bmp is an activity field that every instance writes.
     */
    private class LoadImage extends AsyncTask<String, String, byte[]> {
        String imgUrl;
        String id;
        byte[] imgMaster = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected byte[] doInBackground(String... args) {
            try {
                // args[0] is a file name relative to the server's media folder, so "logo.png"
                // becomes ip + "/media/logo.png".
                imgUrl = ip + "/media/" + args[0];
                InputStream in = (InputStream) new URL(imgUrl).getContent();
                try {
                    bmp = BitmapFactory.decodeStream(in);
                } finally {
                    // The stream is closed in finally, so it is released even when decoding
                    // throws.
                    in.close();
                }
                // The id is assigned only after a successful download; if the request throws
                // first, the log line shows a null id and null is returned.
                id = args[1].trim();
                Log.d("image details", imgUrl + "   " + id);
                // decodeStream returns null for data it cannot decode, so no bytes are produced
                // and nothing is written.
                if (bmp != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument has no effect on the output.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    imgMaster = stream.toByteArray();
                }
            } catch (Exception e) {
                Log.d("Ex loadImage", e.getMessage() + " " + imgUrl + " " + id);
            }
            return imgMaster;
        }

        @Override
        protected void onPostExecute(byte[] image) {
            // A null result means the download or decode failed; the row and the list are then
            // left as they are.
            if (image != null) {
                dbHelper.updateImage(id, image);
                // Each stored image re-reads all rows and replaces the adapter, so five images
                // cause five rebuilds of the list.
                listContacDetails = dbHelper.getBankCategoryDetails(CategoryID);
                lvwContactUs.setAdapter(new ContactUsAdapter(listContacDetails, Contact_home.this));
            }
        }
    }
}
