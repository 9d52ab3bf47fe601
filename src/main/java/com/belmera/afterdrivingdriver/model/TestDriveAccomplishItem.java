/*
 * Parses the get-off reply text straight into fields with Gson, matching JSON keys to field names,
 * and exposes them through getters.
 */
package com.belmera.afterdrivingdriver.model;

import com.google.gson.Gson;

/**
 * Get-off reply: isBeyondPrice 1 means fees beyond the free distance are due, 2 means the
 * order is finished.
 */
public class TestDriveAccomplishItem {
    /**
     * A missing key leaves 0, which is neither of the two meanings.
     */
    private int isBeyondPrice;
    private double beyondFreePrice;
    private double basePrice;
    /**
     * Duration and distance arrive as text and are kept unparsed.
     */
    private String duration;
    private String km;

    public static TestDriveAccomplishItem parseJSON(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, TestDriveAccomplishItem.class);
    }

    public int getIsBeyondPrice() {
        return isBeyondPrice;
    }

    public double getBeyondFreePrice() {
        return beyondFreePrice;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public String getDuration() {
        return duration;
    }

    public String getKm() {
        return km;
    }

}
