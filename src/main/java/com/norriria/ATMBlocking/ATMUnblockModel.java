/*
 * Holds a customer account number, card number and date as plain strings, set through the
 * constructor or the setters. Nothing here checks or converts them, so any string, null included,
 * is kept exactly as given.
 */
package com.norriria.ATMBlocking;

public class ATMUnblockModel {

    private String CustAccNo;
    private String CardNo;
    private String Date;

    public ATMUnblockModel(String custAccNo, String cardNo, String date) {
        CustAccNo = custAccNo;
        CardNo = cardNo;
        Date = date;
    }

    public String getCardNo() {
        return CardNo;
    }

    public String getCustAccNo() {
        return CustAccNo;
    }

    public String getDate() {
        return Date;
    }

    public void setCardNo(String cardNo) {
        CardNo = cardNo;
    }

    public void setCustAccNo(String custAccNo) {
        CustAccNo = custAccNo;
    }

    public void setDate(String date) {
        Date = date;
    }
}
