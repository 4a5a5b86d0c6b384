/*
 * Holds app branding and feature switches taken from the session's settings data: setup reads the
 * custom top bar colour, font colour, logo URL and feature string, and the getters then serve
 * those values. Until setup runs, both colours are 0, the logo URL is null and the feature map is
 * empty, so hasFeature answers false for every key. Feature entries are stored as 1 or null, and
 * hasFeature treats a null value the same as a missing key.
 */
package com.mm.neopanicguard.neopg;

import android.graphics.Color;

import com.mm.neopanicguard.neopg.cache.Session;

import org.androidannotations.annotations.EBean;

import java.util.HashMap;
import java.util.Map;

@EBean(scope = EBean.Scope.Singleton)
public class RemoteConfig {
    public int getFontColor() {
        return mFontColor;
    }

    public int getTopBarColor() {
        return mTopBarColor;
    }

    private int mFontColor;
    private int mTopBarColor;

    public String getLogoUrl() {
        return mLogoUrl;
    }

    private String mLogoUrl;
    private Map<String, Integer> mFeatures = new HashMap<>();
    public Map<String, Integer> getFeatures() {
        return mFeatures;
    }

    /**
     * True only when the map holds a non-null value for the key. Setup stores null for disabled
     * features, so a key that is present with a null value still counts as off.
     */
    public boolean hasFeature(String feature) {
        return getFeatures() != null && getFeatures().get(feature) != null;
    }

    // Panic buttons
    public static final String BTN_JOURNEY = "journey";
    public static final String BTN_MEETING = "meeting";
    public static final String BTN_REPORT = "report";
    public static final String BTN_FILE_WALLET = "file_wallet";

    public static final String EC_FEATURE = "ec";

    // Man Down
    public static final String MANDOWN_FEATURE = "mandown";

    // Panic Button
    public static final String PANIC_BUTTON = "panic_button";

    /**
     * Each field is overwritten only when its setting is non-null, so a second call keeps earlier
     * values for any setting that is now missing. Color.parseColor throws IllegalArgumentException
     * on a string it cannot parse, and the fields handled after that point stay unset.
     */
    public void setup () {
        String custom_app_top_bar_bg_color = Session.getInstance().getSettingsData().custom_app_top_bar_bg_color;
        String custom_app_font_color = Session.getInstance().getSettingsData().custom_app_font_color;
        String custom_app_logo = Session.getInstance().getSettingsData().custom_app_logo;
        String custom_app_features = Session.getInstance().getSettingsData().custom_app_features;

        if (custom_app_top_bar_bg_color != null) {
            mTopBarColor = Color.parseColor(custom_app_top_bar_bg_color);
        }
        if (custom_app_font_color != null) {
            mFontColor = Color.parseColor(custom_app_font_color);
        }
        if (custom_app_logo != null) {
            mLogoUrl = custom_app_logo;
        }
        if (custom_app_features != null) {
                // Matching is by substring. A feature string of "journey,ec" gives journey 1 and
                // ec 1, and gives null for meeting, report, mandown and panic_button.
                mFeatures.put(BTN_JOURNEY, custom_app_features.contains("journey") ? 1 : null);
                mFeatures.put(BTN_MEETING, custom_app_features.contains("meeting") ? 1 : null);
                mFeatures.put(BTN_REPORT, custom_app_features.contains("report") ? 1 : null);

                // The file wallet entry is removed on every call that has a feature string, so
                // hasFeature(BTN_FILE_WALLET) is false afterwards.
                mFeatures.remove(BTN_FILE_WALLET);
                mFeatures.put(EC_FEATURE, custom_app_features.contains("ec") ? 1 : null);
                mFeatures.put(MANDOWN_FEATURE, custom_app_features.contains("mandown") ? 1 : null);
                mFeatures.put(PANIC_BUTTON, custom_app_features.contains("panic_button") ? 1 : null);
        }
    }

    /**
     * Always returns white, whatever setup read. It does not use mFontColor.
     */
    public int getTextColor () {
        return Color.WHITE;

    }
}
