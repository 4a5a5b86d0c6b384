package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the avatar upload: where the new picture lives.
 */
public class AvatarResponse extends DefaultJsonResponse {
    @SerializedName("url")
    public String url;
}
