/*
 * Stand-in for the Cashfree payment gateway SDK (com.cashfree.pg), which no registry serves here.
 * Written from this app's calls only.
 */
package com.cashfree.pg.core.api.utils;

/**
 * Why a payment did not complete, handed to onPaymentFailure.
 */
public class CFErrorResponse {

    private final String status;
    private final String message;

    public CFErrorResponse(String status, String message) {
        this.status = status;
        this.message = message;
    }
}
