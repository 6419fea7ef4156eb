/*
 * Fetches the device's saved IMPS beneficiaries from the receiverList endpoint as soon as the view
 * is created and shows them in a ListView. onCreateView builds a fresh list and a Beneficiaries
 * adapter over it, then starts GetBeneficiaries. parseJsonResponse appends each receiver to that
 * same list object, so the adapter sees the entries once onPostExecute attaches it. Tapping a row
 * reads the receiver's ID, account number, name and IFSC from the adapter by position and opens
 * the fund transfer mPIN activity with them and the mode.
 */
package com.norriria.imps;

import android.annotation.SuppressLint;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norriria.adapters.Beneficiaries;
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

public class IMPSBeneiciaryList extends Fragment {

    /**
     * From onCreateView on, this list is shared with adapterBeneficry. parseJsonResponse adds to
     * this object rather than replacing it, which is what makes rows appear.
     */
    public ArrayList<HashMap<String, String>> listBeneficry = null;
    Context context;
    ListView lvwBeneficry;
    Beneficiaries adapterBeneficry;
    String url, msg, appKey;
    HelperIMPS helperIMPS;
    HelperFunctions helpersfn;
    ConnectionDetector cd;

    public View.OnTouchListener gestureListener;
    /**
     * Starts empty, but onCreate overwrites it from the arguments.
     */
    String mode = "";

    private String TAG_RecvrList = "receiver_list", TAG_RecvrID = "receiver_id", TAG_RecvrName = "receiver_name", TAG_RecvrAcNo = "receiver_accno";

