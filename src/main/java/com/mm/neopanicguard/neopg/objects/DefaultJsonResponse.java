package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every reply of the app's own server: "success", the "error" list and an optional
 * "message". Business errors come with success false.
 */
public class DefaultJsonResponse {
    @SerializedName("success")
    public boolean success;

    @SerializedName("error")
    public String[] error;

    @SerializedName("message")
    public String message;

    public boolean isSuccess() {
        return success;
    }

    /**
     * The errors joined one per line; the message when the reply carries no errors.
     */
    public String flatError() {
        if (error == null || error.length == 0) {
            return message;
        }
        StringBuilder builder = new StringBuilder();
        for (String e : error) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(e);
        }
        return builder.toString();
    }
}
