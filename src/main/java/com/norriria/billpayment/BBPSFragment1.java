/*
 * Lists bill-payment biller categories with search. onCreateView inflates the layout and builds
 * the endpoint URL from the base string resource. It then starts a task that posts the device UUID
 * and app key, and the result fills CategoryList and a new adapter on the RecyclerView. SearchView
 * text changes and submissions go to that adapter's filter once it exists. The progress dialog is
 * shown in onPreExecute and dismissed at the start of onPostExecute, before parsing.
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
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.adapters.AddBillerRecyclerviewAdapter;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBPSFragment1 extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Bundle keys shared by newInstance and onCreate, which copies the values into mParam1 and
     * mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public BBPSFragment1() {
        // Required empty public constructor
    }
    String url,macID,appKey;
    Context context;
    HelperFunctions helper;
    String errormsg,message;
    RecyclerView recyclerView;
    AddBillerRecyclerviewAdapter addbillerRecyclerviewAdapter;
    /**
     * Replaced with a fresh list on every task result, so results never accumulate.
     */
    private List<BillerCategoryModel> CategoryList;
    private ProgressDialog Dialog;
    private String mParam1;
    private String mParam2;
    SearchView searchView;
    TextView tvEmptyMsg;
    private String TAG_macID = "macID";
    private String TAG_AppKey = "appKey";
    private String TAG_Status = "status";
    private String TAG_Message = "message";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * 
     * @return A new instance of fragment BBPSFragment1.
     */
    public static BBPSFragment1 newInstance(String param1, String param2) {
        BBPSFragment1 fragment = new BBPSFragment1();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Not a Fragment override: it relies on helper and view, which are set only in onCreateView.
     * When LogOut returns 1 it reports the touch as unhandled without delivering it to the
     * fragment's view.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int res = helper.LogOut();
        if (res == 1)
            return false;
        else
            return view.dispatchTouchEvent(ev);
    }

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
        // Inflate the layout for this fragment
        view =  inflater.inflate(R.layout.activity_add_biller, container, false);
        helper = new HelperFunctions(getActivity());
        // macID holds the helper's UUID and is sent under the "macID" key.
        macID = helper.getUUID();
        String ip = getString(R.string.ip);
        appKey =getString(R.string.appKey);
        url= ip+ "/bbps/get_biller_category/";
        // The application context is used for the API request, the layout manager and the toasts.
        context = getActivity().getApplicationContext();
        Dialog = new ProgressDialog(getActivity(),R.style.CustomDialog);
        // Started before recyclerView and tvEmptyMsg are assigned. This works because
        // onPostExecute is posted to the main thread and runs only after this onCreateView call
        // has returned.
        new GetBillerCategory().execute(url,macID,appKey);
        recyclerView = view.findViewById(R.id.billercategoryrecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        tvEmptyMsg = view.findViewById(R.id.tvEmptyMsg);
        Toolbar toolBar = view.findViewById(R.id.toolbarsearch);
        searchView=toolBar.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(BBPSFragment1.this);
        // A tap anywhere on the collapsed SearchView expands it for typing.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });
        return view;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter exists only after the task's first result. Text typed before then is not
        // filtered, and it is not reapplied when the adapter is created.
        if(addbillerRecyclerviewAdapter!=null)
        {
            addbillerRecyclerviewAdapter.getFilter().filter(newText);
        }
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if(addbillerRecyclerviewAdapter!=null)
        {
            addbillerRecyclerviewAdapter.getFilter().filter(query);
        }
        return false;
    }


    private class GetBillerCategory extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... aurl) {
            APIRequests obj = new APIRequests(context);
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair(TAG_macID, aurl[1]));
            nameValuePairs.add(new BasicNameValuePair(TAG_AppKey, aurl[2]));
            String response = obj.postRequest(aurl[0], nameValuePairs);
            errormsg ="";
            Log.e("response",response);
            return response;
        }
        @Override
        protected void onPostExecute(String result) {
            Log.e("Url response",result.trim());
            super.onPostExecute(result);
            // The dialog closes before parsing, so it is gone even when parsing throws.
            Dialog.dismiss();
            CategoryList = new ArrayList<>();
            JSONObject onbject;
            BillerCategoryModel categoryModel;
            try {
                onbject = new JSONObject(result);
                String closeStatus = onbject.getString("status");
                 message=onbject.getString("message");
                // Status is read as a string and must equal "true". Any other value shows the
                // empty message and toasts the server's message.
                if(closeStatus.equals("true")) {

                    JSONArray Categoryarray = onbject.getJSONArray("categoryList");
                    // Only the array length controls the empty message. For example, a
                    // "categoryList" with 0 items shows it, and 3 items hide it.
                    if (Categoryarray.length()> 0) {
                        tvEmptyMsg.setVisibility(View.GONE);
                    } else {
                        tvEmptyMsg.setVisibility(View.VISIBLE);
                    }
                    // Each entry needs CategoryCode and CategoryName. A missing key throws partway
                    // through, and the entries already added are still bound below.
                    for(int i=0;i<Categoryarray.length();i++) {
                        JSONObject datainfo = Categoryarray.getJSONObject(i);
                        String CategoryCode = datainfo.getString("CategoryCode");
                        String CategoryName = datainfo.getString("CategoryName");
                         categoryModel= new BillerCategoryModel(CategoryCode,CategoryName);
                        CategoryList.add(categoryModel);
                    }
                }
                else
                {
                    tvEmptyMsg.setVisibility(View.VISIBLE);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();


                }
            } catch (JSONException e) {
                // If parsing failed before "message" was read, message keeps its earlier value,
                // which may be null.
                Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            // Runs on every path, including failures, so the list is replaced by whatever
            // CategoryList holds, possibly nothing.
            addbillerRecyclerviewAdapter = new AddBillerRecyclerviewAdapter(context,CategoryList);
            recyclerView.setAdapter(addbillerRecyclerviewAdapter);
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
