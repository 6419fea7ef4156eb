/*
 * Pairs a complaint type's text with its code; both fields are public, so they can be set through
 * the constructor, the setters or directly.
 */
package com.norriria.billpayment;

public class ComplaintData {
    public String  ComplaintType,ComplaintTypeCode;
    public ComplaintData(){

    }
    public ComplaintData(String complType, String complTypeCode){
        this.ComplaintType = complType;
        this.ComplaintTypeCode = complTypeCode;
    }
    public String getComplaintType() {
        return ComplaintType;
    }

    public String getComplaintTypeCode() {
        return ComplaintTypeCode;

    }

    public void setComplaintType(String complaintType) {
        ComplaintType = complaintType;
    }

    public void setComplaintTypeCode(String complaintTypeCode) {
        ComplaintTypeCode = complaintTypeCode;
    }
}
