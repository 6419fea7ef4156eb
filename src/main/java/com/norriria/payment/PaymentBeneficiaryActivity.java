/*
 * Lets the user pick a saved beneficiary and go on to pay them. onCreate parses the
 * "beneficiaryDetails" extra into the JSON array res, and loadSpinner lists each entry's
 * BenefitName after a placeholder at position 0. Choosing an item makes loadDetails find the entry
 * with that name and show its DisplayName and BenefitMID. Submit then has procedToPayment find the
 * entry again and start PaymentAcno with its name, MID, account number and mobile. Entries are
 * matched by BenefitName text, so when two share a name the first one in res wins.
 */
package com.norriria.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentBeneficiaryActivity extends BaseActivity {

    Button btnVerify, btnCancel;
    Context context;
    /**
     * The parsed beneficiary list that every method here reads; it must be set before loadSpinner
     * runs.
     */
    JSONArray res = null;
    Spinner spinnerbenef;
    EditText name, MID;
    public String[] benefName;
    private HelperFunctions helperfn;
    private String regUser;
    TextView tvAddBenef;

    /**
     * Clears both fields first, so a name with no match, such as the placeholder, leaves them
     * empty. The search stops at the first match.
     */
    public void loadDetails(String benefName) {
        name.setText("");
        MID.setText("");
        for (int i = 0; i < res.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = res.getJSONObject(i);
                if (jsonObject.getString("BenefitName").equals(benefName)) {
                    name.setText(jsonObject.getString("DisplayName"));
                    MID.setText(jsonObject.getString("BenefitMID"));
                    break;
                }
            } catch (JSONException e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                e.printStackTrace();
            }
        }
    }

    public void loadSpinner() {
        // Holds one extra slot for the placeholder: three beneficiaries give four labels, with res
        // entry i at index i + 1.
        benefName = new String[res.length() + 1];
        Log.e("", "res.length : " + res.length());
        benefName[0] = "Select beneficiary";
        for (int i = 0; i < res.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = res.getJSONObject(i);
                benefName[i + 1] = jsonObject.getString("BenefitName");
            } catch (JSONException e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                e.printStackTrace();
            }
        }

        final ArrayAdapter<String> adapterBenef = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, benefName);
        spinnerbenef.setAdapter(adapterBenef);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_beneficiary);

        context = this;

        helperfn = new HelperFunctions(this);
        regUser = helperfn.getCustomerName();

       String benefDetails = getIntent().getExtras().getString("beneficiaryDetails");
        try {
            res = new JSONArray(benefDetails);
        } catch (JSONException e) {
            ErrorReporting.reportError(e, getClass()
                    .getName(), regUser);
            e.printStackTrace();
        }

        tvAddBenef = findViewById(R.id.tvAddBenef);
        tvAddBenef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the add-beneficiary screen without extras and closes this one.
                Intent intent = new Intent(PaymentBeneficiaryActivity.this, BeneficiaryActivity.class);
                startActivity(intent);
                finish();
            }
        });

        name = findViewById(R.id.txtname);
        MID = findViewById(R.id.txtMID);

        spinnerbenef = findViewById(R.id.spinBenef);

        spinnerbenef.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                // Matching uses the label text, not the position, so the placeholder clears the
                // fields.
                String benefName = spinnerbenef.getSelectedItem().toString();
                loadDetails(benefName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        loadSpinner();
        btnVerify = findViewById(R.id.btn_amtSubmit);
        btnVerify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Position 0 is the placeholder, so only a real choice goes on to payment.
                if (spinnerbenef.getSelectedItemPosition() > 0) {
                    procedToPayment();
                } else {
                    Toast.makeText(PaymentBeneficiaryActivity.this, getString(R.string.select_beneficiary), Toast.LENGTH_LONG).show();
                }
            }
        });
        btnCancel = findViewById(R.id.btn_cncl);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Passes the extras that PaymentAcno reads in onCreate. This screen finishes after starting
     * it, so Back does not return here.
     */
    public void procedToPayment() {
        String benefName = spinnerbenef.getSelectedItem().toString();
        for (int i = 0; i < res.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = res.getJSONObject(i);
                if (jsonObject.getString("BenefitName").equals(benefName)) {
                    Intent intent = new Intent(this, PaymentAcno.class);
                    intent.putExtra("name",
                            jsonObject.getString("DisplayName"));
                    intent.putExtra("id", jsonObject.getString("BenefitMID"));
                    intent.putExtra("acno", jsonObject.getString("AcNo"));
                    intent.putExtra("mobile", jsonObject.getString("MobileNo"));

                    startActivity(intent);
                    finish();
                    break;
                }
            } catch (JSONException e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                e.printStackTrace();
            }
        }
    }
}
