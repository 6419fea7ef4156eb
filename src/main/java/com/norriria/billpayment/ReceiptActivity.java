/*
 * Shows a payment receipt and lets the user share it as an image or go on to the complaint
 * screens. onCreate fills the receipt from intent extras when the Activity extra names
 * BillerAccountsActivity; otherwise it uses PayBillActivity's static fields plus the current date
 * and two extras. The share link captures the receipt layout as a bitmap, stores it through
 * ScreenshotUtils under a name built from the date, amount and biller, and passes the file to a
 * share chooser. The options menu offers complaint registration, and offers complaint status only
 * when a complaint reference id came with the intent.
 */
package com.norriria.billpayment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReceiptActivity extends BaseActivity {
    HelperFunctions helper;
    /**
     * day, amt and biller are set at the end of onCreate and are only used to name the screenshot
     * file.
     */
    String macID, appKey, day, amt, biller;
    Button btnDone;
    private LinearLayout rootContent;
    private String TAG_macID = "macID";
    private String TAG_AppKey = "appKey";
    TextView tvDate, tvcustomername, tvbillnumber, tvAmount, tvtransId;
    /**
     * Static, so the last receipt's values outlive this screen and stay readable from other
     * classes; each onCreate overwrites them.
     */
    public static String transId, billername, TransactionDate, amount, billnumber, accHoldername, referenceId;
    Menu menu;
    CardView cardView;
    TextView tvbillername,tvshare;
    String complaintStatusUrl;
    Date date;

    @Override
    public void onBackPressed() {

        // The default back handling finishes this receipt first. The home screen is then brought
        // forward with CLEAR_TOP and SINGLE_TOP, so it is reused instead of stacked.
        super.onBackPressed();
        Intent i = new Intent(this, HomePageGridActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    private void shareScreenshot(final File main) {

        Intent intent = new Intent(Intent.ACTION_SEND);

        // The authority is the package name plus ".provider", which must match a FileProvider
        // declared in the manifest, or getUriForFile throws IllegalArgumentException. The content
        // URI lets the receiving app read the file without a raw file path.
        Uri r = FileProvider.getUriForFile(
                this.getApplicationContext(),
                this.getApplicationContext()
                        .getPackageName() + ".provider", main);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_STREAM, r);
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
    }

    private void takeScreenshot(@NonNull ScreenshotType screenshotType) {
        // The capture is taken from rootContent, the receipt's LinearLayout.
        Bitmap b = ScreenshotUtils.getScreenShot(rootContent);

        if (b != null) {
            File saveFile = ScreenshotUtils.getMainDirectoryName(this);//get the path to save screenshot
            // The file name is day, a hyphen, the amount, two spaces, the biller name and ".jpg".
            // For an amount of 250 it reads "<day>-250  <biller>.jpg".
            File file = ScreenshotUtils.store(b, day+"-"+amt+"  "+ biller +".jpg", saveFile);//save the screenshot to selected path
            shareScreenshot(file);//finally share screenshot
        } else
            Toast.makeText(this, R.string.screenshot_take_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);
        Toolbar toolbar = findViewById(com.cashfree.pg.api.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("");
        toolbar.setSubtitle("");

        tvDate = findViewById(R.id.tvDate);
        tvcustomername = findViewById(R.id.tvcustomerName);
        tvbillnumber = findViewById(R.id.tvbillno);
        tvAmount = findViewById(R.id.tvpaymentAmount);
        btnDone = findViewById(R.id.buttonDone);
        tvtransId = findViewById(R.id.tvtransId);
        tvbillername = toolbar.findViewById(R.id.tvBillerName);
        rootContent = findViewById(R.id.linearLayoutreceipt);
        cardView = findViewById(R.id.cardviewreceipt);
        tvshare = findViewById(R.id.txtshare);

        String activity = getIntent().getStringExtra("Activity");
        referenceId =  getIntent().getStringExtra("ComplaintRefId");

        // The name check ignores case and puts the constant first, so a missing Activity extra
        // takes the else branch.
        if("BillerAccountsActivity".equalsIgnoreCase(activity)) {
            billername = getIntent().getStringExtra("BillerName");
            TransactionDate = getIntent().getStringExtra("TransDate");
            amount = getIntent().getStringExtra("Amount");
            transId = getIntent().getStringExtra("TxnId");
            billnumber = getIntent().getStringExtra("BillNo");
            accHoldername = getIntent().getStringExtra("AccHolderName");
        } else {
            accHoldername = PayBillActivity.customerName;
            // On this branch the receipt date is today's date on the device, written as dd/MM/yyyy
            // so that the parse below can read it back.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            TransactionDate = sdf.format(new Date());
            billnumber = PayBillActivity.billNumber;
            amount = getIntent().getStringExtra("TransAmount");
            transId = getIntent().getStringExtra("BbpsTxnId");
            billername = PayBillActivity.billername;
        }

        tvDate.setText(TransactionDate);
        tvtransId.setText(transId);
        tvcustomername.setText(accHoldername);
        tvbillnumber.setText(billnumber);
        tvAmount.setText(amount);
        tvbillername.setText(billername);

        // Installs a VM policy built with no detections enabled, replacing any policy set before,
        // for the rest of the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
          biller = tvbillername.getText().toString();
          amt = tvAmount.getText().toString();
        // TransactionDate is read as dd/MM/yyyy and written as dd MMM yyyy, so the month number
        // becomes its short name in the default locale, such as 03 becoming Mar in English.
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");

        try {
            date = inputFormat.parse(TransactionDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        day = outputFormat.format(date);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike onBackPressed, this sets no flags and does not finish this screen.
                Intent i = new Intent(ReceiptActivity.this, HomePageGridActivity.class);
                startActivity(i);
            }
        });



        tvshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeScreenshot(ScreenshotType.FULL);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_complaints, menu);
        // TextUtils.isEmpty treats null and "" alike, so the status item shows only when a
        // ComplaintRefId extra with text was passed.
        if(TextUtils.isEmpty(referenceId)) {
            menu.findItem(R.id.complaintstatus).setVisible(false);
        } else {
            menu.findItem(R.id.complaintstatus).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if(item.getItemId() == R.id.raisecomplaints) {

            // Neither complaint screen receives extras; the receipt values stay reachable through
            // this class's static fields.
            startActivity(new Intent(this, ComplaintRegistrationActivity.class));
        } else if(item.getItemId() == R.id.complaintstatus) {
            Intent complaintstatus = new Intent(this, ComplaintStatusActivity.class);
              startActivity(complaintstatus);
        }
        return super.onOptionsItemSelected(item);
    }
}
