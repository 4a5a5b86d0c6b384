/*
 * Holds the evidence button settings that Gson reads from enabled, buttonName, buttonIconUrl and
 * videoDuration, plus a Drawable attached afterwards through setDrawable.
 */
package com.mm.neopanicguard.neopg.objects.login;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

public class OAuthEvidences
{
    /**
     * Kept as the raw int from the JSON and read as 0 when the key is absent; unlike
     * OAuthData.getInReachEnabled, no boolean helper is given here.
     */
    @SerializedName("enabled")
    private int mEnabled;
    @SerializedName("buttonName")
    private String mButtonName;
    @SerializedName("buttonIconUrl")
    private String mButtonIconUrl;
    @SerializedName("videoDuration")
    private int mVideoDuration;

    /**
     * Marked transient, so Gson skips it in both directions, and a freshly parsed object has it
     * null until setDrawable is called; toString also leaves it out.
     */
    transient private Drawable mDrawable;

    public int getEnabled() {
        return mEnabled;
    }

    public String getButtonName()
    {
        return mButtonName;
    }

    public String getButtonIconUrl()
    {
        return mButtonIconUrl;
    }

    public int getVideoDuration()
    {
        return mVideoDuration;
    }

    public void setEnabled(int enabled) {
        mEnabled = enabled;
    }

    public void setButtonName(String buttonName) {
        mButtonName = buttonName;
    }

    public void setButtonIconUrl(String buttonIconUrl) {
        mButtonIconUrl = buttonIconUrl;
    }

    public void setVideoDuration(int videoDuration) {
        mVideoDuration = videoDuration;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    @Override
    public String toString()
    {
        return "OAuthEvidences{" +
                "mEnabled=" + mEnabled +
                ", mButtonName='" + mButtonName + '\'' +
                ", mButtonIconUrl='" + mButtonIconUrl + '\'' +
                ", mVideoDuration=" + mVideoDuration +
                '}';
    }
}
