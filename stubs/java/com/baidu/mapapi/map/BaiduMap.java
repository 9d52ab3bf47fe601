// Stand-in for the Baidu map SDK, written for this app's calls: the status, info window and status
// listener of a MapView. No tiles and no location dot are drawn.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Beijing at city zoom until moved.
    MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    OnMapStatusChangeListener listener;
    InfoWindow window;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.listener = listener;
    }

    // Moves at once; the finish is reported on the main looper, as after an animation.
    public void animateMapStatus(MapStatusUpdate update) {
        setStatus(update.status);
        final MapStatus s = status;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onMapStatusChangeFinish(s);
                }
            }
        });
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        hideInfoWindow();
        if (infoWindow.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) infoWindow.view.getParent()).removeView(infoWindow.view);
        }
        window = infoWindow;
        view.addView(infoWindow.view);
    }

    public void hideInfoWindow() {
        if (window != null) {
            view.removeView(window.view);
            window = null;
        }
    }

    void setStatus(MapStatus s) {
        status = s;
        view.requestLayout();
    }
}
