package com.mm.neopanicguard.neopg.objects;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A danger zone (or a footprint zone): a named polygon in a coloured group. The server sends the
 * corners as "coords", a list of {"lat", "lng"}; parseCoords of the holding response turns them
 * into formatedCoords, which the map and the zone checks read.
 */
public class DangerZoneObject {
    @SerializedName("name")
    public String name;

    @SerializedName("group")
    public Group group;

    @SerializedName("coords")
    public List<Coord> coords;

    public transient ArrayList<LatLng> formatedCoords = new ArrayList<>();

    public static class Group {
        @SerializedName("name")
        public String name;

        @SerializedName("rgb_color")
        public String rgb_color;
    }

    public static class Coord {
        @SerializedName("lat")
        public double lat;

        @SerializedName("lng")
        public double lng;
    }

    void parseCoords() {
        formatedCoords = new ArrayList<>();
        if (coords != null) {
            for (Coord coord : coords) {
                formatedCoords.add(new LatLng(coord.lat, coord.lng));
            }
        }
    }
}
