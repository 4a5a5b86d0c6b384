/*
 * Maps the server's settings reply onto plain objects through Gson's @SerializedName keys: the
 * reply's "data" object becomes a SettingsData, whose flat fields mirror the JSON one to one.
 * After parsing, preprocessSettings must be called to derive the state that is not in the JSON:
 * the dynamic menu button list and, when evidences are enabled, the evidences icon and a localised
 * button label. That step reads the static Session contexts, so Session must already hold them.
 * Until it runs, getDynamicButtons returns null and evidences_drawable stays unset.
 */
package com.mm.neopanicguard.neopg.objects.login;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.ReportCategory;

import java.util.ArrayList;
import java.util.List;

public class SettingsResponse extends DefaultJsonResponse {
    @SerializedName("data")
    private SettingsData mAuthData;

    public SettingsData getData() {
        return mAuthData;
    }

    /**
     * Primitive fields fall back to false or 0 when a key is missing. The boxed Boolean, Integer,
     * Long and Float fields below stay null instead, so callers can tell "not sent" from false or
     * zero.
     */
    public static class SettingsData {
        @SerializedName("application_chat")
        public boolean chatEnabled = false;
        @SerializedName("enable_checkins")
        public boolean enableCheckins = false;
        @SerializedName("enable_ghost_mode")
        public boolean ghostModeEnabled = false;
        @SerializedName("report_categories")
        public List<ReportCategory> report_categories;
        @SerializedName("support_website")
        public String supportUrl;
        @SerializedName("top_countries")
        public ArrayList<String> top_countries;
        @SerializedName("logo")
        public String custom_app_logo;
        @SerializedName("nav_bg_color")
        public String custom_app_top_bar_bg_color;
        @SerializedName("nav_font_color")
        public String custom_app_font_color;
        @SerializedName("mobile_app_features")
        public String custom_app_features;
        @SerializedName("app_pin")
        public String appPin;
        @SerializedName("app_duress_pin")
        public String appDuress;
        @SerializedName("app_dynamic_menu_buttons1_name")
        public String app_dynamic_menu_buttons1_name;
        @SerializedName("app_dynamic_menu_buttons1_link")
        public String app_dynamic_menu_buttons1_link;
        @SerializedName("app_dynamic_menu_buttons1_icon")
        public String app_dynamic_menu_buttons1_icon;
        @SerializedName("app_dynamic_menu_buttons2_name")
        public String app_dynamic_menu_buttons2_name;
        @SerializedName("app_dynamic_menu_buttons2_link")
        public String app_dynamic_menu_buttons2_link;
        @SerializedName("app_dynamic_menu_buttons2_icon")
        public String app_dynamic_menu_buttons2_icon;
        @SerializedName("app_dynamic_menu_buttons3_name")
        public String app_dynamic_menu_buttons3_name;
        @SerializedName("app_dynamic_menu_buttons3_link")
        public String app_dynamic_menu_buttons3_link;
        @SerializedName("app_dynamic_menu_buttons3_icon")
        public String app_dynamic_menu_buttons3_icon;

        @SerializedName("enable_flic")
        public Boolean flicEnabled;
        @SerializedName("enable_flic_2")
        public Boolean flic2Enabled;
        @SerializedName("vibration_in_tracking")
        public Boolean vibrationInTracking;
        @SerializedName("vibration_in_alert")
        public Boolean vibrationInAlert;
        @SerializedName("enable_inreach")
        public Boolean inreachEnabled;
        @SerializedName("flic_app_id")
        public String flicAppId;
        @SerializedName("flic_app_secret")
        public String flicAppSecret;
        @SerializedName("shake_strength")
        public Integer shakeStrength;
        @SerializedName("mandown_sensitivity")
        public Integer mandownSensitivity;
        @SerializedName("falling_sensitivity")
        public Long fallingSensitivity;
        @SerializedName("falling_seconds")
        public Float fallingSeconds;
        @SerializedName("alarm_second_shake")
        public Boolean alarmSecondShake;
        @SerializedName("user_payment_stripe_parameters")
        public UserPaymentStripe userPaymentStripe;
        @SerializedName("language")
        public Long language;
        @SerializedName("trackingLevelLow")
        public int tracking_level_low;
        @SerializedName("trackingLevelMedium")
        public int tracking_level_medium;
        @SerializedName("trackingLevelHigh")
        public int tracking_level_high;
        @SerializedName("hearbeat_enabled")
        public boolean heartbeat_enabled;
        @SerializedName("inside_footprint")
        public boolean inside_footprint;
        @SerializedName("enable_evidences")
        public boolean enable_evidences;
        @SerializedName("evidences_button_name")
        public String evidences_button_name;
        @SerializedName("evidences_button_icon")
        public String evidences_button_icon;
        @SerializedName("evidences_video_duration")
        public Integer evidences_video_duration;
        @SerializedName("mandown_default_enabled")
        public int mandown_default_enabled = 0;
        @SerializedName("pulse_enabled")
        public boolean pulse_enabled;
        @SerializedName("alert_trial_hours")
        public long alert_trial_hours;



