/*
 * A Fragment that only inflates maximus_settings_layout and keeps the root view in a field,
 * without attaching listeners or data to it.
 */
package com.norriria.maximus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talreria.mybank.bankpassbook.R;

public class MaximusSettingsActivity extends Fragment {
    View view;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.maximus_settings_layout, container, false);
        return view;
    }
}
