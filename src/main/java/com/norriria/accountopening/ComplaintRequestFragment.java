/*
 * Fetches a complaint list from the server and shows it in a list view. onCreateView builds the
 * endpoint from the ip string resource. It starts the GetComplaintRequest task only when a
 * connection is detected; otherwise it shows a toast and closes the host activity. The task shows
 * a blocking progress dialog, runs the GET off the main thread, and in onPostExecute turns each
 * JSON complaint into a string map for MyRequestsAdapter. A 401 or 403 status sends the user to
 * Reg_mPinActivity, and other failures end in a toast.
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

public class ComplaintRequestFragment extends Fragment {

    String appKey;
    ConnectionDetector cd;
    String url;
    /**
     * Created in onCreateView before the task starts, because the task shows it in onPreExecute
     * and dismisses it at the end of onPostExecute.
     */
    private ProgressDialog Dialog;

    MyRequestsAdapter objlist;
    ListView listview;
    /**
     * One map per complaint, with keys request, status, refid and createdDate, rebuilt on each
     * successful response.
     */
    ArrayList<HashMap<String, String>> adapter_List_Requests;
    private Context context;
    private String regUser;

    HelperFunctions helper;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.request_complaint_fragment_layout, container, false);

        context = getActivity().getApplicationContext();

        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);//appkey

        helper = new HelperFunctions(context);

        regUser = helper.getCustomerName();
        url = ip + "/feedback/register-complaint/";


        Dialog = new ProgressDialog(getActivity(), R.style.CustomDialog);
        cd = new ConnectionDetector(getActivity().getApplicationContext());
        if (cd.isConnectingToInternet()) {
            // Arguments go in the order url, UUID, appKey; doInBackground passes them to APIGetReq
            // as url, appKey, UUID.
            new GetComplaintRequest().execute(url, helper.getUUID(), appKey);
        } else {
            Toast.makeText(getActivity(), R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
            // Without a connection the host activity is finished, so the list is never requested.
            getActivity().finish();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    public class GetComplaintRequest extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getActivity().getString(R.string.getting_request_details));
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses the
            // dialog.
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            APIRequests api = new APIRequests(context);
            // Index 2 is the appKey and index 1 the UUID, the reverse of their order in the
            // execute call.
            return api.APIGetReq(args[0], args[2], args[1]);
        }

        @Override
        protected void onPostExecute(String resp) {
            // Starts as failed so that a non-JSON reply shows only the generic toast, because the
            // final check below fires only for false.
            String status = "failed";
            Log.e("post exe complaint", "" + resp);
            // A reply starting with [ passes this check but fails in the JSONObject constructor.
            // It then reaches the JSONException handler, which sets status to false.
            if (resp.startsWith("{") || resp.startsWith("[")) {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    Log.e("Complaint requests", "'" + resp);
                    status = jsonObject.getString("status");
                    // Compared ignoring case, so true and TRUE also count as success.
                    if (status.equalsIgnoreCase("True")) {
                        HashMap<String, String> infomap;
                        adapter_List_Requests = new ArrayList<HashMap<String, String>>();
                        // A malformed entry stops the loop, but the rows parsed before it are
                        // still bound. With three complaints where the second lacks complaintId,
                        // only the first is shown.
                        try {
                            JSONArray jarray = new JSONArray(jsonObject.getString("complaintList"));
                            if (jarray.length() > 0) {
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject data = jarray.getJSONObject(i);

                                    String request = data.getString("complaint");
                                    String status_admin = data.getString("status");
                                    // complaintId is read as an int and stored as a string under
                                    // refid.
                                    String refId = String.valueOf(data.getInt("complaintId"));
                                    String requestDate = data.getString("complaintDate");

                                    infomap = new HashMap<String, String>();

                                    infomap.put("request", request);
                                    infomap.put("status", status_admin);
                                    infomap.put("refid", refId);
                                    infomap.put("createdDate", requestDate);

                                    adapter_List_Requests.add(infomap);
                                }
                            }
                        } catch (Exception e) {
                            ErrorReporting.reportError(e, getClass().getName(), regUser);
                            Log.e(e.getClass().getName(), e.getMessage());
                        }
                        objlist = new MyRequestsAdapter(context, adapter_List_Requests);
                        // The ListView is looked up through the activity rather than the inflated
                        // view. The lookup is skipped if the fragment is detached by the time the
                        // reply arrives.
                        if (getActivity() != null) {
                            listview = (ListView) getActivity().findViewById(R.id.listViewComplaint);
                            listview.setAdapter(objlist);
                        }

                    } else if ((status.matches("403") || status.matches("401")) && getActivity() != null) {
                        Toast.makeText(context, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(context, Reg_mPinActivity.class);
                        startActivity(i);
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    if (status.matches("403") || status.matches("401")) {
                        Toast.makeText(context, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(context, Reg_mPinActivity.class);
                        startActivity(i);
                        getActivity().finish();
                    }
                    e.printStackTrace();
                    // Forces the error toast shown after the dialog is dismissed.
                    status = "false";
                }
            } else {
                Toast.makeText(context, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            }
            // Reached on every branch above, including the non-JSON one.
            Dialog.dismiss();
            // Also true when the server itself returns status false, so a rejected request and a
            // parse failure show the same message.
            if (status.equalsIgnoreCase("false")) {
                Toast.makeText(context, R.string.error_occured_while_getting_request_details, Toast.LENGTH_SHORT).show();
            }

        }
    }

}
