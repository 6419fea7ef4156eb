/*
 * Collects a new payee's details on a form, checks them, and posts them in a background task to
 * the receiver registration endpoint, then opens an OTP verification screen or closes when the
 * server confirms. The stored neftkey preference, forced to "1" when the fragment is opened for
 * IMPS, decides which fields are shown, which checks onClick applies and which parameters
 * AddBeneficiary sends, so onClick, doInBackground and onPostExecute all read the same NEFTKey and
 * BenefType fields. Typing an 11-character IFSC starts GetBankDetails, whose parsed result comes
 * back through the Callbacks method bankDetails to fill the bank line. Server replies land in
 * shared fields that parseJsonResponse writes and onPostExecute reads right after.
 */
package com.norriria.neft;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.helpers.SharedPreferenceManager;
import com.norriria.models.BankDetail;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Callbacks itself and stores this in callbacks, so the IFSC task reports to
 * bankDetails on the same instance; views and helpers are only assigned in onCreateView, so click
 * and task code depends on that method having run.
 */
public class NEFTAddBeneficiary extends Fragment implements View.OnClickListener, Callbacks {
    /**
     * Mode string from the arguments, sent unchanged as mode_type in the request and as the mode
     * extra to the OTP screen.
     */
    private String mode;



    private RadioButton inter, intra;
    SharedPreferences pref;
    EditText txtbenefMobile, txtbenefName, txtbenefAcNo, txtbenefCnfAcNo, txtTransferlimit, txtaddr1, txtaddr2, txtaddr3,
            txtcnfmrcvracno,
            txtbenefIFSC;
    RadioGroup radioGroupBenefType;
    LinearLayout Lay_IFSC, Lay_Address;
    HelperIMPS helperIMPS;
    HelperFunctions helpersfn;
    private String ifsc;
    private TextView tv_bankdetails,tv_searchifsc;
    Context context ;
    /**
     * A value of "1" makes the IFSC search link visible and clickable; anything else, including
     * the default "0", hides it.
     */
    String IsIfscSearchActive;
    View rootView;
    /**
     * Holds the last parsed registration reply and is replaced on each parseJsonResponse call.
     */
    JSONObject jsonObject = null;
    Button btnSubmit, btnCancel;
    /**
     * From the arguments; true forces NEFTKey to "1" after the layout is chosen, and it is
     * forwarded to the OTP screen.
     */
    Boolean IsIMPS = false;
    LinearLayout lay_BenefType;
    /**
     * status, respMsg, senderID, otpRefNo and receiverID are written by parseJsonResponse and read
     * by onPostExecute of the same task; senderID and otpRefNo are only filled when NEFTKey is
     * "0".
     */
    String status, respMsg, senderID, otpRefNo, receiverID, errorcode, url, appKey;
    /**
     * 1 means inter-bank (IFSC required, twelve task arguments) and 2 intra-bank; it stays 0 only
     * until onCreateView sets it from NEFTKey, the radio buttons change it afterwards, and it is
     * sent as BeneficiaryType and as the benef_type extra.
     */
    int BenefType = 0;
    ConnectionDetector cd;
    private String regUser,msg;

