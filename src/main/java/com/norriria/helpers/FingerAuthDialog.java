package com.norriria.helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import androidx.appcompat.app.AlertDialog;

import com.talreria.mybank.bankpassbook.R;

/**
 * Asks for the user's fingerprint in a dialog, set up by chained calls and started by show(). The
 * result goes to the OnFingerAuthListener: a match closes the dialog and calls onSuccess; a
 * mismatch calls onFailure until maxFailedCount mismatches, which close the dialog and call
 * onError, as does a sensor error. Cancel closes the dialog and stops listening, with no call.
 */
public class FingerAuthDialog {

    private final Activity activity;
    private final String name;
    private String title = "";
    private boolean cancelable = true;
    private int maxFailedCount = 3;
    private FingerAuth.OnFingerAuthListener onFingerAuthListener;

    private AlertDialog dialog;
    private CancellationSignal cancellationSignal;
    private int failedCount = 0;

    public FingerAuthDialog(Activity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    public FingerAuthDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FingerAuthDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public FingerAuthDialog setMaxFailedCount(int maxFailedCount) {
        this.maxFailedCount = maxFailedCount;
        return this;
    }

    public FingerAuthDialog setOnFingerAuthListener(FingerAuth.OnFingerAuthListener onFingerAuthListener) {
        this.onFingerAuthListener = onFingerAuthListener;
        return this;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message(activity.getString(R.string.finger_auth_touch_sensor)))
                .setCancelable(cancelable)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        dialog = builder.create();
        // However the dialog closes, the sensor stops listening.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                cancellationSignal.cancel();
            }
        });
        cancellationSignal = new CancellationSignal();
        dialog.show();

        FingerprintManager fingerprintManager = (FingerprintManager) activity.getSystemService(Activity.FINGERPRINT_SERVICE);
        fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                dialog.dismiss();
                onFingerAuthListener.onSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                failedCount++;
                if (failedCount >= maxFailedCount) {
                    dialog.dismiss();
                    onFingerAuthListener.onError();
                } else {
                    dialog.setMessage(message(activity.getString(R.string.finger_auth_not_recognised)));
                    onFingerAuthListener.onFailure();
                }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                dialog.setMessage(message(helpString.toString()));
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // The cancel that follows our own dismiss also arrives here; it is not an error.
                if (cancellationSignal.isCanceled()) {
                    return;
                }
                dialog.dismiss();
                onFingerAuthListener.onError();
            }
        }, null);
    }

    private String message(String status) {
        return name == null ? status : name + "\n\n" + status;
    }
}
