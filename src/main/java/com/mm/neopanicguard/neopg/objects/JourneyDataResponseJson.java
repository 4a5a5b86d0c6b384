/*
 * Wraps the saved places, whose coordinates arrive as strings, in the common reply envelope.
 */
package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

/**
 * The user's saved places.
 */
public class JourneyDataResponseJson extends DefaultJsonResponse {
    @SerializedName("places")
    public PlaceFromXml[] places;
}
