/*
 * Builds the pages of an account's detail screen. The page count depends on the account type, and
 * each page's fragment is chosen by its position. Every fragment gets the same account number as
 * its argument. Titles come from string resources in the same position order.
 */
package com.norriria.adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norriria.accountopening.AccountDetailsFragment;
import com.norriria.accountopening.SlabDetailsFragment;
import com.norriria.accountopening.TransactionDetailsFragment;
import com.talreria.mybank.bankpassbook.R;

/**
 * Pages of one account: details, transactions and, for a loan, its repayment slabs. Each fragment
 * reads the account number from the "args" argument.
 */
public class DetailsPagerAdapter extends FragmentStatePagerAdapter {
    Context context;
    /**
     * acno goes to every page, while acType only decides how many pages there are.
     */
    String acno, acType;

    public DetailsPagerAdapter(Context context, FragmentManager fm, String acno, String acType) {
        super(fm);
        this.context = context;
        this.acno = acno;
        this.acType = acType;
    }

    /**
     * Loans (AccType "1", and "4" for a gold loan; see AllaccountAdapter) get the slab page.
     */
    @Override
    public int getCount() {
        // For acType "4" this gives 3, so positions 0 to 2 show details, transactions and slabs.
        // For "2", or a null acType, it gives 2, and the slab page is never asked for.
        return "1".equals(acType) || "4".equals(acType) ? 3 : 2;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new AccountDetailsFragment();
                break;
            case 1:
                fragment = new TransactionDetailsFragment();
                break;
            // Any position past 1 lands here, which with at most three pages means only position
            // 2.
            default:
                fragment = new SlabDetailsFragment();
                break;
        }
        Bundle args = new Bundle();
        args.putString("args", acno);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.ad_tab_account);
            case 1:
                return context.getString(R.string.ad_tab_transactions);
            default:
                return context.getString(R.string.ad_tab_slab);
        }
    }
}
