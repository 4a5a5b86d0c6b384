/*
 * Maps the server's registration settings JSON onto Kotlin objects with Gson, and turns the raw
 * payment plan JSON into priced, display-ready plans grouped by currency symbol. Gson fills mData
 * from the "data" key, and SettingsData carries the per-deployment flags, sensor values, branding
 * strings and raw plan objects. The paymentPlans getter reads mData.paymentPlans and builds
 * PaymentPlan entries. For each one it uses the companion helpers to map a currency name to a
 * symbol and a period code to a word, then formats a description. It can only run after a response
 * has been parsed, because it dereferences mData and its plan list with !!.
 */
package com.mm.neopanicguard.neopg.objects.registration

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse
import com.mm.neopanicguard.neopg.util.Utils
import java.util.Arrays

/**
 * Gson fills mData through the "data" key; success and error come from DefaultJsonResponse.
 */
class RegistrationSettingsResponse : DefaultJsonResponse() {
    @SerializedName("data")
    private var mData: SettingsData? = null

    /**
     * Uses Arrays.toString so the error array's contents are printed rather than its identity;
     * mData is printed through SettingsData.toString.
     */
    override fun toString(): String {
        return "RegistrationSettingsResponse{" +
                "mAuthData =" + mData +
                ", success=" + success +
                ", error=" + Arrays.toString(error) +
                '}'
    }

    /**
     * Holds the option lists for profile fields. Any key missing from the JSON leaves its list
     * null, so callers must null-check each one.
     */
    class ProfileList {
        @JvmField
        @SerializedName("hair_color")
        var hairColor: List<String>? = null

        @JvmField
        @SerializedName("eye_color")
        var eyeColor: List<String>? = null

        @JvmField
        @SerializedName("build")
        var build: List<String>? = null

        @JvmField
        @SerializedName("height")
        var height: List<String>? = null
        override fun toString(): String {
            return "ProfileList{" +
                    "hairColor=" + hairColor +
                    ", eyeColor=" + eyeColor +
                    ", build=" + build +
                    ", height=" + height +
                    '}'
        }
    }

    /**
     * Gson creates this through its no-arg constructor, so the initialisers below are what a field
     * keeps when its key is absent from the JSON, for example false for enableCheckins and 0 for
     * the tracking levels.
     */
    class SettingsData {
        @SerializedName(value = "autologin_enabled_2")
        var autologinEnabled: Boolean? = false

        /**
         * Nullable so that a missing key can be told apart at parse time, but the getter below
         * folds null into false.
         */
        @SerializedName("skip_code_to_registration")
        var skipCodeForRegistration: Boolean? = null
            get() {
                // A null backing field reads as false, so callers never receive null from this
                // property.
                if (field == null) {
                    return false
                }
                return field
            }

        @SerializedName("enable_checkins")
        var enableCheckins = false

        @SerializedName("enable_document_wallet")
        var enableDocumentWallet = false

        @SerializedName("enable_evidences")
        var enable_evidences = false

        @SerializedName("hide_alert_videos")
        var hideAlertVideos = false

        @SerializedName("evidences_button_name")
        var evidences_button_name: String? = null

        @SerializedName("evidences_button_icon")
        var evidences_button_icon: String? = null

        @SerializedName("evidences_video_duration")
        var evidences_video_duration: Int? = null

        /**
         * Same pattern as skipCodeForRegistration: nullable storage, but the getter always yields
         * a non-null value.
         */
        @SerializedName("enable_access_codes")
        var enableAccessCodes: Boolean? = null
            get() {
                // Missing or null "enable_access_codes" reads as false.
                if (field == null) {
                    return false
                }
                return field
            }

        /**
         * These sensor and alarm settings stay null when the server omits them, so readers must
         * supply their own fallback.
         */
        @SerializedName("alarm_second_shake")
        var alarmSecondShake: Boolean? = null

        @SerializedName("shake_strength")
        var shakeStrength: Int? = null

