/*
 * Builds the pages of a tabbed recharge-plan pager from a JSON response. The constructor reads the
 * object under "data" and records its keys as tab names. Each page is a fragment built from the
 * JSON array stored under the key at that position.
 */
package com.norriria.recharge;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargePlansAdapter extends FragmentStatePagerAdapter {
    /**
     * The page count comes from the caller and is not checked against tabNameList, so it must not
     * exceed the number of keys under "data".
     */
    private final int mNumOfTabs;
    private String result;
    RecyclerViewSubmitListener mRecyclerViewSubmitListener;
    List<String> tabNameList;
    Iterator<String> JsonKeys;

    public RechargePlansAdapter(FragmentManager fm, int NumOfTabs, String result, RecyclerViewSubmitListener mRecyclerViewSubmitListener) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.result = result;
        this.mRecyclerViewSubmitListener=mRecyclerViewSubmitListener;

        try {
            JSONObject jsonResponse = new JSONObject(result);
            data= jsonResponse.getJSONObject("data");
            Log.e("here keys", String.valueOf(data.keys()));
            JsonKeys= data.keys();
            tabNameList = new ArrayList<>();
            while (JsonKeys.hasNext()) {
                // Tab order follows the iteration order of data.keys(), and getItem looks up
                // tabNameList by pager position.
                tabNameList.add(JsonKeys.next());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Its null initializer runs before the constructor body, so the assignment made there is kept.
     * It stays null if the response fails to parse.
     */
    private JSONObject data = null;

    @Override
    public Fragment getItem(int position) {

        try {
            JSONArray jsonArray = data.getJSONArray(tabNameList.get(position));
            return AllPurposeFragment.newInstance(jsonArray,mRecyclerViewSubmitListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;


    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

}
