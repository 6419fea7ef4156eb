/*
 * Lets the user pick an account with an ATM card from the local database, loads that account's
 * card numbers from the server, and sends a block request with a reason and remarks. Selecting an
 * account starts an AtmOperations task of type "1", and its result fills the card spinner.
 * Pressing submit starts a task of type "2"; a true status opens OTP verification with the
 * returned tempId. The shared field apiReqType tells onPostExecute which response it is handling,
 * so it is set just before each task starts. Touches are swallowed while HelperFunctions.LogOut()
 * returns 1.
 */
package com.norriria.ATMBlocking;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.directaccopening.OTPVerificationActivity;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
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

public class ATMBlockActivity extends BaseActivity implements View.OnClickListener {
    TextView tvPreviousRequest;
    Spinner spAtmAccountlist, spBlockingReason, spAtmCardNolist;
    ImageView fabSubmit;
    EditText etBlockRemarks;
    /**
     * url holds the base path built in onCreate, and each request appends its endpoint to it;
     * status and responseMsg are overwritten by every parse of a response.
     */
    String url, appKey, regUser = "", macID = "", status, responseMsg;
    DatabaseHelper dbhelper;
    List<HashMap<String, String>> listAcno;
    List<String> cardNumberList;
    boolean flagAtm = false;
    // "1": fetch card numbers of the selected account, "2": submit the block request
    String apiReqType = "";
    /**
     * accNo is set when an account is selected and sent with both requests; tempId comes from a
     * successful block response and is passed on to OTP verification.
     */
    String accNo, blockingReason, blockRemarks, cardNo, errormsg, tempId;

    /**
     * Keys used both for request parameters and for reading response fields; TAG_ACCNO is also the
     * extra name for the account number given to OTP verification.
     */
    private String TAG_Status = "status", TAG_ACCNO = "acc_no", TAG_REMARK = "remarks", TAG_CARD = "card_no", TAG_REASON = "Reason",
            TAG_AppKey = "appKey", TAG_MacID = "mac_id", TAG_Message = "result";

    HelperFunctions helpersfn;
    JSONObject jsonObject;

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Returning false here stops the event from reaching any view, so the screen ignores input
        // while LogOut reports 1.
        if (helpersfn.LogOut() == 1) return false;
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabSubmit:
                flagAtm = true;
                // With no card in the spinner, getSelectedItem returns null and toString throws.
                // The catch shows a toast, and the checks below still run, where the empty-adapter
                // branch catches the same case.
                try {
                    blockingReason = spBlockingReason.getSelectedItem().toString().trim();
                    blockRemarks = etBlockRemarks.getText().toString().trim();
                    cardNo = spAtmCardNolist.getSelectedItem().toString();
                } catch (NullPointerException e) {
                    Toast.makeText(ATMBlockActivity.this, R.string.select_card_number, Toast.LENGTH_SHORT).show();
                }
                // Checks run in this order: remarks, then card availability, then reason. Only the
                // first failure is reported, so empty remarks hide a missing card.
                if (TextUtils.isEmpty(blockRemarks)) {
                    etBlockRemarks.requestFocus();
                    etBlockRemarks.setError(getString(R.string.enter_remarks));
                } else if (spAtmCardNolist.getAdapter() == null || spAtmCardNolist.getAdapter().getCount() == 0) {
                    Toast.makeText(ATMBlockActivity.this, R.string.customer_does_not_have_an_ATM_card_to_block, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(blockingReason)) {
                    Toast.makeText(ATMBlockActivity.this, R.string.select_reason_for_blocking, Toast.LENGTH_SHORT).show();
                } else {

                    // Set before execute so that onPostExecute parses the reply as a block
                    // response rather than a card list.
                    apiReqType = "2";
                    // Seven arguments are passed, and doInBackground reads them by index 0 to 6:
                    // endpoint, appKey, account, macID, reason, remarks, card.
                    new AtmOperations().execute(url + "atm-block-request/", appKey, accNo, macID, blockingReason, blockRemarks, cardNo);
                }
                break;
            case R.id.tvPreviousRequest:
                // Opens the list of earlier block requests; this screen stays on the back stack.
                Intent intent = new Intent(ATMBlockActivity.this, BlockHistoryActivity.class);
                startActivity(intent);
                break;

        }



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atmblock);


        spAtmAccountlist = findViewById(R.id.spAtmAccountlist);
        spBlockingReason = findViewById(R.id.spBlockingReason);
        etBlockRemarks = findViewById(R.id.etBlockRemarks);
        tvPreviousRequest = findViewById(R.id.tvPreviousRequest);
        spAtmCardNolist = findViewById(R.id.spAtmCardNolist);
        fabSubmit = findViewById(R.id.fabSubmit);

        helpersfn = new HelperFunctions(this);
        // The device identifier sent as mac_id with block requests.
        macID = helpersfn.getUUID();
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url = ip + "/block-atm/";
        dbhelper = new DatabaseHelper(this);

        fabSubmit.setOnClickListener(this);
        tvPreviousRequest.setOnClickListener(this);
        cardNumberList = new ArrayList<String>();

        // Each map carries "shortName" and "accno"; an empty list means no account has an ATM
        // card.
        listAcno = dbhelper.getAllAtmAccnoWithShortName();

        if (listAcno.size() != 0) {
            List<String> accountList = new ArrayList<String>();
            for (HashMap<String, String> HashMapvalue : listAcno) {
                // Display text is "shortName - accno". onItemSelected finds the account again by
                // comparing this whole text.
                accountList.add(HashMapvalue.get("shortName") + " - " + HashMapvalue.get("accno"));
            }

            ArrayAdapter<String> spAccountAdapters = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, accountList);

            spAccountAdapters.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spAtmAccountlist.setAdapter(spAccountAdapters);

            // The selected reason text itself is sent as the Reason parameter, so it follows the
            // app's current language strings.
            String[] reasonsForBlock = new String[]{getString(R.string.lost), getString(R.string.stolen), getString(R.string.temporaryblocking)};
            ArrayAdapter<String> spReasonForBlock = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, reasonsForBlock);
            spReasonForBlock.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spBlockingReason.setAdapter(spReasonForBlock);


        } else {
            // With no accounts the dialog cannot be cancelled, so OK is the only way out and it
            // finishes the activity. The reason spinner is never filled in this case.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(R.string.you_have_no_accounts_having_ATM_card)
                    .setTitle(R.string.information);

            // Add action buttons
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    dialog.dismiss();
                    finish();

                }
            });
            builder.setCancelable(false);

