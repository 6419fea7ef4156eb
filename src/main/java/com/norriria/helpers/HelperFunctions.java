/*
 * Shared helper for session timeout, stored timestamps, device identifiers, server response text
 * and rows built in code for account and transaction lists. The constructor opens two private
 * preference files, one for the last update time and one for the last active time. LogOut reads
 * the active time through getprevActiveTime, resets it with setActiveTime, and returns to the
 * splash screen once five or more minutes have passed, so calling it on each interaction keeps the
 * session alive. The row builders return unattached LinearLayouts for the caller to add; getNews
 * and sortHmaptrnscn turn server data into lists of string maps.
 */
package com.norriria.helpers;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.registration.Reg_SplashActivity;
import com.talreria.mybank.bankpassbook.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method goes through the Context and preference handles set in the constructor, so an
 * instance works only with the Context it was built with.
 */
public class HelperFunctions {
    /**
     * Session timeout in whole minutes; LogOut compares the truncated minute gap against it with
     * >=, so a gap of exactly 5 minutes already counts as timed out.
     */
    private static final int TIME_OUT=5 ;
    /**
     * Keys shared by the JSON input and the output maps: getNews reads news_id, heading and
     * content from each JSON item and stores them under the same names, and sortHmaptrnscn reads
     * each transaction's date under trndate.
     */
    private String
            TAG_NewsID = "news_id", TAG_NewsHeading = "heading", TAG_NewsContent = "content", TAG_TRNDATE = "trndate";
    Context cntxt;
    /**
     * sPrefsndrID opens the "updtdTime" file used by getLastUpdatedTime and setLastUpdatedTime;
     * sPrefActiveTime opens the "activeTime" file used by the active-time methods and LogOut.
     */
    SharedPreferences sPrefsndrID,sPrefActiveTime;

    public static final String IS_DEVICE_HEALTHY = "is_device_healthy";
    public static final String DEVICE_CHECK_GOOGLE_PLAY = "device_check_play";

