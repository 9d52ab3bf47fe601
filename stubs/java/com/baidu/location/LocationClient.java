// Stand-in for the Baidu location SDK, written for this app's calls. The device is Android's
// LocationManager: gps and network fixes become BDLocations (types 61 and 161) carrying the address,
// city and city code of the nearest place in the stand-in's place table, delivered on the main looper.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private BDLocation last;

    private final LocationListener deviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(toBDLocation(location));
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        List<String> providers = manager.getAllProviders();
        if (option.openGps && providers.contains(LocationManager.GPS_PROVIDER)) {
            // The scan span goes straight to LocationManager as the minimum time, so a span under
            // 1000 ms (0 by default) gives continuing updates here. The Baidu SDK locates only
            // once for such a span.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0,
                    deviceListener, Looper.getMainLooper());
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, option.scanSpan, 0,
                    deviceListener, Looper.getMainLooper());
        }
    }

    public void stop() {
        started = false;
        manager.removeUpdates(deviceListener);
        handler.removeCallbacksAndMessages(null);
    }

    // Re-delivers the last fix; 1 and nothing when not started.
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        final BDLocation fix = last;
        if (fix != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(fix);
                }
            });
        }
        return 0;
    }

    private BDLocation toBDLocation(Location l) {
        int type = LocationManager.GPS_PROVIDER.equals(l.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        LatLng point = new LatLng(l.getLatitude(), l.getLongitude());
        // Coordinates pass through unchanged. The Baidu SDK converts them to the coordinate type
        // set in the option.
        return new BDLocation(type, point.latitude, point.longitude, PlaceTable.nearest(point));
    }

    private void deliver(BDLocation location) {
        last = location;
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
