package com.norriria.models;

import java.io.Serializable;

/**
 * One row of the transaction history, filled by Gson: the JSON keys are the field names below
 * (status, channelRefNo, mode, txn_time, txn_amount, ...). It is Serializable because the details
 * screen receives it as the "data" extra.
 */
public class TransactionHistoryData implements Serializable {

    private String status;
    private String channelRefNo;
    private String mode;
    private String txn_time;
    private String txn_amount;
    private String errorCode;
    private String cbs_txn_id;
    private String customer_name;
    private String biller_name;
    private String receiver_IFSC_code;
    private String receiver_acct_no;
    private String sender_acno;

    public String getBiller_name() {
        return biller_name;
    }

    public String getCbs_txn_id() {
        return cbs_txn_id;
    }

    public String getChannelRefNo() {
        return channelRefNo;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMode() {
        return mode;
    }

    public String getReceiver_IFSC_code() {
        return receiver_IFSC_code;
    }

    public String getReceiver_acct_no() {
        return receiver_acct_no;
    }

    public String getSender_acno() {
        return sender_acno;
    }

    public String getStatus() {
        return status;
    }

    public String getTxn_amount() {
        return txn_amount;
    }

    public String getTxn_time() {
        return txn_time;
    }
}
