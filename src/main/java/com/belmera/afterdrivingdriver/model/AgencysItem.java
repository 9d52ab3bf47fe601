package com.belmera.afterdrivingdriver.model;

/**
 * One dealer of a coupon detail (filled by Gson as part of UserCarVolumeDetailsUnusedItem).
 */
public class AgencysItem {
    /**
     * Gson sets these by reflection from the same-named JSON keys; there are no setters.
     */
    private String name;
    private String address;
    private String phone;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

}
