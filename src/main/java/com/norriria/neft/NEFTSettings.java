/*
 * Fragment that inflates the NEFT settings layout, finds its sender ID button and hides it before
 * returning the root view; onClick branches on the clicked view's id.
 */
package com.norriria.neft;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.talreria.mybank.bankpassbook.R;

public class NEFTSettings extends Fragment implements View.OnClickListener{
    View rootView;
    Button btnGetSndrID;

    /**
     * Fragments need a public no-argument constructor so the system can re-create them.
     */
    public NEFTSettings() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            /** When the update sender ID button is clicked **/
            case R.id.btn_updtSndrID:

                break;

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_neftsettings, container, false);

        btnGetSndrID = rootView.findViewById(R.id.btn_updtSndrID);

        // Hidden before the view is returned, so the button is not shown when the fragment first
        // appears.
        btnGetSndrID.setVisibility(View.GONE);

       return rootView;
    }


}
