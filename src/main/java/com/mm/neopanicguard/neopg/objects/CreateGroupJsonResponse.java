package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a new contact group: the id the server gave it.
 */
public class CreateGroupJsonResponse extends DefaultJsonResponse {
    @SerializedName("id")
    public String id;
}
