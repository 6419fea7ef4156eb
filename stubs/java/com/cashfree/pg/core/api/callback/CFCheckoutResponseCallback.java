/*
 * Stand-in for the Cashfree payment gateway SDK (com.cashfree.pg), which no registry serves here.
 * Written from this app's calls only.
 */
package com.cashfree.pg.core.api.callback;

import com.cashfree.pg.core.api.utils.CFErrorResponse;

/**
 * The end of a checkout: onPaymentVerify with the order id when the payment went through, to be
 * verified with the merchant's server; onPaymentFailure otherwise.
 */
public interface CFCheckoutResponseCallback {

    void onPaymentVerify(String orderID);

    void onPaymentFailure(CFErrorResponse cfErrorResponse, String orderID);
}
