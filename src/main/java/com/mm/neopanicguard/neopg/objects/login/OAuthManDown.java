/*
 * Holds the man-down tuning values that Gson reads from mandownSensitivity, fallingSeconds and
 * fallingSenstivity, with plain getters and setters and @Expose on every field.
 */
package com.mm.neopanicguard.neopg.objects.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OAuthManDown
{
    @Expose
    @SerializedName("mandownSensitivity")
    private int mMandownSensitivity;
    /**
     * A double, so a fractional value such as 1.5 in the JSON is kept as given.
     */
    @Expose
    @SerializedName("fallingSeconds")
    private double mFallingSeconds;
    /**
     * The JSON key is spelled fallingSenstivity, and the field, getter and setter all repeat that
     * spelling; changing the annotation would stop the value from being read.
     */
    @Expose
    @SerializedName("fallingSenstivity")
    private int mFallingSenstivity;

    public int getMandownSensitivity()
    {
        return mMandownSensitivity;
    }

    public double getFallingSeconds()
    {
        return mFallingSeconds;
    }

    public int getFallingSenstivity()
    {
        return mFallingSenstivity;
    }

    public void setMandownSensitivity(int mandownSensitivity) {
        mMandownSensitivity = mandownSensitivity;
    }

    public void setFallingSeconds(double fallingSeconds) {
        mFallingSeconds = fallingSeconds;
    }

    public void setFallingSenstivity(int fallingSenstivity) {
        mFallingSenstivity = fallingSenstivity;
    }

    /**
     * Wraps each number in quotes, so a fallingSeconds of 1.5 prints as '1.5'.
     */
    @Override
    public String toString() {
        return "OAuthManDown{" +
                "mMandownSensitivity='" + mMandownSensitivity + '\'' +
                ", mFallingSeconds='" + mFallingSeconds + '\'' +
                ", mFallingSenstivity='" + mFallingSenstivity + '\'' +
                '}';
    }
}
