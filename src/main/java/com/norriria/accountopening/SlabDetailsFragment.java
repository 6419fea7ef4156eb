/*
 * Fetches the repayment schedule rows (serial number, due date, installment, principal, interest,
 * balance) for one account from the server and lists them in a RecyclerView. onViewCreated reads
 * the account number from the fragment arguments and saves it to shared preferences. It then
 * starts CallApi with the URL, device ID, app key and account number, in that order. The
 * background step posts the last three as form fields. onPostExecute parses the reply into a list
 * of string maps and binds that list to SlabDetailsAdapter, or shows a toast when there are no
 * rows or an error occurs.
 */
package com.norriria.accountopening;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.DB.DatabaseHelper;
import com.norriria.adapters.SlabDetailsAdapter;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlabDetailsFragment extends Fragment {

    RecyclerView slabDetailsRv;
    DatabaseHelper dbhelper;
    /**
     * All four are set in onViewCreated; url is built from ip, and acno comes from the "args"
     * argument.
     */
    String acno, url, macID, ip;
    /**
     * Holds one map per schedule row, keyed slNo, dueDate, installment, principle, interest and
     * balance; it is created empty in onViewCreated and filled by CallApi.onPostExecute.
     */
    ArrayList<HashMap<String, String>> list_trnscn;
    SimpleDateFormat dateFormat, dateFormat2;
    HelperFunctions helperFn;
    private String appKey;
    private String regUser;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.slab_details_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ip = getString(R.string.ip);
        // The path is appended directly to the ip string resource, so that resource supplies
        // everything before "/passbook".
        url = ip+"/passbook/get-slab-details/";
        dbhelper = new DatabaseHelper(getActivity());
        helperFn = new HelperFunctions(getActivity());
        list_trnscn = new ArrayList<>();
        regUser = helperFn.getCustomerName();
        appKey = getString(R.string.appKey);

        dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        dateFormat2 = new SimpleDateFormat("dd-MMM-yyyy");
        slabDetailsRv = view.findViewById(R.id.slabDetails);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        slabDetailsRv.setLayoutManager(layoutManager);

        // The hosting code must pass arguments holding the account number under "args"; if
        // getArguments() returns null, this line throws.
        acno = getArguments().getString("args");
        Log.d("in passbook app main", "" + acno);
        macID = helperFn.getUUID();
        // The account number is stored before the request starts, so the saved value reflects this
        // screen even if the request later fails.
        shrdPrefAcno(acno);
        // The argument order must match the indices read in doInBackground: 0 is the URL, 1 the
        // device ID, 2 the app key and 3 the account number.
        new CallApi().execute(url, macID, appKey, acno);
    }

    class CallApi extends AsyncTask<String, String, String> {
        /**
         * The dialog is built when the task object is created, so the task must be constructed
         * while the fragment is attached to an activity.
         */
        private ProgressDialog Dialog = new ProgressDialog(getActivity(), R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiRequests = new APIRequests(getActivity());
            List<NameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("macID", params[1]));
            nameValuePairs.add(new BasicNameValuePair("appKey", params[2]));
            nameValuePairs.add(new BasicNameValuePair("AcNo", params[3]));
            // The raw response text is handed unchanged to onPostExecute, which does all the
            // parsing on the UI thread.
            String serverData = apiRequests.registrationRequest(params[0], nameValuePairs);

            return serverData;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            try {
                JSONObject jObj = new JSONObject(result);
                // String.matches tests the whole value against the pattern, so only a status of
                // exactly "true" succeeds; "TRUE" or " true" goes to the error toast.
                if (jObj.getString("status").matches("true")) {
                    String ans = jObj.getString("result");
                    // The "result" field holds the array as a string, so it is parsed a second
                    // time as a JSON array.
                    JSONArray jarry = new JSONArray(ans);

                    if (jarry.length() == 0)
                        Toast.makeText(getActivity(), R.string.no_data_found, Toast.LENGTH_LONG).show();
                    else {
                        try {
                            for (int i = 0; i < jarry.length(); i++) {
                                HashMap<String, String> item_trnscn = new HashMap<String, String>();

                                JSONObject skipped_objt = jarry.getJSONObject(i);
                                String slNo = skipped_objt.getString("SlNo");
                                String dueDate = skipped_objt.getString("DueDate");
                                // Each amount is parsed as a double and reformatted to two
                                // decimals; for example, "1500.5" becomes "1500.50". A non-numeric
                                // value throws and is caught by the inner catch below.
                                String installment = String.format("%.2f", Double.parseDouble(skipped_objt.getString("Installment")));
                                String principle = String.format("%.2f", Double.parseDouble(skipped_objt.getString("Principal")));
                                String interest = String.format("%.2f", Double.parseDouble(skipped_objt.getString("Interest")));
                                String balance = String.format("%.2f", Double.parseDouble(skipped_objt.getString("Balance")));

                                item_trnscn.put("slNo", slNo);
                                item_trnscn.put("dueDate", dueDate);
                                item_trnscn.put("installment", installment);
                                item_trnscn.put("principle", principle);
                                item_trnscn.put("interest", interest);
                                item_trnscn.put("balance", balance);
                                // Rows are appended without clearing the list, so the row keys
                                // above must match the keys SlabDetailsAdapter reads, including
                                // the spelling "principle".
                                list_trnscn.add(item_trnscn);
                            }
                            // The adapter is attached only after every row has parsed; if any row
                            // fails, no adapter is set, and the list stays empty on screen.
                            slabDetailsRv.setAdapter(new SlabDetailsAdapter(list_trnscn, getContext()));
                        }catch (Exception e){
                            Log.e("TAG", "onPostExecute: "+e.getMessage());
                            Toast.makeText(getActivity(), "Something went wrong!.", Toast.LENGTH_LONG).show();

                        }
                    }
                }
                else
                    Toast.makeText(getActivity(), "An error occurred!.", Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                // This catches a malformed outer object, a missing "status" or "result" field, or
                // a "result" that is not a JSON array.
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getActivity().getResources().getString(R.string.loading));
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            Dialog.setCancelable(false);
            Dialog.show();
        }
    }

    /**
     * Overwrites the single "acno" entry in the private "acno" preferences file; apply() writes
     * asynchronously and reports no failure.
     */
    public void shrdPrefAcno(String acno) {
        SharedPreferences shrdpref = getActivity().getSharedPreferences("acno", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shrdpref.edit();
        editor.putString("acno", acno);
        editor.apply();
    }
}
