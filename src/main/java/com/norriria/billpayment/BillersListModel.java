/*
 * Holds one biller row from the get_billers reply: its id, display name and the AcceptsAdhoc,
 * BlrSupportBillValidation, FieldId and FetchRequirement strings. GetBillers builds one per entry
 * and hands the list to BillersRecyclerviewAdapter. All values stay as strings exactly as the
 * server sent them.
 */
package com.norriria.billpayment;

public class BillersListModel {
    private String BillerId;
    private String BillerName;
    private String AcceptsAdhoc;
    private String BlrSupportBillValidation;
    private String FieldId;
    private String FetchRequirement;


    /**
     * Arguments must follow this order; GetBillers passes a FieldId taken from the reply's top
     * level, not from the entry.
     */
    public BillersListModel(String billerId, String billerName, String acceptsAdhoc, String blrSupportBillValidation, String fieldId, String fetchRequirement){
        this.BillerId=billerId;
        this.BillerName = billerName;
        this.AcceptsAdhoc = acceptsAdhoc;
        this.BlrSupportBillValidation = blrSupportBillValidation;
        this.FieldId = fieldId;
        this.FetchRequirement = fetchRequirement;
    }

    public String getAcceptsAdhoc() {
        return AcceptsAdhoc;
    }

    public String getBillerId() {
        return BillerId;
    }

    public String getBillerName() {
        return BillerName;
    }

    public String getBlrSupportBillValidation() {
        return BlrSupportBillValidation;
    }

    public String getFetchRequirement() {
        return FetchRequirement;
    }

    public String getFieldId() {
        return FieldId;
    }

    public void setAcceptsAdhoc(String acceptsAdhoc) {
        AcceptsAdhoc = acceptsAdhoc;
    }

    public void setBillerId(String billerId) {
        BillerId = billerId;
    }

    public void setBillerName(String billerName) {
        BillerName = billerName;
    }

    public void setBlrSupportBillValidation(String blrSupportBillValidation) {
        BlrSupportBillValidation = blrSupportBillValidation;
    }

    public void setFetchRequirement(String fetchRequirement) {
        FetchRequirement = fetchRequirement;
    }

    public void setFieldId(String fieldId) {
        FieldId = fieldId;
    }
}
