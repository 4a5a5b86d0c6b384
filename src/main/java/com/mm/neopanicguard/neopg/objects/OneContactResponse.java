package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One emergency contact as the server lists it. groups holds the ids of the groups it belongs to;
 * current is the group it is shown under on the contacts screen (not sent by the server).
 */
public class OneContactResponse implements Serializable {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("email")
    public String email;

    @SerializedName("phone")
    public String phone;

    @SerializedName("mobile_country_code")
    public String mobile_country_code;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("groups")
    public ArrayList<String> groups = new ArrayList<>();

    public transient OneGroupResponse current;
}
