/*
 * Carries the parsed outcome of a fund transfer as strings set one by one through setters.
 * NEFTFundTrnsfrActivity.parseJsonResponse fills it, and its TransferAmount task reads the status,
 * message, error code and OTP reference to choose between an error message, a finished transfer
 * and the OTP screen.
 */
package com.norriria.models;

import java.io.Serializable;

/**
 * Parsed reply of a fund transfer request. It is Serializable because it travels to the OTP
 * screen as the "responseObj" extra.
 */
public class TrnResponse implements Serializable {

    /**
     * Compared with "true" after trimming, ignoring case; parsing sets "false" when the reply
     * cannot be read.
     */
    private String Status;
    private String Msg;
    /**
     * Filled with optString, so it is "" rather than null when the reply has no error_code.
     */
    private String Errorcode;
    private String TxnID;
    private String TrnAmount;
    private String Fees;
    /**
     * "0" means the transfer finished without an OTP step; it is only filled when the status is
     * "true".
     */
    private String OtpRefNo;
    private String RequestID;
    private String SenderMobileNo;

    public String getErrorcode() {
        return Errorcode;
    }

    public String getFees() {
        return Fees;
    }

    public String getMsg() {
        return Msg;
    }

    public String getOtpRefNo() {
        return OtpRefNo;
    }

    public String getRequestID() {
        return RequestID;
    }

    public String getSenderMobileNo() {
        return SenderMobileNo;
    }

    public String getStatus() {
        return Status;
    }

    public String getTrnAmount() {
        return TrnAmount;
    }

    public String getTxnID() {
        return TxnID;
    }

    public void setErrorcode(String errorcode) {
        Errorcode = errorcode;
    }

    public void setFees(String fees) {
        Fees = fees;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public void setOtpRefNo(String otpRefNo) {
        OtpRefNo = otpRefNo;
    }

    public void setRequestID(String requestID) {
        RequestID = requestID;
    }

    public void setSenderMobileNo(String senderMobileNo) {
        SenderMobileNo = senderMobileNo;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setTrnAmount(String trnAmount) {
        TrnAmount = trnAmount;
    }

    public void setTxnID(String txnID) {
        TxnID = txnID;
    }
}
