/*
 * Stand-in for the Cashfree payment gateway SDK (com.cashfree.pg), which no registry serves here.
 * Written from this app's calls only.
 */
package com.cashfree.pg.ui.api.upi.intent;

import com.cashfree.pg.core.api.CFSession;

/**
 * A checkout paid from a UPI app on the device.
 */
public class CFUPIIntentCheckoutPayment {

    private final CFSession session;
    private final CFUPIIntentCheckout cfUPIIntentCheckout;

    private CFUPIIntentCheckoutPayment(CFSession session, CFUPIIntentCheckout cfUPIIntentCheckout) {
        this.session = session;
        this.cfUPIIntentCheckout = cfUPIIntentCheckout;
    }

    public CFSession getSession() {
        return session;
    }

    public static class CFUPIIntentPaymentBuilder {
        private CFSession session;
        private CFUPIIntentCheckout cfUPIIntentCheckout;

        public CFUPIIntentPaymentBuilder setSession(CFSession session) {
            this.session = session;
            return this;
        }

        public CFUPIIntentPaymentBuilder setCfUPIIntentCheckout(CFUPIIntentCheckout cfUPIIntentCheckout) {
            this.cfUPIIntentCheckout = cfUPIIntentCheckout;
            return this;
        }

        public CFUPIIntentCheckoutPayment build() {
            return new CFUPIIntentCheckoutPayment(session, cfUPIIntentCheckout);
        }
    }
}