        @SerializedName("non_movement_minutes")
        var nonMovementMinutes: Int? = null

        @SerializedName("non_movement_sensitivity")
        var nonMovementSensitivity: Int? = null

        @SerializedName("mandown_sensitivity")
        var mandownSensitivity: Int? = null

        @SerializedName("falling_seconds")
        var fallingSeconds: Float? = null

        @SerializedName("falling_sensitivity")
        var fallingSensitivity: Long? = null

        @SerializedName("vibration_in_tracking")
        var vibrationInTracking: Boolean? = null

        @SerializedName("vibration_in_alert")
        var vibrationInAlert: Boolean? = null

        @JvmField
        @SerializedName("default_app_login_method")
        var defaultAppLoginMethod: Int? = null

        /**
         * Plain Int with 0 as the value when the key is absent, unlike the nullable sensor
         * settings above.
         */
        @SerializedName("tracking_level_low")
        var trackingLevelLow = 0

        @SerializedName("tracking_level_medium")
        var trackingLevelMedium = 0

        @SerializedName("tracking_level_high")
        var trackingLevelHigh = 0

        @SerializedName("user_payment_stripe_parameters")
        var userPaymentStripe: UserPaymentStripe? = null

        /**
         * The setter is private, so only reflection-based parsing such as Gson's can fill key.
         */
        class UserPaymentStripe {
            @SerializedName("key")
            var key: String? = null
                private set
        }

        @JvmField
        @SerializedName("enable_user_payments")
        var enable_user_payments = false

        @SerializedName("enable_inreach")
        var enableInreach = false

        @SerializedName("custom_app_industry")
        var customAppIndustry: String? = null

        @SerializedName("custom_app_organisation_size")
        var customAppOrganisationSize: String? = null

        @SerializedName("disable_emergency_contacts_on_registration")
        var disableECInTheRegistration: Boolean? = null

        @SerializedName("language")
        var language: Long? = null

        @JvmField
        @SerializedName("registration_restricted_domains")
        var registrationRestrictedDomains: List<String>? = null

        @JvmField
        @SerializedName("welcome_screen_slides")
        var welcomeScreenSlides: String? = null

        @SerializedName("logo")
        var custom_app_logo: String? = null

        @SerializedName("nav_bg_color")
        var navBgColor: String? = null

        @SerializedName("nav_font_color")
        var customAppFontColor: String? = null

        @JvmField
        @SerializedName("hide_registration_page")
        var hideRegistrationPage: Int? = null

        @SerializedName("app_dynamic_menu_buttons1_name")
        var app_dynamic_menu_buttons1_name: String? = null

        @SerializedName("app_dynamic_menu_buttons1_link")
        var app_dynamic_menu_buttons1_link: String? = null

        @SerializedName("app_dynamic_menu_buttons1_icon")
        var app_dynamic_menu_buttons1_icon: String? = null

        @SerializedName("app_dynamic_menu_buttons2_name")
        var app_dynamic_menu_buttons2_name: String? = null

        @SerializedName("app_dynamic_menu_buttons2_link")
        var app_dynamic_menu_buttons2_link: String? = null

        @SerializedName("app_dynamic_menu_buttons2_icon")
        var app_dynamic_menu_buttons2_icon: String? = null

        @SerializedName("app_dynamic_menu_buttons3_name")
        var app_dynamic_menu_buttons3_name: String? = null

        @SerializedName("app_dynamic_menu_buttons3_link")
        var app_dynamic_menu_buttons3_link: String? = null

        @SerializedName("app_dynamic_menu_buttons3_icon")
        var app_dynamic_menu_buttons3_icon: String? = null

        @SerializedName("support_website")
        var supportUrl: String? = null

        @SerializedName("mobile_app_features")
        var mobileAppFeatures: String? = null

        @SerializedName("external_integration_gateway")
        var externalIntegrationGateway: String? = null

        @SerializedName("external_integration_parameters")
        var externalIntegrationParameters: String? = null

