package com.belmera.afterdrivingdriver.model;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * One finished order of the course list; Gson fills the fields from the same-named JSON keys.
 */
public class CourseItem {
    private int id;
    private String startTime;
    private int status;
    private String startLine;
    private String endLine;
    private String brandName;
    private String seriesName;
    private String modelName;
    private Double basePrice;

    public static CourseItem parseJSON(JSONObject json) {
        Gson gson = new Gson();
        return gson.fromJson(json.toString(), CourseItem.class);
    }

    public int getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getStartLine() {
        return startLine;
    }

    public String getEndLine() {
        return endLine;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public String getModelName() {
        return modelName;
    }

    public Double getBasePrice() {
        return basePrice;
    }

}
