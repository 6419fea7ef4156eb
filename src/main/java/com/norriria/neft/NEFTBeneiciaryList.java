/*
 * Loads the customer's saved beneficiaries from the server, shows them in a list, and opens a
 * transfer screen for the row the user taps. onCreateView sets up the helpers, the lists and the
 * listeners, then starts GetBeneficiaries; its onPostExecute parses the reply with
 * parseJsonResponse and attaches the adapter. The NEFTKey preference, which IsIMPS forces to "1",
 * decides four things: which JSON field names are read, whether the beneficiary-type radio group
 * is shown, which activity a tap opens, and which extras are sent. listBeneficry_full keeps every
 * parsed row, and setBeneficiaryList refills the adapter's list from it by type.
 */
package com.norriria.neft;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.norriria.adapters.Beneficiaries2;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.registration.Reg_mPinActivity;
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

public class NEFTBeneiciaryList extends Fragment {


    /**
     * Stores both flags in the arguments bundle so that onCreate can read them back, including
     * when the system re-creates the fragment.
     */
    public static final NEFTBeneiciaryList newInstance(Boolean isIMPS,String mode)
    {
        NEFTBeneiciaryList f = new NEFTBeneiciaryList();
        Bundle bdl = new Bundle(2);
        bdl.putBoolean("IsIMPS", isIMPS);
        bdl.putString("mode",mode);
        f.setArguments(bdl);
        return f;
    }

    Context context;
    HelperIMPS helperIMPS;
    ConnectionDetector cd;
    HelperFunctions helpersfn;
    Beneficiaries2 adapterBeneficry;
    /**
     * After a load it refers to the same list object that parseJsonResponse returns, which is
     * listBeneficry itself.
     */
    public ArrayList<HashMap<String, String>> listBeneficry_Sub = null;
    /**
     * Backing list handed to the adapter; after onCreateView it is only cleared and refilled in
     * place, never reassigned, so the adapter always sees the current rows.
     */
    public ArrayList<HashMap<String, String>> listBeneficry = null;
    /**
     * Every parsed row, unfiltered; setBeneficiaryList copies matching rows from here into
     * listBeneficry.
     */
    public ArrayList<HashMap<String, String>> listBeneficry_full = null;

    ListView lvwBeneficry2;
    LinearLayout Lay_Beneftype;

    String url, msg;
    String appKey;
    Boolean IsIMPS = false;
    String mode = "";

