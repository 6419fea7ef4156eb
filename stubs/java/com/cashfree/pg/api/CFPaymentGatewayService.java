/*
 * Stand-in for the Cashfree payment gateway SDK (com.cashfree.pg), which no registry serves here.
 * Written from this app's calls only. No gateway is reached: every checkout ends unpaid, reported
 * through onPaymentFailure. Only test code can make a checkout succeed, through the
 * package-private paymentSucceeds flag.
 */
package com.cashfree.pg.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.exception.CFException;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.ui.api.CFDropCheckoutPayment;
import com.cashfree.pg.ui.api.upi.intent.CFUPIIntentCheckoutPayment;

/**
 * Starts checkouts and reports how they end to the callback set last. The result arrives on the
 * main thread after doPayment returns, as a real checkout's would.
 */
public class CFPaymentGatewayService {

    private static CFPaymentGatewayService instance;

    /**
     * Set by tests only: checkouts then end in onPaymentVerify with their order id.
     */
    static boolean paymentSucceeds = false;

    private CFCheckoutResponseCallback checkoutCallback;

    private CFPaymentGatewayService() {
    }

    public static synchronized CFPaymentGatewayService getInstance() {
        if (instance == null) {
            instance = new CFPaymentGatewayService();
        }
        return instance;
    }

    public void setCheckoutCallback(CFCheckoutResponseCallback callback) throws CFException {
        if (callback == null) {
            throw new CFException("checkout callback missing");
        }
        checkoutCallback = callback;
    }

    public void doPayment(Context context, CFDropCheckoutPayment payment) throws CFException {
        checkout(payment.getSession());
    }

    public void doPayment(Context context, CFUPIIntentCheckoutPayment payment) throws CFException {
        checkout(payment.getSession());
    }

    private void checkout(CFSession session) throws CFException {
        if (session == null) {
            throw new CFException("session missing");
        }
        if (checkoutCallback == null) {
            throw new CFException("checkout callback not set");
        }
        final CFCheckoutResponseCallback callback = checkoutCallback;
        final String orderId = session.getOrderId();
        final boolean paid = paymentSucceeds;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callback.onPaymentVerify(orderId);
                } else {
                    callback.onPaymentFailure(new CFErrorResponse("FAILED", "payment not completed"), orderId);
                }
            }
        });
    }
}
