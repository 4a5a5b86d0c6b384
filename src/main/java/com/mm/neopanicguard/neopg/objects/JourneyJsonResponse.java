/*
 * Journey reply: the common envelope plus a journeyId, which is null when the server omits it.
 */
package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

public class JourneyJsonResponse extends DefaultJsonResponse {
    @SerializedName("journeyId")
    public Integer journeyId;
}
