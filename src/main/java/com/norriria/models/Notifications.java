package com.norriria.models;

/**
 * One stored push notification. The type is 1 for a payment request, 2 for a PCA statement and 3
 * for other messages; nid is the database row id, set after construction.
 */
public class Notifications {

    private int nid;
    private String from;
    private String message;
    private String mid;
    private String refCaption;
    private String refNos;
    private String amount;
    private int notificationType;

    public Notifications(String from, String message, String mid, String refCaption, String refNos,
                         String amount, int notificationType) {
        this.from = from;
        this.message = message;
        this.mid = mid;
        this.refCaption = refCaption;
        this.refNos = refNos;
        this.amount = amount;
        this.notificationType = notificationType;
    }

    public String getFrom() {
        return from;
    }

    public String getMessage() {
        return message;
    }

    public String getMid() {
        return mid;
    }

    public String getRefCaption() {
        return refCaption;
    }

    public String getRefNos() {
        return refNos;
    }

    public String getAmount() {
        return amount;
    }

    public int getNid() {
        return nid;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }
}
