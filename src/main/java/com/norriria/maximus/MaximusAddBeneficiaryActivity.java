/*
 * Fragment for the add-beneficiary tab, offering to add by IFSC or to quit. newInstance stores the
 * mode and IMPS flag in the arguments, and onCreate reads them back. The IFSC button forwards both
 * as extras to MaximusAddBeneficiaryByIFSCActivity; the quit button closes the host activity.
 */
package com.norriria.maximus;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

public class MaximusAddBeneficiaryActivity extends Fragment implements
		View.OnClickListener{

	Button btnUquit, btnUifsc;

	HelperFunctions helpersfn;

	View v;

	Boolean IsIMPS = false;
	String mode = "";


	/**
	 * Create the fragment through this factory: onCreate reads mode and IsIMPS from the arguments
	 * bundle, which the plain constructor leaves unset.
	 */
	public static final MaximusAddBeneficiaryActivity
	newInstance(Boolean mIsIMPS, String mode) {

		MaximusAddBeneficiaryActivity fragment = new MaximusAddBeneficiaryActivity();

		Bundle args = new Bundle(1);

		args.putString("mode", mode);
		args.putBoolean("IsIMPS",mIsIMPS);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IsIMPS =  getArguments().getBoolean("IsIMPS");
		mode = getArguments().getString("mode");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.maximus_add_beneficiary_layout, container,
				false);

		// On a move gesture, returns false when helpersfn.LogOut() returns 1; every other touch is
		// consumed.
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (helpersfn.LogOut() == 1) {
						return false;
					}
				}

				return true;
			}
		});

		// Assigned after the touch listener is attached, which works because the listener runs
		// only on a later touch.
		helpersfn = new HelperFunctions(getActivity().getApplicationContext());

		btnUifsc = v.findViewById(R.id.btn_imps_uifsc);
		btnUifsc.setOnClickListener(this);

		btnUquit = v.findViewById(R.id.btn_imps_uquit);
		btnUquit.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_imps_uifsc:
			// The target activity receives the same mode and flag this fragment was created with.
			Intent ifsc = new Intent(getActivity().getApplicationContext(),
                    MaximusAddBeneficiaryByIFSCActivity.class);
			ifsc.putExtra("mode", mode);
			ifsc.putExtra("IsIMPS", IsIMPS);
			startActivity(ifsc);
			break;

		case R.id.btn_imps_uquit:
			getActivity().finish();
			break;
		default:
			break;
		}
	}
}
