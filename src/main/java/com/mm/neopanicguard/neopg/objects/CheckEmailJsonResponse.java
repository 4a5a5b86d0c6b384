/*
 * Reply to an e-mail check: the common envelope plus the taken flag.
 */
package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

public class CheckEmailJsonResponse extends DefaultJsonResponse {
    @SerializedName("taken")
    public boolean taken;
}
