package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

/**
 * Name and avatar of one chat channel member.
 */
public class ChannelMemberResponse extends DefaultJsonResponse {
    @SerializedName("firstname")
    public String firstname;

    @SerializedName("lastname")
    public String lastname;

    @SerializedName("avatar")
    public String avatar;
}
