package com.norriria.neft;

import com.norriria.models.BankDetail;

import java.util.List;

/**
 * Receives the bank and branch found for an IFSC code.
 */
public interface Callbacks {
    void bankDetails(List<BankDetail> bankDetailList);
}
