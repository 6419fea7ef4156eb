package com.norriria.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.norriria.DB.DatabaseHelper;
import com.norriria.models.CategoryDetails;

import java.util.ArrayList;

/**
 * Preferred-branch suggestions: the titles of the bank's contact entries (category "1", the
 * branches shown by Contact us) that DownloadBankDetails stored in the database. ArrayAdapter's
 * filter matches the typed text against the start of each word; an empty database gives no
 * suggestions, and any typed branch is still accepted.
 */
public class AutocompleteAdapter extends ArrayAdapter<String> {

    public AutocompleteAdapter(Context context, int resource) {
        super(context, resource, branchNames(context));
    }

    private static ArrayList<String> branchNames(Context context) {
        ArrayList<String> names = new ArrayList<>();
        for (CategoryDetails branch : new DatabaseHelper(context).getBankCategoryDetails("1")) {
            names.add(branch.getTitle());
        }
        return names;
    }
}
