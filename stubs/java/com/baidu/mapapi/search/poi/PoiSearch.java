// Stand-in for the Baidu search SDK, written for this app's calls: searches the stand-in's place table
// (keyword in name or address, ignoring case). A city search keeps the places of that city; when the
// keyword is found only in other cities the answer is AMBIGUOUS_KEYWORD. A nearby search keeps the
// places within the radius, nearest first. None found is RESULT_NOT_FOUND with no list. An empty
// keyword is refused (false, no result). Results come on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (option.keyword == null || option.keyword.isEmpty()) {
            return false;
        }
        List<PoiInfo> found = new ArrayList<>();
        boolean elsewhere = false;
        for (PlaceTable.Place p : PlaceTable.places()) {
            if (p.matches(option.keyword)) {
                if (option.city != null && (p.city.contains(option.city) || option.city.contains(p.city))) {
                    found.add(p.toPoiInfo());
                } else {
                    elsewhere = true;
                }
            }
        }
        post(found, elsewhere ? SearchResult.ERRORNO.AMBIGUOUS_KEYWORD : SearchResult.ERRORNO.RESULT_NOT_FOUND);
        return true;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option.keyword == null || option.keyword.isEmpty()) {
            return false;
        }
        final LatLng centre = option.location;
        List<PoiInfo> found = new ArrayList<>();
        for (PlaceTable.Place p : PlaceTable.places()) {
            if (p.matches(option.keyword) && DistanceUtil.getDistance(centre, p.location) <= option.radius) {
                found.add(p.toPoiInfo());
            }
        }
        Collections.sort(found, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(DistanceUtil.getDistance(centre, a.location),
                        DistanceUtil.getDistance(centre, b.location));
            }
        });
        post(found, SearchResult.ERRORNO.RESULT_NOT_FOUND);
        return true;
    }

    // Drops the listener and any result not yet delivered.
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void post(List<PoiInfo> found, SearchResult.ERRORNO errorWhenNone) {
        final PoiResult result = new PoiResult();
        if (found.isEmpty()) {
            result.error = errorWhenNone;
        } else {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.pois = found;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
    }
}
