package com.belmera.afterdrivingdriver.model;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * One used car coupon; the same fields as an unused one.
 */
public class UserCarVolumeUseItem extends UserCarVolumeUnusedItem {

    public static UserCarVolumeUseItem parseJSON(JSONObject json) {
        Gson gson = new Gson();
        // Parsing into this class makes the result a UserCarVolumeUseItem with the inherited
        // fields filled.
        return gson.fromJson(json.toString(), UserCarVolumeUseItem.class);
    }
}
