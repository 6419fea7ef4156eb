package com.norriria.neft;

import com.norriria.models.BranchDetail;

/**
 * Clicks in the IFSC search lists: a bank name, then one of that bank's branches.
 */
public interface OnSearchItemClickListeners {
    void bankItemClick(String bankName);

    void branchItemClick(BranchDetail branchDetail);
}