    private String TAG_macID = "mac_id", TAG_AppKey = "appKey", TAG_Status = "status";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be built through newInstance. With no arguments, getArguments() is
        // null and this line throws.
        mode = getArguments().getString("mode");
    }

    public static final IMPSBeneiciaryList newInstance(String modeType) {
        IMPSBeneiciaryList imps = new IMPSBeneiciaryList();
        Bundle args = new Bundle(1);
        args.putString("mode", modeType);
        imps.setArguments(args);
        return imps;
    }

    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(R.layout.activity_impsbenef, container, false);
        try {
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Move events are consumed unless helpersfn.LogOut() returns 1. Other events
                    // are consumed without calling it.
                    return (event.getAction() != MotionEvent.ACTION_MOVE || helpersfn.LogOut() != 1);
                }
            });
            // The helpers get the application context, while the adapter and the progress dialog
            // are built from the activity.
            helperIMPS = new HelperIMPS(getActivity().getApplicationContext());
            cd = new ConnectionDetector(getActivity().getApplicationContext());
            helpersfn = new HelperFunctions(getActivity().getApplicationContext());
            // Recreated each time the view is built, so the user starts from an empty list and a
            // new adapter that the new fetch fills.
            listBeneficry = new ArrayList<>();
            adapterBeneficry = new Beneficiaries(listBeneficry, getActivity().getBaseContext());
            lvwBeneficry = rootView.findViewById(R.id.listvwBeneficry);

            String ip = getString(R.string.ip);
            appKey = getString(R.string.appKey);
            url = ip + "/imps/receiverList/";

            lvwBeneficry.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    Log.d("imps2", "In IMPS");
                    // Row data comes from the adapter by position, so it reflects the list as
                    // parsed.
                    Intent intent = new Intent(getActivity().getApplicationContext(), IMPSFundTransferMPINActivity.class);

                    String receiverID = adapterBeneficry.getReceiverID(position);
                    String receiverAcNo = adapterBeneficry.getReceiverAcNo(position);
                    String receiverName = adapterBeneficry.getReceiverName(position);
                    String ReceiverIFSC = adapterBeneficry.getRecIFSC(position);
                    intent.putExtra("receiverID", receiverID);
                    intent.putExtra("acNo", receiverAcNo);
                    intent.putExtra("name", receiverName);
                    intent.putExtra("mode", mode);
                    intent.putExtra("ReceiverIFSC", ReceiverIFSC);
                    startActivity(intent);
                }
            });
            try {
                boolean isOnline = cd.isConnectingToInternet();
                if (isOnline) {
                    // doInBackground reads these by index: 0 the URL, 1 the MAC ID, 2 the app key,
                    // 3 the mode.
                    new GetBeneficiaries().execute(url, helperIMPS.getMacID(), appKey, mode);
                } else
                    Toast.makeText(getActivity().getApplicationContext(), R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // Only failures while starting the request land here; the request itself runs
                // later on the task's background thread.
                Log.d("err from api call", e.getMessage());
            }

            lvwBeneficry.setOnTouchListener(new View.OnTouchListener() {
                private int padding = 0;
                private int currentx = 0;
                private int initialx = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        padding = 0;
                        currentx = initialx = (int) event.getX();
                    }

                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        currentx = (int) event.getX();
                        // Tracks horizontal drag from the down position. For example, down at
                        // x=120 and up at x=40 gives padding -80. Returning false leaves scrolling
                        // and item clicks to the ListView.
                        padding = currentx - initialx;
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        currentx = (int) event.getX();
                        padding = currentx - initialx;
                    }
                    return false;
                }
            });

        } catch (Exception e) {
            // Any setup failure is logged and the inflated view is still returned, possibly
            // without listeners and without a fetch.
            e.printStackTrace();
            Log.e("Error in IMPSBeneficiaryList details", e.getMessage());
        }
        return rootView;
    }

    public class GetBeneficiaries extends AsyncTask<String, Void, String> {

        /**
         * Built from getActivity() when the task is created, so the task must be created while the
         * fragment is attached.
         */
        private ProgressDialog Dialog = new ProgressDialog(getActivity(), R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg) {
            String response;
            APIRequests ApiHandler = new APIRequests(context);

            List<NameValuePair> params = new ArrayList<NameValuePair>(2);
            params.add(new BasicNameValuePair(TAG_macID, arg[1]));
            params.add(new BasicNameValuePair(TAG_AppKey, arg[2]));
            params.add(new BasicNameValuePair("mode_type", arg[3]));

            response = ApiHandler.postRequest(arg[0], params);
            return response;

        }

        protected void onPostExecute(String response) {
            // The screen was left while the list loaded: its window, the dialog with it, is gone.
            if (getActivity() == null) return;
            Dialog.dismiss();
            Log.e("benef response!!!!", response);
            if (response.startsWith("{") || response.startsWith("["))
            {
                listBeneficry = parseJsonResponse(response);
                // An empty list leaves the adapter unset and shows the no-beneficiaries toast.
                // This happens with an empty receiver_list, a status other than "true", or a
                // failure on the first entry.
                if (listBeneficry.size() > 0)
                    lvwBeneficry.setAdapter(adapterBeneficry);
                else
                    Toast.makeText(getActivity().getApplicationContext(), R.string.sorry_no_beneficiaries, Toast.LENGTH_SHORT).show();
            } else {
                // Non-JSON replies are turned into a user message by helpersfn.respMessage.
                String result = helpersfn.respMessage(response);
                Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
        }

    }

    public ArrayList<HashMap<String, String>> parseJsonResponse(String response) {

        try {
            JSONObject jsonObj = new JSONObject(response);
            String status = jsonObj.getString(TAG_Status);

            // Unlike the add screen, status must be exactly "true" in lower case. "True" falls to
            // the else branch and yields no rows.
            if (status.matches("true")) {
                JSONArray list = jsonObj.getJSONArray(TAG_RecvrList);
                int size = list.length();
                // looping through all beneficiaries and adding them to the list
                for (int i = 0; i < size; i++) {
                    // Each entry needs receiver_name, receiver_accno, receiver_id, receiver_bank
                    // and receiver_IFSC_code. A missing key throws and stops the loop, but entries already
                    // added stay in the list.
                    JSONObject io = list.getJSONObject(i);
                    // tmp hashmap for single beneficiary
                    HashMap<String, String> beneficry = new HashMap<String, String>();
                    beneficry.put("name", io.getString(TAG_RecvrName));
                    beneficry.put("acno", io.getString(TAG_RecvrAcNo));
                    beneficry.put("receiverID", io.getString(TAG_RecvrID));
                    beneficry.put("receiver_bank", io.getString("receiver_bank"));
                    beneficry.put("BenefIFSC", io.getString("receiver_IFSC_code"));
                    // adding new beneficiary to the array list
                    listBeneficry.add(beneficry);
                }
            } else {
                // For 401 or 403, the mPIN screen opens and the hosting activity finishes. Other
                // statuses return the list unchanged.
                if (status.matches("403") || status.matches("401")) {
                    Toast.makeText(getActivity(), R.string.session_timed_out_please_re_login, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), Reg_mPinActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        } catch (JSONException e) {
            // msg keeps the exception text, and the report passes that same message as its third
            // argument.
            msg = e.getMessage();
            ErrorReporting.reportError(e, this.getClass().getName(), e.getMessage());
            e.printStackTrace();
        }
        // Returns the same field object it filled, so the assignment in onPostExecute keeps the
        // list the adapter was built on.
        return listBeneficry;
    }

}
