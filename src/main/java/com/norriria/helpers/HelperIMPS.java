package com.norriria.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

/**
 * Keeps the sender ID in the "senderID" preference file and checks form fields.
 */
public class HelperIMPS {
    Context context;
    SharedPreferences sPrefsndrID;

    public HelperIMPS(Context con){
        this.context=con;
        sPrefsndrID = context.getSharedPreferences("senderID",Context.MODE_PRIVATE);
    }

    /**
     * Returns the ANDROID_ID setting, or the exception message if reading it throws.
     */
    public String getMacID() {//For Getting Device ID
        String udid = null;
        try {
            udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        } catch (Exception e) {
            udid = e.getMessage();
            e.printStackTrace();
            Log.d("Exception UDID ",e.getMessage());

        }
        return udid;
    }

    public String getSenderID() {//Getting Sender id from Shared preferences
        String senderid ;
        senderid = sPrefsndrID.getString("senderID", null);
        if (senderid != null) {
            return senderid;
        } else {
            // "0" is returned when no sender ID has been stored.
            return "0";

        }
    }

    public  void setSenderID(String senderid) {   //Storing Sender Id in Shared Pref.
        SharedPreferences.Editor editor;
        editor = sPrefsndrID.edit();
        editor.putString("senderID", senderid);
        editor.apply();
    }

    /**
     * Validations function to validate the fields.
     * @param params the field values to check
     * @return false if any value is empty, true otherwise
     */
    public boolean validate(String... params){
        boolean validate = true;
        for(String a : params){
            // Every value is checked. A whitespace-only value passes, a null value throws, and no
            // values at all gives true.
            if(a.isEmpty()) {
                validate = false;
            }
        }
        return validate;
    }



}