        @SerializedName("require_login_footprint")
        var requireLoginFootprint = false

        @SerializedName("arc_product_group")
        var arcProductGroup: Boolean? = null

        @JvmField
        @SerializedName("terms_url")
        var termsUrl: String? = null

        @JvmField
        @SerializedName("privacy_url")
        var privacyUrl: String? = null

        @JvmField
        @SerializedName("userProfileLists")
        var profileList: ProfileList? = null

        /**
         * Kept as raw JsonObject entries; the outer paymentPlans getter parses them on each read.
         */
        @SerializedName("paymentPlans")
        var paymentPlans: List<JsonObject>? = null

        @JvmField
        @SerializedName("top_countries")
        var topCountries: List<String>? = null

        @JvmField
        @SerializedName("top_countries_codes")
        var topCountriesCodes: List<String>? = null

        /**
         * Maps a group key to the fields shown under it; null when the server sends no
         * "additional_fields".
         */
        @SerializedName("additional_fields")
        var additionalFields: Map<String, List<AdditionalField>>? = null

        /**
         * Prints only a subset of the fields. New fields, and some existing ones such as the
         * payment and login settings, do not appear unless they are added here.
         */
        override fun toString(): String {
            return "SettingsData{" +
                    "language=" + language +

                    ", supportUrl='" + supportUrl + '\'' +
                    ", mobileAppFeatures='" + mobileAppFeatures + '\'' +
                    ", externalIntegrationGateway='" + externalIntegrationGateway + '\'' +
                    ", externalIntegrationParameters=" + externalIntegrationParameters +

                    ", arcProductGroup=" + arcProductGroup +

                    ", app_dynamic_menu_buttons1_name='" + app_dynamic_menu_buttons1_name + '\'' +
                    ", app_dynamic_menu_buttons1_link='" + app_dynamic_menu_buttons1_link + '\'' +
                    ", app_dynamic_menu_buttons1_icon='" + app_dynamic_menu_buttons1_icon + '\'' +
                    ", app_dynamic_menu_buttons2_name='" + app_dynamic_menu_buttons2_name + '\'' +
                    ", app_dynamic_menu_buttons2_link='" + app_dynamic_menu_buttons2_link + '\'' +
                    ", app_dynamic_menu_buttons2_icon='" + app_dynamic_menu_buttons2_icon + '\'' +
                    ", app_dynamic_menu_buttons3_name='" + app_dynamic_menu_buttons3_name + '\'' +
                    ", app_dynamic_menu_buttons3_link='" + app_dynamic_menu_buttons3_link + '\'' +
                    ", app_dynamic_menu_buttons3_icon='" + app_dynamic_menu_buttons3_icon + '\'' +

                    ", alarmSecondShake=" + alarmSecondShake +
                    ", shakeStrength=" + shakeStrength +
                    ", nonMovementMinutes=" + nonMovementMinutes +
                    ", nonMovementSensitivity=" + nonMovementSensitivity +
                    ", mandownSensitivity=" + mandownSensitivity +
                    ", fallingSeconds=" + fallingSeconds +
                    ", fallingSensitivity=" + fallingSensitivity +
                    ", vibrationInTracking=" + vibrationInTracking +
                    ", vibrationInAlert=" + vibrationInAlert +
                    ", trackingLevelLow=" + trackingLevelLow +
                    ", trackingLevelMedium=" + trackingLevelMedium +
                    ", trackingLevelHigh=" + trackingLevelHigh +
                    ", enableCheckins=" + enableCheckins +
                    ", enableDocumentWallet=" + enableDocumentWallet +
                    ", enable_evidences=" + enable_evidences +
                    ", evidences_button_name='" + evidences_button_name + '\'' +
                    ", evidences_button_icon='" + evidences_button_icon + '\'' +
                    ", evidences_video_duration=" + evidences_video_duration +

                    ", customAppIndustry='" + customAppIndustry + '\'' +
                    ", customAppOrganisationSize='" + customAppOrganisationSize + '\'' +
                    ", custom_app_logo='" + custom_app_logo + '\'' +
                    ", navBgColor='" + navBgColor + '\'' +
                    ", customAppFontColor='" + customAppFontColor + '\'' +
                    ", hideRegistrationPage=" + hideRegistrationPage +
                    ", termsUrl='" + termsUrl + '\'' +
                    ", privacyUrl='" + privacyUrl + '\'' +

                    ", topCountries=" + topCountries +
                    ", topCountriesCodes=" + topCountriesCodes +

                    ", profileList=" + profileList +
                    '}'
        }
    }

