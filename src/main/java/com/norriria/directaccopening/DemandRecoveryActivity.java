/*
 * Lets the user pick how a deposit being opened is paid: direct mode, standing instruction, or
 * demand recovery for RD deposits when a stored setting allows it. Picking an option in the
 * spinner sets two "0"/"1" flag strings and shows or hides the frequency field. Direct mode sets
 * its flags only when the forward button is pressed. Pressing forward sends the flags, the
 * frequency text and every incoming extra on to NomineeDetailsActivity.
 */
package com.norriria.directaccopening;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.norriria.helpers.BaseActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;

public class DemandRecoveryActivity extends BaseActivity implements View.OnClickListener{

    private Spinner payment_spinner;
    private ArrayList<String> paymentList;
    private ArrayAdapter<String> paymentAdapter;

    private ImageView btn_forward;
    private EditText et_frequency;
    String ip, Url ="";
    String isDemandProcessingEnabled;
    String termDepositType;
    /**
     * These flags are strings "0" or "1". They stay null until a spinner choice or the forward
     * button sets them.
     */
    public String isActiveDemandProcessing, isStandingInstructionActive, maturityOptionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_demand_recovery);
        et_frequency = findViewById(R.id.et_frequency);
        // The setting is read from the "impskey" preferences and counts as "0" when it is absent.
        SharedPreferences mSharedPreferences = getApplicationContext().getSharedPreferences("impskey", MODE_PRIVATE);

        isDemandProcessingEnabled = mSharedPreferences.getString("IsDemandProcessingActive", "0");

        Bundle extras = getIntent().getExtras();
        // The incoming extras must hold "deposit_type", which is compared exactly with "RD" below.
        termDepositType = extras.getString("deposit_type");
        payment_spinner = findViewById(R.id.payment_spinner);
        btn_forward = findViewById(R.id.btn_forward);
        btn_forward.setOnClickListener(this);

        ip = getString(R.string.ip);
        // The service address is formed from the ip string resource with "/imps/" appended.
        Url = ip + "/imps/";

        paymentList = new ArrayList<>();

        paymentList.add("Direct mode");
        paymentList.add("Standing instruction");
        // Without both conditions the spinner has two items, so position 2 and the demand recovery
        // flags are never reached.
        if (isDemandProcessingEnabled.equals("1") && termDepositType.equals("RD")) {
            paymentList.add("Demand Recovery");
        }
        paymentAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, paymentList);

        payment_spinner.setAdapter(paymentAdapter);
        payment_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // positions follow paymentList: 0 direct mode, 1 standing instruction, 2 demand recovery
                if (i==1){
                    isActiveDemandProcessing = "0";
                    isStandingInstructionActive = "1";
                    // The frequency field is shown only for a standing instruction.
                    et_frequency.setVisibility(View.VISIBLE);
                } else if (i==2){
                    // Choosing demand recovery sets the flags but leaves the frequency field as
                    // visible or hidden as it already was.
                    isActiveDemandProcessing = "1";
                    isStandingInstructionActive = "0";
                }else {
                    // Direct mode hides the field but leaves the flags alone; the forward button
                    // sets them to "0".
                    et_frequency.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btn_forward){

            // The choice is matched by its label, so this text must equal the string added to
            // paymentList.
            String paymentType = payment_spinner.getSelectedItem().toString();
            if (paymentType.equals("Direct mode")){
                isActiveDemandProcessing = "0";
                isStandingInstructionActive = "0";
            }
            // The frequency text is read even when the field is hidden, so text typed under
            // standing instruction still goes forward.
            String frequency = et_frequency.getText().toString();
            Intent intent = new Intent(DemandRecoveryActivity.this,NomineeDetailsActivity.class);
            Bundle extras = getIntent().getExtras();
            if(extras !=null)
            {
                // Incoming extras are copied first, so the keys put afterwards replace any of the
                // same name.
                intent.putExtras(extras);
            }
            intent.putExtra("Activity", "DR");
            // The key is spelled "frequecy", the same key FDInterestTransfer uses.
            intent.putExtra("frequecy", frequency);
            intent.putExtra("isActiveDemandProcessing", isActiveDemandProcessing);
            intent.putExtra("isStandingInstructionActive", isStandingInstructionActive);
            startActivity(intent);

        }
    }
}
