/*
 * Holds one shop payment as seven strings, all set by the constructor and never changed, since
 * there are no setters. Only the account number, amount, date and vendor transaction id can be
 * read back.
 */
package com.norriria.models;

/**
 * One payment made to a shop (MID), as listed in the "data" array of getTransactionHistory.
 */
public class Transactions {

    private String FromMID;
    private String VendorTransID;
    private String EntryTime;
    private String TransDate;
    private String TransAmount;
    private String DisplayName;
    private String AcNo;

    /**
     * Stores the arguments in the order given without checking them, so a null argument is kept as
     * null.
     */
    public Transactions(String fromMID, String vendorTransID, String entryTime, String transDate,
                        String transAmount, String displayName, String acNo) {
        FromMID = fromMID;
        VendorTransID = vendorTransID;
        EntryTime = entryTime;
        TransDate = transDate;
        TransAmount = transAmount;
        DisplayName = displayName;
        AcNo = acNo;
    }

    public String getAcNo() {
        return AcNo;
    }

    public String getTransAmount() {
        return TransAmount;
    }

    public String getTransDate() {
        return TransDate;
    }

    public String getVendorTransID() {
        return VendorTransID;
    }
}
