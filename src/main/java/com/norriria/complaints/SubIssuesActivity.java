/*
 * Shows, under a heading, the complaint sub-types passed in by the launching intent. onCreate
 * reads the "subItems", "complaint" and "typeId" extras and sets the heading text. It hands the
 * list and typeId to SubIssuesAdapter, which feeds a vertically laid out RecyclerView. Touch
 * dispatch depends on helperFn, so onCreate must create it before any touch arrives.
 */
package com.norriria.complaints;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.adapters.SubIssuesAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.models.ComplaintDetails;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;

public class SubIssuesActivity extends BaseActivity {
    private ArrayList<ComplaintDetails.ComplaintSubType> mComplaintSubTypes;
    private TextView complaintHeadingTextView;
    private SubIssuesAdapter mSubIssuesAdapter;
    private RecyclerView mRecyclerView;
    HelperFunctions helperFn;
    int typeId;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When LogOut() returns 1, the event is not passed on, so no view in this screen receives
        // touches.
        if (helperFn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_issues);
        //Gets the sub items from the intent and inserts them into an array list of ComplaintSubType
        Intent intent = getIntent();
        helperFn = new HelperFunctions(SubIssuesActivity.this);
        complaintHeadingTextView = findViewById(R.id.problem_heading);
        mRecyclerView = findViewById(R.id.subIssueRecyclerView);
        mComplaintSubTypes = (ArrayList<ComplaintDetails.ComplaintSubType>) intent.getSerializableExtra("subItems");
        String complaintHeading = intent.getStringExtra("complaint");
        // The type id falls back to 0 when the caller did not supply it; the adapter receives that
        // value unchanged.
        typeId=intent.getIntExtra("typeId",0);

        // Concatenating with "" turns a missing heading extra into the literal text "null" instead
        // of failing.
        complaintHeadingTextView.setText(complaintHeading + "");
        mSubIssuesAdapter = new SubIssuesAdapter(mComplaintSubTypes,typeId, SubIssuesActivity.this);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mSubIssuesAdapter);
    }
}
