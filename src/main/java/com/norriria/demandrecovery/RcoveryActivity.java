/*
 * Shows the demand details handed over in the launching intent as a vertical list, with
 * DemandListAdapter binding each row.
 */
package com.norriria.demandrecovery;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.demandrecovery.adapter.DemandListAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.models.DemandRecovery;
import com.talreria.mybank.bankpassbook.R;

import java.util.List;

public class RcoveryActivity extends BaseActivity {
    RecyclerView rvHistory;
    TextView tvHistory, tvLoanAccountNo;
    List<DemandRecovery.DemandDetails> demandDetailsList;
    DemandListAdapter mDemandListAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rcovery);
        rvHistory=findViewById(R.id.rvdemand);
        // The "LIST" extra must hold a Serializable list of DemandRecovery.DemandDetails. The cast
        // is unchecked, and a missing extra yields null, which is passed to the adapter as is.
        demandDetailsList= (List<DemandRecovery.DemandDetails>) getIntent().getSerializableExtra("LIST");
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        rvHistory.setLayoutManager(mLinearLayoutManager);
        mDemandListAdapter = new DemandListAdapter(demandDetailsList, RcoveryActivity.this);
        rvHistory.setAdapter(mDemandListAdapter);
    }
}
