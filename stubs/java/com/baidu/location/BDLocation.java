// Stand-in for the Baidu location SDK, written for this app's calls: one fix with the address of the
// nearest place in the stand-in's place table.
package com.baidu.location;

import com.baidu.mapapi.search.core.PlaceTable;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final PlaceTable.Place place;

    BDLocation(int locType, double latitude, double longitude, PlaceTable.Place place) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.place = place;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return place.address;
    }

    public String getCity() {
        return place.city;
    }

    public String getCityCode() {
        return place.cityCode;
    }
}
