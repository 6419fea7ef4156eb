/*
 * Shows two tabs, beneficiaries and add beneficiary, in a ViewPager whose pages come from
 * TabsPagerAdapter3, which also gets the sender account number from the launching intent. The
 * TabLayout is linked to the pager, and every touch is dropped while helperFn.LogOut() returns 1.
 */
package com.norriria.sarvatra;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norriria.adapters.TabsPagerAdapter3;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

public class IMPSNEWActivity extends BaseActivity implements ActionBar.TabListener {

    ActionBar actionBar;
    ViewPager Tab;

    String senderAcNo;

    HelperFunctions helperFn;
    private TabLayout tabLayout;
    TabsPagerAdapter3 frAdapter;

    private List<String> titleList;

    /**
     * Returning false stops the event before any view receives it, so the whole screen ignores
     * touches while LogOut() returns 1.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (helperFn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imps);
        titleList = new ArrayList<>();

        helperFn = new HelperFunctions(this);

        Tab = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.impsnewsTabLayout);
        // Null when the launching intent has no "senderAcNo" extra; it is passed to the pager
        // adapter either way.
        senderAcNo = getIntent().getStringExtra("senderAcNo");

        titleList.add(getString(R.string.beneficiaries));
        titleList.add(getString(R.string.add_beneficiary));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        tabLayout.setupWithViewPager(Tab);

        // The title array keeps the order of titleList, so beneficiaries is the first page and add
        // beneficiary the second.
        frAdapter = new TabsPagerAdapter3(this, getSupportFragmentManager(), titleList.toArray(new String[titleList.size()]), senderAcNo);

        Tab.setAdapter(frAdapter);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * An ActionBar tab selection moves the pager to the page at the same position; reselecting or
     * unselecting a tab does nothing.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        Tab.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
