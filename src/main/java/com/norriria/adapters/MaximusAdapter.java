/*
 * Feeds two kinds of fragment to a pager: the beneficiary list at position 0 and the
 * add-beneficiary form at every other position. Both are built through their newInstance factories
 * with the same IMPS flag and mode. The page count and titles follow the titles array.
 */
package com.norriria.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norriria.maximus.MaximusAddBeneficiaryActivity;
import com.norriria.maximus.MaximusBeneficiaryList;

/**
 * Maximus pages in the order of MaximusActivity's tab titles: beneficiaries, add beneficiary. Both
 * get the IMPS flag and the transfer mode.
 */
public class MaximusAdapter extends FragmentStatePagerAdapter {
    Context context;
    Boolean isIMPS;
    String mode;
    String[] titles;

    public MaximusAdapter(Context context, FragmentManager fm, Boolean isIMPS, String mode, String[] titles) {
        super(fm);
        this.context = context;
        this.isIMPS = isIMPS;
        this.mode = mode;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            // Each call builds a new fragment that carries the flag and mode given at
            // construction.
            return MaximusBeneficiaryList.newInstance(isIMPS, mode);
        }
        return MaximusAddBeneficiaryActivity.newInstance(isIMPS, mode);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
