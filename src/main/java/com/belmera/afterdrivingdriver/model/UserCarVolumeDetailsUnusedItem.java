package com.belmera.afterdrivingdriver.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * Coupon detail, read from the top level of the reply, with the dealers where it can be used.
 */
public class UserCarVolumeDetailsUnusedItem extends UserCarVolumeUnusedItem {
    /**
     * null when the reply has no agencys key; the dealer adapter reads a null list as empty.
     */
    private List<AgencysItem> agencys;

    public static UserCarVolumeDetailsUnusedItem parseJSON(String json) {
        Gson gson = new Gson();
        // The inherited coupon fields are filled from the same top-level object.
        return gson.fromJson(json, UserCarVolumeDetailsUnusedItem.class);
    }

    public List<AgencysItem> getAgencys() {
        return agencys;
    }

}
