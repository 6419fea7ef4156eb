/*
 * Supplies the locator's pages: position 0 is a map and every later position is a list. Each page
 * gets the same search reply and current coordinates as string arguments. The page count and
 * titles come from the titles array, so its length decides how many pages exist.
 */
package com.norriria.adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norriria.locator.MapFragment;
import com.norriria.locator.MapListFragment;

/**
 * Locator pages in the order of the caller's titles: map, list. Both get the place search reply
 * ("args") and the current coordinates ("curLati", "curLongi").
 */
public class MapPagerAdapter extends FragmentStatePagerAdapter {
    Context context;
    String[] titles;
    String json, latitude, longitude;

    public MapPagerAdapter(FragmentManager fm, Context context, String[] titles, String json, String latitude, String longitude) {
        super(fm);
        this.context = context;
        this.titles = titles;
        this.json = json;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public int getCount() {
        // Two titles give two pages. A third title would add a second list page, since getItem
        // returns MapListFragment for every position except 0.
        return titles.length;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = position == 0 ? new MapFragment() : new MapListFragment();
        Bundle args = new Bundle();
        args.putString("args", json);
        args.putString("curLati", latitude);
        args.putString("curLongi", longitude);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
