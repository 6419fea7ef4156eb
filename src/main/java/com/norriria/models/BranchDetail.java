package com.norriria.models;

/**
 * One branch of a bank in the IFSC search: its name and IFSC code.
 */
public class BranchDetail {

    private String BranchName;
    private String IFSC;

    public String getBranchName() {
        return BranchName;
    }

    public String getIFSC() {
        return IFSC;
    }

    public void setBranchName(String branchName) {
        BranchName = branchName;
    }

    public void setIFSC(String IFSC) {
        this.IFSC = IFSC;
    }
}
