package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The danger zones of the user's organisation; also holds the login's footprint zones.
 */
public class DangerZonesResponseJson extends DefaultJsonResponse {
    @SerializedName("danger_zones")
    public List<DangerZoneObject> danger_zones;

    /**
     * Fills every zone's formatedCoords from the corners it was sent with.
     */
    public void parseCoords() {
        if (danger_zones == null) {
            return;
        }
        for (DangerZoneObject zone : danger_zones) {
            zone.parseCoords();
        }
    }
}
