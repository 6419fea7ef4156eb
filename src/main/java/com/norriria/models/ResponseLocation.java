package com.norriria.models;

import java.util.List;

/**
 * Reply of get-nearby-atm / get-nearby-branch, filled by Gson: {"status": true, "places":
 * [{"Lat", "Long", "Location", "Distance"}]}. The place keys follow the request's Lat/Long/Location
 * fields; coordinates are decimal strings.
 */
public class ResponseLocation {

    private boolean status;
    private List<Places> places;

    public List<Places> getPlaces() {
        return places;
    }

    public boolean isStatus() {
        return status;
    }

    public static class Places {

        private String Lat;
        private String Long;
        private String Location;
        private String Distance;

        public String getDistance() {
            return Distance;
        }

        public String getLat() {
            return Lat;
        }

        public String getLocation() {
            return Location;
        }

        public String getLong() {
            return Long;
        }
    }
}
