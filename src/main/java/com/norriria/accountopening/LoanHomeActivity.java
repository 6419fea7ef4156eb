/*
 * Loan home screen with five buttons. Each opens LoanActivity with the IsCustomer flag and a
 * ProductScheme string naming the loan type, then finishes this screen. Four of the buttons are
 * shown or hidden by flags in the impskey shared preferences, which showLoanButtons applies at the
 * end of onCreate after every button is bound. The other-loan button has no flag and always stays
 * visible. Touches are swallowed whenever LogOut reports 1.
 */
package com.norriria.accountopening;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.SharedPreferenceManager;
import com.talreria.mybank.bankpassbook.R;

public class LoanHomeActivity extends BaseActivity {

    HelperFunctions helperFn;
    Button btn_loan_vehicle,btn_Loan_personal,btn_Loan_Housing,btn_Loan_educational,btn_Loan_other;
    Boolean IsCustomer;
    private SharedPreferenceManager sharedPreferenceManager;

    /**
     * Hides a button only when its flag equals 0, ignoring case; any other value, including an
     * empty string, leaves it visible. All four button fields must already be found, since each is
     * dereferenced. The parameter order is vehicle, personal, educational, housing.
     */
    private void showLoanButtons(String vehicle, String personal, String educational, String housing) {
        if (vehicle.equalsIgnoreCase("0")) {
            btn_loan_vehicle.setVisibility(View.GONE);
        }
        if (personal.equalsIgnoreCase("0")) {
            btn_Loan_personal.setVisibility(View.GONE);
        }
        if (educational.equalsIgnoreCase("0")) {
            btn_Loan_educational.setVisibility(View.GONE);
        }
        if (housing.equalsIgnoreCase("0")) {
            btn_Loan_Housing.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // A result of 1 drops the event before it reaches any of this screen's views.
        if(helperFn.LogOut()==1){
            return false;
        }
        else {
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_home);
        IsCustomer=getIntent().getBooleanExtra("IsCustomer",false);

        helperFn = new HelperFunctions(LoanHomeActivity.this);

        btn_loan_vehicle = findViewById(R.id.btn_loan_vehicle);
        sharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        // Replaces the instance fetched on the line above; the language read from it is only
        // logged.
        sharedPreferenceManager = SharedPreferenceManager.getInstance(getApplicationContext());
        String language = sharedPreferenceManager.getLanguage();
        Log.d("languagetest", "setLanguage: " + language);
        btn_loan_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Log.d("main","2");
                Intent intent = new Intent(LoanHomeActivity.this, LoanActivity.class);
                intent.putExtra("IsCustomer",IsCustomer);
                // These ProductScheme strings are the same ones the loan fragments' setPurpose
                // switches on to pick a purpose list.
                intent.putExtra("ProductScheme","Vehicle Loan");
                startActivity(intent);
                finish();
            }
        });

        btn_Loan_personal=findViewById(R.id.btn_Loan_personal);
        btn_Loan_personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(LoanHomeActivity.this, LoanActivity.class);
                intent.putExtra("IsCustomer",IsCustomer);
                intent.putExtra("ProductScheme","Personal Loan");
                startActivity(intent);
                finish();
            }
        });

        btn_Loan_Housing=findViewById(R.id.btn_Loan_Housing);
        btn_Loan_Housing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoanHomeActivity.this, LoanActivity.class);
                intent.putExtra("IsCustomer",IsCustomer);
                intent.putExtra("ProductScheme","Housing Loan");
                startActivity(intent);
                finish();
            }
        });

        btn_Loan_educational=findViewById(R.id.btn_Loan_educational);
        btn_Loan_educational.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoanHomeActivity.this, LoanActivity.class);
                intent.putExtra("IsCustomer",IsCustomer);
                intent.putExtra("ProductScheme","Educational Loan");
                startActivity(intent);
                finish();
            }
        });

        btn_Loan_other=findViewById(R.id.btn_Loan_other);
        btn_Loan_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(LoanHomeActivity.this, LoanActivity.class);
                intent.putExtra("IsCustomer",IsCustomer);
                intent.putExtra("ProductScheme","Other Loan");
                startActivity(intent);
                finish();
            }
        });

        // Read after all five buttons are assigned, because showLoanButtons dereferences them.
        SharedPreferences preference = getApplicationContext().getSharedPreferences("impskey",MODE_PRIVATE);
        // Missing keys default to 0, so a loan type stays hidden unless its preference holds some
        // other value.
        String vehicle = preference.getString("VehicleLoan","0");
        String personal = preference.getString("personalLoan","0");
        String housing = preference.getString("houseLoan","0");
        String educational = preference.getString("educationalLoan","0");
        // Educational is passed before housing, matching the parameter order rather than the order
        // of the reads above.
        showLoanButtons(vehicle, personal, educational, housing);

    }



}
