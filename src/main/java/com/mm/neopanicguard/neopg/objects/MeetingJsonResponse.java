/*
 * Meeting reply: the common envelope plus a meetingId, which is null when the server omits it.
 */
package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

public class MeetingJsonResponse extends DefaultJsonResponse {
    @SerializedName("meetingId")
    public Integer meetingId;
}
