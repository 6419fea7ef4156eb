/*
 * Full-screen dialog that shows recharge plans as tabs over a ViewPager. The JSON string given to
 * the constructor must hold a data object, and each of its keys becomes one tab, in the order
 * keys() returns them. RechargePlansAdapter receives the tab count, the same string and the
 * listener so it can build the pages. The TabLayout and ViewPager are linked both ways, so swiping
 * and tapping stay in step.
 */
package com.norriria.recharge;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talreria.mybank.bankpassbook.R;

import java.util.Iterator;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class RechargePlanFragment extends DialogFragment {

    /**
     * Root view inflated in onCreateView. setTabbedLaout looks up the tab layout in it, so it must
     * be set first.
     */
    private View view;
    private Context context;
    ImageButton close_dialog;
    /**
     * After the loop, holds the last key of data.
     */
    private String key;
    private RechargePlansAdapter adapter;
    ViewPager viewpager;
    String result;
    RecyclerViewSubmitListener mRecyclerViewSubmitListener;
    /**
     * With this constructor, context, result and listener stay null.
     */
    public RechargePlanFragment() {
    }

    @SuppressLint("ValidFragment")
    public RechargePlanFragment(Context context,String result,RecyclerViewSubmitListener mRecyclerViewSubmitListener) {
      this.context=context;
      this.result=result;
      this.mRecyclerViewSubmitListener=mRecyclerViewSubmitListener;

    }

    private void setTabbedLaout(){
        try {
            final TabLayout tab_layout=view.findViewById(R.id.tab_layout);
            // A parse error or a missing data object is caught below and printed, leaving the
            // pager without an adapter.
            JSONObject jsonObject=new JSONObject(result);
            JSONObject jsonObject2=jsonObject.getJSONObject("data");
            Iterator<String> keysItr = jsonObject2.keys();
            while(keysItr.hasNext()) {
                key = keysItr.next();
                Log.e("keys",key);
                tab_layout.addTab(tab_layout.newTab().setText(key));
                tab_layout.setTabGravity(TabLayout.GRAVITY_FILL);

            }

            adapter = new RechargePlansAdapter
                    (getChildFragmentManager(),tab_layout.getTabCount(),result,mRecyclerViewSubmitListener);
            viewpager.setAdapter(adapter);
            // Page swipes move the selected tab, and the tab listener below moves the page when a
            // tab is tapped.
            viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout));
            tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewpager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.recharge_plan_fragment,container,false);
        close_dialog=view.findViewById(R.id.bt_close);
        viewpager=view.findViewById(R.id.pager);
        // Runs after viewpager is found, because setTabbedLaout sets the pager's adapter.
        setTabbedLaout();
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        return view;
    }
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            // Done in onStart because the dialog window exists by then. The dialog fills the
            // screen on a white background instead of using the default dialog size.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

}
