/*
 * Hosts a three-page swipeable screen. onCreate builds the page titles and hands them, with the
 * launching intent's "mode" extra, to TabsPagerAdapter. It then links the TabLayout to the
 * ViewPager so tabs and pages follow each other. Every touch first goes through helperFn.LogOut(),
 * so helperFn must be set in onCreate before any input arrives.
 */
package com.norriria.imps;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norriria.adapters.TabsPagerAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

public class IMPSActivity extends BaseActivity implements ActionBar.TabListener{
	
	HelperFunctions helperFn;
	private TabLayout tabLayout;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A result of 1 swallows the whole gesture, so no view on this screen receives it.
		int i = helperFn.LogOut();
		if(i==1){
			return false;
		}
	    return super.dispatchTouchEvent(ev);
	    
	} 	
   // Tab Pages 
    ViewPager Tab;
    ActionBar actionBar;
    TabsPagerAdapter frAdapter;
    private List<String> titleList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imps);

		String mode = getIntent().getStringExtra("mode");
		helperFn = new HelperFunctions(this);
		
		tabLayout = findViewById(R.id.impsnewsTabLayout);
		
		titleList = new ArrayList<>();
		
		Tab = findViewById(R.id.pager);
		// Title order fixes page order: index 0 is beneficiaries, 1 is add beneficiary, 2 is
		// settings.
		titleList.add(getString(R.string.beneficiaries));
		titleList.add(getString(R.string.add_beneficiary));
		titleList.add(getString(R.string.settings));
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		
		tabLayout.setupWithViewPager(Tab);
		
		frAdapter = new TabsPagerAdapter(this, getSupportFragmentManager(), mode, titleList.toArray(new String[titleList.size()]));
		Tab.setAdapter(frAdapter);
	}

	@Override
	public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
		
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction arg1) {
		// Moves the pager to the page at the selected action-bar tab's position.
		Tab.setCurrentItem(tab.getPosition());			
	}
	@Override
	public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
		
	}
}
