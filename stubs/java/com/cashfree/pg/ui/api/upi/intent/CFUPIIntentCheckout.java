/*
 * Stand-in for the Cashfree payment gateway SDK (com.cashfree.pg), which no registry serves here.
 * Written from this app's calls only.
 */
package com.cashfree.pg.ui.api.upi.intent;

import java.util.List;

/**
 * Which UPI apps a UPI-intent checkout lists first: named apps, then apps by package name.
 */
public class CFUPIIntentCheckout {

    public enum CFUPIApps {
        BHIM,
        PHONEPE
    }

    private final List<CFUPIApps> order;
    private final List<String> orderUsingPackageName;

    private CFUPIIntentCheckout(List<CFUPIApps> order, List<String> orderUsingPackageName) {
        this.order = order;
        this.orderUsingPackageName = orderUsingPackageName;
    }

    public static class CFUPIIntentBuilder {
        private List<CFUPIApps> order;
        private List<String> orderUsingPackageName;

        public CFUPIIntentBuilder setOrder(List<CFUPIApps> order) {
            this.order = order;
            return this;
        }

        public CFUPIIntentBuilder setOrderUsingPackageName(List<String> orderUsingPackageName) {
            this.orderUsingPackageName = orderUsingPackageName;
            return this;
        }

        public CFUPIIntentCheckout build() {
            return new CFUPIIntentCheckout(order, orderUsingPackageName);
        }
    }
}
