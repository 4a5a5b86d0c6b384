/*
 * Gson fills every field as a string; the getters turn the id and the coordinates into numbers
 * each time they are read.
 */
package com.mm.neopanicguard.neopg.objects;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * A saved place as the server lists it; coordinates come as decimal strings.
 */
public class PlaceFromXml {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("address")
    public String address;

    @SerializedName("lat")
    public String lat;

    @SerializedName("lng")
    public String lng;

    /**
     * Integer.parseInt throws NumberFormatException for a null or non-numeric id.
     */
    public int getId() {
        return Integer.parseInt(id);
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Double.parseDouble throws NullPointerException for a missing lat or lng and
     * NumberFormatException for non-numeric text. For example, "51.5" and "-0.12" give
     * LatLng(51.5, -0.12).
     */
    public LatLng getLatLng() {
        return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
    }
}
