/*
 * Gives an IMPS pager its pages by position: the beneficiary list at 0, add-beneficiary at 1 and
 * settings at any later position. The first two are made through factories that take the mode. The
 * page count and titles come from the titles array.
 */
package com.norriria.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norriria.imps.IMPSAddBeneficiary;
import com.norriria.imps.IMPSBeneiciaryList;
import com.norriria.imps.IMPSSettings;

/**
 * IMPS pages in the order of IMPSActivity's tab titles: beneficiaries, add beneficiary, settings.
 * The first two get the transfer mode.
 */
public class TabsPagerAdapter extends FragmentStatePagerAdapter {
    Context context;
    String mode;
    String[] titles;

    public TabsPagerAdapter(Context context, FragmentManager fm, String mode, String[] titles) {
        super(fm);
        this.context = context;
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
        switch (position) {
            case 0:
                return IMPSBeneiciaryList.newInstance(mode);
            case 1:
                return IMPSAddBeneficiary.newInstance(mode);
            default:
                // Settings gets no mode or arguments. A titles array longer than three would
                // repeat this page.
                return new IMPSSettings();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
