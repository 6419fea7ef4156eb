/*
 * Background service that refreshes the local category directory from the server each time it is
 * started. onCreate reads the server address, app key, device id and customer name. onStartCommand
 * then launches GetCategoryDetails, which posts the app key and device id, parses the JSON array
 * reply into CategoryDetails, stores them, and starts one LoadImage for each entry that names an
 * image file. Each LoadImage downloads its image, re-encodes it as PNG and writes the bytes to the
 * database under the entry's list index.
 */
package com.norriria.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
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

public class DownloadBankDetails extends Service {
    String url;
    String macID;
    Bitmap bmp;
    String appKey;
    DatabaseHelper dbHelper;
    ArrayList<CategoryDetails> listCategory;
    String ip;
    HelperFunctions helpersfn;
    HelperIMPS helperIMPS;
    ConnectionDetector cd;
    HelperFunctions helper;
    private String regUser;

    JSONObject jsonObject = null;
    private String TAG_macID = "mac_id", TAG_AppKey = "appKey",
            TAG_Fields = "fields", TAG_title = "titleName",
            TAG_category = "catgryName", TAG_Address1 = "addressline",
            TAG_Address2 = "addressline2", TAG_Phone = "phonenumber",
            TAG_Email = "emailid";


    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        helperIMPS = new HelperIMPS(getApplicationContext());
        cd = new ConnectionDetector(getApplicationContext());
        helpersfn = new HelperFunctions(getApplicationContext());
        dbHelper = new DatabaseHelper(getApplicationContext());
        helper = new HelperFunctions(this);
        regUser =helper.getCustomerName();
        ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url = ip + "/Home/getCatogeries/";
        macID = helper.getUUID();


    }

    @Override
    public void onDestroy() {

        stopSelf();
        Log.d("service Ended", "now");
        super.onDestroy();

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command launches a fresh fetch, so starting the service twice posts twice.
        new GetCategoryDetails().execute(url, appKey, macID);

        return super.onStartCommand(intent, flags, startId);
    }

    public class GetCategoryDetails extends
            AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            APIRequests jObj = new APIRequests(getApplicationContext());
            List<NameValuePair> args = new ArrayList<>(1);
            args.add(new BasicNameValuePair(TAG_AppKey, params[1]));
            args.add(new BasicNameValuePair(TAG_macID, params[2]));
            String response = jObj.postRequest(params[0],
                    args);
            return response;
        }

        @Override
        protected void onPostExecute(String resp) {
            // stopSelf comes first; the parsing, storing and LoadImage tasks below are not waited
            // on before the stop request.
            stopSelf();
            String imgUrl;
            // A reply not starting with { or [ is dropped with nothing stored. One starting with {
            // still reaches parseJsonResponse, which cannot read it as an array and yields an
            // empty list.
            if (resp.startsWith("{") || resp.startsWith("[")) {
                listCategory = parseJsonResponse(resp);
                dbHelper.insertCategoryDetails(listCategory);
                // The loop index, sent as a string, is the id LoadImage later passes to
                // updateImage.
                for (int i = 0; i < listCategory.size(); i++) {
                    imgUrl = listCategory.get(i).getImgUrl();
                    // Entries whose docfile is blank after trimming get no download.
                    if (!imgUrl.trim().isEmpty()) {
                        new LoadImage().execute(imgUrl, "" + i);
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


    /**
     * Each array element must hold a fields object with all seven keys, and getString throws on a
     * missing one. The catch sits outside the loop, so a failure on the third element returns the
     * first two entries rather than an empty list.
     */
    public ArrayList<CategoryDetails> parseJsonResponse(String response) {
        CategoryDetails cat_details;
        ArrayList<CategoryDetails> catlist = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(response);
            for (int i = 0, size = jArray.length(); i < size; i++) {
                cat_details = new CategoryDetails();
                JSONObject objInArray = jArray.getJSONObject(i);
                JSONObject obj = objInArray.getJSONObject(TAG_Fields);
                cat_details.setTitle(obj.getString(TAG_title));
                cat_details.setCategory(obj.getString(TAG_category));
                cat_details.setAddress1(obj.getString(TAG_Address1));
                cat_details.setAddress2(obj.getString(TAG_Address2));
                cat_details.setPhoneNo(obj.getString(TAG_Phone));
                cat_details.setMail(obj.getString(TAG_Email));
                cat_details.setImgUrl(obj.getString("docfile"));
                catlist.add(cat_details);
            }
        } catch (Exception e) {
            String activityName = getClass().getName();
            ErrorReporting.reportError(e, activityName, regUser);
            Log.d("json Exception", e.getMessage());
        }
        return catlist;

    }


    /**
     * Downloads one image and returns its PNG bytes, or null when the download, decoding or
     * compression fails.
     */
    private class LoadImage extends AsyncTask<String, String, byte[]> {
        byte[] bytes = null;
        String id, imgUrl;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected byte[] doInBackground(String... args) {
            try {
                // args[0] is the category's docfile value, resolved under the server's /media/
                // path.
                imgUrl = ip + "/media/" + args[0];
                InputStream in = (InputStream) new URL(imgUrl).getContent();
                try {
                    // decodeStream returns null for data it cannot decode, which leaves bytes
                    // null; the finally closes the stream even when decoding throws.
                    bmp = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
                id = args[1].trim();
                Log.d("image details", imgUrl + "   " + id);
                if (bmp != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so Bitmap.compress ignores the quality value 100.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    bytes = stream.toByteArray();
                }
            } catch (Exception e) {
                String activityName = getClass().getName();
                ErrorReporting.reportError(e, activityName, regUser);
                Log.d("Ex loadImage", e.getMessage() + " " + imgUrl + " " + id);
            }
            return bytes;
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            // Null bytes mean no database update is made for this entry.
            if (bytes != null) {
                dbHelper.updateImage(id, bytes);

            }
        }
    }
}
