/*
 * Gson maps each search hit to a Result holding a name, a formatted address and a geometry whose
 * location holds latitude and longitude.
 */
package com.mm.neopanicguard.neopg.objects;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Google Places text search reply.
 */
public class AdressesGson {
    @SerializedName("results")
    public List<Result> results;

    public static class Result {
        @SerializedName("name")
        public String name;

        /**
         * The JSON key formatted_address fills a field with a different name, current_address.
         */
        @SerializedName("formatted_address")
        public String current_address;

        @SerializedName("geometry")
        public Geometry geometry;
    }

    public static class Geometry {
        @SerializedName("location")
        public Location location;
    }

    public static class Location {
        @SerializedName("lat")
        public double lat;

        @SerializedName("lng")
        public double lng;

        /**
         * Builds a new LatLng on every call; lat 51.5 and lng -0.12 give LatLng(51.5, -0.12).
         */
        public LatLng getlatLng() {
            return new LatLng(lat, lng);
        }
    }
}
