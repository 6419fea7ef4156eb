package com.norriria.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of /feedback/complaint-categories/, filled by Gson: {"status": true, "data": [{"id",
 * "name", "subItems": [{"id", "name"}]}]}. Each category lists its sub-issues.
 */
public class ComplaintDetails {

    private boolean status;
    private ArrayList<ComplaintType> data;

    public ArrayList<ComplaintType> getData() {
        return data;
    }

    public boolean isStatus() {
        return status;
    }

    public static class ComplaintType {

        private int id;
        private String name;
        private ArrayList<ComplaintSubType> subItems;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public ArrayList<ComplaintSubType> getSubItems() {
            return subItems;
        }
    }

    /**
     * Serializable because the list of a category travels to SubIssuesActivity as the "subItems"
     * extra.
     */
    public static class ComplaintSubType implements Serializable {

        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
