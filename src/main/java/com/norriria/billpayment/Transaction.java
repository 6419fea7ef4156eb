/*
 * Holds one bill payment transaction: who paid, from which account, to which biller, how much,
 * when, its status and any complaint raised on it. The constructor sets all fourteen fields. Each
 * field has a plain getter and setter with no checks or conversion, so any field may be null.
 */
package com.norriria.billpayment;

public class Transaction {

  /**
   * The only field that is not a String; as a boxed Integer it can hold null, unlike an int.
   */
  private Integer PaymentStatus;
  /**
   * Kept as a String, not a boolean, so its meaning rests on the text the caller stores.
   */
  private String ComplaintInitiated;
  private String Amount;
private String BillerId;

    private String TransTime;
private String TransDate;
private String TxnMode;
private String TxnId;

    private String BillerName;
private String AccHolderName;
private String ComplaintRefId;

    /**
     * A String stored as given, not an Android Context.
     */
    private String Context;
private String AccNo;
private String BillNo;

    /**
     * Parameters come in a different order from the field declarations: transTime, billerId,
     * paymentStatus, amount, billerName, complaintInitiated, transDate, txnMode, txnId,
     * accHolderName, complaintRefId, accNo, billNo, context. Thirteen of them are Strings, so
     * swapping two of them still compiles and stores each value in the other's field.
     */
    public Transaction(String transTime, String billerId, Integer paymentStatus, String amount, String billerName, String complaintInitiated, String transDate, String txnMode, String txnId, String accHolderName, String complaintRefId, String accNo, String billNo, String context) {
        this.TransTime = transTime;
        this.BillerId = billerId;
        this.PaymentStatus = paymentStatus;
        this.Amount = amount;
        this.BillerName = billerName;
        this.ComplaintInitiated = complaintInitiated;
        this.TransDate = transDate;
        this.TxnMode = txnMode;
        this.TxnId = txnId;
        this.AccHolderName = accHolderName;
        this.ComplaintRefId = complaintRefId;
        this.AccNo = accNo;
        this.BillNo = billNo;
        this.Context = context;
    }

    public String getAccHolderName() {
        return AccHolderName;
    }

    public String getAccNo() {
        return AccNo;
    }

    public String getAmount() {
        return Amount;
    }

    public String getBillNo() {
        return BillNo;
    }

    public String getBillerId() {
        return BillerId;
    }

    public String getBillerName() {
        return BillerName;
    }

    public String getComplaintInitiated() {
        return ComplaintInitiated;
    }

    public String getComplaintRefId() {
        return ComplaintRefId;
    }

    public String getContext() {
        return Context;
    }

    public Integer getPaymentStatus() {
        return PaymentStatus;
    }

    public String getTransDate() {
        return TransDate;
    }

    public String getTransTime() {
        return TransTime;
    }

    public String getTxnId() {
        return TxnId;
    }

    public String getTxnMode() {
        return TxnMode;
    }

    public void setAccHolderName(String accHolderName) {
        this.AccHolderName = accHolderName;
    }

    public void setAccNo(String accNo) {
        this.AccNo = accNo;
    }

    public void setAmount(String amount) {
        this.Amount = amount;
    }

    public void setBillNo(String billNo) {
        this.BillNo = billNo;
    }

    public void setBillerId(String billerId) {
        this.BillerId = billerId;
    }

    public void setBillerName(String billerName) {
        this.BillerName = billerName;
    }

    public void setComplaintInitiated(String complaintInitiated) {
        this.ComplaintInitiated = complaintInitiated;
    }

    public void setComplaintRefId(String complaintRefId) {
        this.ComplaintRefId = complaintRefId;
    }

    public void setContext(String context) {
        this.Context = context;
    }

    public void setPaymentStatus(Integer paymentStatus) {
        this.PaymentStatus = paymentStatus;
    }

    public void setTransDate(String transDate) {
        this.TransDate = transDate;
    }

    public void setTransTime(String transTime) {
        this.TransTime = transTime;
    }

    public void setTxnId(String txnId) {
        this.TxnId = txnId;
    }

    public void setTxnMode(String txnMode) {
        this.TxnMode = txnMode;
    }
}
