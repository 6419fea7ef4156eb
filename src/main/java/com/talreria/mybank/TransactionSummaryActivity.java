package com.talreria.mybank;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norriria.helpers.BaseActivity;
import com.talreria.mybank.bankpassbook.R;

/**
 * Result of a completed fund transfer, filled from the extras of the screen that verified it
 * ("Activity" names that screen): receiver, sender account, transaction id, amount, date and the
 * transfer mode. Done or Back returns to the home grid.
 */
public class TransactionSummaryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_summary);
        Intent intent = getIntent();
        String benefType = intent.getStringExtra("BenefType");
        String mode = intent.getStringExtra("mode");

        ((TextView) findViewById(R.id.tvReceiverName)).setText(intent.getStringExtra("ReceiverName"));
        ((TextView) findViewById(R.id.tvReceiverAccNo)).setText(intent.getStringExtra("ReceiverAccNo"));
        ((TextView) findViewById(R.id.tvReceiverIFSC)).setText(intent.getStringExtra("ReceiverIFSC"));
        ((TextView) findViewById(R.id.tvSenderAccNo)).setText(intent.getStringExtra("SenderAccno"));
        ((TextView) findViewById(R.id.tvTransactionId)).setText(intent.getStringExtra("TransactionId"));
        ((TextView) findViewById(R.id.tvAmount)).setText("\u20B9 " + intent.getStringExtra("Amount"));
        ((TextView) findViewById(R.id.tvDate)).setText(intent.getStringExtra("Date"));
        // Beneficiary type "2" is an account of this bank, which has no IFSC to show.
        ((TextView) findViewById(R.id.tvTransferType)).setText("2".equals(benefType) ? "Own Bank" : mode);
        findViewById(R.id.ifscRow).setVisibility("2".equals(benefType) ? View.GONE : View.VISIBLE);

        ((Button) findViewById(R.id.btnDone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent newIntent = new Intent(TransactionSummaryActivity.this, HomePageGridActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(newIntent);
        finish();
    }
}
