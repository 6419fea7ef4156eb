package com.norriria.billpayment;

/**
 * What a receipt screenshot covers. FULL is the whole receipt content view.
 */
public enum ScreenshotType {
    FULL
}
