/*
 * Stand-in for the Cashfree payment gateway SDK (com.cashfree.pg), which no registry serves here.
 * Written from this app's calls only. See CFPaymentGatewayService for how payments end.
 */
package com.cashfree.pg.core.api.exception;

/**
 * Thrown when a checkout cannot be set up: a session without its id or order id, or a payment
 * started before a callback was set.
 */
public class CFException extends Exception {

    public CFException(String message) {
        super(message);
    }
}
