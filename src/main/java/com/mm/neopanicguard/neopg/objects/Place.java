package com.mm.neopanicguard.neopg.objects;

import com.google.android.gms.maps.model.LatLng;

/**
 * A journey point on the client. id is the saved place's id, or -1 for a point that is not saved;
 * a point still at (0,0) is unset.
 */
public class Place {
    public int id = -1;
    public String name = "";
    public String address = "";
    public LatLng latLng = new LatLng(0, 0);

    public void setPlace(int id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public boolean valid() {
        return latLng != null && !latLng.equals(new LatLng(0, 0));
    }
}
