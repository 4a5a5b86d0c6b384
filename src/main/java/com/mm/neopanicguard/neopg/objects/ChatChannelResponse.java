package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

/**
 * The chat access token and the sid of the user's channel.
 */
public class ChatChannelResponse extends DefaultJsonResponse {
    @SerializedName("token")
    public String token;

    @SerializedName("sid")
    public String sid;
}
