package com.norriria.helpers;

import android.util.Log;

/**
 * Reports caught errors with the class they came from and the registered user's name. The report
 * goes to the device log only; nothing is sent anywhere.
 */
public class ErrorReporting {

    private static final String TAG = "ErrorReporting";

    public static void reportError(Throwable error, String className, String user) {
        reportError(error, className, user, null);
    }

    /**
     * detail carries extra text, such as the HTTP status and body of a failed request.
     */
    public static void reportError(Throwable error, String className, String user, String detail) {
        String message = className + " (user: " + user + ")";
        if (detail != null) {
            message = message + " " + detail;
        }
        Log.e(TAG, message, error);
    }
}
