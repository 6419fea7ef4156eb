package com.talreria.mybank;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talreria.mybank.bankpassbook.R;

/**
 * Alert with a title, a message and an OK button that closes it. A null title shows the message
 * alone.
 */
public class CommonAlertBox extends DialogFragment {

    /** The system re-creates the alert with this constructor, and its texts from the arguments. */
    public CommonAlertBox() {
    }

    public CommonAlertBox(Activity activity, String title, String message) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        setArguments(args);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(requireArguments().getString("title"))
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
