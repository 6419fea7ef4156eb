/*
 * Holds one cancellable MMID entry as plain strings. The setters fill it, and getters read back
 * the MMID, remitter account, remitter name, status and transaction date. Each field is null until
 * its setter runs.
 */
package com.norriria.models;

/**
 * One MMID of the customer that can be cancelled, as listed by get-customer-mmid-list.
 */
public class IMPSCancelMMIDData {

    /**
     * Status and TransDate are kept as the server's strings; nothing here parses or checks them.
     */
    private String Status;
    private String RemAccNo;
    private String TransDate;
    private String Mmid;
    private String RemName;
    private String SenderID;
    private String RemIFSC;
    private String RemMobNo;

    public String getMmid() {
        return Mmid;
    }

    public String getRemAccNo() {
        return RemAccNo;
    }

    public String getRemName() {
        return RemName;
    }

    public String getStatus() {
        return Status;
    }

    public String getTransDate() {
        return TransDate;
    }

    public void setMmid(String mmid) {
        Mmid = mmid;
    }

    public void setRemAccNo(String remAccNo) {
        RemAccNo = remAccNo;
    }

    public void setRemIFSC(String remIFSC) {
        RemIFSC = remIFSC;
    }

    public void setRemMobNo(String remMobNo) {
        RemMobNo = remMobNo;
    }

    public void setRemName(String remName) {
        RemName = remName;
    }

    public void setSenderID(String senderID) {
        SenderID = senderID;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setTransDate(String transDate) {
        TransDate = transDate;
    }
}
