package com.belmera.afterdrivingdriver.model;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * One used car coupon; Gson fills the fields from the JSON keys of the same names.
 */
public class UserCarVolumeUseItem {
    private String serialNumber;
    private String brandName;
    private String serialName;
    private String expireStartDate;
    private String expireEndDate;
    private int money;

    public static UserCarVolumeUseItem parseJSON(JSONObject json) {
        Gson gson = new Gson();
        return gson.fromJson(json.toString(), UserCarVolumeUseItem.class);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getSerialName() {
        return serialName;
    }

    public String getExpireStartDate() {
        return expireStartDate;
    }

    public void setExpireStartDate(String expireStartDate) {
        this.expireStartDate = expireStartDate;
    }

    public String getExpireEndDate() {
        return expireEndDate;
    }

    public void setExpireEndDate(String expireEndDate) {
        this.expireEndDate = expireEndDate;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

}
