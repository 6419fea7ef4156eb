package com.norriria.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.talreria.mybank.bankpassbook.R;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private Context context;

    // The context must be an Activity; it is used to look up the views to update
    public FingerprintHandler(Context context) {
        this.context = context;
    }

    // Gets called when there is an error

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        update(String.format(context.getString(R.string.there_is_an_authentication_error)) + errString, false);
    }

    // Gets called when the authentication fails

    @Override
    public void onAuthenticationFailed() {
        update(String.format(context.getString(R.string.authentication_failed)), false);
    }

    // Gets called when there are help messages from the API like "Partial Fingerprint Detected" or "Fingerprint Sensor Too Dirty"

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        update("" + helpString, false);
    }

    // This gets called when the authentication succeeds.

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        update(String.format(context.getString(R.string.you_can_now_reset_your_mpin)), true);
    }

    // Starts listening for a fingerprint

    // A CancellationSignal object lets the Android system know that the fingerprint sign-in functionality is canceled when the app is no longer in focus.

    /* The last parameter (in this case set to null) lets you specify a Handler object. If you’ve created a separate thread for handling the fingerprint authentication process, you can use the last parameter to pass that to the system.*/
    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {

        final CancellationSignal cancellationSignal = new CancellationSignal();
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);

        final Activity activity = (Activity) context;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    cancellationSignal.cancel();
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });

    }

    private void update(String e, boolean success) {
        final TextView textView = ((Activity) context).findViewById(R.id.textfingerprint);
        final ImageView imageView = ((Activity) context).findViewById(R.id.fingerprintImage);


        // Adding Text to the textView
        textView.setText(e);

        if (!success) {
            // red color text
            textView.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else {
            // green color text
            textView.setTextColor(ContextCompat.getColor(context, R.color.green));

            // add tick image to imageview
            imageView.setImageResource(R.drawable.ic_paymentsuccess);


            Intent i = new Intent(context, Setng_ChangemPinActivity.class);
            i.putExtra("Activity","MpinReset");
            context.startActivity(i);

        }
    }
}
