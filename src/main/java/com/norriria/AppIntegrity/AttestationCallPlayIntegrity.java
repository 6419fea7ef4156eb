package com.norriria.AppIntegrity;

import android.app.Activity;

import java.util.function.Function;

/**
 * Requests a Play Integrity verdict for this device. This build has no Play Integrity client and
 * no server to decode verdicts, so every request answers at once with a Failure (code -1, API not
 * available); no request leaves the device.
 */
public class AttestationCallPlayIntegrity {

    private static final int API_NOT_AVAILABLE = -1;

    public void playIntegrityRequest(Activity activity, Function<ResponseType, Void> callback) {
        Exception error = new UnsupportedOperationException("Play Integrity API not available");
        callback.apply(new ResponseType.Failure(error, API_NOT_AVAILABLE, error.getMessage()));
    }
}
