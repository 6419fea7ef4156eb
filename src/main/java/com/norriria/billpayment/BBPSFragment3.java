/*
 * Lists the user's bill-payment complaints from the server in a RecyclerView and lets the user
 * filter that list. When the view is created, two AsyncTasks start. GetComplaintTypes posts to
 * get_complaint_types and fills complaintTypeList and complaintDataList. GetComplaints posts to
 * get_complaints and rebuilds the list adapter from the reply. The filter button opens a dialog
 * whose spinner is fed from complaintTypeList. Its submit button maps the chosen name back to a
 * code through complaintDataList and runs GetComplaints again. Both tasks share one ProgressDialog
 * and the fragment fields that hold the message, the ID and the type code.
 */
package com.norriria.billpayment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.adapters.BBPSComplaintAdapter;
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

public class BBPSFragment3 extends Fragment {
    /**
     * Names of the POST parameters sent to the server; GetComplaints sends all four, while
     * GetComplaintTypes sends only macID and appKey.
     */
    private String TAG_macID = "macID";
    private String TAG_AppKey = "appKey";
    private String TAG_ComplaintType = "ComplaintType";
    private String TAG_ComplaintId  = "ComplaintID";
    /**
     * One progress dialog shared by both tasks: each task's onPreExecute shows it and each
     * onPostExecute dismisses it, so whichever task finishes first hides it.
     */
    private ProgressDialog Dialog;
    HelperFunctions helper;
    View view;

    public String url;
    public String complaintTypeUrl;
    public String macID,appKey;

    /**
     * Holds the last "message" read from a reply by either task; the JSON-error toasts show
     * whatever it holds at that moment.
     */
    public String message;
    public String complaintID;
    /**
     * Both the type loader and the submit handler write this: GetComplaintTypes leaves the last
     * type's code here, and submit resets it before looking up the chosen type.
     */
    public String complaintTypeCode;
    public String complaintType;
    public String errormsg;
    /**
     * Display names of the complaint types in server order; it backs the filter spinner and lines
     * up index by index with complaintDataList, since both are appended in the same loop.
     */
    public List<String> complaintTypeList;
    TextView tvEmptyMsg;
    public String reasonCode;
    public String reason;


    EditText editcomplaintid;

    Button btnfilter;
    Context context;
    /**
     * Name and code pairs of the complaint types, filled by GetComplaintTypes and searched by name
     * when a filter is submitted.
     */
    private List<ComplaintData> complaintDataList;
    public ArrayList<HashMap<String, String>> ComplaintDataList;
RecyclerView recyclerView;
    BBPSComplaintAdapter bbpsComplaintAdapter;


    /**
     * Returns false, handling nothing, when helper.LogOut() gives 1; otherwise passes the event to
     * the inflated view. It relies on helper and view, which are only set in onCreateView.
     */
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if(helper.LogOut()==1)
        {
            return false;
        }
        return view.dispatchTouchEvent( ev );
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;



    public BBPSFragment3() {
        // Required empty public constructor
    }


    /**
     * Packs both values into the argument Bundle, which the framework keeps when it re-creates the
     * fragment; onCreate reads them back into mParam1 and mParam2.
     */
    public static BBPSFragment3 newInstance(String param1, String param2) {
        BBPSFragment3 fragment = new BBPSFragment3();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor rather than
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }
Spinner spinner;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view= inflater.inflate(R.layout.fragment_b_b_p_ss3, container, false);

        helper = new HelperFunctions( getActivity() );
        // Device identifier sent as macID with every request this fragment makes.
        macID = helper.getUUID();

        // The server base address and app key come from string resources; both endpoints are built
        // by appending a path to that base.
        String ip = getString(R.string.ip);
        appKey=getString(R.string.appKey);

        complaintTypeUrl = ip + "/bbps/get_complaint_types/";

        url = ip + "/bbps/get_complaints/";
        // Application context used by the layout manager, both tasks' API requests, the toasts and
        // the spinner adapter.
        context = getActivity().getApplicationContext();
        Dialog = new ProgressDialog(getActivity(), R.style.CustomDialog);
        recyclerView = view.findViewById(R.id.complaintlistrecyclerview);

