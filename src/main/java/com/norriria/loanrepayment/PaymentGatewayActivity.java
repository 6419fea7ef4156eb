package com.norriria.loanrepayment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.CommonErrorDialog;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PaymentGatewayActivity extends BaseActivity {
    WebView myWebView;
    String paymentUrl;
    /**
     * refNo and amt come from intent extras; amt is shown unchanged after "RS." in the result
     * alert, so it carries whatever format the caller sent.
     */
    String refNo, amt;
    HelperFunctions helperFunc;
    String macID, appKey;
    /**
     * Built from the ip string resource plus the loan-repayment path; it is the URL VerifyPayment
     * expects as its first parameter.
     */
    String verifyUrl;
    String ip;

    /**
     * Selects which of the three result panels showAlert makes visible.
     */
    enum PgResponseType {
        TYPE_SUCCESS,
        TYPE_FAILURE,
        TYPE_PENDING
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_gateway);
        myWebView = new WebView(this);
        myWebView.setWebViewClient(new myWebClient());
        // The WebView replaces the inflated layout as the whole content view, so the views in
        // activity_payment_gateway are not on screen.
        setContentView(myWebView);

        Intent intent = getIntent();
        paymentUrl = intent.getStringExtra("paymentUrl");
        refNo = intent.getStringExtra("refNo");
        amt = intent.getStringExtra("amt");
        helperFunc = new HelperFunctions(PaymentGatewayActivity.this);
        macID = helperFunc.getUUID();
        appKey = getString(R.string.appKey);
        ip = getString(R.string.ip);
        verifyUrl = ip + "/imps/loan-repayment/";

        // Clearing cache and history before the first load means earlier gateway pages are not
        // reused and cannot be reached by going back in the WebView.
        myWebView.clearCache(true);
        myWebView.clearHistory();
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl(paymentUrl);
    }

    public class myWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e("@@@", "rmsr: " + url);
            // Matching is exact string equality against ip plus a fixed path, so a result URL with
            // a query string, a fragment or no trailing slash shows no alert; any other URL just
            // finishes loading normally.
            if (url.equals(ip + "/imps/payment-success/")) {
                showAlert(PgResponseType.TYPE_SUCCESS);
            } else if (url.equals(ip + "/imps/payment-failure/")) {
                showAlert(PgResponseType.TYPE_FAILURE);
            } else if (url.equals(ip + "/imps/payment-pending/")) {
                showAlert(PgResponseType.TYPE_PENDING);
            }
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            return super.onRenderProcessGone(view, detail);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.startsWith("upi://")) {
                try {
                    Intent upiIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(upiIntent);
                } catch (ActivityNotFoundException e) {
                    // no installed app can handle the UPI link
                    Toast.makeText(PaymentGatewayActivity.this, "No UPI apps found!", Toast.LENGTH_SHORT).show();
                }
                return true;
            } else {
                // Every other URL loads in the same WebView, so the gateway flow and its redirects
                // stay in this activity rather than opening a browser.
                view.loadUrl(url);
                return true;
            }
        }
    }

    /**
     * Parameters are positional: params[0] is the URL, then macID, appKey and refNo; an array
     * shorter than four throws ArrayIndexOutOfBoundsException on the background thread.
     */
    private class VerifyPayment extends AsyncTask<String, Void, String> {
        private final ProgressDialog Dialog = new ProgressDialog(PaymentGatewayActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests request = new APIRequests(PaymentGatewayActivity.this);
            List<NameValuePair> namevalue = new ArrayList<>();
            namevalue.add(new BasicNameValuePair("macID", params[1]));
            namevalue.add(new BasicNameValuePair("appKey", params[2]));
            namevalue.add(new BasicNameValuePair("refNo", params[3]));
            // The postRequest result goes to onPostExecute on the main thread, where null is
            // treated as a failed request.
            return request.postRequest(params[0], namevalue);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    Log.e("@@@", "onPostExecute: " + result);
                    JSONObject jsonObj = new JSONObject(result);
                    // Only a status other than "true" (case ignored) reaches the user, with the
                    // server's message; a true status shows nothing. A missing status or message
                    // key throws JSONException, caught below as "Something went wrong".
                    if (!jsonObj.getString("status").equalsIgnoreCase("true")) {
                        CommonErrorDialog ced = new CommonErrorDialog(PaymentGatewayActivity.this, "Error!", jsonObj.getString("message"));
                        ced.show();
                    }
                } else
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Log.e("error !! ==>", e.getMessage());
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
            // Dismissal runs after every branch, including the catch, so the non-cancelable
            // progress dialog does not stay up.
            Dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            // Non-cancelable so the user cannot dismiss the spinner while the request runs; only
            // onPostExecute closes it.
            Dialog.setMessage(getResources().getString(R.string.loading));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
    }

    public void showAlert(final PgResponseType type) {
        final Dialog popupDialog = new Dialog(PaymentGatewayActivity.this);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(R.layout.payment_alert);

        Button btnExit = popupDialog.findViewById(R.id.btn_exit);
        LinearLayout llSuccess = popupDialog.findViewById(R.id.ll_success);
        LinearLayout llFail = popupDialog.findViewById(R.id.ll_fail);
        LinearLayout llPending = popupDialog.findViewById(R.id.ll_pending);
        TextView txtAmt = popupDialog.findViewById(R.id.txt_amt);

        // Copies the dialog window's attributes, then widens it to full screen width while the
        // height follows the content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(popupDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        popupDialog.getWindow().setAttributes(params);
        popupDialog.show();
        // Not cancelable, so back presses and outside taps leave it open; the exit button is the
        // only way out.
        popupDialog.setCancelable(false);
        txtAmt.setText("RS." + amt);
        // Each branch shows one panel and hides the other two, so exactly one outcome is visible
        // whatever the layout's default visibilities are.
        if (type == PgResponseType.TYPE_FAILURE) {
            llFail.setVisibility(View.VISIBLE);
            llSuccess.setVisibility(View.GONE);
            llPending.setVisibility(View.GONE);
        } else if (type == PgResponseType.TYPE_SUCCESS) {
            llFail.setVisibility(View.GONE);
            llSuccess.setVisibility(View.VISIBLE);
            llPending.setVisibility(View.GONE);
        } else if (type == PgResponseType.TYPE_PENDING) {
            llFail.setVisibility(View.GONE);
            llSuccess.setVisibility(View.GONE);
            llPending.setVisibility(View.VISIBLE);
        }

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
                // The WebView is destroyed before leaving; FLAG_ACTIVITY_CLEAR_TOP brings an
                // existing home grid forward and clears activities above it, and finish() removes
                // this screen as well.
                myWebView.destroy();
                Intent i = new Intent(PaymentGatewayActivity.this, HomePageGridActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
        });
    }


    @Override
    public void onBackPressed() {
        final Dialog quitPopup = new Dialog(PaymentGatewayActivity.this);
        quitPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        quitPopup.setContentView(R.layout.layout_quit_popup);
        quitPopup.setCancelable(false);

        Button no = quitPopup.findViewById(R.id.btn_no);
        Button yes = quitPopup.findViewById(R.id.btn_yes);
        TextView headTxt = quitPopup.findViewById(R.id.popup_title);
        TextView content = quitPopup.findViewById(R.id.content_textview);
        headTxt.setText("Alert");
        content.setText("Do you want to discontinue the payment..!");
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitPopup.dismiss();
                // Yes finishes only this activity and returns to whatever screen launched it,
                // unlike the result alert, which goes to the home grid.
                finish();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitPopup.dismiss();
            }
        });

        quitPopup.show();
    }
}
