/*
 * Lists saved payment beneficiaries held in a JSON array and wires each row to server calls.
 * getView reads one beneficiary object, fills the row and attaches listeners: the pay button opens
 * the payment screen and finishes the host, the remove button confirms and then runs removeBenef,
 * and tapping the row body runs getTransactionHistory. The AsyncTask inner classes post form pairs
 * through APIRequests, using the base address, device id and app key kept from the constructor. A
 * successful removal chains getBeneficiaryDetails, which closes the host screen and reopens it
 * with the refreshed list.
 */
package com.norriria.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.payment.PaymentAcno;
import com.norriria.payment.PaymentHistoryActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.PaymentBenefActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BenefSelectAdapter extends BaseAdapter {
    ArrayList<HashMap<String, String>> adapter_list_acNoactype;
    Context ctxt;
    LayoutInflater inflater;
    /**
     * The beneficiary objects backing the list; getCount, getItem and getView all index into it,
     * so positions run from 0 to length minus 1.
     */
    JSONArray arrBenef;
    /**
     * Overwritten by every getView call, so after rendering it holds whichever row was built last
     * rather than a selected row.
     */
    JSONObject objBenef;
    /**
     * Base server address; each task URL is formed by appending a path such as
     * "/imps/remove_beneficiary/" to it.
     */
    String ip;
    String appKey;
    String mac_id;

    /**
     * Returns the beneficiary object at position, or null when the entry is not a JSON object or
     * the index is out of range, since getJSONObject throws JSONException in both cases.
     */
    @Override
    public JSONObject getItem(int position) {
        try {
            return arrBenef.getJSONObject(position);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The context is cast to PaymentBenefActivity by the pay button and by getBeneficiaryDetails,
     * so any other context type makes those casts throw ClassCastException.
     */
    public BenefSelectAdapter(Context ctxt, JSONArray arrBenef, String ip, String appKey, String mac_id) {
        this.ctxt = ctxt;
        this.arrBenef = arrBenef;
        this.ip = ip;
        this.appKey = appKey;
        this.mac_id = mac_id;
        inflater = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public String getAcno(int position) {
        return adapter_list_acNoactype.get(position).get("acno");
    }

    @Override
    public int getCount() {
        return arrBenef.length();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keys read from every server reply: "status" decides success and "data" carries the payload
     * or the message.
     */
    private String TAG_Status = "status";
    private String TAG_Message = "data";

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        View view = inflater.inflate(R.layout.template_beneficiary_activity, null);
        final TextView txtvwActype = view.findViewById(R.id.txtvw_Actype);
        final TextView txtvwName = view.findViewById(R.id.txtvw_name);
        final TextView txtvwBalance = view.findViewById(R.id.txtvw_balance);
        final TextView txtvwrefid = view.findViewById(R.id.txtvw_refid);
        LinearLayout linearLay_Content = view.findViewById(R.id.lay_Content);
        Button btnpay = view.findViewById(R.id.btnpay);
        Button btnremovebenef = view.findViewById(R.id.btnremovebenef);


        // Any of the eight keys missing from the object throws here, so the catch leaves the row
        // with its template text and no click listeners.
        try {
            objBenef = arrBenef.getJSONObject(position);
            final String txtActype = objBenef.getString("BenefitName");
            String mid = "MID : " + objBenef.getString("BenefitMID");
            final String id = objBenef.getString("BenefitMID");
            final String name = objBenef.getString("DisplayName");
            final String acno = objBenef.getString("AcNo");
            final String mobileno = objBenef.getString("MobileNo");
            final String txtRefCaption = objBenef.getString("ReferenceCaption");
            final String benefRefId = objBenef.getString("BenefitRefID");
            // Builds the reference line: caption "Ref No" with id "A12" gives "Ref No : A12",
            // while a blank or whitespace-only id gives an empty line.
            final String txtRefidValue;
            if (benefRefId.trim().isEmpty()) {
                txtRefidValue = "";
            } else {
                txtRefidValue = txtRefCaption + " : " + benefRefId;
            }
            // The row's balance field is used to show the "MID : ..." text.
            txtvwBalance.setText(mid);
            txtvwName.setText(name);
            txtvwActype.setText(txtActype);
            txtvwrefid.setText(txtRefidValue);
            btnpay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the beneficiary fields to the payment screen, then finishes the list
                    // screen so it is not left behind payment. The "txtRefCaption" extra receives
                    // the combined caption-and-id line, not the bare caption.
                    Intent in = new Intent(ctxt, PaymentAcno.class);
                    in.putExtra("name", name);
                    in.putExtra("id", id);
                    in.putExtra("acno", acno);
                    in.putExtra("mobile", mobileno);
                    in.putExtra("txtRefCaption", txtRefidValue);
                    ctxt.startActivity(in);
                    ((PaymentBenefActivity) ctxt).finish();
                }
            });
            btnremovebenef.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation; only the positive button starts the removal request.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctxt);
                    builder.setTitle(Html.fromHtml("<font color='#FF7F27'>" + ctxt.getString(R.string.do_you_want_to_remove_favourite) + "</font>"));
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            String url_RemoveBenef = ip + "/imps/remove_beneficiary/";
                            // Argument order must match removeBenef.doInBackground: URL, mac_id,
                            // appKey, MID, then reference id.
                            new removeBenef().execute(url_RemoveBenef, mac_id, appKey, id, benefRefId);
                        }
                    });
                    // The negative button has no action of its own; the dialog simply closes.
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.show();
                }
            });
            linearLay_Content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String urlTransaction = ip + "/imps/getTransactionHistory/";
                    // Passes the name as a fifth argument, but doInBackground reads only the first
                    // four.
                    new getTransactionHistory().execute(urlTransaction, mac_id, appKey, id, name);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    public class getTransactionHistory extends AsyncTask<String, Void, String> {
        /**
         * Built when the task is constructed, shown in onPreExecute and dismissed in
         * onPostExecute.
         */
        private ProgressDialog Dialog = new ProgressDialog(ctxt, R.style.CustomDialog
        );

        @Override
        protected String doInBackground(String... params) {
            String urlString = params[0]; // URL to call
            String mac_id = params[1];
            String appKey = params[2];
            String mid = params[3];

            APIRequests serviceHandler = new APIRequests(ctxt);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mac_id", mac_id));
            nameValuePairs.add(new BasicNameValuePair("appKey", appKey));
            nameValuePairs.add(new BasicNameValuePair("mid", mid));

            // Returns the raw response body, which onPostExecute checks before parsing.
            String jsonStr = serviceHandler.postRequest(urlString, nameValuePairs);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("in post : ", result);
            Dialog.dismiss();
            // Only a body beginning with "{" or "[" is parsed; anything else just closes the
            // progress dialog and shows no message.
            if (result.startsWith("{") || result.startsWith("[")) {

                try {
                    Log.e("in post : ", result);
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString(TAG_Status);
                    // The comparison ignores case, so "true" and "TRUE" both open the history
                    // screen; any other value shows the not-found toast.
                    if (status.equalsIgnoreCase("true")) {
                        Intent intent = new Intent(ctxt, PaymentHistoryActivity.class);
                        Log.e("data : ", "");
                        // Both "data" and "mid" are required; if either is missing, the
                        // JSONException is caught and nothing opens.
                        String data = jsonObject.getString(TAG_Message);
                        String mid = jsonObject.getString("mid");

                        intent.putExtra("data", data);
                        intent.putExtra("mid", mid);
                        ctxt.startActivity(intent);
                    } else {
                        Toast.makeText(ctxt, R.string.payment_History_not_found, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage("Please wait.");
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Reloads the beneficiary list after a successful removal.
     */
    public class getBeneficiaryDetails extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(ctxt, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            // Sends only the device id and app key, so the whole list for this device comes back.
            String urlString = params[0]; // URL to call
            String mac_id = params[1];
            String appKey = params[2];

            APIRequests serviceHandler = new APIRequests(ctxt);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mac_id", mac_id));
            nameValuePairs.add(new BasicNameValuePair("appKey", appKey));

            String jsonStr = serviceHandler.postRequest(urlString, nameValuePairs);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            ((PaymentBenefActivity) ctxt).finish();
            // The host screen has already been finished just before this point, whatever the
            // reply; a new one opens only when status is true.
            Dialog.dismiss();
            if (result.startsWith("{") || result.startsWith("[")) {

                try {
                    Log.d("in post : ", "beneficiary list received");
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString(TAG_Status);
                    // "data" is read before the status check, so a reply lacking it fails even
                    // when status is false.
                    String message = jsonObject.getString(TAG_Message);

                    if (status.equalsIgnoreCase("true")) {
                        Intent intent = new Intent(ctxt, PaymentBenefActivity.class);
                        intent.putExtra("beneficiaryDetails", message);
                        // Starts a new PaymentBenefActivity and passes the refreshed list in the
                        // "beneficiaryDetails" extra.
                        ctxt.startActivity(intent);


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage("Please wait.");
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }

    public class removeBenef extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(ctxt, R.style.CustomDialog
        );

        @Override
        protected String doInBackground(String... params) {
            String urlString = params[0]; // URL to call
            String mac_id = params[1];
            String appKey = params[2];
            String id = params[3];
            String benefRefId = params[4];

            APIRequests serviceHandler = new APIRequests(ctxt);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mac_id", mac_id));
            nameValuePairs.add(new BasicNameValuePair("appKey", appKey));
            nameValuePairs.add(new BasicNameValuePair("mid", id));
            // The reference id is sent only when it has non-whitespace text, matching the row that
            // shows no reference line for a blank id.
            if (!benefRefId.trim().isEmpty()) {
                nameValuePairs.add(new BasicNameValuePair("BenefitRefID", benefRefId));
            }
            String jsonStr = serviceHandler.postRequest(urlString, nameValuePairs);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();

            if (result.startsWith("{") || result.startsWith("[")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("jsonObject", jsonObject.toString());
                    String status = jsonObject.getString(TAG_Status);
                    String message = jsonObject.getString(TAG_Message);


                    // Either way the server's "data" text is shown; only a true status goes on to
                    // reload the list.
                    if (status.equalsIgnoreCase("true")) {

                        Toast.makeText(ctxt, message, Toast.LENGTH_LONG).show();
                        String urlGetBeneficiaryDetails = ip + "/imps/ListBeneficiary/";
                        new getBeneficiaryDetails().execute(urlGetBeneficiaryDetails, mac_id, appKey);


                    } else {

                        Toast.makeText(ctxt, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else {
                // A reply that does not start like JSON gets a generic retry message.
                Toast.makeText(ctxt, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            }


        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(ctxt.getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }
}
