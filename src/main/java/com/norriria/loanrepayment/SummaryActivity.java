/*
 * Shows a loan repayment receipt built from intent extras: transfer ID, receiver and sender
 * account numbers, and the amount shown twice, once with a rupee sign. The date is the device's
 * current date when the screen opens, in the locale's default date style. Done returns to the home
 * grid.
 */
package com.norriria.loanrepayment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norriria.helpers.BaseActivity;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.text.DateFormat;
import java.util.Date;

public class SummaryActivity extends BaseActivity {
    TextView tvAccountNo,tvDate,tvAmount,tvLoanrepaymentAmount,tvRecevierAccount,tvTranferId;
    Button btnDone;
    String customAmount,loanAccNo,senderAccNo,tranfId,reciverAccNo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);

        tvAccountNo = findViewById(R.id.tvAccountNo);
        tvAmount = findViewById(R.id.tvAmount);
        tvTranferId = findViewById(R.id.tvTranferId);
        tvDate = findViewById(R.id.tvDate);
        tvLoanrepaymentAmount = findViewById(R.id.tvLoanrepaymentAmount);
        btnDone = findViewById(R.id.btnDone);
        tvRecevierAccount = findViewById(R.id.tvReciverAccount);
        Intent intent = getIntent();
        // Missing extras come back null; setText(null) leaves the ID and account fields empty,
        // while string concatenation makes the rupee line read "₹ null".
        customAmount=intent.getStringExtra("customAmount");
        loanAccNo=intent.getStringExtra("loanAccNo");
        tranfId=intent.getStringExtra("TranferId");
        senderAccNo=intent.getStringExtra("senderAccNo");
        reciverAccNo = intent.getStringExtra("reciverAccNo");
        tvTranferId.setText(tranfId);
        tvRecevierAccount.setText(reciverAccNo);
        tvAccountNo.setText(senderAccNo);
        tvLoanrepaymentAmount.setText("₹ "+customAmount);
        tvAmount.setText(customAmount);
        // Formatted from new Date(), so it is the time of display, not a time sent with the
        // transfer.
        String currentDateTimeString = DateFormat.getDateInstance().format(new Date());
        tvDate.setText(currentDateTimeString);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newIntent = new Intent(SummaryActivity.this, HomePageGridActivity.class);
                // CLEAR_TOP with NEW_TASK brings an existing home grid forward and clears
                // activities above it in that task.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(newIntent);
            }
        });



    }
}
