package com.belmera.afterdrivingdriver.utils;

import android.content.Context;
import android.location.LocationManager;

public class NetUtil {

    /** True when the gps or the network location provider is on. */
    public static boolean isLocationEnable(Context context) {
        // Only the provider switches are read; permission and whether a fix exists are not.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
