/*
 * Shows the details of one transaction history record, which arrives as the "data" extra from the
 * list adapter. The record's mode decides which rows to show. Fund-transfer modes show the id,
 * amount, type, status, date, receiver name, both accounts and, except for own-bank transfers, the
 * IFSC. The repayment modes listed in onCreate show only the id, amount, status and date. Any
 * other mode is treated as a bill payment, with the receiver-account row relabelled for the biller
 * name. The share text captures the summary layout as a bitmap, stores it through ScreenshotUtils
 * and offers it in a share chooser through a FileProvider URI.
 */
package com.norriria.transactionhistory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.norriria.billpayment.ScreenshotType;
import com.norriria.billpayment.ScreenshotUtils;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.MyApplication;
import com.norriria.models.TransactionHistoryData;
import com.talreria.mybank.bankpassbook.R;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class TransactionHistoryDetailsActivity extends BaseActivity {
    TransactionHistoryData transactionHistoryData;
    LinearLayout dateLyt, amountLyt, idLyt, senderAcLyt, receiverAcLyt, nameLyt,
            statusLyt, typeLyt, ifscLyt;
    ConstraintLayout rootContent;
    TextView tvDate, tvAmount, tvtransId, tvsenderaccount, tvreceiveraccount,
            tvreceivername, tvshare, tvStatus, titleTv, typeTv, ifscTv,
            receiverAcHintTv;
    Button btnDone;
    MyApplication activity;
    ArrayList<BasicNameValuePair> pairs = new ArrayList<>();


    /**
     * Both are set in onCreate before any of the mode methods read them.
     */
    String mode, impsKey;


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history_details);


        // Expects the TransactionHistoryData that the adapter put under "data". A missing extra
        // leaves the field null, and the getMode call below then fails.
        transactionHistoryData = (TransactionHistoryData) getIntent().getSerializableExtra("data");
        activity = new MyApplication(getApplicationContext());


        rootContent = findViewById(R.id.linearLayoutsummary);


        tvDate = findViewById(R.id.tvdate);
        tvAmount = findViewById(R.id.tvAmount);

        btnDone = findViewById(R.id.buttonDone);

        tvtransId = findViewById(R.id.tvtransId);

        tvsenderaccount = findViewById(R.id.tvsenderaccount);
        tvreceiveraccount = findViewById(R.id.tvreceiveraccount);
        tvreceivername = findViewById(R.id.tvreceivername);
        tvStatus = findViewById(R.id.statusTv);

        rootContent = findViewById(R.id.linearLayoutsummary);
        btnDone = findViewById(R.id.buttonDone);
        tvshare = findViewById(R.id.txtshare);
        typeTv = findViewById(R.id.typeTv);
        ifscTv = findViewById(R.id.ifscTv);
        receiverAcHintTv = findViewById(R.id.receiverAcHint);

        amountLyt = findViewById(R.id.amountRow);
        dateLyt = findViewById(R.id.dateRow);
        idLyt = findViewById(R.id.idRow);
        senderAcLyt = findViewById(R.id.senderAcRow);
        receiverAcLyt = findViewById(R.id.receiverAcRow);
        nameLyt = findViewById(R.id.receiverNameRow);
        statusLyt = findViewById(R.id.statusLyt);
        typeLyt = findViewById(R.id.typeRow);
        ifscLyt = findViewById(R.id.ifscLyt);


        // Returns null if the preference has never been written. fundTransferMode calls equals on
        // this value.
        impsKey = getApplicationContext().getSharedPreferences("impskey",
                Context.MODE_PRIVATE).getString("impskey", null);

        // Every mode not named in the first two branches, including unknown ones, is shown as a
        // bill payment. Rows that no branch makes visible keep their layout defaults.
        mode = transactionHistoryData.getMode();
        if (mode.equals("RTGS") || mode.equals("NEFT") ||
                mode.equals("IMPS Transfer") || mode.equals("Intra")) {
            fundTransferMode();
        } else if (mode.equals("Chitty Payment") || mode.equals("RD Payment")
                || mode.equals("Loan Repayment") || mode.equals("Gold Renewal")
        || mode.equals("Savings")) {
            repaymentMode();
        } else {
            billPaymentMode();
        }


        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvshare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                takeScreenshot(ScreenshotType.FULL);
            }
        });


    }

    void fundTransferMode() {
        idLyt.setVisibility(View.VISIBLE);
        // Only IMPS transfers with key "2" show the channel reference, the same case in which the
        // list offers a status check. All other fund transfers show cbs_txn_id.
        if (impsKey.equals("2") && mode.equals("IMPS Transfer")) {
            tvtransId.setText(transactionHistoryData.getChannelRefNo());
        } else {
            tvtransId.setText(transactionHistoryData.getCbs_txn_id());
        }

        amountLyt.setVisibility(View.VISIBLE);
        // Uses the same two-decimal rupee format as the list row, so "250.5" is shown as "₹
        // 250.50".
        tvAmount.setText("\u20B9 " +
                String.format("%.2f", Double.parseDouble(transactionHistoryData.getTxn_amount())));

        typeLyt.setVisibility(View.VISIBLE);

        typeTv.setText(transactionHistoryData.getMode().equals("Intra") ?
                "Own Bank" : transactionHistoryData.getMode());

        statusLyt.setVisibility(View.VISIBLE);
        tvStatus.setText(transactionHistoryData.getStatus());

        dateLyt.setVisibility(View.VISIBLE);
        tvDate.setText(transactionHistoryData.getTxn_time());

        nameLyt.setVisibility(View.VISIBLE);
        tvreceivername.setText(transactionHistoryData.getCustomer_name());

        receiverAcLyt.setVisibility(View.VISIBLE);
        tvreceiveraccount.setText(transactionHistoryData.getReceiver_acct_no());

        senderAcLyt.setVisibility(View.VISIBLE);
        tvsenderaccount.setText(transactionHistoryData.getSender_acno());

        // The IFSC row is hidden for own-bank transfers, though its text is still set.
        ifscLyt.setVisibility(transactionHistoryData.getMode().equals("Intra") ?
                View.GONE : View.VISIBLE);
        ifscTv.setText(transactionHistoryData.getReceiver_IFSC_code());
    }

    /**
     * Shows only the id, amount, status and date. The type, name and account rows are left as the
     * layout defines them.
     */
    void repaymentMode() {

        idLyt.setVisibility(View.VISIBLE);
        tvtransId.setText(transactionHistoryData.getCbs_txn_id());

        amountLyt.setVisibility(View.VISIBLE);
        tvAmount.setText("\u20B9 " +
                String.format("%.2f", Double.parseDouble(transactionHistoryData.getTxn_amount())));

        statusLyt.setVisibility(View.VISIBLE);
        tvStatus.setText(transactionHistoryData.getStatus());

        dateLyt.setVisibility(View.VISIBLE);
        tvDate.setText(transactionHistoryData.getTxn_time());

    }

    /**
     * Reuses the receiver-account row for the biller by changing its hint label to "Biller Name".
     * No id row is shown.
     */
    void billPaymentMode() {
        dateLyt.setVisibility(View.VISIBLE);
        tvDate.setText(transactionHistoryData.getTxn_time());

        amountLyt.setVisibility(View.VISIBLE);
        tvAmount.setText("\u20B9 " +
                String.format("%.2f", Double.parseDouble(transactionHistoryData.getTxn_amount())));

        statusLyt.setVisibility(View.VISIBLE);
        tvStatus.setText(transactionHistoryData.getStatus());

        typeLyt.setVisibility(View.VISIBLE);
        typeTv.setText(transactionHistoryData.getMode());

        receiverAcLyt.setVisibility(View.VISIBLE);
        receiverAcHintTv.setText("Biller Name");
        tvreceiveraccount.setText(transactionHistoryData.getBiller_name());
    }

    /**
     * Captures the summary layout and shares it. The stored file name joins customer name, amount
     * and cbs_txn_id with hyphens: for example "A", "250" and "X1" give "A-250-X1.jpg". A null
     * bitmap shows a failure toast and shares nothing.
     */
    private void takeScreenshot(ScreenshotType screenshotType) {
        Bitmap bitmap = ScreenshotUtils.getScreenShot(rootContent);
        if (bitmap != null) {
            File file = ScreenshotUtils.getMainDirectoryName(this);
            File fileToShare = ScreenshotUtils.store(bitmap, transactionHistoryData.getCustomer_name() + "-" +
                    transactionHistoryData.getTxn_amount() +
                    "-" + transactionHistoryData.getCbs_txn_id() + ".jpg", file);
            shareScreenshot(fileToShare);
        } else {
            Toast.makeText(this, R.string.screenshot_take_failed, Toast.LENGTH_SHORT).show();
        }
    }


    private void shareScreenshot(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The authority is the package name plus ".provider". FileProvider.getUriForFile needs a
        // provider declared with that authority whose paths cover the stored file, or it throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Wraps the send intent in a chooser so the user picks the receiving app. The subject is
        // an empty string and the image travels as EXTRA_STREAM.
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
    }

}
