package com.belmera.afterdrivingdriver.model;

import com.google.gson.Gson;

/**
 * Upload reply: url where the server serves the picture.
 */
public class LoadingImageItem {
    private String url;

    public static LoadingImageItem parseJSON(String json) {
        Gson gson = new Gson();
        // url is null when the reply has no url key.
        return gson.fromJson(json, LoadingImageItem.class);
    }

    public String getUrl() {
        return url;
    }

}
