package com.norriria.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.talreria.mybank.bankpassbook.R;

/**
 * KSEB electrical section suggestions from the array ad_kseb_sections. ArrayAdapter's filter
 * matches the typed text against the start of each word.
 */
public class AutocompleteKSEBSectionsAdapter extends ArrayAdapter<String> {

    public AutocompleteKSEBSectionsAdapter(Context context, int resource) {
        super(context, resource, context.getResources().getStringArray(R.array.ad_kseb_sections));
    }
}
