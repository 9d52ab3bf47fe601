package com.belmera.afterdrivingdriver.model;

import com.google.gson.Gson;

/**
 * Order details, read from the top level of the reply; url is the route picture, price is
 * empty for a free drive.
 */
public class OrderdetailItem {
    /**
     * 0 when the reply has no status key.
     */
    private int status;
    private String username;
    private String userPhone;
    private String startTime;
    private String startLine;
    private String endLine;
    private String url;
    /**
     * Kept as text, just as the reply sends it.
     */
    private String price;

    public static OrderdetailItem parseJSON(String json) {
        Gson gson = new Gson();
        // Fields are read from the reply's top level, not from a nested object.
        return gson.fromJson(json, OrderdetailItem.class);
    }

    public int getStatus() {
        return status;
    }

    public String getUsername() {
        return username;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStartLine() {
        return startLine;
    }

    public String getEndLine() {
        return endLine;
    }

    public String getUrl() {
        return url;
    }

    public String getPrice() {
        return price;
    }

}
