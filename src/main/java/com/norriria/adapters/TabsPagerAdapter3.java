/*
 * Builds the pages of a beneficiary pager: a list at position 0 and an add form at any other
 * position. Each is a new fragment whose only argument is the sender account number. The titles
 * array fixes the page count and the titles.
 */
package com.norriria.adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norriria.sarvatra.IMPSNEWAddBeneficiary;
import com.norriria.sarvatra.IMPSNEWBeneiciaryList;

/**
 * IMPS (new) pages in the order of IMPSNEWActivity's tab titles: beneficiaries, add beneficiary.
 * Both read the sender account from the "senderAcNo" argument.
 */
public class TabsPagerAdapter3 extends FragmentStatePagerAdapter {
    Context context;
    String[] titles;
    String senderAcNo;

    public TabsPagerAdapter3(Context context, FragmentManager fm, String[] titles, String senderAcNo) {
        super(fm);
        this.context = context;
        this.titles = titles;
        this.senderAcNo = senderAcNo;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Only position 0 gets the list, so any titles array beyond two entries adds more add-form
        // pages.
        Fragment fragment = position == 0 ? new IMPSNEWBeneiciaryList() : new IMPSNEWAddBeneficiary();
        Bundle args = new Bundle();
        // Passes senderAcNo as given; a null value is stored and read back as null.
        args.putString("senderAcNo", senderAcNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
