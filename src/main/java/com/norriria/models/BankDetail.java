package com.norriria.models;

/**
 * Bank name and branch name of an IFSC lookup. Both are plain Strings, set without checks.
 */
public class BankDetail {

    private String Name;
    private String BranchName;

    public String getBranchName() {
        return BranchName;
    }

    public String getName() {
        return Name;
    }

    public void setBranchName(String branchName) {
        BranchName = branchName;
    }

    public void setName(String name) {
        Name = name;
    }
}
