/*
 * Shows the IMPS beneficiaries registered for the sender account passed in the fragment arguments,
 * and opens a fund transfer for the row the user taps. onCreateView builds the helpers and wires
 * the touch and click listeners, then starts GetBeneficiaries if a connection is available.
 * GetBeneficiaries posts the mac id, app key and account to the beneficiary endpoint in the
 * background. onPostExecute either fills listBeneficry through parseJsonResponse or shows the
 * server's message. The adapter is built over that same list object, so parsed rows appear once it
 * is attached.
 */
package com.norriria.sarvatra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norriria.adapters.Beneficiaries;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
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

public class IMPSNEWBeneiciaryList extends Fragment {
    HelperFunctions helpersfn;
    HelperIMPS helperIMPS;
    ConnectionDetector cd;
    String msg, url, appKey;
    ListView lvwBeneficry;
    Beneficiaries adapterBeneficry;
    private String  regUser,senderAcNo;
    /**
     * Shared by the adapter, parseJsonResponse and onPostExecute; it must stay the same instance
     * the adapter was given, because parsing appends to it rather than building a new list.
     */
    public ArrayList<HashMap<String, String>> listBeneficry = null;
    private String TAG_macID = "mac_id";
    private String TAG_AppKey = "appKey";
    private static String TAG_RecvrList = "receiver_list";
    private String TAG_Status = "status";
    Context context;
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_impsbenef, container, false);
        // On ACTION_MOVE the event is passed on only when LogOut() returns 1; every other touch on
        // the root view is consumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if(helpersfn.LogOut() == 1)
                        return false;
                }
                return true;
            }
        });
        // The fragment must be created with an arguments bundle, since getArguments() returns null
        // otherwise and this call would throw.
        senderAcNo = getArguments().getString("senderAcNo");

        context = getActivity();
        helperIMPS = new HelperIMPS(getActivity().getApplicationContext());
        cd = new ConnectionDetector(getActivity().getApplicationContext());
        helpersfn = new HelperFunctions(getActivity().getApplicationContext());
        regUser = helpersfn.getCustomerName();
        listBeneficry = new ArrayList<HashMap<String, String>>();
        adapterBeneficry = new Beneficiaries(listBeneficry, getActivity().getBaseContext());
        lvwBeneficry = (ListView)view. findViewById(R.id.listvwBeneficry);
        final String  ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url = ip+ "/imps/newGetBeneficiary/";
        // Tracks the horizontal swipe distance; never consumes the event
        lvwBeneficry.setOnTouchListener(new View.OnTouchListener() {
            // padding is the signed swipe distance, currentx minus initialx: a press at x=40
            // dragged to x=100 gives 60, and a leftward drag gives a negative value.
            private int initialx = 0, padding =0;
            private int currentx = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){

                    padding = 0;
                    initialx = (int) event.getX();
                    currentx = (int) event.getX();
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE){
                    currentx = (int) event.getX();
                    padding = currentx - initialx;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    currentx = (int) event.getX();
                    padding = currentx - initialx;

                }
                if(event.getAction() == MotionEvent.ACTION_CANCEL)
                {

                    currentx = (int) event.getX();
                    padding = currentx - initialx;
                }
                return false;
            }
        });
        // Position indexes the adapter's rows, so the five receiver fields come from the entry
        // parsed for that row; senderAcNo is passed on so the transfer screen knows the paying
        // account.
        lvwBeneficry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.d("imps2", "In IMPS");
                Intent imps = new Intent(getActivity().getApplicationContext(),IMPSNEWFundTrnsfrActivity.class);
                String receiverID = adapterBeneficry.getReceiverID(position);
                String acNo = adapterBeneficry.getReceiverAcNo(position);
                String name = adapterBeneficry.getReceiverName(position);
                String mobileno = adapterBeneficry.getRecMobileNo(position);
                String benIFSC = adapterBeneficry.getRecIFSC(position);
                imps.putExtra("receiverID", receiverID);
                imps.putExtra("acNo", acNo);
                imps.putExtra("name", name);
                imps.putExtra("recmobile",mobileno);
                imps.putExtra("BenefIFSC",benIFSC);
                imps.putExtra("senderAcNo",senderAcNo);

                startActivity(imps);
            }
        });
        try
        {
            if(cd.isConnectingToInternet())
            {

                // The order of these arguments is the contract with doInBackground, which reads
                // param[0] as url, [1] mac id, [2] app key and [3] sender account.
                new GetBeneficiaries().execute(url,helperIMPS.getMacID(),appKey,senderAcNo);
            }
            else
            {
                Toast.makeText(getActivity().getApplicationContext(),R.string.please_check_your_connection_and_try_again,Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception e)
        {
            ErrorReporting.reportError(e,this.getClass().getName(),regUser);
            Log.d("err from api call", e.getMessage());
        }
        return view;
    }
    public class GetBeneficiaries extends AsyncTask<String, Void, String> {
        /**
         * Created when the task object is constructed on the UI thread in onCreateView, so it
         * needs the fragment to be attached at that moment.
         */
        private ProgressDialog Dialog = new ProgressDialog(getActivity(),R.style.CustomDialog);

        @Override
        protected String doInBackground(String... param) {

            APIRequests secondreq = new APIRequests(context);
            // The 2 is only an initial capacity; the list grows to hold the three pairs added
            // below.
            List<NameValuePair> l = new ArrayList<NameValuePair>(2);
            l.add(new BasicNameValuePair(TAG_macID,param[1]));
            l.add(new BasicNameValuePair(TAG_AppKey,param[2]));
            l.add(new BasicNameValuePair("RemAcNo",param[3]));
            // The raw response text is handed unchanged to onPostExecute, which decides how to
            // read it.
            String jsonresp = secondreq.postRequest(param[0], l);

            return jsonresp;
        }


        @Override
        protected void onPostExecute(String jsonresp)
        {
            // The screen was left while the list loaded: its window, the dialog with it, is gone.
            if (getActivity() == null) return;
            Dialog.dismiss();
            // Only a body starting with { or [ is treated as JSON; anything else is turned into a
            // user message by respMessage.
            if (jsonresp.startsWith("{") || jsonresp.startsWith("[")) {//JSON Response

                Log.d("here", "In post");
                listBeneficry =	parseJsonResponse(jsonresp);
                Log.d("here 2", ""+listBeneficry);
                // Zero rows covers a status other than "true", an empty receiver_list, or a JSON
                // error before the first row was added.
                if(listBeneficry.size() > 0) {
                    Log.d("here", "In post 2");

                    // The adapter already holds listBeneficry, so attaching it here is what makes
                    // the parsed rows visible.
                    lvwBeneficry.setAdapter(adapterBeneficry);
                }
                else
                {
                    Toast.makeText(getActivity().getApplicationContext(),
                            R.string.sorry_no_beneficiaries,
                            Toast.LENGTH_SHORT).show();
                }

            }
            else {
                String msg = helpersfn.respMessage(jsonresp);
                Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }


    }

    public ArrayList<HashMap<String, String>> parseJsonResponse(String jsonresp)
    {
        try {

            JSONObject json = new JSONObject(jsonresp);
             // matches() tests the whole string as a pattern, so only exactly "true" passes;
             // "True" or "false" leave the list unchanged.
             if(json.getString(TAG_Status).matches("true"))
            {
            JSONArray ReceiverList = json.getJSONArray(TAG_RecvrList);

                // Any missing field makes getString throw, which ends the loop; rows added before
                // that element stay in the list.
                for (int i = 0; i < ReceiverList.length(); i++) {
                    JSONObject c = ReceiverList.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("name", c.getString("RecName"));
                    map.put("acno", c.getString("RecAcNo"));
                    map.put("receiverID",c.getString("ReceiverID"));
                    map.put("recmobile",c.getString("RecMobileNo"));
                    map.put("BenefIFSC",c.getString("RecIFSCCode"));
                    listBeneficry.add(map);
                }


            }
        } catch (JSONException e) {
           // The message is kept in the msg field and the error is reported, and the method still
           // returns whatever rows were parsed.
           msg = e.getMessage();
            ErrorReporting.reportError(e,this.getClass().getName(),regUser);
            e.printStackTrace();
        }
        // Returns the field itself, so the assignment in onPostExecute keeps the list and the
        // adapter pointing at one object.
        return  listBeneficry;
    }
}
