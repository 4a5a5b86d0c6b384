/*
 * Assembles body parameters for an OAuth password grant. grant_type and client_id are always
 * present, and the username/password and mobile_number/pin pairs are added when given. The
 * extended variant appends registration ID, device ID, platform and version after those fields.
 */
package com.mm.neopanicguard.neopg.util;

import org.springframework.util.LinkedMultiValueMap;

/**
 * Builds the body parameters for the OAuth password grant requests.
 */
public class OAuthRequestBuilder {
    public static LinkedMultiValueMap<String,String> getBodyParametersWithGcm(final String username, final String password,
                    final String countryCode, final String phone, final String pin, String gcmRegistrationId,
                    String deviceId, String imei, String simserial, String version) {
        // countryCode and phone are joined by string concatenation, and a null in either becomes
        // the text "null". The joined value is therefore never null, so mobile_number is added
        // whenever pin is non-null.
        final LinkedMultiValueMap<String,String> mParams = getBodyParameters(username, password,countryCode + phone, pin);
        mParams.add("registrationId", gcmRegistrationId);
        mParams.add("duid", deviceId);
        mParams.add("device_platform", "android");
        mParams.add("app_version", version);
        return mParams;
    }

    public static LinkedMultiValueMap<String,String> getBodyParameters(final String username, final String password,
                                                                       final String phone, final String pin) {
        // Double-brace initialization: an anonymous LinkedMultiValueMap subclass whose initializer
        // adds the entries in insertion order.
        return new LinkedMultiValueMap<String,String>(){{
            add("grant_type", "password");
            add("client_id",  "com.panicguard");
            // Each credential pair is added only when both halves are non-null, so a request can
            // carry both pairs, one, or neither.
            if(username != null && password != null) {
                this.add("username", username);
                this.add("password", password);
            }
            if(phone != null && pin != null) {

                this.add("mobile_number", phone);
                this.add("pin", pin);
            }
        }};
    }
}
