/*
 * Shows an account's details in tabs backed by a ViewPager, whose DetailsPagerAdapter receives the
 * acNo and acType extras. The pager opens on its second page, and selecting a tab moves the pager
 * to that tab's position. Touches are dropped whenever LogOut reports 1.
 */
package com.norriria.accountopening;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norriria.adapters.DetailsPagerAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

public class AccountAndTransactionDetailsTabbedActivity extends BaseActivity implements
        TabLayout.OnTabSelectedListener {
    HelperFunctions helperFn;
    String acno, acType;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private static final int PERMISSION_REQUEST_CODE = 200;
    private static final int REQUEST_CODE = 1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false here keeps the touch from reaching any view.
        if (helperFn.LogOut() == 1)
            return false;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_and_transcation_details_tabbed);

        helperFn = new HelperFunctions(this);

        tabLayout = findViewById(R.id.actrdetailstabLayout);
        viewPager = findViewById(R.id.actrdetailspager);

        // Linked before the adapter is set; the tabs are rebuilt from the pager's adapter once it
        // is attached.
        tabLayout.setupWithViewPager(viewPager);
        Intent intent = getIntent();
        acno = intent.getStringExtra("acNo");
        acType = intent.getStringExtra("acType");
        DetailsPagerAdapter d = new DetailsPagerAdapter(this, getSupportFragmentManager(), acno,
                acType);
        viewPager.setAdapter(d);
        // Index 1 is the second tab.
        viewPager.setCurrentItem(1);
        tabLayout.setOnTabSelectedListener(this);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }
}
