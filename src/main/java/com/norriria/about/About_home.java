/*
 * Shows the bank's about-us contact entries in a list. onCreate builds the category endpoint from
 * the ip string resource and starts GetCategoryDetails, which posts the app key and device id in
 * the background while a non-cancelable progress dialog is shown. parseJsonResponse turns the
 * reply into CategoryDetails entries, keeping only those of category "2", and AboutUsAdapter
 * displays them. An empty or unusable reply ends in a no-data toast. Touches are dropped whenever
 * HelperFunctions.LogOut() returns 1.
 */
package com.norriria.about;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.norriria.DB.DatabaseHelper;
import com.norriria.adapters.AboutUsAdapter;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.CategoryDetails;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class About_home extends Activity implements View.OnClickListener {
    ListView lvwAboutUs;
    String appKey;
    private final String TAG_macID = "mac_id";
    private final String TAG_AppKey = "appKey";
    private final String TAG_Fields = "fields";
    private final String TAG_title = "titleName";
    private final String TAG_category = "catgryName";
    private final String TAG_Address1 = "addressline";
    private final String TAG_Address2 = "addressline2";
    private final String TAG_Phone = "phonenumber";
    private final String TAG_Email = "emailid";
    ArrayList<CategoryDetails> listCategory;
    AboutUsAdapter aboutAdapter;
    /**
     * Category value that parseJsonResponse keeps; entries of any other category are skipped.
     */
    private static final String CategoryID = "2";
    String url;
    String ip;
    HelperFunctions helpersfn;
    HelperIMPS helperIMPS;
    String macID;
    DatabaseHelper dbHelper;
    Bitmap bmp;
    ConnectionDetector cd;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super keeps the event from reaching any view, so the
        // screen ignores input while LogOut() reports 1; helpersfn must already be set in onCreate
        // by the first touch.
        if(helpersfn.LogOut() == 1){
            return false;
        }
        return super.dispatchTouchEvent(ev);

    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void makeCall(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL);

        intent.setData(Uri.parse("tel:" + phoneNumber));
        // Without the CALL_PHONE runtime permission the method returns quietly: no call is placed
        // and no permission request is made.
        if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            return;

        }

        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        helpersfn = new HelperFunctions(About_home.this);
        cd=new ConnectionDetector(getApplicationContext());
        dbHelper = new DatabaseHelper(this);
        lvwAboutUs = findViewById(R.id.listvwAbout);
        ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url=ip+"/Home/getCatogeries/";
        macID = helpersfn.getUUID();
        // The order of arguments matters: doInBackground reads url, appKey and macID as params[0],
        // params[1] and params[2].
        new GetCategoryDetails().execute(url, appKey, macID);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_page, menu);
        return true;
    }

    public class GetCategoryDetails extends AsyncTask<String, Void, String> {
        private final ProgressDialog Dialog = new ProgressDialog(About_home.this, R.style.CustomDialog);

        public GetCategoryDetails() {
            super();
        }
        @Override
        protected String doInBackground(String... params) {
            APIRequests httpClient=new APIRequests(getApplicationContext());
            List<NameValuePair> nameValuePair = new ArrayList<>(1);
            // Sent as the form fields appKey and mac_id; the initial capacity of 1 is only a hint,
            // and the list grows to hold both.
            nameValuePair.add(new BasicNameValuePair("appKey", params[1]));
            nameValuePair.add(new BasicNameValuePair("mac_id", params[2]));
            return httpClient.postRequest(params[0], nameValuePair);

        }
        @Override
        protected void onPostExecute(String json) {
            Dialog.dismiss();
            // Only text that looks like JSON is parsed. Anything else leaves listCategory
            // unchanged, which on a first load is still null and so leads to the no-data toast.
            if (json.startsWith("{") || json.startsWith("[")) {
                listCategory = parseJsonResponse(json);
            }
            if (listCategory != null && listCategory.size() >= 1) {
                try {
                    aboutAdapter = new AboutUsAdapter(listCategory, About_home.this);
                    lvwAboutUs.setAdapter(aboutAdapter);

                } catch (Exception ex) {
                    // Errors from building or attaching the adapter are shown as a toast instead
                    // of closing the screen.
                    Toast.makeText(About_home.this, "" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(About_home.this, R.string.no_data_found, Toast.LENGTH_LONG).show();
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
    public ArrayList<CategoryDetails> parseJsonResponse(String json) {
        ArrayList<CategoryDetails> aboutList=new ArrayList<>();
        CategoryDetails category;
        try {
            // The reply must be a JSON array. An object reply starting with "{" passes the check
            // in onPostExecute but throws here, and the catch then returns an empty list.
            JSONArray jAr = new JSONArray(json);
            for(int cnt=0; cnt<jAr.length();cnt++){
                JSONObject jo = jAr.getJSONObject(cnt);
                JSONObject jobj = jo.getJSONObject(TAG_Fields);
                // Each array element keeps its data under "fields"; elements whose catgryName
                // differs from CategoryID are left out.
                if(jobj.getString(TAG_category).equals(CategoryID)){
                    category = new CategoryDetails();
                    category.setTitle(jobj.getString(TAG_title));
                    category.setCategory(jobj.getString(TAG_category));
                    category.setAddress1(jobj.getString(TAG_Address1));
                    category.setAddress2(jobj.getString(TAG_Address2));
                    category.setPhoneNo(jobj.getString(TAG_Phone));
                    category.setMail(jobj.getString(TAG_Email));
                    // The image path is built from the server base, for example docfile "logo.png"
                    // gives ip + "/media/logo.png".
                    category.setImgUrl(ip+"/media/"+jobj.getString("docfile"));

                    aboutList.add(category);
                }
            }
        } catch (Exception e) {
            // Any missing key or malformed element stops parsing there; entries already added are
            // still returned.
            Log.d("json Exception",e.getMessage());
        }
        return aboutList;
    }
}
