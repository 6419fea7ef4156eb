/*
 * Stand-in for the Cashfree payment gateway SDK (com.cashfree.pg), which no registry serves here.
 * Written from this app's calls only.
 */
package com.cashfree.pg.core.api;

import com.cashfree.pg.core.api.exception.CFException;

/**
 * A payment session: the environment, the session id the merchant's server got for the order,
 * and the order id.
 */
public class CFSession {

    public enum Environment {
        SANDBOX,
        PRODUCTION
    }

    private final Environment environment;
    private final String paymentSessionID;
    private final String orderId;

    private CFSession(Environment environment, String paymentSessionID, String orderId) {
        this.environment = environment;
        this.paymentSessionID = paymentSessionID;
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public static class CFSessionBuilder {
        private Environment environment = Environment.SANDBOX;
        private String paymentSessionID;
        private String orderId;

        public CFSessionBuilder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        public CFSessionBuilder setPaymentSessionID(String paymentSessionID) {
            this.paymentSessionID = paymentSessionID;
            return this;
        }

        public CFSessionBuilder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        /**
         * Throws when the session id or the order id is missing or empty.
         */
        public CFSession build() throws CFException {
            if (paymentSessionID == null || paymentSessionID.isEmpty()) {
                throw new CFException("payment session id missing");
            }
            if (orderId == null || orderId.isEmpty()) {
                throw new CFException("order id missing");
            }
            return new CFSession(environment, paymentSessionID, orderId);
        }
    }
}