    TextView tvConfirmReciverAccMsg;
    private String ifscURL;
    Callbacks callbacks;
//JSON Node Name
    private String TAG_macID = "mac_id";
    private String TAG_AppKey = "appKey";
    private String TAG_RcvrName = "receiver_name";
    private String TAG_RcvrMobile = "receiver_mobile";
    private String TAG_Ifsc = "receiver_IFSC_code";
    private String TAG_RcvrAccnt = "receiver_accountno";
    private String TAG_TransLimit = "TransferLimit";
    private String TAG_Addr1 = "Address1";
    private String TAG_Addr2 = "Address2";
    private String TAG_Addr3 = "Address3";
    private String TAG_BenefType = "BeneficiaryType";
    /**
     * Starts as "1" but onCreateView overwrites it from the neftkey preference (default "0"); "1"
     * and "2" select the limit-and-address flow, any other value the short IFSC-name-account flow
     * with OTP reference handling.
     */
    private String NEFTKey = "1";
    private String TAG_Status = "status";
    private String TAG_Message = "message";
    private String TAG_SndrID = "senderid";
    private String TAG_RESULT = "result";
    ProgressBar progress_ifsc;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment NEFTAddBeneficiary.
     */
    public static final NEFTAddBeneficiary newInstance(Boolean IsIMPS, String mode)
    {
        // Both values are read back in onCreate, which calls getArguments() without a null check,
        // so the fragment has to be created through this method.
        NEFTAddBeneficiary f = new NEFTAddBeneficiary();
        Bundle bundle = new Bundle(1);
        bundle.putBoolean("IsIMPS", IsIMPS);
	    bundle.putString("mode",mode);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Turns the bank-lookup reply into a list of at most one BankDetail. Only status "true" fills
     * it; 403 or 401 also sends the user to the mPIN screen and finishes the host; any other
     * status, or a reply that is not valid JSON or lacks a key, gives an empty list, and a parse
     * error is stored in msg and reported.
     */
    private List<BankDetail> parseIFSCResponse(String jsonResponse)
    {
        ArrayList<BankDetail> iList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);

            String status = jsonObject.getString(TAG_Status);

            // matches takes a regular expression, but with these plain literals it acts as a
            // whole-string equality test.
            if (status.matches("true")) {

                JSONObject result = jsonObject.getJSONObject(TAG_RESULT);

                BankDetail bankDetail = new BankDetail();

                // The bank name goes into name and the branch into branchName; bankDetails prints
                // them in that order, so BankName "A" and BranchName "B" show as "A,B".
                String branchName = result.getString("BankName");
                bankDetail.setBranchName(result.getString("BranchName"));

                bankDetail.setName(branchName);

                iList.add(bankDetail);
            } else if (status.matches("403") || status.matches("401")) {
                Toast.makeText(getActivity(), getString(R.string.token_authentication_failed), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getActivity(), Reg_mPinActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        } catch (JSONException e) {
            msg = e.getMessage();
            ErrorReporting.reportError(e,this.getClass().getName(),regUser);
            e.printStackTrace();
        }

        return iList;
    }
    @Override
    public void bankDetails(List<BankDetail> bankDetailList) {
        progress_ifsc.setVisibility(View.GONE);
        tv_bankdetails.setTextColor(getResources().getColor(R.color.gray868));
        if (bankDetailList != null) {
            if (bankDetailList.size() != 0) {
                BankDetail bankDetail = bankDetailList.get(0);
                String ifsc1 = bankDetail.getName();
                String bank = bankDetail.getBranchName();
                String details = ifsc1.concat(",").concat(bank);
                tv_bankdetails.setText(details);
            } else {
                tv_bankdetails.setText(getActivity().getString(R.string.could_not_validate_ifsc));
            }
        } else {
            tv_bankdetails.setText(getActivity().getString(R.string.could_not_validate_ifsc));
        }
    }

    @Override
    public void onClick(View v)
    {
        Intent intent;
        switch (v.getId())
        {
            case R.id.btn_ifsubmit:
                String mobNo = txtbenefMobile.getText().toString().trim();
                String benefIFSC = txtbenefIFSC.getText().toString().trim().toUpperCase();
                String benefName = txtbenefName.getText().toString().trim();
                String benefAccNo = txtbenefAcNo.getText().toString().trim();
                String benefCnfAccNo = txtbenefCnfAcNo.getText().toString().trim();
                String transferlimit = txtTransferlimit.getText().toString().trim();
                String addr1 = txtaddr1.getText().toString().trim();
                String addr2 = txtaddr2.getText().toString().trim();
                String addr3 = txtaddr3.getText().toString().trim();

                if (!cd.isConnectingToInternet())
                {
                    Toast.makeText(context,getString(R.string.please_check_your_connection_and_try_again), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // This branch must stay in step with AddBeneficiary.doInBackground, which
                    // reads the same NEFTKey and BenefType to decide how many task arguments it
                    // uses.
                    if (NEFTKey.equals("1") || NEFTKey.equals("2"))
                    {
                        // An empty mobile number is sent as "0" only in this flow; the short flow
                        // sends it empty.
                        if(mobNo.equals("")){
                            mobNo="0";
                        }
                        // getCheckedRadioButtonId returns -1 when neither inter nor intra is
                        // chosen, so a BenefType set from NEFTKey alone is not enough to submit.
                        if (radioGroupBenefType.getCheckedRadioButtonId() == -1)
                        {
                            Toast.makeText(context, getString(R.string.select_beneficiary_type), Toast.LENGTH_SHORT).show();
                        }
                        else
                        if (BenefType == 2)// INTRA
                        {
                            // Intra-bank needs no IFSC: the literal "IFSC" fills the IFSC slot and
                            // "address" the first address slot, giving ten arguments;
                            // doInBackground reads indexes 8 and 9 and skips 10 and 11 because
                            // BenefType is 2.
                            if(helperIMPS.validate(benefName,benefAccNo,transferlimit,benefCnfAccNo)) {
                                // Length is checked before the match test, so a 16-digit account
                                // shows the length message even when both entries agree.
                                if (benefAccNo.length()>15) {
                                    Toast.makeText(context, getString(R.string.account_number_should_be_15digits), Toast.LENGTH_LONG).show();
                                }
                                else if (TextUtils.equals(benefAccNo,benefCnfAccNo)) {
                                    AddBeneficiary addTask = new AddBeneficiary();
                                    addTask.execute(url, mode, helperIMPS.getMacID(), benefName, mobNo, "IFSC", benefAccNo, appKey, transferlimit, "address");
                                }
                                else{
                                    Toast.makeText(context,getString(R.string.receiver_and_confirm_accno_mismatch), Toast.LENGTH_LONG).show();
                                }
                            }
                            else
                                Toast.makeText(context, getString(R.string.please_fill_all_fields), Toast.LENGTH_SHORT).show();

                        } else if (BenefType == 1) {
                            // Inter-bank passes all five fields to validate and on success sends
                            // twelve arguments in the order doInBackground indexes them: url,
                            // mode, MAC id, name, mobile, IFSC, account, app key, limit and the
                            // three address lines.
                            if(helperIMPS.validate(benefIFSC,benefName,benefAccNo,transferlimit,benefCnfAccNo))
                            {
                                if(benefAccNo.length()<=0){
                                    Toast.makeText(context, getString(R.string.account_number_should_be_minimum_digits), Toast.LENGTH_LONG).show();
                                }
                                // Sending needs an account of 1 to 23 characters equal to its
                                // confirmation; a mismatch shows its own message below.
                                if (benefAccNo.length() > 0 && benefAccNo.length() <= 23 && TextUtils.equals(benefAccNo,benefCnfAccNo)) {


                                    AddBeneficiary addTask = new AddBeneficiary();
                                    addTask.execute(url, mode, helperIMPS.getMacID(), benefName, mobNo, benefIFSC, benefAccNo, appKey, transferlimit, addr1, addr2,addr3);
                                }
                                else if(!TextUtils.equals(benefAccNo,benefCnfAccNo)){
                                    Toast.makeText(context,getString(R.string.receiver_and_confirm_accno_mismatch), Toast.LENGTH_LONG).show();
                                }
                            }
                            else if(benefName.isEmpty() || benefIFSC.isEmpty() || benefAccNo.isEmpty() || transferlimit.isEmpty() || benefCnfAccNo.isEmpty() )
                            {
                                Toast.makeText(context, getString(R.string.please_fill_all_fields), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else
                    {
                        // Other NEFTKey values, such as the default "0", check only IFSC, name and
                        // account and send eight arguments; doInBackground stops at index 7
                        // because NEFTKey is not "1" or "2".
                        if (helperIMPS.validate(benefIFSC, benefName, benefAccNo)) {
                            AddBeneficiary addTask = new AddBeneficiary();
                            addTask.execute(url,mode,helperIMPS.getMacID(),benefName, mobNo, benefIFSC, benefAccNo, appKey);
                        } else {
                            Toast.makeText(context, getString(R.string.please_fill_all_fields), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.tv_searchifsc:
                // The search screen is started from the host activity; onResume reads any IFSC
                // stored in SharedPreferenceManager when this fragment is shown again.
                intent = new Intent(getActivity(), SearchIFSCActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.btn_ifcancel:
                getActivity().finish();
                break;
            default:break;
        }
    }
    /**
     * Posts the beneficiary form to url (argument 0) and routes the reply. Argument positions are
     * fixed by onClick and indexed directly in doInBackground, so adding or reordering a value
     * means changing both places.
     */
    public class AddBeneficiary extends AsyncTask<String, Void, String>
    {
        /**
         * Built when the task object is constructed, so getContext() must be non-null then;
         * onPreExecute shows it and onPostExecute dismisses it.
         */
        private ProgressDialog Dialog = new ProgressDialog(getContext(), R.style.CustomDialog);

        /**
         * Builds the POST body: indexes 1 to 7 always, then limit, BeneficiaryType and Address1
         * only for NEFTKey "1" or "2", Address2 and Address3 only for inter-bank, and finally
         * benef_type from the intra radio button.
         */
        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(String... arg0)
        {
            APIRequests jsonParser = new APIRequests(context);

            List params = new ArrayList<>();

	        params.add(new BasicNameValuePair("mode_type", arg0[1]));
            params.add(new BasicNameValuePair(TAG_macID, arg0[2]));
            params.add(new BasicNameValuePair(TAG_RcvrName, arg0[3]));
            params.add(new BasicNameValuePair(TAG_RcvrMobile, arg0[4]));
            params.add(new BasicNameValuePair(TAG_Ifsc, arg0[5]));
            params.add(new BasicNameValuePair(TAG_RcvrAccnt, arg0[6]));
            params.add(new BasicNameValuePair(TAG_AppKey, arg0[7]));



            if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
                params.add(new BasicNameValuePair(TAG_TransLimit, arg0[8]));
                params.add(new BasicNameValuePair(TAG_BenefType, String.valueOf(BenefType)));
                // Index 9 exists in both the ten- and twelve-argument calls, so it is read for
                // either beneficiary type.
                params.add(new BasicNameValuePair(TAG_Addr1, arg0[9].trim()));
                if (BenefType == 1) {
                    params.add(new BasicNameValuePair(TAG_Addr2, arg0[10].trim()));
                    params.add(new BasicNameValuePair(TAG_Addr3, arg0[11].trim()));
                }
            }
            // Reads the radio button itself rather than BenefType: checked gives "intra",
            // unchecked gives "inter", which includes the short flow where no option is chosen.
            RadioButton intraRadio = rootView.findViewById(R.id.radioIntraBenef);
            if (intraRadio.isChecked()) {
                params.add(new BasicNameValuePair("benef_type", "intra"));
            }
            else{
                params.add(new BasicNameValuePair("benef_type", "inter"));
            }

            // The raw response string is returned and handed to onPostExecute on the main thread.
            return jsonParser.postRequest(arg0[0], params);
        }

        /**
         * Dismisses the dialog first so every outcome leaves the form usable. A reply not starting
         * with { or [ is treated as non-JSON and turned into message text by respMessage; a JSON
         * reply goes through parseJsonResponse, whose side effects fill the fields read below.
         */
        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();

            if(!result.startsWith("{")&& !result.startsWith("[")) {
                String reason = helpersfn.respMessage(result);

                Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
            }
            else{
                if (parseJsonResponse(result))
                {
                    // In the "1"/"2" flow a successful add always leads to the OTP screen,
                    // identified by account number and receiverID.
                    if(NEFTKey.equals("1") || NEFTKey.equals("2"))
                    {

                        Toast.makeText(context, respMsg, Toast.LENGTH_SHORT).show();

                        Intent i = new Intent(context, NEFTOTPVerifcnAddBenefActivity.class);
                        i.putExtra("AcNo",txtbenefAcNo.getText().toString().trim());
	                    i.putExtra("mode", mode);
                        i.putExtra("isIMPS", IsIMPS);
                        i.putExtra("receiverID", receiverID);
                        i.putExtra("benef_type", BenefType);
                        // The host is finished before the OTP screen is started, so the OTP screen
                        // takes the form's place.
                        getActivity().finish();
                        startActivity(i);
                    }
                    else
                        {
                        // In the short flow an otpRefNo of "0" means no OTP step: the add is
                        // confirmed and the form closes; any other value is passed with senderID
                        // to the OTP screen.
                        if (otpRefNo.trim().equals("0")) {
                            Toast.makeText(context, getString(R.string.benef_added_succesfully), Toast.LENGTH_SHORT).show();

                            getActivity().finish();
                        }
                        else {
                            Toast.makeText(context, respMsg, Toast.LENGTH_SHORT).show();

                            Intent i = new Intent(context, NEFTOTPVerifcnAddBenefActivity.class);
                            i.putExtra(TAG_SndrID, senderID);
                            i.putExtra("otpRefNo", otpRefNo);
                            i.putExtra("receiverID", receiverID);
                            i.putExtra("benef_type", BenefType);
	                        i.putExtra("mode", mode);
                            i.putExtra("isIMPS", IsIMPS);

                            getActivity().finish();


                            startActivity(i);
                        }
                    }
                }
                else
                {
                    // Reached when parseJsonResponse returned false, including after a parse
                    // error, when respMsg holds the exception message.
                    Toast.makeText(context, respMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
        /**
         * Runs on the main thread before the request; the dialog cannot be cancelled, so the form
         * cannot be used while the post is in flight.
         */
        @Override
        protected void onPreExecute()
        {
	         String waiting = getContext().getString(R.string.please_wait);
            Dialog.setMessage(waiting);
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();

        }
        /**
         * Fills status and respMsg from the reply and returns true only when status is "true" and
         * every key needed afterwards is present. A missing key throws JSONException, which is
         * caught: respMsg becomes the exception message, the error is reported and false is
         * returned, so a "true" reply without receiverID still returns false.
         */
        public boolean parseJsonResponse(String result)
        {
            boolean value_return = false;
            try
            {
                Gson gson = new Gson();
                // Gson serialises the raw string as a quoted JSON string literal, used only for
                // the log line below.
                String json = gson.toJson(result);
                Log.e("response totally", json);

                jsonObject = new JSONObject(result);

                status = jsonObject.getString(TAG_Status);
                Log.e("status", status);
                respMsg = jsonObject.getString(TAG_Message);
                Log.e("message", respMsg);
                if (status.equals("true"))
                {
                    // sender_id and otpRefNo are required only in the short NEFTKey "0" flow,
                    // where onPostExecute reads otpRefNo.
                    if (NEFTKey.equals("0")) {
                        senderID = jsonObject.getString("sender_id");
                        otpRefNo = jsonObject.getString("otpRefNo");
                    }
                    receiverID = jsonObject.getString("receiverID");


                    // Always true here, since this branch already required status "true".
                    value_return = status.equalsIgnoreCase("true");
                    Log.e("response message",respMsg);
                }
                else if (status.matches("403") || status.matches("401")){
                    Toast.makeText(context, getString(R.string.token_authentication_failed), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, Reg_mPinActivity.class);
                    startActivity(intent);
                    getActivity().finish();

                }
                else
                {
                    Toast.makeText(context, respMsg, Toast.LENGTH_SHORT).show();
                }


            }
            catch (JSONException e)
            {
                respMsg = e.getMessage();
                ErrorReporting.reportError(e,this.getClass().getName(),helpersfn.getCustomerName());
                e.printStackTrace();
            }
            return value_return;
        }
    }

     /**
      * Reads the arguments set by newInstance, points callbacks at this instance and clears the
      * stored IFSC so the first onResume does not refill the field with a value stored earlier. It
      * also reads whether IFSC search is enabled, defaulting to "0".
      */
     @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IsIMPS = getArguments().getBoolean("IsIMPS");
        mode = getArguments().getString("mode");
         callbacks = this;
         SharedPreferenceManager.getInstance(getActivity()).setIFSC("");
        pref = this.getContext().getSharedPreferences("impskey", Context.MODE_PRIVATE);
        IsIfscSearchActive = pref.getString("IsIfscSearchActive", "0");
    }

    /**
     * Inflates the form, builds the two endpoint URLs from the ip resource, and sets visibility
     * and BenefType from the neftkey preference. Helpers are created after the listeners that use
     * them are registered; those listeners only fire after this method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("NEFT", "in ADD");
        rootView = inflater.inflate(R.layout.activity_neftaddbenef, container, false);

        // on move events, consume the touch unless the idle logout check returns 1
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    int counter = helpersfn.LogOut();
                    if (counter == 1) {
                        return false;
                    } else {
                        return true;
                    }

                }
                return true;
            }
        });
        String ip = getString(R.string.ip);

        appKey = getString(R.string.appKey);
        // Each URL is the ip string plus a fixed path ending in a slash; url is the first task
        // argument in every submit call.
        url = ip +"/imps/receiverRegistration/";
        ifscURL = ip +"/imps/beneficiary-get-bank-details/";



        context = getContext();

        btnSubmit = rootView.findViewById(R.id.btn_ifsubmit);
        btnSubmit.setOnClickListener(this);
        Lay_IFSC = rootView.findViewById(R.id.lay_ifsc);
        txtbenefIFSC = rootView.findViewById(R.id.txtrcvrifsc);

        lay_BenefType = rootView.findViewById(R.id.layout_beneftype);
        Lay_Address = rootView.findViewById(R.id.layout_address);
        tvConfirmReciverAccMsg = rootView.findViewById(R.id.tvConfirmReciverAccMsg);
        txtbenefCnfAcNo = rootView.findViewById(R.id.txtcnfmrcvracno);

        tv_searchifsc = rootView.findViewById(R.id.tv_searchifsc);
        if(IsIfscSearchActive.equals("1"))
        {
            tv_searchifsc.setVisibility(View.VISIBLE);
            tv_searchifsc.setOnClickListener(this);
        }
        else {
            tv_searchifsc.setVisibility(View.GONE);
        }

        tv_bankdetails = rootView.findViewById(R.id.tv_bankdetails);
        progress_ifsc = rootView.findViewById(R.id.progress_bar_ifsc);

        txtbenefIFSC.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Every edit hides the spinner; an empty field changes nothing else, exactly 11
            // characters starts a lookup, and any other length shows the IFSC error in red.
            // Pasting an 11-character code starts one request, while then deleting one character
            // shows the error.
            @Override
            public void afterTextChanged(Editable s) {
                String ifsc = s.toString();
                progress_ifsc.setVisibility(View.GONE);

                if (ifsc != null && !ifsc.isEmpty())
                {
                    if (ifsc.length() == 11)
                    {
                        progress_ifsc.setVisibility(View.VISIBLE);

                        GetBankDetails bankDetails = new GetBankDetails();
                        // Each time the text reaches 11 characters a separate task is started.
                        bankDetails.execute(ifscURL, helperIMPS.getMacID(), appKey, ifsc);

                    } else {

                        tv_bankdetails.setText(getActivity().getString(R.string.error_ifsc));
                        tv_bankdetails.setTextColor(getActivity().getColor(R.color.red));
                    }
                }
            }
        });

        SharedPreferences pref = context.getSharedPreferences("impskey", Context.MODE_PRIVATE);
        // A missing neftkey counts as "0", which shows the IFSC row, hides the confirmation field
        // and treats the payee as inter-bank; any other value hides IFSC and starts as intra-bank.
        NEFTKey = pref.getString("neftkey", "0");
        Log.e("neftkey",NEFTKey);
        if (NEFTKey.trim().equals("0")) {
            Lay_IFSC.setVisibility(View.VISIBLE);
            tvConfirmReciverAccMsg.setVisibility(View.GONE);
            txtbenefCnfAcNo.setVisibility(View.GONE);
            BenefType = 1;
        } else {
            Lay_IFSC.setVisibility(View.GONE);
            tvConfirmReciverAccMsg.setVisibility(View.VISIBLE);
            txtbenefCnfAcNo.setVisibility(View.VISIBLE);
            BenefType = 2;
        }

        // Runs after the layout was chosen from the stored key, so an IMPS form keeps that layout
        // but submits in the "1" flow.
        if (IsIMPS)// If IMPS Add Beneficiary called
            NEFTKey = "1";

        // The inter/intra choice only appears in the "1"/"2" flow, where onClick requires a
        // selection.
        if (NEFTKey.equals("1") || NEFTKey.equals("2"))
            lay_BenefType.setVisibility(View.VISIBLE);
        Log.e("NEFTKey",NEFTKey);
        btnCancel = rootView.findViewById(R.id.btn_ifcancel);
        btnCancel.setOnClickListener(this);

        helperIMPS = new HelperIMPS(context);
        helpersfn = new HelperFunctions(context);
        cd = new ConnectionDetector(context);

        txtbenefMobile = rootView.findViewById(R.id.txtrcvrmobno);
        txtbenefName = rootView.findViewById(R.id.txtrcvrname);
        txtbenefAcNo = rootView.findViewById(R.id.txtrcvracno);

        Log.e("lll",""+txtbenefCnfAcNo);
        txtTransferlimit = rootView.findViewById(R.id.txtlimit);
        txtaddr1 = rootView.findViewById(R.id.txtaddr1);
        txtaddr2 = rootView.findViewById(R.id.txtaddr2);
        txtaddr3 = rootView.findViewById(R.id.txtaddr3);

        radioGroupBenefType = rootView.findViewById(R.id.radioBeneftype);
        // Switching type clears name, account, confirmation and limit, so values typed for one
        // type are not carried over to the other; the address block is hidden for both.
        radioGroupBenefType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioInterBenef:
                        txtTransferlimit.setText("");
                        txtbenefAcNo.setText("");
                        txtbenefName.setText("");
                        txtbenefCnfAcNo.setText("");
                        txtTransferlimit.requestFocus();
                        Lay_Address.setVisibility(View.GONE);
                        txtbenefIFSC.setVisibility(View.VISIBLE);
                        Lay_IFSC.setVisibility(View.VISIBLE);
                        tvConfirmReciverAccMsg.setVisibility(View.VISIBLE);
                        txtbenefCnfAcNo.setVisibility(View.VISIBLE);
                        BenefType = 1;
                        break;

                    case R.id.radioIntraBenef:
                        txtTransferlimit.setText("");
                        txtbenefAcNo.setText("");
                        txtbenefName.setText("");
                        txtbenefCnfAcNo.setText("");
                        txtTransferlimit.requestFocus();
                        Lay_Address.setVisibility(View.GONE);
                        txtbenefIFSC.setVisibility(View.GONE);
                        Lay_IFSC.setVisibility(View.GONE);
                        txtbenefCnfAcNo.setVisibility(View.VISIBLE);
                        tvConfirmReciverAccMsg.setVisibility(View.VISIBLE);
                        BenefType = 2;
                        break;

                    default:
                        break;
                }
            }
        });

        return rootView;
    }

    /**
     * Copies any non-empty IFSC stored in SharedPreferenceManager into the field; the text watcher
     * then starts a lookup if it has 11 characters.
     */
    @Override
    public void onResume() {
        super.onResume();
        ifsc = SharedPreferenceManager.getInstance(getActivity()).getIFSC();
        if (ifsc != null && !ifsc.isEmpty())
            txtbenefIFSC.setText(ifsc);
    }

    /**
     * Looks up bank details for an IFSC; arguments are URL, MAC id, app key and IFSC. The reply is
     * parsed on the main thread and handed to bankDetails through callbacks.
     */
    public class GetBankDetails extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            APIRequests jsonParser = new APIRequests(context);
            // The capacity of 5 is only an initial size; three parameters are added.
            List params = new ArrayList<>(5);
            params.add(new BasicNameValuePair(TAG_macID, arg0[1]));
            params.add(new BasicNameValuePair(TAG_AppKey, arg0[2]));
            params.add(new BasicNameValuePair("ifsc", arg0[3]));

            return jsonParser.postRequest(arg0[0], params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The form was left while the IFSC was looked up: there is nothing to show it on.
            if (getActivity() == null) return;

            List<BankDetail> bankDetails = parseIFSCResponse(result);
            // On 401 or 403 parseIFSCResponse has already started the mPIN screen and finished the
            // host, and bankDetails still runs with the empty list.
            callbacks.bankDetails(bankDetails);
        }


    }
}
