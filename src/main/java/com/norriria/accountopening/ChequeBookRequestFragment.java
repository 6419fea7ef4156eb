/*
 * Fetches the user's cheque book requests from the server and shows them in a list. onCreateView
 * sets the application context and progress dialog. onViewCreated starts GetMyRequest when online,
 * or closes the activity otherwise. onPostExecute turns the JSON reply into maps for
 * MyRequestsAdapter, sends the user to the mPIN screen on a 401 or 403 status, and ends other
 * failures with toasts.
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

public class ChequeBookRequestFragment extends Fragment {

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
        View view = inflater.inflate(R.layout.cheque_book_issue_fragment_layout, container, false);
        // Both context and Dialog must be set before onViewCreated starts the task, which reads
        // them.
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
        // The endpoint is the configured server address followed by the cheque book request path.
        url = ipsetting+"/accounts/cb-request/";
        helperFn = new HelperFunctions(context);
        regUser = helperFn.getCustomerName();
        cd = new ConnectionDetector(getActivity().getApplicationContext());
        // The execute arguments are url, device id and app key, which doInBackground reads as
        // indexes 0, 1 and 2.
        if (cd.isConnectingToInternet())
            new GetMyRequest().execute(url, helper.getUUID(), appKey);
        else {
            Toast.makeText(getActivity(), R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
            // When offline, no request is sent and the hosting activity is closed.
            getActivity().finish();
        }
    }


    /**
     * onPreExecute shows the fragment's dialog, the network call runs in doInBackground, and
     * onPostExecute parses the reply and dismisses the dialog on the UI thread.
     */
    public class GetMyRequest extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {

            String responseString="";

            String url = args[0];
            String macId = args[1];
            String appKey = args[2];
            APIRequests api = new APIRequests(context);
            Log.e("doInBackground ", "doInBackground");
            // The app key is passed before the device id, unlike the order used in execute.
            responseString = api.APIGetReq(url, appKey, macId);
            return responseString;
        }

        @Override
        protected void onPostExecute(String data) {
            Log.e("post exe chequebook", "" + data);
            // The starting status "failed" triggers neither the auth branch nor the final "false"
            // toast. A non-JSON reply therefore shows only the generic message.
            String requests = "", reqStatus = "", refId = "", createdDate = "", status = "failed";
            // Only text starting with "{" or "[" is parsed. A "[" reply then fails in JSONObject
            // and is handled as a JSONException.
            if((data).startsWith("{")||data.startsWith("[")) {


                try {

                    JSONObject jobj = new JSONObject(data);
                    status = jobj.getString("status");
                    // The status text "True" is matched without regard to case.
                    if (status.equalsIgnoreCase("True")) {


                        adapter_List_Requests = new ArrayList<>();
                        try {
                            // requestDetails is read as a string and then parsed as a JSON array.
                            // Each element needs AccID, status, refId and createdDate, with
                            // lowercase status and refId.
                            JSONArray  dastatus = new JSONArray(jobj.getString("requestDetails"));
                            if(dastatus.length()>0)
                            {
                                HashMap<String, String> map;
                                for (int j = 0; j < dastatus.length(); j++) {
                                    JSONObject dobj = dastatus.getJSONObject(j);


                                    // The account id is stored in the "request" slot, where the
                                    // account opening list stores the scheme name.
                                    requests = dobj.getString("AccID");
                                    reqStatus = dobj.getString("status");
                                    refId=dobj.getString("refId");
                                    createdDate = dobj.getString("createdDate");


                                    map = new HashMap<String, String>();
                                    map.put("request", requests);
                                    map.put("status", reqStatus);
                                    map.put("refid", refId);
                                    map.put("createdDate",createdDate);
                                    // One map is added per element, in array order.
                                    adapter_List_Requests.add(map);
                                }
                            }

                        } catch (Exception e) {

                            // Any failure inside the list parse is reported. Rows already added
                            // are kept and still shown.
                            ErrorReporting.reportError(e,getClass().getName(),regUser);
                            Log.e(e.getClass().getName(),e.getMessage());
                        }

                        objlist = new MyRequestsAdapter(context, adapter_List_Requests);
                        // The list is bound only while the fragment is still attached to its
                        // activity.
                        if (getActivity() != null) {
                            listview =  getActivity().findViewById(R.id.listViewChequeBook);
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
                    // This sets status to "false" so the final check shows the request-details
                    // error toast.
                    status = "false";
                }
            }
            else
            {
                Toast.makeText(context, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            }
            // The dialog is dismissed on every reply path before the final status toast.
            Dialog.dismiss();

            if (status.equalsIgnoreCase("false"))
                Toast.makeText(context, R.string.error_occured_while_getting_request_details, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute runs.
            Dialog.setMessage(getActivity().getString(R.string.getting_request_details));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

    }
}
