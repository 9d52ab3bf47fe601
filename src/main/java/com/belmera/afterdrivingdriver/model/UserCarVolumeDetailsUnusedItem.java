package com.belmera.afterdrivingdriver.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * Coupon detail, read from the top level of the reply, with the dealers where it can be used.
 */
public class UserCarVolumeDetailsUnusedItem {
    private String serialNumber;
    private String brandName;
    private String serialName;
    private String expireStartDate;
    private String expireEndDate;
    private int money;
    private List<AgencysItem> agencys;

    public static UserCarVolumeDetailsUnusedItem parseJSON(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, UserCarVolumeDetailsUnusedItem.class);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getSerialName() {
        return serialName;
    }

    public String getExpireStartDate() {
        return expireStartDate;
    }

    public String getExpireEndDate() {
        return expireEndDate;
    }

    public int getMoney() {
        return money;
    }

    public List<AgencysItem> getAgencys() {
        return agencys;
    }

}
