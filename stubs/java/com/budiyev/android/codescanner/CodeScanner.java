/*
 * Stand-in for the budiyev code scanner library (com.budiyev.android.codescanner), which no
 * registry serves here. Written from this app's calls only. There is no camera: codes come from
 * the host through CodeScannerView.decode(String).
 */
package com.budiyev.android.codescanner;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

/**
 * Scans codes shown to the view while the preview runs, and passes each to the decode callback.
 * Like the real scanner, it stops after a code until startPreview is called again.
 */
public class CodeScanner {

    private DecodeCallback decodeCallback;
    private boolean previewActive = false;

    public CodeScanner(Context context, CodeScannerView scannerView) {
        scannerView.setCodeScanner(this);
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void startPreview() {
        previewActive = true;
    }

    public void releaseResources() {
        previewActive = false;
    }

    boolean decode(String text) {
        if (!previewActive || decodeCallback == null) {
            return false;
        }
        previewActive = false;
        decodeCallback.onDecoded(new Result(text, text.getBytes(), null, BarcodeFormat.QR_CODE));
        return true;
    }
}
