package com.belmera.afterdrivingdriver.model;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * One car series of a brand; Gson fills the fields from the JSON keys of the same names.
 */
public class ChosenCarTypeItem {
    private int serialId;
    private String serialName;
    private String serialUrl;

    public static ChosenCarTypeItem parseJSON(JSONObject json) {
        Gson gson = new Gson();
        // The JSONObject is turned back into text for Gson. Missing keys leave 0 or null, and a
        // new Gson is built on each call.
        return gson.fromJson(json.toString(), ChosenCarTypeItem.class);
    }

    public int getSerialId() {
        return serialId;
    }

    public String getSerialName() {
        return serialName;
    }

    public String getSerialUrl() {
        return serialUrl;
    }

}
