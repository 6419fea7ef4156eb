/*
 * Fetches the user's account opening requests from the server and shows them in a list.
 * onCreateView stores the application context and builds the progress dialog. onViewCreated then
 * builds the endpoint, checks connectivity, and either starts GetMyRequest or closes the activity
 * when offline. The task's onPostExecute parses the JSON reply into maps for MyRequestsAdapter,
 * sends the user to the mPIN screen on a 401 or 403 status, and shows toasts for other failures.
 */
package com.norriria.accountopening;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norriria.adapters.MyRequestsAdapter;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountOpeningRequestFragment extends Fragment {

    private ProgressDialog Dialog;
    String url;
    ListView listview;
    HelperFunctions helper,helperFn;
    ArrayList<HashMap<String, String>> adapter_List_Requests;
    MyRequestsAdapter objlist;
    Context context;
    String appKey;
    ConnectionDetector cd;
    private String regUser;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_opening_fragment_layout, container, false);
        // context and Dialog are set here because onViewCreated and the task both use them, and
        // onViewCreated runs after this method returns.
        context = getActivity().getApplicationContext();
        Dialog = new ProgressDialog(getActivity(), R.style.CustomDialog);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        String ipsetting = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        helper = new HelperFunctions(context);
        url = ipsetting+"/accounts/acc-opening-request/";
        helperFn = new HelperFunctions(context);
        regUser = helperFn.getCustomerName();
        cd = new ConnectionDetector(getActivity().getApplicationContext());
        // The task receives url, device id and app key, in the order doInBackground reads them.
        if (cd.isConnectingToInternet())
            new GetMyRequest().execute(url, helper.getUUID(), appKey);
        else {
            Toast.makeText(getActivity(), R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
            // With no connection, nothing is fetched and the hosting activity closes.
            getActivity().finish();
        }
    }


    /**
     * This task uses the fragment's Dialog and context, so it must be started after onCreateView
     * has set them.
     */
    public class GetMyRequest extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {

            String responseString="";

            String url = args[0];
            String macId = args[1];
            String appKey = args[2];

            APIRequests api=new APIRequests(context);
            Log.e("doInBackground ", "doInBackground");
            // APIGetReq takes the app key before the device id, the reverse of the order passed to
            // execute.
            responseString = api.APIGetReq(url, appKey, macId);
            return responseString;
        }

        @Override
        protected void onPostExecute(String data) {
            // status starts as "failed", which matches neither "True", the auth codes nor "false".
            // A reply that is not JSON therefore shows only the generic toast below.
            String requests = "", reqStatus = "", refId = "", createdDate = "", status = "failed";
            // A reply starting with "[" still goes to JSONObject, which throws JSONException. The
            // catch then sets status to "false".
            if((data).startsWith("{")||data.startsWith("[")) {


                try {

                    JSONObject jobj = new JSONObject(data);
                    status = jobj.getString("status");
                    if (status.equalsIgnoreCase("True")) {


                        adapter_List_Requests = new ArrayList<>();
                        try {
                            // openingReqList is read as a string and parsed again as an array.
                            // Each element must have ProductScheme, Status, AccountOpenId and
                            // createdDate.
                            JSONArray  dastatus = new JSONArray(jobj.getString("openingReqList"));
                            if(dastatus.length()>0)
                            {
                                HashMap<String, String> map;
                                for (int j = 0; j < dastatus.length(); j++) {
                                    JSONObject dobj = dastatus.getJSONObject(j);


                                    requests = dobj.getString("ProductScheme");
                                    reqStatus = dobj.getString("Status");
                                    refId=dobj.getString("AccountOpenId");
                                    createdDate = dobj.getString("createdDate");


                                    map = new HashMap<String, String>();
                                    map.put("request", requests);
                                    map.put("status", reqStatus);
                                    map.put("refid", refId);
                                    map.put("createdDate",createdDate);
                                    // Each map holds the four values under the keys request,
                                    // status, refid and createdDate, one map per array element in
                                    // order.
                                    adapter_List_Requests.add(map);
                                }
                            }

                        } catch (Exception e) {
                            // A missing key or a bad element stops the loop. The maps added before
                            // it are still listed, and an empty array gives an empty list.
                            ErrorReporting.reportError(e,getClass().getName(),regUser);
                        }

                        objlist = new MyRequestsAdapter(context, adapter_List_Requests);
                        // The activity may be gone when the reply arrives, so the list is bound
                        // only while the fragment is attached.
                        if (getActivity() != null) {
                            listview = getActivity().findViewById(R.id.listViewFeedbackStatus);
                            listview.setAdapter(objlist);
                        }

                    } else if ((status.matches("403") || status.matches("401")) && getActivity() != null) {
                        Toast.makeText(context, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(context, Reg_mPinActivity.class);
                        startActivity(i);
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    ErrorReporting.reportError(e,getClass().getName(),regUser);
                    if (status.matches("403") || status.matches("401")) {
                        Toast.makeText(context, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(context, Reg_mPinActivity.class);
                        startActivity(i);
                        getActivity().finish();
                    }

                    e.printStackTrace();
                    // This marks the failure so the error toast below appears after the dialog
                    // closes.
                    status = "false";
                }
            }
            else
            {
                Toast.makeText(context, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            }
            // The dialog is dismissed on every path, including non-JSON replies.
            Dialog.dismiss();

            if (status.equalsIgnoreCase("false"))
                Toast.makeText(context, R.string.error_occured_while_getting_request_details, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown before doInBackground starts and cannot be cancelled, so the
            // screen stays blocked until the reply is handled.
            Dialog.setMessage(getActivity().getString(R.string.getting_request_details));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

    }

}