    val data: SettingsData?
        get() = mData

    /**
     * Builds a new map on every read, keyed by currency symbol, with one PaymentPlan per price
     * entry. It requires data and data.paymentPlans to be non-null, otherwise the !! throws.
     * Within each list, entries follow the order of the plans and their price arrays. Key order
     * comes from a HashMap, so it is not defined.
     */
    val paymentPlans: Map<String, List<PaymentPlan>>
        get() {
            val paymentPlanTable: MutableMap<String, MutableList<PaymentPlan>> = HashMap()
            var id: Int
            var i: Int
            var title: String
            var desc: String
            var label: String
            var price: Double
            var numberOfMembers: Int
            var subscriptionType: SubscriptionType
            for (p in mData!!.paymentPlans!!) {
                // An absent or JSON-null "invite_limit" counts as 0 members, which also skips the
                // user-count suffix later.
                numberOfMembers = if (p["invite_limit"] != null && !p["invite_limit"].isJsonNull) p["invite_limit"].asInt else 0
                // "name", "label", "payment_type" and "id" are required. A missing key gives a
                // null element, and calling asString or asInt on it throws.
                title = p["name"].asString
                label = p["label"].asString
                // payment_type must be 0, 1 or 2, because fromInt indexes the enum by position.
                subscriptionType = SubscriptionType.fromInt(p["payment_type"].asInt)
                id = p["id"].asInt
                // "attributes" is an object keyed by currency name, such as "GBP", and each value
                // is an array of price entries for different periods.
                for (currencyName in p["attributes"].asJsonObject.keySet()) {
                    // "GBP" becomes "£". An unlisted name such as "CHF" stays "CHF" and becomes
                    // its own group key.
                    val currency = currencyCodeFromName(currencyName)
                    for (a in p.getAsJsonObject("attributes")[currencyName].asJsonArray) {
                        i = a.asJsonObject["period"].asInt
                        price = a.asJsonObject["price"].asDouble
                        // promo is passed on unparsed. It may be null when the key is absent or
                        // JsonNull when the value is null.
                        val promo = a.asJsonObject["promo"]
                        // html and button become null when the key is absent or explicitly null.
                        val html = if (a.asJsonObject["html"] != null && !a.asJsonObject["html"].isJsonNull) a.asJsonObject["html"].asString else null
                        val button = if (a.asJsonObject["button"] != null && !a.asJsonObject["button"].isJsonNull) a.asJsonObject["button"].asString else null

                        // An unknown period code gives "", which leaves the description ending in
                        // "per " or "/".
                        val periodString = periodFromInt(i)
                        // Example: currency "£", price 9.5, period 1 gives "Only
                        // <b>£9.50</b>/month" in the isHollie branch and "£9.50 per month"
                        // otherwise. Any price of 0 or below gives "FREE". String.format uses the
                        // default locale, so the decimal separator can vary.
                        desc = if (Utils.isHollie(Session.context)) {
                            if (price > 0) {
                                String.format("Only <b>%s%.2f</b>/%s", currency, price, periodString)
                            } else {
                                "FREE"
                            }
                        } else {
                            if (price > 0) {
                                String.format("%s%.2f per %s", currency, price, periodString)
                            } else {
                                "FREE"
                            }
                        }

                        // Only plans for more than one member get a suffix. For example,
                        // invite_limit 5 appends " 5  users", with the two spaces as written.
                        if (numberOfMembers > 1) {
                            desc += String.format(" %d  users", numberOfMembers)
                        }

                        // Groups by symbol, so two currency names that map to the same symbol
                        // share one list.
                        var list = paymentPlanTable[currency]
                        if (list == null) {
                            list = ArrayList()
                            paymentPlanTable[currency] = list
                        }

                        // The raw currency name goes into the currency parameter and the symbol
                        // into currencyCode. description starts as the formatted desc.
                        list.add(PaymentPlan(id, title, desc, label, price,
                                numberOfMembers,
                                i, currencyName, currency, subscriptionType, promo, html, button))
                    }
                }
            }

            return paymentPlanTable
        }

