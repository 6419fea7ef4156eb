/*
 * Lists every demand entry of one loan account. It reads the same three extras that
 * DemandDetailsActivity's forward button sends (the serialized DemandDetails list, account number
 * and product name), shows the account and product as headers and passes all of them to
 * DemandHistoryAdapter.
 */
package com.norriria.demandrecovery;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.demandrecovery.adapter.DemandHistoryAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.models.DemandRecovery;
import com.talreria.mybank.bankpassbook.R;

import java.util.List;

public class DemandHistory extends BaseActivity {
    RecyclerView rvHistory;
    List<DemandRecovery.DemandDetails> demandDetailsList;
    DemandHistoryAdapter mAdapterHistory;
    TextView tvLoanAccountNo,tvHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_procce_history);
        rvHistory=findViewById(R.id.rvdemandprocessing);
        tvLoanAccountNo=findViewById(R.id.tvLoanAccountNo);
        tvHistory=findViewById(R.id.tvHistory);
        Intent i1=getIntent();
        // If the LIST extra is absent, this is null and null is handed to the adapter.
        demandDetailsList=(List<DemandRecovery.DemandDetails>) i1.getSerializableExtra("LIST");
        String accNo=i1.getStringExtra("ACCOUNTNUMBER");
        String productName=i1.getStringExtra("PRODUCT_NAME");

        tvHistory.setText(productName);
        tvLoanAccountNo.setText(accNo);

        // A RecyclerView lays out no items until it has a layout manager; LinearLayoutManager
        // stacks them vertically by default.
        rvHistory.setLayoutManager(new LinearLayoutManager(this));
        mAdapterHistory=new DemandHistoryAdapter(demandDetailsList,this,productName,accNo);
        rvHistory.setAdapter(mAdapterHistory);

    }

}
