/*
 * Stand-in for the budiyev code scanner library (com.budiyev.android.codescanner), which no
 * registry serves here. Written from this app's calls only.
 */
package com.budiyev.android.codescanner;

import androidx.annotation.NonNull;

import com.google.zxing.Result;

/**
 * Receives each decoded code.
 */
public interface DecodeCallback {
    void onDecoded(@NonNull Result result);
}
