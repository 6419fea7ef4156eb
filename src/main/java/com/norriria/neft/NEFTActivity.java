/*
 * Builds a three-page tab screen: onCreate reads the intent extras and hands them to the nested
 * adapter, which creates each page's fragment the first time that page is needed. Touch handling
 * is gated on the shared HelperFunctions instance, which must be created in onCreate before any
 * touch arrives.
 */
package com.norriria.neft;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

/**
 * NEFT (and, for impskey 3/4, IMPS) home: tabs for the beneficiary list, adding a beneficiary and
 * settings. The "mode" and "isIMPS" extras are passed on to the fragments.
 */
public class NEFTActivity extends BaseActivity {

	private TabLayout tabLayout;
	ViewPager pager;
	Boolean IsIMPS;
	HelperFunctions helperFn;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// When LogOut() answers 1, the event is not passed on, so no view on this screen reacts to
		// the touch.
		if (helperFn.LogOut() == 1) {
			return false;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imps);
		helperFn = new HelperFunctions(this);
		String mode = getIntent().getStringExtra("mode");
		// A missing extra gives false, so the screen then opens as NEFT.
		IsIMPS = getIntent().getBooleanExtra("isIMPS", false);

		tabLayout = findViewById(R.id.impsnewsTabLayout);
		pager = findViewById(R.id.pager);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		// setupWithViewPager is called before the pager has an adapter; it listens for adapter
		// changes, so the tabs are filled when setAdapter runs below.
		tabLayout.setupWithViewPager(pager);
		pager.setAdapter(new NEFTPagerAdapter(getSupportFragmentManager(), IsIMPS, mode, new String[]{
				getString(R.string.beneficiaries), getString(R.string.add_beneficiary), getString(R.string.settings)}));
	}

	/** Pages in title order: beneficiaries, add beneficiary, settings. */
	static class NEFTPagerAdapter extends FragmentPagerAdapter {
		private final Boolean isIMPS;
		private final String mode;
		private final String[] titles;

		NEFTPagerAdapter(FragmentManager fm, Boolean isIMPS, String mode, String[] titles) {
			// Only the visible page's fragment is moved to resumed; the neighbouring pages that
			// are kept alive stay started.
			super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
			this.isIMPS = isIMPS;
			this.mode = mode;
			this.titles = titles;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					return NEFTBeneiciaryList.newInstance(isIMPS, mode);
				case 1:
					return NEFTAddBeneficiary.newInstance(isIMPS, mode);
				// Every position past 1 gives a settings page, so the page count comes from the
				// titles alone.
				default:
					return new NEFTSettings();
			}
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
}
