/*
 * Shows the IMPS settings layout as a fragment with its update-sender-ID button hidden; onClick
 * has a case for that button but does nothing, and the shown code never registers the fragment as
 * a listener.
 */
package com.norriria.sarvatra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.talreria.mybank.bankpassbook.R;

public class IMPSNEWSettings extends Fragment implements View.OnClickListener{
	View v;
	Button btnGetSndrID;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_impssettings, container,false);
		btnGetSndrID = v.findViewById(R.id.btn_updtSndrID);
		btnGetSndrID.setVisibility(View.GONE);
		return v;
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_updtSndrID:

			break;
		default:
			break;
		}
		
		
	}

}
