package com.belmera.afterdrivingdriver.model;

/**
 * One brand of a ChosenBrandItem section (filled by Gson as part of it); url is the logo.
 */
public class BrandListItem {
    /**
     * 0 when the JSON has no id key.
     */
    private int id;
    private String name;
    private String url;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

}
