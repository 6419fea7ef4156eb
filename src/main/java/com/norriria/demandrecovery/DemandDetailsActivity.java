/*
 * Shows the demand amounts for one loan entry next to the amounts recovered against it. The
 * launching Intent must carry a position, account number, product name and a serialized list of
 * DemandDetails; the entry at that position supplies every figure, each formatted to two decimals.
 * A forward button that would open DemandHistory with the same list, account and product is hidden
 * when the screen is created.
 */
package com.norriria.demandrecovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norriria.helpers.BaseActivity;
import com.norriria.models.DemandRecovery;
import com.talreria.mybank.bankpassbook.R;

import java.io.Serializable;
import java.util.List;

public class DemandDetailsActivity extends BaseActivity {
    TextView tvHeadLoan,tvAccNo,tvPrincipal,tvInterest,tvDemandOtherCharges,tvDemandFine,tvTotal,tvRecoveryTotal,tvRecoveryFine,tvRecoveryOtherCharges,tvRecoveryInterest,tvRecoveryPrincipals;
    String accNo,productName,principal,fine,interestAmt,otherAmt,RecoveryPrincipal,RecoveryInterest,RecoveryOtherCharges,RecoveryTotal,RecoveryFine;
    List<DemandRecovery.DemandDetails> demandDetailsList;
    int pos;
    Button btnForward;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        Intent i1=getIntent();
        // These flags change only the Intent object this activity received, after it was launched.
        i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        btnForward=findViewById(R.id.btnforward);
        btnForward.setVisibility(View.GONE);
        tvHeadLoan =findViewById(R.id.tvheadloan);
        tvAccNo=findViewById(R.id.tvAccNo);
        tvPrincipal=findViewById(R.id.tvDemandPrincipals);
        tvInterest=findViewById(R.id.tvDemandInterest);
        tvDemandOtherCharges=findViewById(R.id.tvDemandOtherCharges);
        tvDemandFine=findViewById(R.id.tvDemandFine);
        tvRecoveryPrincipals=findViewById(R.id.tvRecoveryPrincipals);
        tvRecoveryInterest=findViewById(R.id.tvRecoveryInterest);
        tvRecoveryOtherCharges=findViewById(R.id.tvRecoveryOtherCharges);
        tvRecoveryFine=findViewById(R.id.tvRecoveryalFine);
        tvRecoveryTotal=findViewById(R.id.tvRecoveryTotal);
        // The returned value is not stored or used.
        i1.getStringExtra("ACTIVITY");
        // POSITION must be a string extra holding an integer inside the list's bounds; otherwise
        // parseInt or the list lookups below throw.
        pos=Integer.parseInt(i1.getStringExtra("POSITION"));
        accNo=i1.getStringExtra("ACCOUNTNUMBER");
        productName=i1.getStringExtra("PRODUCT_NAME");
        // The cast is unchecked; the extra must be a serializable list of DemandDetails.
        demandDetailsList=(List<DemandRecovery.DemandDetails>)i1.getSerializableExtra("LIST");
        tvHeadLoan.setText(productName);
        tvAccNo= findViewById(R.id.tvAccNo);
        tvTotal= findViewById(R.id.tvTotal);
        //Demand code part
        principal=String.valueOf(demandDetailsList.get(pos).getPrincipalAmount());
        interestAmt=String.valueOf(demandDetailsList.get(pos).getInterestAmount());
        otherAmt=String.valueOf(demandDetailsList.get(pos).getOtherAmt());
        fine=String.valueOf(demandDetailsList.get(pos).getFineAmt());
        String total=String.valueOf(demandDetailsList.get(pos).getTotalDue());

        //RecoveryPart
        RecoveryPrincipal=String.valueOf(demandDetailsList.get(pos).getRecoveredPrnAmt());
        RecoveryInterest=String.valueOf(demandDetailsList.get(pos).getRecoveredInterestAmt());
        RecoveryOtherCharges=String.valueOf(demandDetailsList.get(pos).getRecoveredOtherAmt());
        RecoveryTotal=String.valueOf(demandDetailsList.get(pos).getRecoveredTotalDue());
        RecoveryFine=String.valueOf(demandDetailsList.get(pos).getRecoveredFineAmt());

        tvAccNo.setText(accNo);
        tvPrincipal.setText(String.format("%.2f", Double.parseDouble(principal)));

        tvInterest.setText(String.format("%.2f", Double.parseDouble(interestAmt)));

        tvDemandOtherCharges.setText(String.format("%.2f", Double.parseDouble(otherAmt)));


        tvDemandFine.setText(String.format("%.2f", Double.parseDouble(fine)));

        tvTotal.setText(String.format("%.2f", Double.parseDouble(total)));

        tvRecoveryPrincipals.setText(String.format("%.2f", Double.parseDouble(RecoveryPrincipal)));

        tvRecoveryInterest.setText(String.format("%.2f", Double.parseDouble(RecoveryInterest)));

        tvRecoveryOtherCharges.setText(String.format("%.2f", Double.parseDouble(RecoveryOtherCharges)));


        tvRecoveryTotal.setText(String.format("%.2f", Double.parseDouble(RecoveryTotal)));

        tvRecoveryFine.setText(String.format("%.2f", Double.parseDouble(RecoveryFine)));
        // The listener is attached, but the button was set to GONE above and cannot be tapped
        // unless it is shown again.
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i1=new Intent(getApplicationContext(),DemandHistory.class);
                i1.putExtra("ACCOUNTNUMBER",accNo);
                // The list came from getSerializableExtra, so this cast back to Serializable
                // holds.
                i1.putExtra("LIST",(Serializable) demandDetailsList);
                i1.putExtra("PRODUCT_NAME",productName);
                startActivity(i1);
            }
        });
    }

}
