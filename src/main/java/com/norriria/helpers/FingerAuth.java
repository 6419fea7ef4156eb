package com.norriria.helpers;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

/**
 * Fingerprint login support: whether the device can use it, and the listener FingerAuthDialog
 * reports to.
 */
public class FingerAuth {

    /**
     * onSuccess: the finger matched. onFailure: a finger did not match and another try is left.
     * onError: the sensor gave up, or the allowed number of failed tries was used up.
     */
    public interface OnFingerAuthListener {
        void onSuccess();

        void onFailure();

        void onError();
    }

    /**
     * True when the device has a fingerprint sensor and at least one finger enrolled.
     */
    public static boolean hasFingerprintSupport(Context context) {
        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        return fingerprintManager != null
                && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }
}
