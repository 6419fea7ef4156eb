package com.norriria.models;

/**
 * One entry of the recent activity log: what was done, from which terminal, and when.
 */
public class Recent {

    private String ActivityName;
    private String TerminalID;
    private String VisitedTime;

    public String getActivityName() {
        return ActivityName;
    }

    public String getTerminalID() {
        return TerminalID;
    }

    public String getVisitedTime() {
        return VisitedTime;
    }

    public void setActivityName(String activityName) {
        ActivityName = activityName;
    }

    public void setTerminalID(String terminalID) {
        TerminalID = terminalID;
    }

    public void setVisitedTime(String visitedTime) {
        VisitedTime = visitedTime;
    }
}
