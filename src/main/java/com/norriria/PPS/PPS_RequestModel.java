package com.norriria.PPS;

/**
 * One positive pay cheque request: cheque prefix and number, cheque date, payee, status and
 * amount, all kept as Strings as the server sends them.
 */
public class PPS_RequestModel {

    private String InstrPrefix;
    private String InstrNo;
    private String InstrDate;
    private String InFavour;
    private String InstrStatus;
    private String Amount;

    public PPS_RequestModel(String instrPrefix, String instrNo, String instrDate, String inFavour, String instrStatus, String amount) {
        InstrPrefix = instrPrefix;
        InstrNo = instrNo;
        InstrDate = instrDate;
        InFavour = inFavour;
        InstrStatus = instrStatus;
        Amount = amount;
    }

    public String getInstrPrefix() {
        return InstrPrefix;
    }

    public String getInstrNo() {
        return InstrNo;
    }

    public String getInstrDate() {
        return InstrDate;
    }

    public String getInFavour() {
        return InFavour;
    }

    public String getInstrStatus() {
        return InstrStatus;
    }

    public String getAmount() {
        return Amount;
    }
}
