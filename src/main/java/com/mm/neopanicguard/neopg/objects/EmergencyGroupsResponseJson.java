/*
 * The user's emergency contact groups, wrapped in the server's common reply envelope.
 */
package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

public class EmergencyGroupsResponseJson extends DefaultJsonResponse {
    @SerializedName("groups")
    public OneGroupResponse[] groups;
}
