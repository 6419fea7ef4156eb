/*
 * Supplies the pages for a three-section bill-payment tab view. Each call to getItem builds a
 * fresh fragment for positions 0, 1 and 2. The page count comes straight from the tab total given
 * to the constructor.
 */
package com.norriria.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norriria.billpayment.BBPSFragment1;
import com.norriria.billpayment.BBPSFragment2;
import com.norriria.billpayment.BBPSFragment3;

public class BBPSTabviewAdapter extends FragmentStatePagerAdapter {
    Context context;
    int totalTabs;

    public BBPSTabviewAdapter(Context context, FragmentManager fm, int totalTabs) {
        super(fm);
        this.context = context;
        this.totalTabs = totalTabs;
    }

    @Override
    public int getCount() {
        return totalTabs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                BBPSFragment1 fragment1 = new BBPSFragment1();
                return fragment1;
            case 1:
                BBPSFragment2 fragment2 = new BBPSFragment2();
                return fragment2;
            case 2:
                BBPSFragment3 fragment3 = new BBPSFragment3();
                return fragment3;
            // Only positions 0 to 2 map to a fragment; any other position returns null, and that
            // can be reached when totalTabs exceeds 3.
            default:
                return null;
        }
    }

}
