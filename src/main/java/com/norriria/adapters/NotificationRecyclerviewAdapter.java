/*
 * Shows stored notifications in a RecyclerView and turns a pay tap into a server lookup that opens
 * the payment screen. The pay handler copies the tapped row's MID, reference list and amount into
 * adapter fields, then runs GetAccountDetails. In the background that task posts the MAC ID, app
 * key and MID to the shop-details endpoint. If a merchant ID from the reply also appears in the
 * row's reference list, it posts an add-beneficiary request. onPostExecute parses the same reply
 * again and starts NotifiactionPaymentAcno with the shop details. The delete and content taps
 * remove the row from the database and from the list.
 */
package com.norriria.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.Notifications;
import com.norriria.news.news_headingsActivity;
import com.norriria.payment.NotifiactionPaymentAcno;
import com.norriria.payment.PaymentHistoryActivity;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The endpoint URLs and the MAC ID are fixed in the constructor. The rest of the adapter's string
 * fields hold state from the last tapped row, which the async tasks read.
 */
public class NotificationRecyclerviewAdapter extends RecyclerView.Adapter<NotificationRecyclerviewAdapter.CustomViewHolder> {

    Context context;
    List<Notifications> notificationsList;
    /**
     * MID of the row whose pay button was last tapped; onPostExecute sends it as the "id" extra.
     */
    String id = "";
    String refcaption = "";
    String url, urlGetMID;
    /**
     * JSON array text from the tapped row's getRefNos. Both task phases read it as objects with
     * "MID" and "ReferenceNo" keys.
     */
    String NotificationMIDs = "";
    String appKey;
    /**
     * Amount of the last tapped row, forwarded unchanged as the "amount" extra.
     */
    String amount = "";
    String urlGetTransactionHistory = "";

    String mac_id="";
    HelperIMPS helperIMPS;
    String urlAddBenef = "";
    String senderName="";
    DatabaseHelper databaseHelper;
    String nid = "";
    private String TAG_Status = "status";
    private String TAG_Message = "data";

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        final Notifications notifications = notificationsList.get(position);

