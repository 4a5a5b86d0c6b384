package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A kind of report the user can send, from the app settings; passed to the report screen.
 */
public class ReportCategory implements Serializable {
    @SerializedName("id")
    public int id;

    @SerializedName("title")
    public String title;

    @SerializedName("icon")
    public String icon;
}
