/*
 * Shows a bill summary passed in through intent extras and submits the payment when the user
 * confirms. onCreate reads the extras, fills the labels and builds the make_payment URL. The
 * confirm button runs the confirmPayment task, which posts the temporary ID, the total amount and
 * the biller name. On a "true" status the task opens BillOTPVerificationActivity with the tempId
 * from the reply; otherwise it toasts the server message. Back presses ask before leaving, and OK
 * returns to the home screen.
 */
package com.norriria.billpayment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BillConfirmation extends AppCompatActivity {

    /**
     * Returns false, handling no touch, while helper.LogOut() gives 1; it relies on helper having
     * been set in onCreate.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if(helper.LogOut()==1)
        {
            return false;
        }
        return super.dispatchTouchEvent( ev );
    }
    /**
     * Replaces the plain back action with a confirmation dialog; Cancel only closes the dialog and
     * leaves the user on this screen.
     */
    public void onBackPressed() {
        // Create an AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the title or message for the dialog
        builder.setTitle(R.string.do_you_want_to_redirect_to_home_page);

        // Add a positive button and a click listener
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Go back to the home page
                Intent i = new Intent(BillConfirmation.this, HomePageGridActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a running home activity and removes the screens
                // above it, instead of stacking a new copy.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The super.onBackPressed() call that follows then finishes this screen as well.
                startActivity(i);
                // Call the default behavior
                BillConfirmation.super.onBackPressed();
            }
        });

        // Add a negative button and a click listener
        builder.setNegativeButton(R.string.cancel_a, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Show the dialog
        builder.show();
    }
    /**
     * POST parameter names for make_payment; the task adds biller_name as a literal key.
     */
    private String  TAG_macID = "macID",
            TAG_AppKey = "appKey",
            TAG_TEMPID = "tempId",
            TAG_AMOUNT = "Amount",
            TAG_CONFIRMPAYMENT = "ConfirmPayment";

    String macID,appKey,url,message;
    String Billername,tempid;

    TextView tvbillername,tvBillNumber,tvBillamount,tvcouccf,tvccfAmount,tvtotalAmount,tvCustomerName;
    TextView textviewbillnumber,txtbillnumber;
    /**
     * Values come from the intent as text and are shown unchanged; totalAmount is taken from the
     * extra, not computed here.
     */
    String Billnumber,Billamount,Couccf,CCFAmount,totalAmount, customername;
    Button btnconfirm;
    HelperFunctions helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_confirmation);

        helper = new HelperFunctions(BillConfirmation.this);
        macID = helper.getUUID();
        String ip = getString(R.string.ip);
        appKey=getString(R.string.appKey);
        url = ip + "/bbps/make_payment/";

        tvbillername = findViewById(R.id.tvbillername);
        tvBillNumber = findViewById(R.id.tvBillNumber);
        tvBillamount = findViewById(R.id.tvBillamount);
        tvcouccf = findViewById(R.id.tvcouccf);
        tvccfAmount = findViewById(R.id.tvccfAmount);
        tvtotalAmount = findViewById(R.id.tvtotalAmount);
        textviewbillnumber=findViewById( R.id.textviewBillNumber );
        txtbillnumber=findViewById( R.id.txtBillNumber );


        tvCustomerName=findViewById( R.id.tvCustomerName );
        btnconfirm=findViewById( R.id.btnconfirm );

        // The extras are read without null checks, and Billnumber is dereferenced below, so the
        // launching screen must supply at least BillNumber.
        Billername = getIntent().getStringExtra("Billername");
        Billnumber = getIntent().getStringExtra("BillNumber");
        Billamount = getIntent().getStringExtra("BillAmount");
        tempid = getIntent().getStringExtra("tempId");
        Couccf = getIntent().getStringExtra("couccf");
        CCFAmount = getIntent().getStringExtra("ccf");
        totalAmount = getIntent().getStringExtra("totalAmount");
        customername = getIntent().getStringExtra("Customername");

        tvbillername.setText(Billername);
        // The three bill-number views are hidden when the extra is empty or holds the literal text
        // "null".
        if (Billnumber.equals("null") || Billnumber.isEmpty()) {
            tvBillNumber.setVisibility(View.GONE);
            txtbillnumber.setVisibility(View.GONE);
            textviewbillnumber.setVisibility(View.GONE);}
            else { tvBillNumber.setText(Billnumber); }
        tvBillamount.setText(Billamount);
        tvcouccf.setText(Couccf);
        tvccfAmount.setText(CCFAmount);
        tvtotalAmount.setText(totalAmount);
        tvCustomerName.setText(customername);

        btnconfirm.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends the displayed total, not Billamount, as Amount, with "true" as the confirm
                // flag; the argument order must match the indexes read in doInBackground.
                new confirmPayment().execute(url,macID,appKey,tempid,totalAmount,"true");
            }
        } );
    }
    private class confirmPayment extends AsyncTask<String, Void, String> {

        /**
         * Each task instance builds its own progress dialog when it is created, on the UI thread
         * inside the click handler.
         */
        private ProgressDialog Dialog = new ProgressDialog(BillConfirmation.this, R.style.CustomDialog);
        @Override
        protected String doInBackground(String... urls) {
            // Parameter order: urls[0] is the URL, followed by macID, appKey, tempId, amount and
            // the confirm flag; the biller name comes from the activity field.
            APIRequests objNewJSON = new APIRequests(BillConfirmation.this);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(TAG_macID, urls[1]));
            params.add(new BasicNameValuePair(TAG_AppKey, urls[2]));
            params.add(new BasicNameValuePair(TAG_TEMPID, urls[3]));
            params.add(new BasicNameValuePair(TAG_AMOUNT, urls[4]));
            params.add(new BasicNameValuePair(TAG_CONFIRMPAYMENT, urls[5]));
            params.add(new BasicNameValuePair("biller_name", Billername));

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
                // A refusal may carry no tempId: it is "" then, and the message is shown.
                String tempid = jobj.optString("tempId");
                // The tempId forwarded is the one from this reply, not the one sent; this local
                // variable hides the tempid field.
                if (status.equals("true")) {
                    Intent intent=new Intent( BillConfirmation.this,BillOTPVerificationActivity.class );
                    intent.putExtra( "tempId",tempid);
                    intent.putExtra("billerName", Billername);
                    // This screen stays on the back stack beneath the OTP screen.
                    startActivity(intent);

                }else {
                    Toast.makeText( BillConfirmation.this,message,Toast.LENGTH_SHORT ).show();
                }

            } catch (JSONException e) {

                // A reply that is not JSON, or lacks status or message, ends here with only a
                // stack trace; the user sees nothing beyond the dismissed dialog.
                e.printStackTrace();
            }

        }



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike the fragment's tasks, this message is fixed text rather than a string
            // resource.
            Dialog.setMessage("Please wait");
            Dialog.setCancelable(false);
            Dialog.show();
        }
    }
}
