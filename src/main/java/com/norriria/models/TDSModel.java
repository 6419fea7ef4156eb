package com.norriria.models;

/**
 * One TDS exemption: the financial year and the exemption type.
 */
public class TDSModel {

    private String FinYear;
    private String Type;

    public String getFinYear() {
        return FinYear;
    }

    public String getType() {
        return Type;
    }

    public void setFinYear(String finYear) {
        FinYear = finYear;
    }

    public void setType(String type) {
        Type = type;
    }
}
