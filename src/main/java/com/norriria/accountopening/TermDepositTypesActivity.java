/*
 * Shows a term-deposit chooser in which each of the three buttons appears only when its flag in
 * the "impskey" shared preferences equals "1". Tapping a button opens OpenFixedDeposit with a
 * deposit_type extra of "RD", "FD" or "CC". When no flag is "1", the whole container is hidden.
 */
package com.norriria.accountopening;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.norriria.directaccopening.OpenFixedDeposit;
import com.talreria.mybank.bankpassbook.R;

public class TermDepositTypesActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btRecurringDeposit;
    private Button btFixedDeposit;
    private Button btCumulativeDeposit;
    private LinearLayout ll_termDeposit;

    /**
     * Every button routes to the same target activity, and only the deposit_type extra differs;
     * clicks from views with any other ID fall through the switch and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_recurring_deposit:
                Intent RecurringDepositIntent = new Intent(this, OpenFixedDeposit.class);
                // The receiving activity tells the deposit kinds apart by these two-letter codes,
                // so changing one here needs a matching change there.
                RecurringDepositIntent.putExtra("deposit_type", "RD");
                startActivity(RecurringDepositIntent);
                break;
            case R.id.button_fixed_deposit:
                Intent FixedDepositIntent = new Intent(this, OpenFixedDeposit.class);
                FixedDepositIntent.putExtra("deposit_type", "FD");
                startActivity(FixedDepositIntent);
                break;
            case R.id.button_cumulative_deposit:
                Intent CumulativeDepositIntent = new Intent(this, OpenFixedDeposit.class);
                CumulativeDepositIntent.putExtra("deposit_type", "CC");
                startActivity(CumulativeDepositIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_deposit_types);

        ll_termDeposit = findViewById(R.id.termDepositLayout);
        btRecurringDeposit = findViewById(R.id.button_recurring_deposit);
        btFixedDeposit = findViewById(R.id.button_fixed_deposit);
        btCumulativeDeposit = findViewById(R.id.button_cumulative_deposit);
        btRecurringDeposit.setOnClickListener(this);
        btFixedDeposit.setOnClickListener(this);
        btCumulativeDeposit.setOnClickListener(this);
        // The three flags are read once, in onCreate; a missing flag defaults to "0" and so counts
        // as inactive.
        SharedPreferences shp = getApplicationContext().getSharedPreferences("impskey", Context.MODE_PRIVATE);
        String IsFixedDepositActive = shp.getString("IsFixedDepositActive", "0");
        String IsRecurringDepositActive = shp.getString("IsRecurringDepositActive", "0");
        String IsCumulativeDepositActive = shp.getString("IsCumulativeDepositActive", "0");

        // The container is shown if at least one flag is "1". For example, if only
        // IsFixedDepositActive is "1", the layout is visible, the fixed deposit button is shown,
        // and the other two are set to GONE.
        if (TextUtils.equals(IsFixedDepositActive, "1") || TextUtils.equals(IsRecurringDepositActive, "1") ||
                TextUtils.equals(IsCumulativeDepositActive, "1")){

            ll_termDeposit.setVisibility(View.VISIBLE);
            if (TextUtils.equals(IsFixedDepositActive, "1")){
                btFixedDeposit.setVisibility(View.VISIBLE);
            }
            else {
                // GONE rather than INVISIBLE removes the button's space, so the remaining buttons
                // close up.
                btFixedDeposit.setVisibility(View.GONE);
            }

            if (TextUtils.equals(IsRecurringDepositActive, "1")){
                btRecurringDeposit.setVisibility(View.VISIBLE);
            }
            else {
                btRecurringDeposit.setVisibility(View.GONE);
            }

            if (TextUtils.equals(IsCumulativeDepositActive, "1")){
                btCumulativeDeposit.setVisibility(View.VISIBLE);
            }
            else{
                btCumulativeDeposit.setVisibility(View.GONE);
            }

        }
        else{
            // With the container hidden, the buttons keep their layout-defined visibility but
            // cannot be seen or tapped.
            ll_termDeposit.setVisibility(View.GONE);
        }


    }
}
