package com.norriria.models;

import java.io.Serializable;
import java.util.List;

/**
 * One loan of the demand processing list, filled by Gson from an element of
 * "demandProcessingList": {"productName", "acNo", "demandDetailsList": [ ... ]}. The JSON keys are
 * the field names.
 */
public class DemandRecovery {

    private String productName;
    private String acNo;
    private List<DemandDetails> demandDetailsList;

    public String getAcNo() {
        return acNo;
    }

    public List<DemandDetails> getDemandDetailsList() {
        return demandDetailsList;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * One month's demand of the loan and what was recovered of it. processDate is "M/d/yyyy".
     * Serializable because the list travels as the "LIST" extra.
     */
    public static class DemandDetails implements Serializable {

        private String processDate;
        private double totalDue;
        private double principalAmount;
        private double interestAmount;
        private double otherAmt;
        private double fineAmt;
        private double discount;
        private double recoveredPrnAmt;
        private double recoveredInterestAmt;
        private double recoveredOtherAmt;
        private double recoveredFineAmt;
        private double recoveredTotalDue;

        public double getDiscount() {
            return discount;
        }

        public double getFineAmt() {
            return fineAmt;
        }

        public double getInterestAmount() {
            return interestAmount;
        }

        public double getOtherAmt() {
            return otherAmt;
        }

        public double getPrincipalAmount() {
            return principalAmount;
        }

        public String getProcessDate() {
            return processDate;
        }

        public double getRecoveredFineAmt() {
            return recoveredFineAmt;
        }

        public double getRecoveredInterestAmt() {
            return recoveredInterestAmt;
        }

        public double getRecoveredOtherAmt() {
            return recoveredOtherAmt;
        }

        public double getRecoveredPrnAmt() {
            return recoveredPrnAmt;
        }

        public double getRecoveredTotalDue() {
            return recoveredTotalDue;
        }

        public double getTotalDue() {
            return totalDue;
        }
    }
}