    /**
     * "1" or "2" selects the typed response schema and the direct-transfer flow; any other value
     * selects the receiver_id schema and the MPIN-first flow.
     */
    private String NEFTKey = "1";
    private String regUser;
    RadioGroup radioGroupBenefType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless arguments were set, so the fragment must be created
        // through newInstance.
        IsIMPS = getArguments().getBoolean("IsIMPS");
        mode = getArguments().getString("mode");
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        View root = inflater.inflate(
                R.layout.activity_neftbenef, container, false);
        try {

            // On a drag, when helpersfn.LogOut() returns 1 the event is left unhandled; every
            // other event is consumed by the root. helpersfn is assigned a few lines below in this
            // method.
            root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if ((event.getAction() == MotionEvent.ACTION_MOVE))
                    {
                        if (helpersfn.LogOut() == 1) {
                            return false;
                        }
                    }
                    return true;
                }
            });

            helperIMPS = new HelperIMPS(getActivity()
                    .getApplicationContext());
            cd = new ConnectionDetector(getActivity().getApplicationContext());
            helpersfn = new HelperFunctions(getActivity()
                    .getApplicationContext());

            listBeneficry_Sub = new ArrayList<HashMap<String, String>>();
            listBeneficry_full = new ArrayList<HashMap<String, String>>();
            listBeneficry = new ArrayList<HashMap<String, String>>();


            // The adapter starts with an empty list and shows rows only after the background load
            // fills it.
            adapterBeneficry = new Beneficiaries2(listBeneficry,
                    getActivity().getBaseContext());
            lvwBeneficry2 = root.findViewById(R.id.listvwBeneficry2);
            Lay_Beneftype = root.findViewById(R.id.layout_beneftype);

            SharedPreferences pref = context.getSharedPreferences("impskey", Context.MODE_PRIVATE);

            // With no stored value the key is "0", which selects the untyped schema unless IsIMPS
            // overrides it on the next line.
            NEFTKey = pref.getString("neftkey", "0");

            if(IsIMPS)
            {
                NEFTKey = "1";
            }

            // Only the typed schema carries BeneficiaryType, so the inter/intra filter is offered
            // only for keys "1" and "2".
            if(NEFTKey.equals("1") || NEFTKey.equals("2"))
            {
                Lay_Beneftype.setVisibility(View.VISIBLE);
            }

            String ip = getString(R.string.ip);
            appKey = getString(R.string.appKey);
            // The receiver list is posted to ip + "/imps/receiverList/".
            url = ip + "/imps/receiverList/";

            // Records the horizontal drag offset as padding = currentx - initialx; for example, a
            // press at x=100 moved to x=160 gives 60. It returns false so the list still scrolls
            // and receives item clicks.
            lvwBeneficry2.setOnTouchListener(new View.OnTouchListener() {

                private int padding = 0;
                private int initialx = 0;
                private int currentx = 0;

                @Override
                public boolean onTouch(View arg0, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        padding = 0;
                        initialx = (int) event.getX();
                        currentx = (int) event.getX();

                    }
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {

                        currentx = (int) event.getX();
                        padding = currentx - initialx;

                    }
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                        currentx = (int) event.getX();
                        padding = currentx - initialx;

                    }
                    return false;
                }
            });

            lvwBeneficry2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent;

                    // Untyped keys must pass through MPIN entry first; keys "1" and "2" go
                    // straight to the transfer screen.
                    if(!NEFTKey.equals("1") && !NEFTKey.equals("2"))
                    {
                         intent = new Intent(
                                getActivity()
                                        .getApplicationContext(),
                                NEFTFundTransferMPINActivity.class);
                    }
                    else
                    {
                        intent = new Intent(
                                getActivity()
                                        .getApplicationContext(),
                                NEFTFundTrnsfrActivity.class);
                    }

                    // The tapped position is passed to the adapter getters to read that row's
                    // details.
                    final String acno = adapterBeneficry
                            .getReceiverAcNo(position);
                    final String name = adapterBeneficry
                            .getReceiverName(position);
                    String bankName = adapterBeneficry.getBankName(position);
                    final String ifscCode = adapterBeneficry.getReceiverIFSC(position);

                    intent.putExtra("acNo", acno);
                    intent.putExtra("name", name);
                    intent.putExtra("isIMPS",IsIMPS);
                    intent.putExtra("ReceiverIFSC",ifscCode);
                    // Each flow identifies the beneficiary differently: receiverID in the untyped
                    // flow, benefType plus benefID in the typed one.
                    if(!NEFTKey.equals("1") && !NEFTKey.equals("2"))
                    {
                        intent.putExtra("receiverID", adapterBeneficry
                                .getReceiverID(position));
                    }
                    else
                    {
                        intent.putExtra("benefType",adapterBeneficry
                                .getReceiverBenefType(position));
                        intent.putExtra("benefID",adapterBeneficry
                                .getReceiverBenefID(position));
                    }
                    intent.putExtra("mode", mode);
                    startActivity(intent);
                }

            });

            try {
                // doInBackground reads params[0] to params[2] as the URL, MAC id and app key; the
                // trailing mode argument goes unread, because the task takes mode from the field
                // instead.
                if (cd.isConnectingToInternet()) {
                    new GetBeneficiaries().execute(url, helperIMPS.getMacID(),
                            appKey,mode);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(),
                            "Please check your connection and try again ", Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (Exception ex) {
                Log.d("err from api call", ex.getMessage());
            }
        radioGroupBenefType = root.findViewById(R.id.radioBeneftype);

        radioGroupBenefType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Choosing inter shows only rows of type "1" and intra only rows of type "2"; any
                // other id leaves the list as it is.
                switch (checkedId)
                {
                    case R.id.radioInterBenef:
                        setBeneficiaryList("1");
                        break;

                        case R.id.radioIntraBenef:
                            setBeneficiaryList("2");
                            break;
                }
            }
        });

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error details", e.getMessage());
        }
        return root;
    }

    /**
     * The parseJsonResponce is used to parse the provided request object into
     * JSONObject
     *
     * @param strJson the response body
     * @return the list of beneficiaries
     */
    public ArrayList<HashMap<String, String>> parseJsonResponse(String strJson) {
        // matches() compares against a regex here, and the literal patterns "true", "403" and
        // "401" match only those exact strings.
        String status="";
        try {
            HashMap<String, String> map;

            JSONObject json_data = new JSONObject(strJson);
            status = json_data.getString(TAG_Status);

            // Any status other than "true", "403" or "401" leaves the lists untouched, and the
            // method returns them as they are.
            if (status.matches("true")) {
                JSONArray jArray = json_data.getJSONArray(TAG_RecvrList);
                // Rows are appended, and neither list is cleared here, so each call adds to what
                // an earlier call left.
                for (int i = 0; i < jArray.length(); i++) {
                    json_data = jArray.getJSONObject(i);


                    // Adding each child node to HashMap key => value
                    map = new HashMap<String, String>();
                  // Picks the field names by NEFTKey: the typed schema uses Receiver_name and
                  // BeneficiaryType, the other uses receiver_name and receiver_id.
                  if(NEFTKey.equals("1") || NEFTKey.equals("2"))
                  {
                      map.put("name", json_data.getString("Receiver_name"));
                      map.put("acno", json_data
                              .getString("Receiver_accountno"));
                      map.put("benefType", json_data
                              .getString("BeneficiaryType"));
                      map.put("benefID", json_data
                              .getString("Receiverid"));
                      // get() followed by String.valueOf turns any value type into text, so a
                      // numeric IFSC such as 123 is stored as "123".
                      map.put("Receiver_ifsccode", String.valueOf(json_data
                              .get("Receiver_ifsccode")));
                      map.put("bankName", json_data
                              .getString("Bank"));
                      Log.e("ifsc here",String.valueOf(json_data
                              .get("Receiver_ifsccode")));
                  }
                    else
                  {
                      map.put("name", json_data.getString(TAG_RcvrName));
                      map.put("acno", json_data
                              .getString(TAG_RcvrAcNo));
                      map.put("receiverID", json_data
                              .getString(TAG_RcvrID));
                      map.put("Receiver_ifsccode", json_data.getString("receiver_IFSC_code"));
                      map.put("bankName", json_data.getString("receiver_bank"));
                  }
                    // The same map object goes into both lists, so filtered and full lists share
                    // row instances.
                    listBeneficry.add(map);
                    listBeneficry_full.add(map);
                }
            }
            else
            {
                if (status.matches("403") || status.matches("401")) {
                    // A 403 or 401 status means token authentication failed: the user is sent to
                    // MPIN registration and the host activity is finished.
                    Toast.makeText(getActivity(), R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), Reg_mPinActivity.class));
                    getActivity().finish();
                }
            }
        } catch (JSONException e) {
            // On a parse error the method still returns listBeneficry, holding whatever rows were
            // added before the failing field.
            msg = e.getMessage();
            //Error report
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            e.printStackTrace();
        }
        return listBeneficry;
    }

    /**
     * Form field names sent in the request and key names read from the untyped response.
     */
    private static String TAG_RecvrList = "receiver_list";

    private String TAG_macID = "mac_id";
    private String TAG_AppKey = "appKey";
    private String TAG_Status = "status";
    private String TAG_BenefType = "benefType";
    private String TAG_RcvrID = "receiver_id";
    private String TAG_RcvrName = "receiver_name";
    private String TAG_RcvrAcNo = "receiver_accno";

    /**
     * Shows a non-cancelable progress dialog, posts the form in the background, then on the UI
     * thread either fills the list or shows a message.
     */
    public class GetBeneficiaries extends AsyncTask<String, Void, String> {

        /**
         * The dialog is built from getActivity() when the task object is created, so the task has
         * to be created while the fragment is attached.
         */
        private ProgressDialog Dialog = new ProgressDialog( getActivity(), R.style.CustomDialog);
        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            APIRequests api = new APIRequests(context);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    2);
            // Sends mac_id, appKey and mode_type; the capacity given to the ArrayList is only an
            // initial size, and the list grows to hold all three pairs.
            nameValuePairs.add(new BasicNameValuePair(TAG_macID,
                    params[1]));
            nameValuePairs.add(new BasicNameValuePair(TAG_AppKey,
                    params[2]));
            nameValuePairs.add(new BasicNameValuePair("mode_type",
                    mode));
            String strResponce = api.postRequest(params[0], nameValuePairs);

            return strResponce;
        }

        @Override
        protected void onPostExecute(String resultResponse) {
            Dialog.dismiss();
            Log.e("response neft",resultResponse);
            // A reply is parsed as JSON only when it starts with "{" or "["; anything else goes to
            // helpersfn.respMessage to produce the text to show.
            if (resultResponse.startsWith("{")
                    || resultResponse.startsWith("[")) {
                listBeneficry_Sub = parseJsonResponse(resultResponse);
                Log.e("sssss","" + listBeneficry_Sub.size());
                // This size counts every parsed row before any filtering, because
                // listBeneficry_Sub is the same object as listBeneficry.
                if (listBeneficry_Sub.size() > 0) {
                    Log.e("","listBeneficry_Sub.size() > 0");

                    lvwBeneficry2.setAdapter(adapterBeneficry);
                    // For typed keys the list is narrowed straight away to type "1"; for example,
                    // rows typed 1, 2, 1 leave 2 rows shown.
                    if(NEFTKey.equals("1")|| NEFTKey.equals("2"))
                    {
                        setBeneficiaryList("1");
                    }
                } else
                    Toast.makeText(getActivity()
                            .getApplicationContext(),
                            getString(R.string.no_beneficiaries),  Toast.LENGTH_SHORT).show();

            } else {

                String errormsg = helpersfn
                        .respMessage(resultResponse);

                Toast.makeText(getActivity()
                        .getApplicationContext(), errormsg,
                        Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Rebuilds the shown list as the rows of listBeneficry_full whose benefType equals val; rows
     * from the untyped schema have no benefType and never match. For example, val "2" over types
     * 1, 2, 2 shows 2 rows, and notifyDataSetChanged is needed because the adapter holds this same
     * list.
     */
    public void setBeneficiaryList(String val)
    {
        listBeneficry.clear();

        Log.e("dfdf",new Gson().toJson(listBeneficry_full));

        for (int i =0; i < listBeneficry_full.size();i++)
        {
            if(val.equals(listBeneficry_full.get(i).get("benefType")))
            {
                Log.e("dsfdf",listBeneficry_full.get(i).get("benefType"));
                listBeneficry.add(listBeneficry_full.get(i));
            }
        }
        adapterBeneficry.notifyDataSetChanged();
    }
}