        LinearLayoutManager layoutManager=new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // Both lists are created fresh for each new view, and GetComplaintTypes only appends to
        // them, so types from an earlier view are not carried over.
        complaintDataList   = new ArrayList<ComplaintData>();
        complaintTypeList   = new ArrayList<String>();

        tvEmptyMsg  = view.findViewById(R.id.tvEmptyMsg);
        // Both tasks are started together; with AsyncTask.execute their background work runs one
        // after the other, types first.
        new GetComplaintTypes().execute(complaintTypeUrl,macID,appKey);
        GetComplaints getComplaints = new GetComplaints();
        // complaintID and complaintType are both still null here (complaintType is never assigned
        // in this class), so the first load passes null for both filter parameters.
        getComplaints.execute(url,macID,appKey,complaintID,complaintType);



        btnfilter=view.findViewById( R.id.button_filter );
btnfilter.setOnClickListener( new View.OnClickListener(){
    @Override
    public void onClick(View view) {
        // The dialog view is inflated anew on each click, so editcomplaintid and spinner always
        // refer to the widgets of the latest dialog.
        AlertDialog.Builder mbuilder=new AlertDialog.Builder( getActivity() );
        ViewGroup viewGroup=view.findViewById( android.R.id.content );
        View dialogview= LayoutInflater.from( getActivity() ).inflate( R.layout.check_complaints_dialog,viewGroup,false );
        Button btsubmit=dialogview.findViewById( R.id.btSubmit );
editcomplaintid=dialogview.findViewById( R.id.txtcomplaintid );
spinner=dialogview.findViewById( R.id.spcomplaint_type );
        // The adapter wraps complaintTypeList as it stands when the dialog opens; if the types
        // have not loaded yet, the spinner is empty.
        complaintTypeSpinnerAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, complaintTypeList);
        complaintTypeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
spinner.setAdapter( complaintTypeSpinnerAdapter );
        btsubmit.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                complaintID = editcomplaintid.getText().toString();
                // With no types loaded, getSelectedItem() returns null and reason becomes "",
                // which matches no entry in the loop below.
                Object selectedType = spinner.getSelectedItem();
                reason = selectedType == null ? "" : selectedType.toString();
                // The reset is needed because GetComplaintTypes leaves the last type's code in
                // this field; without it, an unmatched name would send that stale code.
                complaintTypeCode = "";
                // Look up the code of the selected complaint type
                for(ComplaintData data : complaintDataList){
                    // TextUtils.equals copes with null names. The first entry whose name equals
                    // the selection wins, so when names are duplicated the earlier code is used.
                    if(TextUtils.equals(data.getComplaintType(), reason)){
                        complaintTypeCode   = data.getComplaintTypeCode();
                        break;
                    }
                }



                GetComplaints getComplaints = new GetComplaints();
                // Sends the typed ID and the looked-up code; an empty ID box sends "". Nothing
                // here closes the filter dialog after submit.
                getComplaints.execute(url,macID,appKey,complaintID,complaintTypeCode);
            }
        } );

        mbuilder.setView( dialogview  );
        mbuilder.setCancelable( true );
        AlertDialog dialog = mbuilder.create();
        dialog.show();
    }
} );

        return view;
    }

    /**
     * Posts the complaint query and rebuilds the list adapter from the reply; it expects
     * execute(url, macID, appKey, complaintId, complaintTypeCode) in that order.
     */
    private class GetComplaints
            extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            APIRequests objNewJSON = new APIRequests(context);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(TAG_macID, urls[1]));
            params.add(new BasicNameValuePair(TAG_AppKey, urls[2]));
            params.add(new BasicNameValuePair(TAG_ComplaintId, urls[3]));
            params.add(new BasicNameValuePair(TAG_ComplaintType, urls[4]));


            String json_string = objNewJSON.postRequest(urls[0], params);
            errormsg = "";
             Log.e("response", json_string);
            return json_string;
        }


        @Override
        protected void onPostExecute(final String response) {
            Log.e("Url response", response.trim());
            super.onPostExecute(response);
            Dialog.dismiss();
            // A new list is made for each reply, so rows from an earlier query never remain; after
            // a failure the adapter gets an empty or partial list.
            complaintList = new ArrayList<>();
            try {
                JSONObject jobj = new JSONObject(response);
                String status = jobj.getString("status");
                message = jobj.getString("message");

                // status is read as text, and only the exact text "true" counts as success.
                if (status.equals("true")) {

                    // A missing ComplaintList key throws and jumps to the catch, leaving
                    // tvEmptyMsg as it was.
                    JSONArray jarrayComplaintList = jobj.getJSONArray("ComplaintList");
                    if(jarrayComplaintList.length() > 0){
                        tvEmptyMsg.setVisibility(View.GONE);
                    }else {
                        tvEmptyMsg.setVisibility(View.VISIBLE);

                    }
                    for (int i = 0; i < jarrayComplaintList.length(); i++) {
                        // Every item must carry all five keys, or getString throws. Items parsed
                        // before the bad one still reach the adapter below. Example: if the third
                        // of five items lacks billNo, two rows are shown along with the message
                        // toast.
                        JSONObject jobjcomplaint = jarrayComplaintList.getJSONObject(i);
                        String trans_id = jobjcomplaint.getString("transID");
                        String amount = jobjcomplaint.getString("transAmt");
                        String trans_date = jobjcomplaint.getString("transDt");
                        String complaintRefId = jobjcomplaint.getString("complaintRefId");
                        String billno = jobjcomplaint.getString("billNo");
                         ComplaintListModel complaintListModel=new ComplaintListModel(trans_id,amount,trans_date,complaintRefId,billno);

                         complaintList.add(complaintListModel);
                    }

                }
                else {
                    tvEmptyMsg.setVisibility(View.VISIBLE);
                    Toast.makeText(context, message,Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                // Shows message as last read, which comes from an earlier reply when this one
                // failed before its own message was parsed.
                Toast.makeText(context, message,Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            // The adapter is replaced after every reply, whether it succeeded or not.
            bbpsComplaintAdapter=new BBPSComplaintAdapter( context,complaintList );
            recyclerView.setAdapter( bbpsComplaintAdapter );
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request, so the shared dialog is visible while the
            // post is pending.
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }


    }
/**
 * Rows shown in the RecyclerView; replaced with a new list on each GetComplaints reply.
 */
ArrayList<ComplaintListModel>complaintList;



    /**
     * Loads the complaint type names and codes once per created view; it expects execute(url,
     * macID, appKey).
     */
    private class GetComplaintTypes extends AsyncTask<String, Void, String> {



        @Override
        protected String doInBackground(String... urls) {
            APIRequests objNewJSON = new APIRequests(context);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(TAG_macID, urls[1]));
            params.add(new BasicNameValuePair(TAG_AppKey, urls[2]));


            String json_string = objNewJSON.postRequest(urls[0], params);

            Log.e("response", json_string);
            return json_string;
        }


        @Override
        protected void onPostExecute(final String response) {
            Log.e("Url response", response.trim());
            super.onPostExecute(response);
            Dialog.dismiss();
            try {

                JSONObject jobj = new JSONObject(response);
                String status = jobj.getString("status");
                message = jobj.getString("message");

                if (status.equals("true")) {
                    // Each item gives a display name and a code; the name goes to the spinner
                    // list, and the pair goes to complaintDataList at the same index.
                    JSONArray jarray = jobj.getJSONArray("complaintTypeList");
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject jobjcomplaint = jarray.getJSONObject(i);
                        String typeName = jobjcomplaint.getString("ComplaintType");
                        complaintTypeList.add(typeName);
                        complaintTypeCode = jobjcomplaint.getString("ComplaintTypeCode");
                        ComplaintData data = new ComplaintData(typeName, complaintTypeCode);
                        data.setComplaintType(typeName);
                        data.setComplaintTypeCode(complaintTypeCode);
                        complaintDataList.add(data);
                    }

                }
                else {
                    // On a refusal both lists stay as they were, which is empty on the first load,
                    // so the spinner offers nothing.
                    Toast.makeText(context, message,Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                Toast.makeText(context, message,Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getActivity().getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }

    }
    /**
     * Rebuilt each time the filter dialog opens.
     */
    ArrayAdapter<String> complaintTypeSpinnerAdapter;

}