        // Types 2 and 3 hide the pay and delete buttons. Those rows can still be removed by
        // tapping their content.
        if(notifications.getNotificationType() == 2 || notifications.getNotificationType() == 3){
            holder.linearLay_Buttons.setVisibility(View.GONE);
        } else {
            holder.linearLay_Buttons.setVisibility(View.VISIBLE);
        }
        holder.fromTextView.setText(notifications.getFrom());
        holder.messageTextView.setText(notifications.getMessage());

        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These fields must be set before execute, because doInBackground reads
                // NotificationMIDs and onPostExecute reads id and amount. A second tap before the
                // first task ends overwrites them.
                id = notifications.getMid();
                NotificationMIDs = notifications.getRefNos();
                amount = notifications.getAmount();
                // doInBackground reads the arguments by index: 0 shop URL, 1 MAC ID, 2 app key, 3
                // MID, 4 reference caption, 5 notification id, 6 add-beneficiary URL, 7 sender
                // name.
                new GetAccountDetails().execute(url, mac_id, appKey, id, notifications.getRefCaption(),
                        String.valueOf(notifications.getNid()), urlAddBenef, notifications.getFrom());
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nid = String.valueOf(notifications.getNid());
                // The database row is deleted by nid first; the list entry is then removed by
                // object identity.
                databaseHelper.deleteNotification(Integer.parseInt(nid));
                notificationsList.remove(notifications);
                // A full refresh is used because remove(Object) gives no index for a narrower
                // notify call.
                notifyDataSetChanged();
            }
        });

        holder.lay_Content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nid = String.valueOf(notifications.getNid());
                databaseHelper.deleteNotification(Integer.parseInt(nid));
                notificationsList.remove(notifications);
                notifyDataSetChanged();

                // Opening a notification consumes it: it is deleted from the database and list
                // before news_headingsActivity starts.
                Intent intent = new Intent(context, news_headingsActivity.class);
                context.startActivity(intent);

            }
        });

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets the RecyclerView supply layout
        // params and add the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_design, parent, false);

        return new CustomViewHolder(view);

    }


    /**
     * Each endpoint is the ip string resource plus a fixed path. The MAC ID is read once here and
     * reused for every request.
     */
    public NotificationRecyclerviewAdapter(Context context, List<Notifications> notificationsList) {
        this.context=context;
        this.notificationsList = notificationsList;
        String ip = context.getString(R.string.ip);
        appKey = context.getString(R.string.appKey);
        url = ip + "/imps/GetShopDetails/";
        urlGetMID = ip + "/imps/get_CustMIDs/";
        urlGetTransactionHistory = ip + "/imps/getTransactionHistory/";
        urlAddBenef = ip + "/imps/AddBeneficiary/";
        helperIMPS = new HelperIMPS(context);
        databaseHelper=new DatabaseHelper(context);
        mac_id=helperIMPS.getMacID();
    }

    @Override
    public int getItemCount() {
        return notificationsList.size();
    }


    /**
     * Looks up the row's views once so that binding only sets text, visibility and listeners.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView fromTextView;
        private TextView messageTextView;
        private Button payButton;
        private Button deleteButton;
        LinearLayout lay_Content, linearLay_Buttons;

        public CustomViewHolder(View itemView) {
            super(itemView);
            fromTextView = itemView.findViewById(R.id.frmdesgntv);
            messageTextView = itemView.findViewById(R.id.messagedesgntv);
            payButton = itemView.findViewById(R.id.notificationbtnpay);
            deleteButton = itemView.findViewById(R.id.notificationbtndelete);
            lay_Content = itemView.findViewById(R.id.lay_Content);
            linearLay_Buttons = itemView.findViewById(R.id.linearLay_Buttons);

        }
    }



    /**
     * Holds the progress dialog and parsed reply fields for a single run. Only onPreExecute and
     * onPostExecute touch the UI.
     */
    class GetAccountDetails extends AsyncTask<String, Void, String> {
        JSONObject jsonObject = null, data;
        String data2, name, acno, mobile, notificationId;

        private String TAG_Status = "status";
        /**
         * Created with the adapter's context when the task is constructed, shown in onPreExecute
         * and dismissed first in onPostExecute.
         */
        private ProgressDialog Dialog = new ProgressDialog(context, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... arg0) {
            String result = "";
            APIRequests apiRequests = new APIRequests(context);
            // Used to send data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);


            nameValuePairs.add(new BasicNameValuePair("mac_id", arg0[1]));
            nameValuePairs.add(new BasicNameValuePair("appKey", arg0[2]));
            nameValuePairs.add(new BasicNameValuePair("id", arg0[3]));
            // refcaption goes into an adapter field and notificationId into a task field, because
            // onPostExecute puts both into the intent.
            refcaption = arg0[4];
            notificationId = arg0[5];

            result = apiRequests.postRequest(arg0[0], nameValuePairs);

            try {

                // A reply that is not JSON text skips all parsing, so an error page simply ends up
                // as the returned result.
                if (result.startsWith("{") || result.startsWith("[")) {

                    jsonObject = new JSONObject(result);
                    String status = jsonObject.getString(TAG_Status);
                    String result2="";
                    if (status.equalsIgnoreCase("true")) {
                        // "data" and "mid" are strings that themselves contain JSON, so each is
                        // parsed a second time into an object or array.
                        data2 = jsonObject.getString("data");

                        data = new JSONObject(data2);
                        String result3 = jsonObject.getString("mid");
                        JSONArray myMerchantIDsJSOnArray = new JSONArray(result3);
                        JSONArray midsObjectsArray = new JSONArray(NotificationMIDs);
                        // Take the reference number of the first merchant ID that also appears in the notification MIDs
                        int flag=0;
                        // flag stops the outer loop after the first match, and break leaves the
                        // inner one. For server MIDs [A, B] and notification list [{B, r2}, {A,
                        // r1}], A matches at j=1, giving r1. The server's order therefore decides.
                        for (int i = 0; i<myMerchantIDsJSOnArray.length() && flag==0; i++) {
                            String mid1 = myMerchantIDsJSOnArray.getJSONObject(i).getString("MID");
                            for (int j = 0; j<midsObjectsArray.length(); j++) {
                                JSONObject midObject = midsObjectsArray.getJSONObject(j);
                                String mid2 = midObject.getString("MID");

                                if (mid1.equals(mid2)) {
                                      flag=1;
                                      result2 = midObject.getString("ReferenceNo");
                                      break;

                                }
                            }
                        }

                        // The beneficiary is registered only when a match was found. Its reply is
                        // ignored, so a failure here does not stop the payment screen.
                        if(!result2.isEmpty()){
                            List<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>();
                            nameValuePairs2.add(new BasicNameValuePair("BenefitMID", arg0[3]));
                            nameValuePairs2.add(new BasicNameValuePair("BenefitName", arg0[7]));
                            nameValuePairs2.add(new BasicNameValuePair("BenefitRefID", result2));
                            nameValuePairs2.add(new BasicNameValuePair("mac_id", arg0[1]));
                            nameValuePairs2.add(new BasicNameValuePair("appKey", arg0[2]));
                            apiRequests.postRequest(arg0[6], nameValuePairs2);
                        }

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The raw shop-details reply is returned so that onPostExecute can read ShopName, AcNo
            // and MobNo from it.
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissing first closes the dialog on every branch below, including errors.
            Dialog.dismiss();

            if (result.startsWith("{") || result.startsWith("[")) {

                try {

                    jsonObject = new JSONObject(result);
                    String status = jsonObject.getString(TAG_Status);
                    String result2="";
                    // The MID matching is repeated here because the ReferenceNo found in
                    // doInBackground was a local value. With no match, the extra is an empty
                    // string.
                    if (status.equalsIgnoreCase("true")) {

                        data2 = jsonObject.getString("data");

                        data = new JSONObject(data2);
                        name = data.getString("ShopName");
                        acno = data.getString("AcNo");
                        mobile = data.getString("MobNo");

                        String result3 = jsonObject.getString("mid");
                        JSONArray myMerchantIDsJSOnArray = new JSONArray(result3);
                        JSONArray midsObjectsArray = new JSONArray(NotificationMIDs);
                        int flag=0;
                        for (int i = 0; i<myMerchantIDsJSOnArray.length() && flag==0; i++) {
                            String mid1 = myMerchantIDsJSOnArray.getJSONObject(i).getString("MID");
                            for (int j = 0; j<midsObjectsArray.length(); j++) {
                                JSONObject midObject = midsObjectsArray.getJSONObject(j);
                                String mid2 = midObject.getString("MID");

                                if (mid1.equals(mid2)) {
                                    flag=1;
                                    result2 = midObject.getString("ReferenceNo");
                                    break;

                                }
                            }
                        }
                        // All extras come from the parsed reply plus adapter and task fields set
                        // before execute.
                        Intent intent = new Intent(context, NotifiactionPaymentAcno.class);

                        intent.putExtra("name", name);
                        intent.putExtra("id", id);
                        intent.putExtra("acno", acno);
                        intent.putExtra("mobile", mobile);
                        intent.putExtra("txtRefCaption", refcaption);
                        intent.putExtra("nid", notificationId);
                        intent.putExtra("ReferenceNo", result2);
                        intent.putExtra("amount",amount);
                        // Finishing requires the adapter's context to be an Activity. The
                        // notification list closes once the payment screen is launched.
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    } else if(status.matches("403")||status.matches("401")) {
                        // Status "403" or "401" sends the user to Reg_mPinActivity without closing
                        // the current screen. The patterns hold only digits, so matches acts as an
                        // equality test.
                        Toast.makeText(context, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, Reg_mPinActivity.class);
                        context.startActivity(intent);
                    }else
                    {
                        try {
                            // Any other status shows the server's "data" text. When that key is
                            // absent, the token-failure message is shown instead.
                            String message = jsonObject.getString("data");
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            Toast.makeText(context, R.string.token_authentication_failed, Toast.LENGTH_LONG).show();

                        }
                    }


                } catch (JSONException e) {
                    // Reached when a required key such as ShopName, AcNo or "mid" is missing, or
                    // when the reply is a JSON array.
                    Toast.makeText(context, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(context, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();

            }

        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(context.getResources().getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }


    }

    /**
     * Posts the MAC ID, app key and a merchant ID (params 1 to 3) to the URL in params[0]. On
     * success it opens PaymentHistoryActivity with the reply's "data" and "mid" strings.
     */
    public class getTransactionHistory extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(context, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            String response = "";

            APIRequests requests = new APIRequests(context);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mac_id", params[1]));
            nameValuePairs.add(new BasicNameValuePair("appKey", params[2]));
            nameValuePairs.add(new BasicNameValuePair("mid", params[3]));
            response = requests.postRequest(params[0], nameValuePairs);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            // A reply that is not JSON only closes the dialog, with no message shown.
            if (result.startsWith("{") || result.startsWith("[")) {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString(TAG_Status);

                    if (status.equalsIgnoreCase("true")) {

                        Intent intent = new Intent(context, PaymentHistoryActivity.class);
                        String data = jsonObject.getString(TAG_Message);
                        String mid = jsonObject.getString("mid");

                        intent.putExtra(TAG_Message, data);
                        intent.putExtra("mid", mid);

                        context.startActivity(intent);

                    } else {
                        // Any status other than "true" is reported as no payment history.
                        Toast.makeText(context, R.string.payment_History_not_found, Toast.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        protected void onPreExecute() {
            // This message is a literal string, unlike the resource used by GetAccountDetails.
            Dialog.setMessage("Please wait.");
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

    }
}
