/*
 * Shows the user's registered billers. onCreateView inflates the layout, prepares the
 * RecyclerView, and starts a task that posts the device UUID and app key to the registered-billers
 * endpoint. The JSON result becomes a list of maps holding billerId and billerName, and a new
 * adapter over billerDataList is set. The URL, strings, list and adapter are public fields,
 * readable from outside the fragment. A progress dialog is shown before the request and dismissed
 * before parsing.
 */
package com.norriria.billpayment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.adapters.RegisteredBillerRecyclerviewAdapter;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBPSFragment2 extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public BBPSFragment2() {
        // Required empty public constructor
    }
    public String url,macID,appKey;
    Context context;
    HelperFunctions helper;
    public String errormsg,message;
    LinearLayoutManager linearLayoutManager;
    public RegisteredBillerRecyclerviewAdapter registeredBillerRecyclerviewAdapter;
    private RecyclerView recyclerView;
    private ProgressDialog Dialog;
    private String mParam1;
    private String mParam2;
   
    /**
     * Created in onCreateView and appended to by the task. The adapter is given this same list
     * object rather than a copy made here.
     */
    public ArrayList<HashMap<String, String>> billerDataList;
    TextView tvEmptyMsg;

    public static BBPSFragment2 newInstance(String param1, String param2) {
        BBPSFragment2 fragment = new BBPSFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Not a Fragment override: it needs helper and view from onCreateView. When LogOut returns 1
     * the touch is reported unhandled and never reaches the view.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int res = helper.LogOut();
        if (res == 1)
            return false;
        else
            return view.dispatchTouchEvent(ev);
    }
    
    private String TAG_macID = "macID";
    private String TAG_AppKey = "appKey";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_registered_biller, container, false);
        helper = new HelperFunctions(getActivity());
        macID = helper.getUUID();
        // Recreated on each onCreateView, so a rebuilt view starts empty until its own task result
        // arrives.
        billerDataList = new ArrayList<HashMap<String, String>>();
        helper = new HelperFunctions(getActivity());
        macID = helper.getUUID();

        String ip = getString(R.string.ip);
        appKey =getString(R.string.appKey);
        url= ip+ "/bbps/get_registered_billers/";

        context = getActivity().getApplicationContext();
        // Built with the activity rather than the application context, since a dialog needs an
        // activity window.
        Dialog = new ProgressDialog(getActivity(),R.style.CustomDialog);

        recyclerView = view.findViewById(R.id.registeredbillerrecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        tvEmptyMsg = view.findViewById(R.id.tvEmptyMsg);
        // Started after the views are looked up; onPostExecute still runs only after onCreateView
        // returns, on the main thread.
        new GetRegisteredBillers().execute(url,macID,appKey);
        return view;
    }





    private class GetRegisteredBillers extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... aurl) {
            APIRequests obj = new APIRequests(context);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(TAG_macID, aurl[1]));
            nameValuePairs.add(new BasicNameValuePair(TAG_AppKey, aurl[2]));
            String response = obj.postRequest(aurl[0], nameValuePairs);
          
            Log.e("response",response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            
            Log.e("Url response",result);
            super.onPostExecute(result);
            // The dialog is dismissed before parsing, so a parse failure cannot leave it showing.
            Dialog.dismiss();

            JSONObject onbject;
            try {
                onbject = new JSONObject(result);
                String closeStatus = onbject.getString("status");
              
                // Status must be the string "true". Otherwise only the empty message appears, with
                // no toast, unlike the category fragment.
                if(closeStatus.equals("true")) {

                    JSONArray Categoryarray = onbject.getJSONArray("billersList");
                    // For example, an empty "billersList" shows the empty message, and two billers
                    // hide it.
                    if (Categoryarray.length()> 0) {
                        tvEmptyMsg.setVisibility(View.GONE);
                    } else {
                        tvEmptyMsg.setVisibility(View.VISIBLE);
                    }
                    // Each entry must hold billerId and billerName. A missing key throws, and the
                    // maps already added stay in the list.
                    for(int i=0;i<Categoryarray.length();i++) {
                        
                        JSONObject c = Categoryarray.getJSONObject(i);                        

                        // Each map uses the same key names as the JSON, which is what the adapter
                        // receives per row.
                        HashMap<String, String> datainfo = new HashMap<String, String>();
                        
                        String billerId = c.getString("billerId");
                        String billerName = c.getString("billerName");
                        
                        datainfo.put("billerId", billerId);
                        datainfo.put("billerName", billerName);
                        
                        billerDataList.add (datainfo);
                    }

                }
                else
                {
                    tvEmptyMsg.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                // A fixed text is shown on any JSON failure. The response's own message is not
                // read in this fragment.
                Toast.makeText(context,"Server Error", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
           // Always runs, even after a failure, binding whatever billerDataList holds at that
           // point.
           registeredBillerRecyclerviewAdapter = new RegisteredBillerRecyclerviewAdapter(context,billerDataList);
            recyclerView.setAdapter(registeredBillerRecyclerviewAdapter);

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }
    }
}
