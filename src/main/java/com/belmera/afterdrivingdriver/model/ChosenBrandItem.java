/*
 * Holds one group of brands that share a first character. It is built from a JSONObject by turning
 * it into a string and letting Gson fill firstChar and brandList by field name.
 */
package com.belmera.afterdrivingdriver.model;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class ChosenBrandItem {
    private String firstChar;
    private List<BrandListItem> brandList;
        /**
         * Gson leaves fields that are missing from the JSON as null, so getBrandList can return
         * null.
         */
        public static ChosenBrandItem parseJSON(JSONObject json){
        Gson gson = new Gson();
        return gson.fromJson(json.toString(), ChosenBrandItem.class);
    }

    public String getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(String firstChar) {
        this.firstChar = firstChar;
    }

    public List<BrandListItem> getBrandList() {
        return brandList;
    }

    public void setBrandList(List<BrandListItem> brandList) {
        this.brandList = brandList;
    }

}
