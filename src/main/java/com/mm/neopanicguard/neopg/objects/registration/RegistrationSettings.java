/*
 * Holds the options shown during registration: terms and privacy links, preferred countries with
 * their codes, choice lists for hair and eye colour, build and height, and restricted email
 * domains. Instances come either from the no-arg constructor with its defaults or from the full
 * constructor. The getters return the stored lists themselves, not copies.
 */
package com.mm.neopanicguard.neopg.objects.registration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RegistrationSettings {
    /**
     * The URLs default to empty strings, not null, when the no-arg constructor is used.
     */
    public String termsUrl = "";
    public String privacyUrl = "";

    /**
     * These choice lists stay null until set, so callers must handle null.
     */
    public List<String> topCountries = null;
    public List<String> topCountriesCodes = null;

    public List<String> hairColor = null;
    public List<String> eyeColor = null;
    public List<String> build = null;
    public List<String> height = null;

    /**
     * Unlike the other lists, this one defaults to an empty list, so it is non-null unless the
     * full constructor is given null.
     */
    public List<String> registrationRestrictedDomains = new ArrayList<>();

    public RegistrationSettings() {}

    /**
     * The given lists are stored by reference, so later changes to them show up here. Passing null
     * replaces the non-null defaults.
     */
    public RegistrationSettings(String termsUrl,
                                String privacyUrl,
                                List<String> topCountries,
                                List<String> topCountriesCodes,

                                List<String> hairColor,
                                List<String> eyeColor,
                                List<String> build,
                                List<String> height,
                                List<String> registrationRestrictedDomains) {

        this.termsUrl = termsUrl;
        this.privacyUrl = privacyUrl;
        this.topCountries = topCountries;
        this.topCountriesCodes = topCountriesCodes;

        this.hairColor = hairColor;
        this.eyeColor = eyeColor;
        this.build = build;
        this.height = height;
        this.registrationRestrictedDomains = registrationRestrictedDomains;
    }

    // getter methods
    public String getTermsUrl() {
        return termsUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public List<String> getTopCountries() {
        return topCountries;
    }

    public List<String> getTopCountriesCodes() {
        return topCountriesCodes;
    }

    public List<String> getHairColor() {
        return hairColor;
    }

    /**
     * This list is fixed and not part of the stored settings. A new list is built on each call, so
     * callers may change it freely.
     */
    public List<String> getGender() {
        return new ArrayList<>(Arrays.asList("Not Set", "Male", "Female"));
    }

    public List<String> getEyeColor() {
        return eyeColor;
    }

    public List<String> getBuild() {
        return build;
    }

    public List<String> getHeight() {
        return height;
    }

    public List<String> getRestrictedDomains() {
        return registrationRestrictedDomains;
    }

    @Override
    public String toString() {
        return "RegistrationSettings{" +
                "termsUrl='" + termsUrl + '\'' +
                ", privacyUrl='" + privacyUrl + '\'' +
                ", topCountries=" + topCountries +
                ", topCountriesCodes=" + topCountriesCodes +
                ", hairColor=" + hairColor +
                ", eyeColor=" + eyeColor +
                ", build=" + build +
                ", height=" + height +
                ", restrictedDomains=" + registrationRestrictedDomains +
                '}';
    }
}