// Create the AlertDialog object and show it
            AlertDialog dialog = builder.create();
            dialog.show();
        }


        // Spinner also reports its initial selection after the adapter is set, so the first
        // account's cards are fetched as soon as the screen opens.
        spAtmAccountlist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedAccount = spAtmAccountlist.getSelectedItem().toString().trim();
                for (HashMap<String, String> accinfo : listAcno) {
                    // Takes the first map, in list order, whose display text equals the selected
                    // text.
                    if (selectedAccount.equals((accinfo.get("shortName") + " - " + accinfo.get("accno")).trim())) {
                        accNo = accinfo.get("accno");
                        apiReqType = "1";
                        // The card spinner is emptied before the fetch, so card numbers of the
                        // previously selected account cannot be submitted while the new list
                        // loads.
                        cardNumberList = new ArrayList<String>();
                        spAtmCardNolist.setAdapter(new ArrayAdapter<String>(ATMBlockActivity.this, android.R.layout.simple_spinner_item, cardNumberList));
                        // Only three arguments are passed, so aurl.length is 3 and doInBackground
                        // sends just appKey and acc_no.
                        new AtmOperations().execute(url + "get-card-number/", appKey, accNo);
                        break;

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Parses a response and stores its status and its "result" text in fields for the caller. It
     * returns true only when status trims to "true", ignoring case; the card-list branch then
     * reads responseMsg.
     */
    public boolean parseJsonResponse(String sresponse) {
        boolean flag = false;
        try {
            jsonObject = new JSONObject(sresponse);
            status = jsonObject.getString(TAG_Status);
            responseMsg = jsonObject.getString(TAG_Message);
            if (status.trim().equalsIgnoreCase("true")) {
                flag = true;
            } else {
                flagAtm = true;
            }

        } catch (JSONException e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            // Reads status again from the already parsed object. This way a reply that has status
            // but no "result", for example status "401" alone, still reaches the token check
            // below.
            try {
                status = jsonObject.getString(TAG_Status);
            } catch (JSONException e1) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                e1.printStackTrace();
            }
            // With these plain digit patterns, matches is a whole-string comparison. A 401 or 403
            // sends the user to the mPin screen and closes this one.
            if (status.matches("403") || (status.matches("401"))) {
                Toast.makeText(ATMBlockActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                Intent i = new Intent(ATMBlockActivity.this, Reg_mPinActivity.class);
                startActivity(i);
                finish();
            }

            e.printStackTrace();
        }
        return flag;
    }

    /**
     * One task class serves both requests. The argument count decides which parameters are posted,
     * and apiReqType decides how the reply is read.
     */
    class AtmOperations extends AsyncTask<String, Void, String> {
        /**
         * Shown in onPreExecute and dismissed first thing in onPostExecute, so input is blocked by
         * the dialog for the whole request.
         */
        private ProgressDialog Dialog = new ProgressDialog(ATMBlockActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... aurl) {
            String result;
            APIRequests apiRequests = new APIRequests(ATMBlockActivity.this);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(TAG_AppKey, aurl[1]));
            params.add(new BasicNameValuePair(TAG_ACCNO, aurl[2]));
            // More than three arguments marks a block request, which adds mac_id, Reason, remarks
            // and card_no to appKey and acc_no.
            if (aurl.length > 3) {

                params.add(new BasicNameValuePair(TAG_MacID, aurl[3]));
                params.add(new BasicNameValuePair(TAG_REASON, aurl[4]));
                params.add(new BasicNameValuePair(TAG_REMARK, aurl[5]));
                params.add(new BasicNameValuePair(TAG_CARD, aurl[6]));
            }

            result = apiRequests.postRequest(aurl[0], params);
            // errormsg is derived here on the background thread. onPostExecute shows it when the
            // reply is not JSON.
            errormsg = helpersfn.respMessage(result);
            return result;
        }

        protected void onPostExecute(String response) {

            Dialog.dismiss();
            // A reply that starts with neither "{" nor "[" is treated as an error text rather than
            // parsed.
            if (!response.startsWith("{") && !response.startsWith("[")) {
                Toast.makeText(ATMBlockActivity.this, errormsg, Toast.LENGTH_LONG).show();
            } else {
                if (TextUtils.equals(apiReqType, "2")) {
                    try {
                        jsonObject = new JSONObject(response);
                        status = jsonObject.getString(TAG_Status);
                        if (status.trim().equalsIgnoreCase("true")) {
                            // Read only on a true status; a true reply without tempId throws and
                            // shows the generic error toast. This activity is not finished, so
                            // back returns here.
                            tempId = jsonObject.getString("tempId");
                            Toast.makeText(ATMBlockActivity.this, R.string.otp_sent_successfully, Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(ATMBlockActivity.this, OTPVerificationActivity.class);
                            i.putExtra(TAG_ACCNO, accNo);
                            i.putExtra("type", "3");
                            i.putExtra("tempId", tempId);
                            i.putExtra("remark", blockRemarks);
                            startActivity(i);
                        } else {
                            Toast.makeText(ATMBlockActivity.this, "Something went wrong!.", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(ATMBlockActivity.this, "An error occurred!.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        if (parseJsonResponse(response)) {
                            String result = responseMsg;
                            // "result" holds a JSON array in string form. Duplicate CardNo values
                            // are skipped, so two objects with the same CardNo give one spinner
                            // entry.
                            JSONArray jsonCardDetail = new JSONArray(result);
                            cardNumberList = new ArrayList<String>();
                            for (int i = 0; i < jsonCardDetail.length(); i++) {
                                JSONObject jObject = jsonCardDetail.getJSONObject(i);
                                String cardNo = jObject.getString("CardNo");
                                if (!cardNumberList.contains(cardNo)) {
                                    cardNumberList.add(jObject.getString("CardNo"));
                                }
                            }

                        } else {
                            errormsg = helpersfn.respMessage(response);
                            Toast.makeText(ATMBlockActivity.this, errormsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException exp) {
                        exp.printStackTrace();
                    }
                    // The adapter is replaced in every JSON case. On failure the list is still the
                    // empty one set at selection, so submit then reports that there is no card.
                    ArrayAdapter<String> spAtmCardNolistAdapter = new ArrayAdapter<String>(ATMBlockActivity.this, android.R.layout.simple_spinner_item, cardNumberList);
                    spAtmCardNolistAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
                    spAtmCardNolist.setAdapter(spAtmCardNolistAdapter);
                }
            }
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
