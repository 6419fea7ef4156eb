/*
 * Hosts a two-tab pager whose tabs are titled beneficiaries and add beneficiary, in that order.
 * onCreate reads the "mode" and "isIMPS" extras and passes them, with the titles, to
 * MaximusAdapter, which supplies the pages; the TabLayout is bound to the ViewPager so tabs and
 * pages move together. Every touch first goes through the logout check in dispatchTouchEvent.
 */
package com.norriria.maximus;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norriria.adapters.MaximusAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

public class MaximusActivity extends BaseActivity implements ActionBar.TabListener{

	private TabLayout tabLayout;
	private List<String> titleList = null;
	MaximusAdapter frAdapter;
	ViewPager maximus_pager;
	ActionBar actionBar;
	Boolean IsIMPS;
	HelperFunctions helperFn;


	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// When helperFn.LogOut() returns 1, the event is reported as unhandled and is not passed
		// on to any view.
		if(helperFn.LogOut()==1) {
			return false;
		}

		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maximus);
		helperFn = new HelperFunctions(this);
		String mode = getIntent().getStringExtra("mode");
		IsIMPS = getIntent().getBooleanExtra("isIMPS",false);

		titleList = new ArrayList<>();

		tabLayout = findViewById(R.id.maximusTabLayout);
		maximus_pager = findViewById(R.id.maximus_pager);

		titleList.add(getString(R.string.beneficiaries));
		titleList.add(getString(R.string.add_beneficiary));

		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		// The tabs follow the pager, which gets its pages from the adapter set at the end of
		// onCreate.
		tabLayout.setupWithViewPager(maximus_pager);


		// Titles are passed as an array in the order they were added above.
		frAdapter = new MaximusAdapter(this, getSupportFragmentManager(), IsIMPS, mode, titleList.toArray(new String[titleList.size()]));


		maximus_pager.setAdapter(frAdapter);

	}

	@Override
	public void onTabReselected(android.app.ActionBar.Tab arg0,
								FragmentTransaction arg1) {

	}

	/**
	 * Selecting an action bar tab moves the pager to the page at the same index; the reselect and
	 * unselect callbacks do nothing.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab arg0, FragmentTransaction arg1) {
		maximus_pager.setCurrentItem(arg0.getPosition());
	}

	@Override
	public void onTabUnselected(android.app.ActionBar.Tab arg0,
								FragmentTransaction arg1) {

	}

}
