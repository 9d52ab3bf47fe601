package com.belmera.afterdrivingdriver.model;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * One finished order of the course list; the same fields as a current order.
 */
public class CourseItem extends MeetEmperorItem {

    public static CourseItem parseJSON(JSONObject json) {
        Gson gson = new Gson();
        // Parsing into CourseItem.class makes the result a CourseItem; all its fields come from
        // MeetEmperorItem.
        return gson.fromJson(json.toString(), CourseItem.class);
    }
}