    /**
     * All the plan's properties except promo, html, button and fullPrice are var, so they can be
     * changed after construction.
     */
    class PaymentPlan(var id: Int, var title: String, var description: String, var label: String, var price: Double, var numberOfMembers: Int, var period: Int, var currency: String,
                      var currencyCode: String, var subscriptionType: SubscriptionType,
                      val promo: JsonElement?, val html: String?, val button: String?) {
        /** The plan's own price: the confirmation takes a coupon's discount from it into price. */
        val fullPrice = price

        /**
         * Example: prices 0, 12 and 5 sort to 5, 12, 0, because false (paid) orders before true
         * (free), and then price breaks ties.
         */
        companion object {
            /** The order the plan pages show: paid plans first, cheapest first, free plans (price 0) last. */
            @JvmField
            val PAID_FIRST: Comparator<PaymentPlan> = compareBy({ it.price == 0.0 }, { it.price })
        }
    }

    /**
     * Each value equals its ordinal. fromInt relies on this, so reordering or inserting constants
     * changes how payment_type codes are read.
     */
    enum class SubscriptionType( val value: Int) {
        subscription(0),
        onetime(1),
        both(2);

        companion object {
            /**
             * Looks up by array position. Any code outside 0..2, such as 3 or -1, throws
             * ArrayIndexOutOfBoundsException.
             */
            fun fromInt(type: Int): SubscriptionType {
                return values()[type]
            }
        }
    }

    companion object {
        /**
         * Maps the four known ISO names to display symbols and passes any other name through
         * unchanged.
         */
        @JvmStatic
        fun currencyCodeFromName(name : String) : String {
            return when(name)   {
                "USD" -> "$"
                "GBP" -> "£"
                "EUR" -> "€"
                "ZAR" -> "R"
                else -> name
            }
        }
        /**
         * Codes 1–3 are calendar periods and 4–6 are day counts. Any other code gives "", which
         * the description then shows as an empty period.
         */
        @JvmStatic
        fun periodFromInt(period : Int) : String {
            return when(period) {
                1 -> "month"
                2 -> "quarter"
                3 -> "year"
                4 -> "1 day"
                5 -> "7 days"
                6 -> "14 days"
                else -> ""
            }
        }
        /**
         * Uses the same codes as periodFromInt but returns adverb-style wording for labels, for
         * example 3 gives "yearly" where periodFromInt gives "year".
         */
        @JvmStatic
        fun periodFromIntForUI(period : Int) : String {
            return when(period) {
                1 -> "monthly"
                2 -> "quarterly"
                3 -> "yearly"
                4 -> "each 1 day"
                5 -> "each 7 days"
                6 -> "each 14 days"
                else -> ""
            }
        }

    }
    /**
     * Describes one entry of the additionalFields lists. Every property is a nullable String or
     * list, including orderNumber, so any numeric ordering needs a conversion by the caller.
     */
    inner class AdditionalField {
        @SerializedName("name")
        var name: String? = null

        @SerializedName("type")
        var type: String? = null

        @SerializedName("group_name")
        var groupName: String? = null

        @SerializedName("order_number")
        var orderNumber: String? = null

        @SerializedName("values")
        var values: List<String>? = null
    }
}
