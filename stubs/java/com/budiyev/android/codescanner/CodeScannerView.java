/*
 * Stand-in for the budiyev code scanner library (com.budiyev.android.codescanner), which no
 * registry serves here. Written from this app's calls only. There is no camera: the view is a
 * plain dark frame, and a code is "scanned" when the host hands its text to decode(String).
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Where the camera preview would show, usable in layouts by its full class name.
 */
public class CodeScannerView extends FrameLayout {

    private CodeScanner codeScanner;

    public CodeScannerView(Context context) {
        this(context, null);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    void setCodeScanner(CodeScanner codeScanner) {
        this.codeScanner = codeScanner;
    }

    /**
     * Scans a code whose content is text, as if the camera had read it. Returns false, decoding
     * nothing, when no scanner is attached or its preview is not running.
     */
    public boolean decode(String text) {
        return codeScanner != null && codeScanner.decode(text);
    }
}
