/*
 * Shows the IMPS settings layout with its sender-id button hidden, and a click on that button does
 * nothing.
 */
package com.norriria.imps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.talreria.mybank.bankpassbook.R;

public class IMPSSettings extends Fragment implements View.OnClickListener{
	Button btnGetSndrID;
	View rootView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		 case R.id.btn_updtSndrID:
			 break;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.activity_impssettings, container, false);
		btnGetSndrID = rootView.findViewById(R.id.btn_updtSndrID);
		// While the button is GONE it cannot be tapped, so the empty onClick branch is not reached
		// from this layout.
		btnGetSndrID.setVisibility(View.GONE);
		return rootView;
	}	
}
