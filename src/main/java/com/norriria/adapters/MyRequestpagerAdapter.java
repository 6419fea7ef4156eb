/*
 * Maps each title to a request-list fragment by comparing it with string resources. This lets a
 * pager show any subset of the three request types, in any order. The page count and titles come
 * straight from the titles array.
 */
package com.norriria.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norriria.accountopening.AccountOpeningRequestFragment;
import com.norriria.accountopening.ChequeBookRequestFragment;
import com.norriria.accountopening.ComplaintRequestFragment;
import com.talreria.mybank.bankpassbook.R;

/**
 * My-requests pages. The caller adds only the tabs its flags allow, so each page is chosen by its
 * title, not by its position.
 */
public class MyRequestpagerAdapter extends FragmentStatePagerAdapter {
    Context context;
    String[] titles;

    public MyRequestpagerAdapter(Context context, FragmentManager fm, String[] titles) {
        super(fm);
        this.context = context;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A title must equal the resource text exactly. For example, titles {complaint, cheque
        // book} give a complaint page at 0 and a cheque-book page at 1.
        if (titles[position].equals(context.getString(R.string.tab_account_opening))) {
            return new AccountOpeningRequestFragment();
        } else if (titles[position].equals(context.getString(R.string.tab_complaint_request))) {
            return new ComplaintRequestFragment();
        }
        // Any title that matches neither resource ends up here, not only the cheque-book title.
        return new ChequeBookRequestFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
