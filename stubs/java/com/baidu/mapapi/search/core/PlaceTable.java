// Part of the stand-in for the Baidu SDK (not in the real one): the places that location, reverse
// geocoding and place search answer from, read once from the resource baidu_places.tsv
// (name, address, city, city code, latitude, longitude; tab-separated, # starts a comment).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlaceTable {
    public static class Place {
        public final String name;
        public final String address;
        public final String city;
        public final String cityCode;
        public final LatLng location;

        Place(String[] f) {
            name = f[0];
            address = f[1];
            city = f[2];
            cityCode = f[3];
            location = new LatLng(Double.parseDouble(f[4]), Double.parseDouble(f[5]));
        }

        // Keyword found, ignoring case, in the name or the address.
        public boolean matches(String keyword) {
            String k = keyword.toLowerCase(Locale.ROOT);
            return name.toLowerCase(Locale.ROOT).contains(k) || address.toLowerCase(Locale.ROOT).contains(k);
        }

        public PoiInfo toPoiInfo() {
            PoiInfo p = new PoiInfo();
            p.name = name;
            p.address = address;
            p.city = city;
            p.location = location;
            return p;
        }
    }

    private static List<Place> places;

    public static synchronized List<Place> places() {
        if (places == null) {
            InputStream in = PlaceTable.class.getResourceAsStream("/baidu_places.tsv");
            if (in == null) {
                throw new IllegalStateException("baidu_places.tsv is not on the class path");
            }
            List<Place> list = new ArrayList<>();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
                String line;
                while ((line = r.readLine()) != null) {
                    if (!line.trim().isEmpty() && !line.startsWith("#")) {
                        list.add(new Place(line.split("\t")));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            places = list;
        }
        return places;
    }

    public static Place nearest(LatLng point) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place p : places()) {
            double d = DistanceUtil.getDistance(point, p.location);
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        return best;
    }
}