    public HelperFunctions(Context con) {
        this.cntxt = con;
        sPrefsndrID = cntxt.getSharedPreferences("updtdTime", Context.MODE_PRIVATE);
        sPrefActiveTime = cntxt.getSharedPreferences("activeTime", Context.MODE_PRIVATE);
    }  public int LogOut() {
        int count=0;
        try {
            Date cDate = null;
            Date lDate;
            // Same pattern that setActiveTime writes; a stored string in another shape makes the
            // parse below throw.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date currentDate = new Date();
            // Formatting and reparsing the current time drops milliseconds, so both dates have the
            // second precision of the stored string.
            cDate = df.parse(df.format(currentDate));
            // When nothing is stored yet, the zero timestamp from getprevActiveTime is parsed by
            // the default lenient format into a date far in the past, so the first call counts as
            // timed out.
            lDate = df.parse(getprevActiveTime());

            // Whole minutes, truncated: last active at 10:00:00 and now 10:07:30 gives 450 s / 60
            // = 7, which times out, while now 10:04:59 gives 4 and does not.
            long diff = (cDate.getTime() - lDate.getTime()) / 1000 / 60;
            // Runs before the check, so this call's activity is recorded even when it ends the
            // session.
            setActiveTime();
            if (diff >= TIME_OUT) {
                count=1;

                Intent i = new Intent(cntxt, Reg_SplashActivity.class);
                // Together these flags start the splash screen in a task whose earlier screens are
                // cleared, so Back cannot return to the expired session; NEW_TASK also allows
                // cntxt to be a non-Activity Context.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cntxt.startActivity(i);
                Toast.makeText(cntxt,R.string.your_session_has_timed_out_please_login_again_to_continue, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.d("Ex logout imp",e.getMessage());
        }
        return count;
    }
    /**
     * Builds one white horizontal row of two equal-width text cells for an account detail. The
     * value cell is added first, so it sits on the left and the label on the right.
     */
    public LinearLayout createRowforAcDetail(String labelName, String valueData) {

        LinearLayout ll = new LinearLayout(cntxt);
        ll.setBackgroundResource(R.color.white);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        // Padding is in raw pixels; 05 is an octal literal equal to 5.
        ll.setPadding(15, 05, 15, 05);

        ll.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        TextView tl = new TextView(cntxt);
        tl.setTextSize(15.5f);
        tl.setTextColor(Color.BLACK);
        tl.setBackgroundResource(R.color.white);
        // TableLayout.LayoutParams extend LinearLayout.LayoutParams, so the weight of 1 on both
        // cells splits the row evenly inside this LinearLayout.
        tl.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
        tl.setText(valueData);
        TextView tv = new TextView(cntxt);
        tv.setTextSize(15.5f);
        tv.setTextColor(Color.BLACK);
        tv.setBackgroundResource(R.color.white);
        tv.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
        tv.setText(labelName);
        tv.setGravity(Gravity.LEFT);

        ll.addView(tl);
        ll.addView(tv);
        return ll;
    }

    /**
     * Builds a transaction row whose left cell reads credit when crdtorDbt is 1 and debit for any
     * other value. The right cell shows date_n_remarks, or a formatted balance when that is the
     * empty string; date_n_remarks must not be null because equals is called on it.
     */
    public LinearLayout createRowforTrnscn1(String date_n_remarks, int crdtorDbt,String balance) {

        LinearLayout li = new LinearLayout(cntxt);
        li.setBackgroundResource(R.color.white);
        li.setOrientation(LinearLayout.HORIZONTAL);
        li.setPadding(15, 05, 15, 05);
        li.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));

        TextView tl = new TextView(cntxt);
        tl.setTextSize(13.5f);
        tl.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
        tl.setTextColor(Color.parseColor("#848484"));
        tl.setBackgroundResource(R.color.white);
        tl.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
        if (crdtorDbt == 1) {
            tl.setText(R.string.credit);
        } else {
            tl.setText(R.string.debit);
        }

        TextView tv = new TextView(cntxt);
        tv.setTextSize(13.5f);
        tv.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
        tv.setTextColor(Color.parseColor("#848484"));
        tv.setBackgroundResource(R.color.white);
        tv.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));

        // A leading minus is stripped and shown as Cr, "0.00" is also Cr, anything else is Dr:
        // "-1500.00" becomes "Balance: <rupee sign> 1500.00 Cr" and "250.00" becomes "... 250.00
        // Dr". A null balance leaves the cell empty.
        if(date_n_remarks.equals("")) {
            try {
                if (balance != null) {
                    if (balance.startsWith("-")) {
                        tv.setText("Balance: \u20B9 " + balance.substring(1) + " Cr");
                    } else if (balance.equals("0.00")) {
                        tv.setText("Balance: \u20B9 " + balance + " Cr");
                    } else {
                        tv.setText("Balance: \u20B9 " + balance + " Dr");
                    }
                }
            }
            catch (Exception e){
                Log.e("TAG", "createRowforTrnscn1: "+e.getMessage() );
            }
        }
        else{
            tv.setText(date_n_remarks);
            }
        tv.setGravity(Gravity.RIGHT);
        li.addView(tl);
        li.addView(tv);
        return li;
    }

    /**
     * Builds a transaction row with date_n_remarks on the left and the amount in bold on the
     * right, prefixed by the rupee sign and shown exactly as given.
     */
    public LinearLayout createRowforTrnscn(String date_n_remarks, String amount, int crdtorDbt) {

        LinearLayout li = new LinearLayout(cntxt);
        li.setBackgroundResource(R.color.white);
        li.setOrientation(LinearLayout.HORIZONTAL);
        li.setPadding(15, 05, 15, 05);
        li.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));

        TextView tl = new TextView(cntxt);
        tl.setTextSize(16.0f);
        tl.setTextColor(Color.parseColor("#000000"));
        tl.setBackgroundResource(R.color.white);
        tl.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
        tl.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
        tl.setText(date_n_remarks);

        TextView tv = new TextView(cntxt);
        tv.setTextSize(16.0f);
        tv.setTypeface(Typeface.create("Arial", Typeface.BOLD));
        tv.setBackgroundResource(R.color.white);
        tv.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));

        // Only the value 2 gives red; every other value, not just a credit code, gives green.
        if (crdtorDbt == 2) {
            tv.setTextColor(Color.parseColor("#FF0000"));
        } else {
            tv.setTextColor(Color.parseColor("#088A08"));
        }
        tv.setText("\u20B9 " + amount);

        tv.setGravity(Gravity.RIGHT);
        li.addView(tl);
        li.addView(tv);
        return li;
    }
    /**
     * Builds a grey header row with ss centred in black text, spanning the row width.
     */
    public LinearLayout createdeviderRow1(String ss) {

        LinearLayout li = new LinearLayout(cntxt);
        li.setBackgroundResource(R.color.grey);
        li.setOrientation(LinearLayout.HORIZONTAL);
        li.setPadding(15, 0, 15, 0);
        li.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));

        TextView tl = new TextView(cntxt);
        tl.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        tl.setPadding(2, 2, 2, 2);
        tl.setBackgroundResource(R.color.grey);
        tl.setGravity(Gravity.CENTER);
        tl.setTextSize(13.5f);
        tl.setText(ss);
        tl.setTextColor(Color.parseColor("#000000"));


        li.addView(tl);
        return li;
    }
    /**
     * Builds a grey row holding a 2-pixel line in light grey that serves as a separator.
     */
    public LinearLayout createdeviderRow(String ss) {

        LinearLayout li = new LinearLayout(cntxt);
        li.setBackgroundResource(R.color.grey);
        li.setOrientation(LinearLayout.HORIZONTAL);
        li.setPadding(15, 0, 15, 0);
        li.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        View mView = new View(cntxt);
        mView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,2));

        mView.setBackgroundColor(Color.parseColor("#BDBDBD"));

        li.addView(mView);
        return li;
    }
    /**
     * Builds a separator with no background of its own: a 1-pixel dark grey line with 6 pixels
     * above and 12 below, so the container's background shows around it.
     */
    public LinearLayout createdeviderRow2() {

        LinearLayout li = new LinearLayout(cntxt);
        li.setOrientation(LinearLayout.HORIZONTAL);
        li.setPadding(15, 0, 15, 0);
        li.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        View mView = new View(cntxt);
        // LinearLayout.LayoutParams are used here because the margins need MarginLayoutParams.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,1);
        p.setMargins(0, 6, 0, 12);
        mView.setLayoutParams(p);
        mView.setBackgroundColor(Color.DKGRAY);


        li.addView(mView);
        return li;
    }

    /**
     * Returns the literal "empty", not null, when no name has been stored, so callers must test
     * for that text.
     */
    public String getCustomerName() {//Reads the stored customer first name
        SharedPreferences prefs = cntxt.getSharedPreferences("CustomerName", Context.MODE_PRIVATE);
        String name = prefs.getString("firstName", "empty");
        return name;
    }

    /**
     * Returns the value saved by setLastUpdatedTime, or the zero timestamp when nothing has been
     * saved, so the result is never null and keeps the yyyy-MM-dd HH:mm:ss shape.
     */
    public String getLastUpdatedTime() {
        String crntTime;

        crntTime = sPrefsndrID.getString("updtdTime", null);

        if (crntTime != null) {

            return crntTime;
        } else {
            String stupdatedime = "0000-00-00 00:00:00";
            return stupdatedime;
        }
    }



    /**
     * Reads the versionCode of this app's own package; 0 is returned if the lookup throws.
     */
    public int getVersion() {
        int code = 0;
        try {
            PackageInfo pInfo = cntxt.getPackageManager().getPackageInfo(cntxt.getPackageName(), 0);
            code = pInfo.versionCode;
        } catch (Exception e) {
            Log.d("Exception getVersion ", e.getMessage());
        }
        return code;
    }

    /**
     * Source of the time LogOut parses; the value comes from setActiveTime in the same pattern
     * LogOut uses, so anything else written under "activeTime" would make LogOut fail.
     */
    public String getprevActiveTime() {

        String prevactDate = sPrefActiveTime.getString("activeTime", null);
        Log.d("Shared pref ", " prev " + prevactDate);


        if (prevactDate != null) {
              //return the last stored active time
            return prevactDate;
        }
        else{
            //nothing stored yet, return a zero timestamp
            String stupdatedime = "0000-00-00 00:00:00";
            return stupdatedime;
        }

    }

    public void setActiveTime() {//Stores the current time as the last active time

        // Must match the pattern LogOut parses this string with.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate = new Date();
        String currentDt = df.format(currentDate);
        SharedPreferences.Editor editor;
        editor = sPrefActiveTime.edit();
        editor.putString("activeTime", currentDt);
        // apply writes to disk in the background, but the in-memory value is visible to
        // getprevActiveTime at once.
        editor.apply();


    }

    public void setLastUpdatedTime(String dttimesndr) {//To Store when did Last updations took place In shared pref
        SharedPreferences.Editor editor;
        editor = sPrefsndrID.edit();
        // Stored as given without a format check; getLastUpdatedTime returns it unchanged.
        editor.putString("updtdTime", dttimesndr);
        editor.apply();
    }

    public String getUUID() {//For Getting Device ID
        String udid = null;
        try {
            udid = Settings.Secure.getString(cntxt.getContentResolver(), Settings.Secure.ANDROID_ID);

        } catch (Exception e) {
            // On failure the exception message is returned instead of an id, so a non-null result
            // is not proof of success.
            udid = e.getMessage();
            e.printStackTrace();
        }
        return udid;
    }


    /**
     * Parses a JSON object whose "newsList" array holds items with news_id, heading and content
     * into one map per item under the same keys. Null input returns null; bad JSON returns the
     * items parsed before the failure, which is an empty list when the top level or the array
     * cannot be read.
     */
    public ArrayList<HashMap<String, String>> getNews(String news) {
        ArrayList<HashMap<String, String>> Newslist = new ArrayList<HashMap<String, String>>();

        if (news != null) {

            // Getting JSON Array node
            JSONObject jsonObj = null;
            JSONArray array = null;
            try {
                jsonObj = new JSONObject(news);
                array = jsonObj.getJSONArray("newsList");
                int len = array.length();

                for (int j = 0; j < len; j++) {

                    HashMap<String, String> newsmap = new HashMap<String, String>();
                    JSONObject finallist = array.getJSONObject(j);
                    // An item missing any of the three keys makes getString throw and ends the
                    // loop; earlier items stay in the list, later ones are dropped.
                    String newsID = finallist.getString(TAG_NewsID);
                    String Heading = finallist.getString(TAG_NewsHeading);
                    String Content = finallist.getString(TAG_NewsContent);

                    newsmap.put(TAG_NewsID, newsID);
                    newsmap.put(TAG_NewsHeading, Heading);
                    newsmap.put(TAG_NewsContent, Content);
                    Newslist.add(newsmap);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return Newslist;
        }else {
            return null;
        }
    }

    /**
     * Maps a response code, after trimming spaces, to a user message; HTTP-style codes and the
     * bank's own numeric codes share one switch. Null gives "No Response"; an unknown code gives
     * the administrator text with the untrimmed input, so "7" gives "Contact with Administrator:
     * err-7" while " 51 " gives "Insufficient Balance".
     */
    public String respMessage(String resp) {

        String msgRespns;
        if (resp != null) {
            // A string switch uses equals, so matching is exact after trim: "051" does not match
            // "51".
            switch (resp.trim()) {
                case "202":
                    msgRespns = "Accepted (Request accepted, and queued for execution";
                    break;

                case "900":
                    msgRespns = "Operation Blocked";
                    break;
                case "902":
                    msgRespns = "Operation Blocked";
                    break;

                case "400":
                    msgRespns = "Bad request";
                    break;
                case "401":
                    msgRespns = "Authentication failure";
                    break;
                case "403":
                    msgRespns = "Forbidden";
                    break;
                case "404":
                    msgRespns = "Resource not found";
                    break;
                case "405":
                    msgRespns = "Method Not Allowed";
                    break;
                case "409":
                    msgRespns = "Conflict";
                    break;
                case "412":
                    msgRespns = "Precondition Failed";
                    break;
                case "413":
                    msgRespns = "Request Entity Too Large";
                    break;
                case "500":
                    msgRespns = "Internal Server Error";
                    break;
                case "501":
                    msgRespns = "Not Implemented";
                    break;
                case "503":
                    msgRespns = "Service Unavailable";
                    break;

                case "98":
                    msgRespns = "Mobile banking is not activated.Please contact bank";
                    break;
                case "97":
                    msgRespns = "Invalid Account";
                    break;
                case "77":
                    msgRespns = "Inoperative Account";
                    break;
                case "99":
                    msgRespns = "Sorry, Bank transaction limit exceeded.";

                    break;
                case "57":
                    msgRespns = "Freezed Account";

                    break;
                case "102":
                    msgRespns = "System error.please contact admin";
                    break;

                case "39":
                    msgRespns = "This Account Not allowed transactions";
                    break;
                case "51":
                    msgRespns = "Insufficient Balance";
                    break;
                case "76":
                    msgRespns = "Closed Account";
                    break;
                case "390":
                    msgRespns = "KYC Not Completed";
                    break;
                case "122":
                    msgRespns = "Minimum amount to initiate transaction is 10";

                    break;
                case "94":
                    msgRespns = "Duplicate Entries";

                    break;
                case "101":
                    msgRespns = "Transaction Reversed";
                    break;



                default:
                    msgRespns = "Contact with Administrator: err-" + resp;
                    break;
            }
        } else {
            msgRespns = "No Response";
        }

        return msgRespns;
    }


    /**
     * Reads the Wi-Fi MAC address from the current connection info; if that is null it switches
     * Wi-Fi on and reads once more without waiting. Null is returned when both reads give null or
     * an exception is thrown first.
     */
    public String getMacID() {//To get MAC ID

        String mPin = null;
        try {
            WifiManager wifiMan = (WifiManager) cntxt.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            mPin = wifiInf.getMacAddress();

            if (mPin == null) {
                wifiMan.setWifiEnabled(true);
                wifiInf = wifiMan.getConnectionInfo();
                mPin = wifiInf.getMacAddress();
            }

        } catch (Exception e) {
            Log.d("error mPin Wi-fi ", e.getMessage());

        }
        return mPin;
    }

    public ArrayList<HashMap<String, String>> sortHmaptrnscn(ArrayList<HashMap<String, String>> alhm_data_sdf) {//Sorts transactions by date, newest first

        // Sorting is in place: this is the argument list itself, so the caller's list is reordered
        // and also returned.
        ArrayList<HashMap<String, String>> sorted_alhm_data_sdf = alhm_data_sdf;
        int j;
        int id = 1;
        HashMap<String, String> lowestBid;
        HashMap<String, String> tempBid;
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        int size1 = alhm_data_sdf.size();
        // Selection-style pass: after iteration i, position i holds the newest date among
        // positions i onward. Lists of size 0 or 1 skip the loop and come back unchanged.
        for (int i = 0; i < size1 - 1; i++) {
            lowestBid = alhm_data_sdf.get(i);
            id = i + 1;

            for (j = id; j < size1; j++) {
                tempBid = alhm_data_sdf.get(j);
                try {
                    // Dates are compared by day only, as parse ignores trailing text such as a
                    // time; equal days are never swapped because only a strictly later date moves
                    // forward.
                    Date bid1 = format.parse(lowestBid.get(TAG_TRNDATE));
                    Date bid2 = format.parse(tempBid.get(TAG_TRNDATE));

                    // Example with days oldest O, newest N and middle M in order O, N, M: at i=0,
                    // N is after O so they swap and N becomes the best, then M is not after N; at
                    // i=1, M is after O so they swap, giving N, M, O.
                    if (bid2.after(bid1)) {
                        sorted_alhm_data_sdf.set(i, tempBid);
                        sorted_alhm_data_sdf.set(j, lowestBid);
                        lowestBid = tempBid;
                    }

                } catch (ParseException e) {
                    // A date that cannot be parsed is logged and that pair is left as it is.
                    Log.d("line 94 =>", e.getMessage());
                }
            }
        }
        return sorted_alhm_data_sdf;
    }

}
