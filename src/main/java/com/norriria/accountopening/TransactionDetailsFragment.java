/*
 * Shows the most recent transactions for the account passed in under the "args" argument. When the
 * view is created it saves that account number to shared preferences and starts CallApi, which
 * posts the device id, app key and account number to the latest-transactions endpoint behind a
 * non-cancelable progress dialog. On a true status the resp_data array goes to manipulateList,
 * which copies each entry into list_trnscn, sets the last-update label, then adds date headers and
 * transaction rows to lay_transaction for up to three distinct dates. Row views come from
 * HelperFunctions, and failures end in toasts or ErrorReporting calls.
 */
package com.norriria.accountopening;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.passbook.Pasbk_trnscnFromToActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionDetailsFragment extends Fragment {

    TextView txtvwLastupdate;
    LinearLayout lay_transaction;
    Button viewStatment;
    HelperFunctions helperFn;
    SimpleDateFormat dateFormat;
    SimpleDateFormat dateFormat2;
    String url, ip;
    String macID;
    DatabaseHelper dbhelper;
    private String regUser, appKey;

    String acno = null;
    String acNo = null;
    String productName = null;
    String balAmt = null;

    /**
     * JSON keys read from each transaction object; the same strings are reused as keys in the
     * per-row maps.
     */
    private String TAG_TRNDATE = "trndate";
    private String TAG_PARTICULARS = "particulars";
    private String TAG_CRORDR = "crordr";
    private String TAG_AMOUNT = "trnamount";

    /**
     * One map per transaction, keyed by the TAG_ strings plus "balance"; created once per view and
     * only appended to, so a second response would add to the earlier rows.
     */
    ArrayList<HashMap<String, String>> list_trnscn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.transaction_details_fragment_layout,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The endpoint is the ip string resource with a fixed path appended directly, with no
        // separator added.
        ip = getString(R.string.ip);
        url = ip + "/passbook/get-latest-transactions/";

        dbhelper = new DatabaseHelper(getActivity());
        helperFn = new HelperFunctions(getActivity());
        list_trnscn = new ArrayList<HashMap<String, String>>();
        regUser = helperFn.getCustomerName();
        appKey = getString(R.string.appKey);


        // dateFormat reads the server's month/day/year trndate values and dateFormat2 renders them
        // as day-abbreviated month-year for headers and the last-update label; both use the
        // default locale.
        dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        dateFormat2 = new SimpleDateFormat("dd-MMM-yyyy");

        txtvwLastupdate = view.findViewById(R.id.txtvwLastupdate);
        lay_transaction = view.findViewById(R.id.lay_transaction_outline);
        viewStatment = view.findViewById(R.id.btn_view_statement);

        // getArguments() must be non-null and hold the account number under "args", otherwise this
        // line throws.
        acno = getArguments().getString("args");
        Log.d("in passbook app main", "" + acno);

        macID = helperFn.getUUID();

        // The account number is stored before the request starts, so it is saved even if the call
        // fails.
        shrdPrefAcno(acno);

        // Argument order matters: doInBackground reads index 0 as the URL, then MacId, appKey and
        // accNo.
        new CallApi().execute(url, macID, appKey, acno);



    }


    /**
     * Writes acno to the private "acno" preferences file under the key "acno"; apply() updates
     * memory at once and writes to disk in the background.
     */
    public void shrdPrefAcno(String acno){
        SharedPreferences.Editor editor=getActivity().getSharedPreferences("acno",Context.MODE_PRIVATE).edit();
        editor.putString("acno",acno);
        editor.apply();
    }


    /**
     * doInBackground returns the raw response text off the main thread, and onPostExecute
     * dismisses the dialog shown in onPreExecute and parses the text on the main thread.
     */
    class CallApi extends AsyncTask<String, String, String> {

        /**
         * Created when the task object is constructed, so the fragment must already be attached to
         * its activity at that point.
         */
        private ProgressDialog Dialog = new ProgressDialog(getActivity(), R.style.CustomDialog);
        @Override
        protected String doInBackground(String... strings) {
            APIRequests requests = new APIRequests(getActivity());
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("MacId", strings[1]));
            params.add(new BasicNameValuePair("appKey", strings[2]));
            params.add(new BasicNameValuePair("accNo", strings[3]));

            String response = requests.registrationRequest(strings[0], params);
            return response;
        }
        @Override
        protected void onPostExecute(String s) {

            Dialog.dismiss();

            try{
                JSONObject jsonObject = new JSONObject(s);
                // matches treats "true" as a regular expression, so only the exact text true
                // passes; "True" or "1" falls to the failure toast.
                if(jsonObject.getString("status").matches("true")){
                    String respData_ = jsonObject.getString("resp_data");
                    // getString yields the text of resp_data, which is then parsed as an array, so
                    // this works whether the server sends the array itself or the array as an
                    // encoded string.
                    JSONArray jsonArray = new JSONArray(respData_);
                    // An empty array is not treated as an error: it shows the no-more-transactions
                    // message and leaves the list untouched.
                    if(jsonArray.length()!=0){
                        manipulateList(jsonArray);
                    }
                    else{
                        Toast.makeText(getActivity(), R.string.sorry_no_more_transaction, Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException e){
                // Covers malformed JSON and a missing status or resp_data key.
                Toast.makeText(getActivity(),"Error Occurred",Toast.LENGTH_SHORT).show();
            }

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Dialog.setMessage(getActivity().getResources().getString(R.string.loading));
            Dialog.setCancelable(false);
            Dialog.show();
        }
    }

    /**
     * Works in three stages: copy the JSON into list_trnscn and enable the statement button, set
     * the last-update label, then build the rows. A JSON error in the first stage returns early,
     * while errors in the later two stages are caught separately.
     */
    private void manipulateList(JSONArray jsonArray){

        try{
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> trnscn = new HashMap<String, String>();
                JSONObject c = jsonArray.getJSONObject(i);

                String crordr = c.getString(TAG_CRORDR);
                String amount1 = c.getString(TAG_AMOUNT);
                // Amounts are normalised to two decimals, e.g. "1500" becomes "1500.00" and "12.5"
                // becomes "12.50"; format uses the default locale, so the decimal separator may be
                // a comma.
                amount1 = String.format("%.2f", Double.parseDouble(amount1));
                String particulars = c.getString(TAG_PARTICULARS);
                String trnDate = c.getString(TAG_TRNDATE);

                String balance = c.getString("balance");
                balance = String.format("%.2f", Double.parseDouble(balance));


                trnscn.put(TAG_CRORDR, crordr);
                trnscn.put(TAG_AMOUNT, amount1);
                trnscn.put(TAG_PARTICULARS, particulars);
                trnscn.put(TAG_TRNDATE, trnDate);
                trnscn.put("balance", balance);

                //adding HashList to ArrayList
                list_trnscn.add(trnscn);
            }
            // The statement button only gets its handler once every entry has parsed; before that,
            // or after a parse error, tapping it does nothing.
            viewStatment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), Pasbk_trnscnFromToActivity.class);
                    startActivity(intent);
                }
            });


        }
        catch (JSONException e){
            Toast.makeText(getContext(),"Something went wrong",Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Uses the first entry as received, before sorting, and converts its MM/dd/yyyy date
            // to the display format; an unparsable date is reported instead of crashing.
            txtvwLastupdate.setText("Last updated on:   "+dateFormat2.format(dateFormat.parse(list_trnscn.get(0).get(TAG_TRNDATE))));
        } catch (Exception e) {
            ErrorReporting.reportError(e,getClass().getName(),regUser);
            e.printStackTrace();
        }
        try{
            // Sorting is delegated to HelperFunctions and its result replaces the list, so the
            // rows below follow that returned order.
            list_trnscn = helperFn.sortHmaptrnscn(list_trnscn);
            Date previousDate = null;
            int count_date_section = 0;
            try {
                // previousDate is seeded from a fixed string before the loop; if that parse fails
                // it stays null, and since equals(null) is false the first row still gets a date
                // header.
                previousDate = dateFormat.parse("00/00/0000");
            } catch (java.text.ParseException e) {
                ErrorReporting.reportError(e,getClass().getName(),regUser);
            }
            for (int i = 0; i < list_trnscn.size(); i++) {
                // The check runs at the start of each iteration once three headers exist. Example
                // with dates A, A, B, C, C: A gets a header and row, the second A a divider and
                // row, B and C each a header and row, and the loop ends before the second C.
                if (count_date_section >= 3) {
                    break;
                }
                HashMap<String, String> trnscn_temp = list_trnscn.get(i);
                Date currentdate = null;
                try {
                    // If parsing fails currentdate stays null, the equals call below throws and is
                    // caught, and the row is still added with no header or divider.
                    currentdate = dateFormat.parse(trnscn_temp.get(TAG_TRNDATE));
                } catch (java.text.ParseException e) {
                    ErrorReporting.reportError(e,getClass().getName(),regUser);
                    e.printStackTrace();
                }
                try {

                    // A change of date adds a header with the formatted date and counts a new
                    // section; a row with the same date gets a plain divider instead.
                    if (!currentdate.equals(previousDate)) {
                        LinearLayout tableRow1 = helperFn.createdeviderRow1(dateFormat2.format(currentdate));
                        lay_transaction.addView(tableRow1);
                        previousDate = currentdate;
                        count_date_section++;
                    } else {
                        LinearLayout tableRow1 = helperFn.createdeviderRow2();
                        lay_transaction.addView(tableRow1);
                    }
                } catch (Exception e) {
                    ErrorReporting.reportError(e,getClass().getName(),regUser);
                    Log.d("line 106 passbook==>", "error while comparing two date section");
                }
                // crordr is parsed as an integer for the row builders; a non-numeric value throws,
                // and the outer catch ends drawing with a toast, leaving the rows already added in
                // place.
                LinearLayout tableRow = helperFn.createRowforTrnscn(trnscn_temp.get(TAG_PARTICULARS),
                        trnscn_temp.get(TAG_AMOUNT), Integer.parseInt(trnscn_temp.get(TAG_CRORDR)));
                lay_transaction.addView(tableRow);
                // A second row per transaction carries the balance with empty text and the same
                // crordr code.
                LinearLayout tableRow2 = helperFn.createRowforTrnscn1("", Integer.parseInt(trnscn_temp.get(TAG_CRORDR)), trnscn_temp.get("balance"));
                lay_transaction.addView(tableRow2);

            }
        }
        catch (Exception e){
            Toast.makeText(getContext(),"Something went wrong",Toast.LENGTH_SHORT).show();
        }


    }
}
