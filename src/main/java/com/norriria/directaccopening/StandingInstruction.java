/*
 * Shows a standing-instruction screen where the user turns the instruction on or off, picks a
 * source account from the locally stored account list, and may tick demand recovery when a stored
 * preference allows it. The checkbox and switch listeners update shared fields, but the forward
 * button recomputes every value from the widgets at click time. It then passes them as extras to
 * NomineeDetailsActivity. The account shown in the spinner comes from an index passed in the
 * launching intent.
 */
package com.norriria.directaccopening;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StandingInstruction extends BaseActivity {
    private Spinner spinnerAccount;
    public ImageView btnForward;
    TextView tvStandingInstructionDetails, tvStandingInstructionName, mandatorySign;
    DatabaseHelper dbHelper;
    Switch standingInstructionStatus;
    /**
     * Mirrors the demand-recovery checkbox and is read by the forward click. It stays false
     * whenever the checkbox is hidden.
     */
    boolean checked = false;
    CheckBox cbDemandRecovery;
    LinearLayout standingInstructionDetailsLyt;

    /**
     * String flags use "1" for on and "0" for off. They are sent as-is in the forward intent.
     */
    public String acno, account, isDemandProcessingSelected = "0", isStandingInstructionActive ="", isDemandProcessingActive = "";
    List<HashMap<String, String>> listAcno;
    HelperFunctions helper;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the helper's LogOut() returns 1, every touch is swallowed, so the screen stops
        // reacting. The helper is only assigned in onCreate.
        if (helper.LogOut() == 1)
            return false;
        return super.dispatchTouchEvent(ev);
    }

    String customDisplayAccountNumber, switchValue = "Enabled";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standing_instruction);

        cbDemandRecovery = findViewById(R.id.checkbox_demandrecovery);
        spinnerAccount = findViewById(R.id.account_spinner);
        standingInstructionStatus = findViewById(R.id.sNomineeDetailsStatus);
        standingInstructionDetailsLyt = findViewById(R.id.details);
        tvStandingInstructionDetails = findViewById(R.id.tvNomineeDtls);
        tvStandingInstructionName = findViewById(R.id.textView13);
        mandatorySign = findViewById(R.id.txtRup1);

        Bundle bundle = getIntent().getExtras();
        // Both extras are read without a null check. customDisplayAccountNumber must be a numeric
        // spinner position for the selection step further down.
        customDisplayAccountNumber = bundle.getString("customDisplayAccountNumber");
        acno = bundle.getString("acno");

        SharedPreferences imps = getApplicationContext().getSharedPreferences("impskey", MODE_PRIVATE);
        // Defaults to "0" when the key is missing, which hides the demand-recovery checkbox.
        isDemandProcessingActive = imps.getString("IsDemandProcessingActive", "0");
        helper = new HelperFunctions(this);

        cbDemandRecovery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking the box locks the spinner, because demand recovery always sends the
                // passed-in acno rather than a chosen account.
                checked = buttonView.isChecked();
                if (checked) {
                    spinnerAccount.setEnabled(false);
                    isDemandProcessingSelected = "1";
                    // This value is replaced again when the forward button is clicked, so it only
                    // matters until then.
                    customDisplayAccountNumber = acno;
                    checked = true;
                } else {
                    checked = false;
                    isDemandProcessingSelected = "0";
                    spinnerAccount.setEnabled(true);
                }
            }
        });


        if (isDemandProcessingActive.equals("1")) {
            cbDemandRecovery.setVisibility(View.VISIBLE);
        } else {
            cbDemandRecovery.setVisibility(View.GONE);
            // Resets the state so a hidden checkbox can never leave demand recovery selected.
            checked = false;
            isDemandProcessingSelected = "0";
            spinnerAccount.setEnabled(true);
        }

        dbHelper = new DatabaseHelper(this);
        listAcno = dbHelper.getAllAccnoWithShortName();

        List<String> list2 = new ArrayList<String>();

        for (HashMap<String, String> hashMap : listAcno) {
            // Spinner labels take the form "shortName - accno", for example "SB - 1234". The full
            // label, not just the number, is what the forward click sends.
            String displayAccNoString = hashMap.get("shortName") + " - " + hashMap.get("accno");
            list2.add(displayAccNoString);
        }

        // adapter for options
        ArrayAdapter<String> dataadapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list2);
        dataadapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinnerAccount.setAdapter(dataadapter);

        // selects the passed account position in the spinner.
        if (!customDisplayAccountNumber.equals("0")){
            // The extra is read as a position in the spinner list, so "2" selects the third
            // account. A non-numeric value throws NumberFormatException, and an index past the
            // list end is not checked here.
            spinnerAccount.setSelection(Integer.parseInt(customDisplayAccountNumber));
        }
        else{
            spinnerAccount.setSelection(0);
        }

        /**
         * Forwards to the nominee details screen after clicking the btn forward icon.
         */
        btnForward = findViewById(R.id.btn_forward);
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (standingInstructionStatus.isChecked()) {
                    isStandingInstructionActive = "1";
                    // The extras are rebuilt from the current widget state, so the values set
                    // earlier by the listeners do not leak into the intent.
                    isDemandProcessingSelected = checked ? "1" : "0";
                    if (checked) {
                        customDisplayAccountNumber = acno;
                    } else {
                        // With the switch on and demand recovery off, AccountNo is the whole
                        // spinner label, for example "SB - 1234". In every other case it is the
                        // bare acno from the launching intent.
                        customDisplayAccountNumber = spinnerAccount.getSelectedItem().toString();
                    }
                } else {
                    isStandingInstructionActive = "0";
                    customDisplayAccountNumber = acno;
                    // With the instruction switched off, this extra carries the stored preference
                    // flag instead of the checkbox state.
                    isDemandProcessingSelected = isDemandProcessingActive;
                }

                Intent intent = new Intent(StandingInstruction.this, NomineeDetailsActivity.class);
                intent.putExtra("Activity", "DR");
                intent.putExtra("isActiveDemandProcessing", isDemandProcessingSelected);
                intent.putExtra("isStandingInstructionActive", isStandingInstructionActive);
                intent.putExtra("AccountNo", customDisplayAccountNumber);
                startActivity(intent);
            }
        });

        standingInstructionStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setText("Enabled");
                    isStandingInstructionActive = "1";
                    switchValue = "Enabled";
                    // Only affects the interim field value. The forward click overwrites it from
                    // the spinner again.
                    customDisplayAccountNumber = spinnerAccount.getSelectedItem().toString();
                    standingInstructionDetailsLyt.setVisibility(View.VISIBLE);
                    tvStandingInstructionDetails.setVisibility(View.GONE);
                    tvStandingInstructionName.setVisibility(View.VISIBLE);
                    standingInstructionDetailsLyt.setEnabled(true);
                    mandatorySign.setVisibility(View.VISIBLE);
                } else {
                    switchValue = "Disabled";
                    isStandingInstructionActive = "0";
                    customDisplayAccountNumber = acno;
                    tvStandingInstructionDetails.setVisibility(View.VISIBLE);
                    // INVISIBLE, rather than GONE, keeps the name label's space in the layout
                    // while the details block collapses.
                    tvStandingInstructionName.setVisibility(View.INVISIBLE);
                    buttonView.setText("Disabled");
                    standingInstructionDetailsLyt.setEnabled(false);
                    mandatorySign.setVisibility(View.GONE);
                    standingInstructionDetailsLyt.setVisibility(View.GONE);
                }
            }
        });
    }
}
