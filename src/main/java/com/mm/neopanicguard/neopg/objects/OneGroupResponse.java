package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One emergency contact group. active is 1 or 0 (null when the server leaves it out); isOpened is
 * whether the group is expanded on screen.
 */
public class OneGroupResponse implements Serializable {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("active")
    public Integer active;

    @SerializedName("is_default")
    public Integer is_default;

    @SerializedName("created")
    public String created;

    public transient boolean isOpened;

    public boolean isDefaultGroup() {
        return is_default != null && is_default == 1;
    }
}
