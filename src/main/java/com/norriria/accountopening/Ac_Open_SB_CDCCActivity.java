/*
 * Collects the account type and preferred branch for an account opening request, then either
 * submits the request or forwards it to the selfie step. onCreate fills the type spinner from the
 * sb and ca flags and wires up the branch autocomplete. The next button validates the branch and
 * builds or extends the request JSON. For customers with a connection it attaches NRI passport and
 * visa images from the local database and runs OutwardSync; other users go on to
 * Ac_openSelfieActivity carrying the JSON and the IsNRI flag. OutwardSync posts the JSON and, on
 * success, opens Ac_openAlertActivity with the returned reference id.
 */
package com.norriria.accountopening;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.adapters.AutocompleteAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.Enumes;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Ac_Open_SB_CDCCActivity extends BaseActivity {


    Spinner spinActype;
    AutoCompleteTextView autoCompletebranch;
    String StrAcopenobj;
    JSONObject Acopenobj;
    boolean IsNRI, IsCustomer;
    String appKey;
    private String regUser;
    HelperIMPS helperIMPS;
    /**
     * Keys under which the map returned by db.getImage holds the Base64 image text.
     */
    static final String colImgPassport = "ImgPassport";
    static final String colImgVisa = "ImgVisa";
    /**
     * Ids passed to db.getImage to fetch the stored passport and visa images.
     */
    static final int ImgPassport = 4;
    static final int ImgVisa = 5;
    String url; //to store the url of the Account Opening Request API
    String ip; //to store current IP address of the server
    HelperFunctions helperFn;
    DatabaseHelper db;
    HashMap<String, String> hashImg;
    ConnectionDetector cd;
    /**
     * Set by bindPassport and bindVisa. They stay null when no image was stored or decoding
     * failed, and the getters then return empty strings.
     */
    Bitmap Bpassport = null;
    Bitmap Bvisa = null;

    /**
     * Compresses the passport bitmap as JPEG at quality 50, then Base64-encodes it with NO_WRAP so
     * the string holds no line breaks. Returns "" when no bitmap is bound.
     */
    public String GetPassportString() {
        String encodedImage = "";

        if (Bpassport != null) {
            //bitmap
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Bpassport.compress(Bitmap.CompressFormat.JPEG, 50, stream); //compress to which format you want.
            byte[] byte_arr = stream.toByteArray();
            encodedImage = Base64.encodeToString(byte_arr, Base64.NO_WRAP);


        }
        return encodedImage;
    }

    /**
     * Uses the same encoding as GetPassportString, applied to the visa bitmap.
     */
    public String GetVisastring() {
        String encodedImage = "";
        if (Bvisa != null) {
            //bitmap
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Bvisa.compress(Bitmap.CompressFormat.JPEG, 50, stream); //compress to which format you want.
            byte[] byte_arr = stream.toByteArray();
            encodedImage = Base64.encodeToString(byte_arr, Base64.NO_WRAP);


        }
        return encodedImage;
    }
    /**
     * Only the preferred branch is checked. An empty field gets focus, a toast is shown, and the
     * method returns false.
     */
    public boolean Validate(){
        boolean IsvalidatePass = true;
        if(autoCompletebranch.getText().toString().length() == 0){
            IsvalidatePass=false;
            autoCompletebranch.requestFocus();
            Toast.makeText(this, R.string.enter_prefered_branch, Toast.LENGTH_SHORT).show();
            return  IsvalidatePass;
        }
        return  IsvalidatePass;
    }
    /**
     * Decodes the Base64 text stored under colImgPassport into Bpassport. A null value makes
     * isEmpty throw, which the catch reports; bytes that are not an image make decodeByteArray
     * return null.
     */
    public void bindPassport(HashMap<String, String> hashImg) {
        try {
            String base64Qr = hashImg.get(colImgPassport);
            if (!base64Qr.isEmpty()) {
                //decode base64 string to image
                byte[] imageBytes;
                imageBytes = Base64.decode(base64Qr, Base64.DEFAULT);
                Bpassport = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);


            }
        } catch (Exception e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            e.printStackTrace();
        }
    }

    /**
     * Works like bindPassport, but for the visa image stored under colImgVisa, and fills Bvisa.
     */
    public void bindVisa(HashMap<String, String> hashImg) {
        try {
            String base64Qr = hashImg.get(colImgVisa);
            if (!base64Qr.isEmpty()) {
                //decode base64 string to image
                byte[] imageBytes;

                imageBytes = Base64.decode(base64Qr, Base64.DEFAULT);
                Bvisa = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

            }
        } catch (Exception e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            e.printStackTrace();
        }
    }

    // Handle the series of touch events
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super keeps the event from every view while LogOut()
        // returns 1.
        if (helperFn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac__open__sb__cdcc);
        Intent i = getIntent();
        // Request JSON from an earlier step arrives as text. When it is absent, the next button
        // builds a fresh object.
        StrAcopenobj = i.getStringExtra("Acopenobj");
        IsNRI = i.getBooleanExtra("IsNRI", false);
        helperFn = new HelperFunctions(this);
        db = new DatabaseHelper(this);
        regUser = helperFn.getCustomerName();
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("IsCustomer", Context.MODE_PRIVATE);
        IsCustomer = sharedPreferences.getBoolean("isCustomer", false);
        ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        spinActype = findViewById(R.id.spinactype);
        cd = new ConnectionDetector(Ac_Open_SB_CDCCActivity.this);
        helperIMPS = new HelperIMPS(this);
        SharedPreferences pref = getSharedPreferences("impskey", Context.MODE_PRIVATE);
        // Both flags default to "0", and each type is offered only when its flag equals "1",
        // ignoring case. Example: sb "1" and ca "0" leave a single savings option.
        String sb = pref.getString("sb", "0");
        String ca = pref.getString("ca", "0");
        ArrayList<String> items = new ArrayList<String>();
        if (sb.equalsIgnoreCase("1")) {
            items.add(getString(R.string.sb));
        }
        if (ca.equalsIgnoreCase("1")) {
            items.add(getString(R.string.ca));
        }
        // finish() does not return from onCreate, so the rest of the setup still runs before the
        // activity closes.
        if (items.isEmpty()) {
            finish();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items);
        spinActype.setAdapter(adapter);
        autoCompletebranch = findViewById(R.id.Pref_branch);
        final AutocompleteAdapter auto_adapter = new AutocompleteAdapter(this, android.R.layout.simple_dropdown_item_1line);
        autoCompletebranch.setAdapter(auto_adapter);
        autoCompletebranch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Writes the chosen suggestion into the field and places the cursor after its last
                // character.
                String text = auto_adapter.getItem(position);
                autoCompletebranch.setText(text);
                autoCompletebranch.setSelection(text.length());
            }
        });
        Button btnnext = findViewById(R.id.btnnext);
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
               if(Validate()){
                   // A passed-in object is reused as it is. appKey, ProductType, ProductScheme and
                   // macID are set only when a new object is built, so the spinner choice is read
                   // only in that case.
                   if (StrAcopenobj != null && !StrAcopenobj.isEmpty()) {
                       Acopenobj = new JSONObject(StrAcopenobj);
                   } else {
                       Acopenobj = new JSONObject();
                       Acopenobj.put("appKey", appKey);
                       Acopenobj.put("ProductType", 1);
                       Acopenobj.put("ProductScheme", spinActype.getSelectedItem().toString());
                       Acopenobj.put("macID", helperIMPS.getMacID());
                   }

                   try {
                       // Address is always sent empty, and the branch replaces any earlier value
                       // in a reused object.
                       Acopenobj.put("Address", "");
                       Acopenobj.put("PreferedBranch", autoCompletebranch.getText().toString());

                   } catch (JSONException e) {
                       ErrorReporting.reportError(e, getClass().getName(), regUser);
                       e.printStackTrace();
                   }
                   // Customers submit from this screen. Anyone else continues to the selfie step,
                   // where the JSON travels as text and this activity is finished.
                   if (IsCustomer) {
                       if (cd.isConnectingToInternet()) {

                           // For NRI customers the stored passport and visa images are added as
                           // Base64 text. A missing image yields an empty string rather than an
                           // absent key.
                           if (IsNRI) {
                               hashImg = db.getImage(ImgPassport);
                               if (hashImg != null) {
                                   bindPassport(hashImg);
                               }
                               hashImg = db.getImage(ImgVisa);
                               if (hashImg != null) {
                                   bindVisa(hashImg);
                               }
                               Acopenobj.put("Passport", GetPassportString());
                               Acopenobj.put("Visa", GetVisastring());
                           }

                           // OutwardSync reads Acopenobj directly, so the object must be fully
                           // built before execute is called.
                           new OutwardSync().execute();

                       } else {
                           Toast.makeText(getApplicationContext(), R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                       }
                   } else {
                       Intent intent = new Intent(Ac_Open_SB_CDCCActivity.this, Ac_openSelfieActivity.class);
                       intent.putExtra("IsNRI", IsNRI);
                       intent.putExtra("Acopenobj", Acopenobj.toString());
                       startActivity(intent);
                       Ac_Open_SB_CDCCActivity.this.finish();
                   }
               }
                } catch (Exception ex) {
                    // Any failure while building the JSON or starting the next step is reported,
                    // and the screen stays open.
                    ErrorReporting.reportError(ex, getClass().getName(), regUser);
                    ex.printStackTrace();
                }
            }
        });
    }

    private class OutwardSync extends AsyncTask<String, String, HashMap<String, String>>{
        private ProgressDialog prgDialog;
        public OutwardSync() {
            super();
            prgDialog = new ProgressDialog(Ac_Open_SB_CDCCActivity.this, R.style.CustomDialog);
        }

        @Override
        protected HashMap<String, String> doInBackground(String... params) {
            // The endpoint is the ip resource followed by /accounts/acc-opening-request/, and the
            // url field is overwritten on each run.
            url = ip + "/accounts/acc-opening-request/";
            APIRequests apiRequests = new APIRequests(Ac_Open_SB_CDCCActivity.this);
            // The result map is read for its Status and Result entries; a null result is treated
            // in onPostExecute as a network error.
            return  apiRequests.OutwardSyncJSON(url, Acopenobj);
        }

        @Override
        protected void onPostExecute(HashMap<String, String> MapResult) {
            super.onPostExecute(MapResult);
            prgDialog.dismiss();
            if (MapResult != null) {
                String respCode = MapResult.get("Status");
                String respJson = MapResult.get("Result");
                // valueOf needs Status to match an APIResponse constant name exactly. Any other
                // text throws IllegalArgumentException, and a missing Status throws
                // NullPointerException.
                Enumes.APIResponse res = Enumes.APIResponse.valueOf(respCode);
                if (res == Enumes.APIResponse.HTTP_OK) {
                    String refID ="";
                    try {
                        JSONObject obj = new JSONObject(respJson);
                        // If the body is not JSON or lacks accountOpenID, refID stays "" and the
                        // alert screen still opens.
                        refID = obj.getString("accountOpenID");
                    } catch (JSONException e) {
                        ErrorReporting.reportError(e, getClass().getName(), regUser);
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(Ac_Open_SB_CDCCActivity.this, Ac_openAlertActivity.class);
                    intent.putExtra("RefID", refID);
                    // Finishing this screen means back navigation does not return to the submitted
                    // form.
                    startActivity(intent);
                    // clear the activity
                    Ac_Open_SB_CDCCActivity.this.finish();
                } else {
                    Toast.makeText(Ac_Open_SB_CDCCActivity.this, R.string.account_opening_request_failed, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(Ac_Open_SB_CDCCActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            super.onPreExecute();
            prgDialog.setMessage(getString(R.string.registering_ac_opening_request));
            prgDialog.setCancelable(false);
            prgDialog.show();
        }
    }
}
