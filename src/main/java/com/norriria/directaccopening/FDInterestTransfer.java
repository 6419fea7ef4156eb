/*
 * Sets up the interest transfer for a fixed deposit being opened. A switch enables or disables the
 * transfer, a spinner picks the target account from locally stored accounts, and the frequency in
 * months is checked against the deposit's duration. Pressing forward sends the chosen account
 * label, the frequency and the flag, with every incoming extra, to NomineeDetailsActivity.
 * Validation runs only when the switch reads "Enabled". validate() returns true when it finds an
 * error.
 */
package com.norriria.directaccopening;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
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

public class FDInterestTransfer extends BaseActivity {

    EditText etFrequency;
    TextView editTextDes;
    ImageView ivForward;
    /**
     * Starts at "0" and is overwritten with the field text when forward is pressed.
     */
    String frequency = "0";
    /**
     * Tracks the switch label and starts as "Enabled", so validation applies even before the
     * switch is touched.
     */
    String switchValue = "Enabled";
    Switch sInterestTransferStatus;
    LinearLayout Llfrequencydetails;
    List<HashMap<String, String>> listAcno;
    DatabaseHelper dbHelper;
    Spinner spinnerAccount;
    String DurationInMonth;
    /**
     * Stays null until the switch is toggled or an enabled forward press sets it to "1". The
     * disabled path sends whatever the switch listener last set.
     */
    String isStandingInstructionActive;
    HelperFunctions helper;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // When LogOut() returns 1, the touch is not passed on to any view. The helper is created
        // in onCreate, so this depends on onCreate having run.
        int logout = helper.LogOut();
        if (logout == 1){
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdinterest_transfer);

        etFrequency = findViewById(R.id.et_frequency);
        spinnerAccount = findViewById(R.id.Spinner_transferto);
        sInterestTransferStatus = findViewById(R.id.sInterestTransferStatus);
        editTextDes = findViewById(R.id.edittextdes);
        ivForward = findViewById(R.id.btn_forward);
        Llfrequencydetails = findViewById(R.id.Llfrequencydetails);
        dbHelper = new DatabaseHelper(this);
        helper = new HelperFunctions(this);

        // Each account map must provide "shortName" and "accno"; an account with shortName "SB"
        // and accno "101" appears as "SB - 101".
        listAcno = dbHelper.getAllAccnoWithShortName();
        Bundle extras = getIntent().getExtras();
        // The duration is kept as a string and parsed in validate() on each call.
        DurationInMonth = extras.getString("durationInMonth");
        String customDisplayAccountNumber = extras.getString("customDisplayAccountNumber");
        List<String> accnoList = new ArrayList<>();
        for (HashMap<String, String> map : listAcno) {
            String shortName = map.get("shortName");
            String accno = map.get("accno");
            accnoList.add(shortName + " - " + accno);
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, accnoList);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinnerAccount.setAdapter(spinnerArrayAdapter);
        // A value other than "0" is used as the spinner index, so "2" selects the third account
        // and must be less than the list size. For "0", an adapter with the same items replaces
        // the first one and the selection stays on the first account.
        if (!customDisplayAccountNumber.equals("0")) {
            spinnerAccount.setSelection(Integer.parseInt(customDisplayAccountNumber));
        } else {
            ArrayAdapter<String> switchAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, accnoList);
            switchAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spinnerAccount.setAdapter(switchAdapter);
        }
        sInterestTransferStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The switch label, switchValue and the flag move together, and turning the
                // transfer off disables the frequency field, the account spinner and the details
                // layout.
                if (isChecked) {
                    buttonView.setText("Enabled");
                    switchValue = "Enabled";
                    etFrequency.setEnabled(true);
                    spinnerAccount.setEnabled(true);
                    Llfrequencydetails.setEnabled(true);
                    isStandingInstructionActive = "1";
                } else {
                    buttonView.setText("Disabled");
                    switchValue = "Disabled";
                    etFrequency.setEnabled(false);
                    spinnerAccount.setEnabled(false);
                    Llfrequencydetails.setEnabled(false);
                    isStandingInstructionActive = "0";
                }

            }
        });
        ivForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switchValue.equals("Enabled")) {
                    // validate() returns true on an error, so the next screen opens only when it
                    // returns false.
                    if (!validate()) {
                        // The value sent as "AccountNo" is the whole displayed label, such as "SB
                        // - 101", not just the account number.
                        String src = spinnerAccount.getSelectedItem().toString();
                        isStandingInstructionActive = "1";
                        frequency = etFrequency.getText().toString();
                        Intent intent = new Intent(FDInterestTransfer.this, NomineeDetailsActivity.class);
                        Bundle extras = getIntent().getExtras();
                        if (extras != null) {
                            intent.putExtras(extras);
                        }
                        intent.putExtra("AccountNo", src);
                        intent.putExtra("Activity", "FD");
                        intent.putExtra("frequecy", frequency);
                        intent.putExtra("isStandingInstructionActive", isStandingInstructionActive);
                        startActivity(intent);
                    }
                } else {
                    // A disabled transfer skips validation and still forwards the selected account
                    // label and the frequency text.
                    String src = spinnerAccount.getSelectedItem().toString();
                    frequency = etFrequency.getText().toString();
                    Intent intent = new Intent(FDInterestTransfer.this, NomineeDetailsActivity.class);
                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        intent.putExtras(extras);
                    }
                    intent.putExtra("AccountNo", src);
                    intent.putExtra("Activity", "FD");
                    intent.putExtra("frequecy", frequency);
                    intent.putExtra("isStandingInstructionActive", isStandingInstructionActive);
                    startActivity(intent);
                }

            }
        });

        etFrequency.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                String message = "";
                // This reads the same text as s, so the message always shows the frequency just
                // typed.
                String frequency = etFrequency.getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    // Typing "3" shows the interest text resource, then "3(", the month resource
                    // and ")". Each resource passes through String.format as a pattern, so a '%'
                    // in it would be treated as a format specifier.
                    message = String.format(getString(R.string.interest_will_be_credited_to_the_chosen_account)) + frequency + "(" + String.format(getString(R.string.month)) + ")";
                    editTextDes.setText(message);
                } else {
                    editTextDes.setText("");
                }
            }
        });

    }
    public boolean validate() {
        boolean validationError = false;
        String frequency = etFrequency.getText().toString();
        // A durationInMonth that is not an integer, or frequency text that is not one, makes
        // parseInt throw NumberFormatException.
        int duration = Integer.parseInt(DurationInMonth);
        if (!frequency.equals("")) {
            // Zero or a negative number counts as missing. For example, "0" sets "Please provide
            // frequency".
            if (Integer.parseInt(frequency) <= 0) {
                validationError = true;
                etFrequency.requestFocus();
                etFrequency.setError("Please provide frequency");
            } else if (!frequency.isEmpty() || frequency.equals("null")) {
                // With a duration of 12, a frequency of 12 passes and 13 fails with "Please
                // provide frequency less than 12" followed by the month text.
                if (Integer.parseInt(etFrequency.getText().toString()) > duration) {
                    validationError = true;
                    etFrequency.requestFocus();
                    etFrequency.setError("Please provide frequency less than " + DurationInMonth + " " + getString(R.string.month));
                }
            }
        } else {
            // An empty field is also an error, so a transfer that is on always needs a frequency.
            validationError = true;
            etFrequency.requestFocus();
            etFrequency.setError("Please provide frequency");
        }
        return validationError;
    }

}