        /**
         * Gson skips transient fields. This is set only by preprocessSettings, and only when
         * evidences are enabled and an icon URL was sent; otherwise it stays null.
         */
        public transient Drawable evidences_drawable;

        /**
         * Stays null until preprocessSettings runs, and also stays null afterwards when no button
         * has a link.
         */
        List<OAuthAppDynamicMenuButton> mDynamicButtons;

        /**
         * Rebuilds the derived fields from the parsed ones. Each call overwrites mDynamicButtons.
         * When evidences are enabled, a call can replace evidences_button_name with a resource
         * string, so a second call then looks up that already-resolved text.
         */
        public void preprocessSettings() {
            List<OAuthAppDynamicMenuButton> dynamicButtons = new ArrayList<>();
            // A button is kept only when it has a link; its name and icon may still be null. For
            // example, links for buttons 1 and 3 only give a two-item list in slot order 1, 3.
            if(app_dynamic_menu_buttons1_link != null) {
                dynamicButtons.add(new OAuthAppDynamicMenuButton(app_dynamic_menu_buttons1_name, app_dynamic_menu_buttons1_link, app_dynamic_menu_buttons1_icon));
            }
            if(app_dynamic_menu_buttons2_link != null) {
                dynamicButtons.add(new OAuthAppDynamicMenuButton(app_dynamic_menu_buttons2_name, app_dynamic_menu_buttons2_link, app_dynamic_menu_buttons2_icon));
            }
            if(app_dynamic_menu_buttons3_link != null) {
                dynamicButtons.add(new OAuthAppDynamicMenuButton(app_dynamic_menu_buttons3_name, app_dynamic_menu_buttons3_link, app_dynamic_menu_buttons3_icon));
            }

            // An empty list is stored as null, so callers check for null, not for an empty list.
            mDynamicButtons = dynamicButtons.size() > 0 ? dynamicButtons : null;

            if(enable_evidences) {
                final Resources resource = Session.context.getResources();
                // The home icon is loaded only to read its intrinsic height. That height is then
                // used for both sides of the downloaded icon, so the custom icon matches the
                // built-in menu icons in size.
                final Drawable record_icon = resource.getDrawable(R.drawable.ic_menu_home);
                final int height = record_icon.getIntrinsicHeight();
                if(evidences_button_icon != null) {
                    evidences_drawable = Session.drawableFromUrl(Session.context.getApplicationContext(), evidences_button_icon, height, height);
                }

                // The server value is treated as the name of a string resource. getIdentifier
                // returns 0 when no such resource exists, and the server text is then kept as it
                // is. The lookup uses unwrappedContext's resources but context's package name.
                final int resId = Session.unwrappedContext.getResources().getIdentifier(evidences_button_name, "string", Session.context.getPackageName());
                if (resId != 0)
                    evidences_button_name = Session.context.getString(resId);
            }
        }

        /**
         * Returns null when preprocessSettings has not run or no button had a link.
         */
        public List<OAuthAppDynamicMenuButton> getDynamicButtons() {
            return mDynamicButtons;
        }

        public class UserPaymentStripe {
            @SerializedName("key")
            public String key;
        }

    }
}
