/*
 * The user's emergency contacts, wrapped in the server's common reply envelope.
 */
package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

public class EmergencyContactsResponseJson extends DefaultJsonResponse {
    @SerializedName("contacts")
    public OneContactResponse[] contacts;
}
