/*
 * Hosts a tabbed requests screen whose tabs depend on feature flags in the "impskey" preferences
 * and on the isCustomer flag in the "IsCustomer" preferences. onCreate collects the titles of the
 * enabled sections and passes them as an array to MyRequestpagerAdapter for the ViewPager.
 * Selecting a tab moves the pager to the same position. Touches are swallowed while
 * HelperFunctions.LogOut() returns 1.
 */
package com.norriria.accountopening;

import android.content.SharedPreferences;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norriria.adapters.MyRequestpagerAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

public class Ac_OpenMyRequestsActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> titleList;
    HelperFunctions helperFn;
    private String regUser;

    // Handle the series of touch events
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // helperFn is created near the end of onCreate. Returning false here keeps the event from
        // every view.
        if (helperFn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac__open_my_requests);
        tabLayout = findViewById(R.id.requestTabLayout);
        titleList = new ArrayList<>();
        SharedPreferences pref = getApplicationContext().getSharedPreferences("impskey", Context.MODE_PRIVATE);
        // Flags are read as strings with a null default. TextUtils.equals treats null as not equal
        // to "1", so a missing flag hides its tab.
        String Ac_openFeature = pref.getString("IsAcopenActive", null);
        String complaintFeature = pref.getString("IsComplaintActive", null);
        String chequeBookFeature = pref.getString("IsChequeBookActive", null);
        SharedPreferences sharedPreferences = getSharedPreferences("IsCustomer", Context.MODE_PRIVATE);
        boolean status = sharedPreferences.getBoolean("isCustomer", false);

        // Tab order is fixed: account opening, then complaint, then cheque book. Complaint and
        // cheque book also require the user to be a customer. Example: flags 1, 1, 1 with
        // isCustomer false give only the account opening tab.
        if (TextUtils.equals(Ac_openFeature,"1")) {
            titleList.add(getString(R.string.tab_account_opening));
        }
        if (TextUtils.equals(complaintFeature,"1") && status) {
            titleList.add(getString(R.string.tab_complaint_request));
        }
        if (TextUtils.equals(chequeBookFeature,"1") && status) {
            titleList.add(getString(R.string.tab_cheque_book_issue));
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = findViewById(R.id.requestPager);
        tabLayout.setupWithViewPager(viewPager);
        // The array length equals the number of enabled tabs, and adapter positions line up with
        // titleList indexes, which onTabSelected relies on when it maps a tab to a page.
        MyRequestpagerAdapter adapter = new MyRequestpagerAdapter(this, getSupportFragmentManager(), titleList.toArray(new String[titleList.size()]));
        viewPager.setAdapter(adapter);
        tabLayout.setOnTabSelectedListener(this);
        helperFn = new HelperFunctions(Ac_OpenMyRequestsActivity.this);
        regUser = helperFn.getCustomerName();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
