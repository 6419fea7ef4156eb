/*
 * Holds one complaint row: transaction id, amount, date, complaint reference id and bill number.
 * Every value, including Amount and Date, is kept as a String, so parsing or formatting is left to
 * whoever reads it.
 */
package com.norriria.billpayment;

public class ComplaintListModel {
    private String TransactionID;
    private String Amount;
    private String Date;
    private String ComplaintRefID;
    private String BillNumber;


    /**
     * The five arguments are assigned in the order given, with the bill number last, after the
     * complaint reference id.
     */
    public ComplaintListModel(String transactionID, String amount, String date, String complaintRefID, String billNumber){
        this.TransactionID=transactionID;
        this.Amount = amount;
        this.Date = date;
        this.ComplaintRefID = complaintRefID;
        this.BillNumber=billNumber;
    }

    public String getAmount() {
        return Amount;
    }

    public String getBillNumber() {
        return BillNumber;
    }

    public String getComplaintRefID() {
        return ComplaintRefID;
    }

    public String getDate() {
        return Date;
    }

    public String getTransactionID() {
        return TransactionID;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public void setBillNumber(String billNumber) {
        BillNumber = billNumber;
    }

    public void setComplaintRefID(String complaintRefID) {
        ComplaintRefID = complaintRefID;
    }

    public void setDate(String date) {
        Date = date;
    }

    public void setTransactionID(String transactionID) {
        TransactionID = transactionID;
    }
}
