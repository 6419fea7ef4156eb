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

    private final Activity activity;
    private final String title;
    private final String message;

    public CommonAlertBox(Activity activity, String title, String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
