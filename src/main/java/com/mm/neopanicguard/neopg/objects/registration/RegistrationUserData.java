/*
 * Turns a UserData into the form fields of a registration request, in a Spring MultiValueMap keyed
 * as data[...]. The map also carries an MD5 hash of a salt joined with the email. The salt
 * defaults to the field's initial value and can be replaced through the setter before
 * multiValueMap is called. The id and skip-payment values are held alongside the form data but are
 * not written into the form.
 */
package com.mm.neopanicguard.neopg.objects.registration;

import com.mm.neopanicguard.neopg.registration.UserData;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class RegistrationUserData {
    private int id;

    private Integer skipPayment;

    private String updateUserProfileHash = "YOUR_PROFILE_HASH_SALT";

    public UserData userData;

    public RegistrationUserData(UserData userData) {
        this.userData = userData;
    }

    /**
     * The map is built by an anonymous LinkedMultiValueMap subclass whose initializer adds each
     * field, so keys keep the order in which they are added. dateOfBirth, password and the
     * emergency contact must be non-null, or this throws.
     */
    public MultiValueMap multiValueMap() {
        // The date is split on "/" and sent in reverse order. For example, "05/11/1990" gives
        // dob[0]="1990", dob[1]="11" and dob[2]="05". If the split does not give exactly three
        // parts, no dob fields are sent.
        final String[] dates = userData.dateOfBirth.split("/");
        return new LinkedMultiValueMap() {{
            add("data[firstname]", userData.firstName);
            add("data[lastname]", userData.lastName);
            add("data[mobile_country_code]", "+" + userData.code);
            add("data[mobile_number]", userData.phone);

            if(dates.length == 3) {
                add("data[dob][0]", dates[2]);
                add("data[dob][1]", dates[1]);
                add("data[dob][2]", dates[0]);
            }

            add("data[email]", userData.email);

            // An empty password is left out entirely. A non-empty one is sent twice, as the
            // password and its confirmation.
            if(!userData.password.isEmpty()) {
                add("data[password]", userData.password);
                add("data[password2]", userData.password);
            }

            add("data[agree_to_terms]", String.valueOf(userData.isTermsAccepted));
            add("data[coupon_code]", userData.couponCode);

            add("data[hash]", convertToMD5(updateUserProfileHash + userData.email));

            add("data[pin]", userData.pin);

            UserData.EmergencyContact contact = userData.getEmergencyContact();

            // The emergency contact is sent only when isFilled reports it complete. Its name is
            // sent as first and last name joined by a space.
            if(contact.isFilled()) {
                add("data[emergency_contacts][0][name]", contact.firstName + ' ' + contact.lastName);
                add("data[emergency_contacts][0][mobile_number]", contact.phoneNumber);
                add("data[emergency_contacts][0][mobile_country_code]", contact.countryCode);
            }
        }};
    }

    /**
     * Each digest byte is appended with Integer.toHexString without zero padding, so byte 0x0a
     * adds "a" and the result can be shorter than 32 characters. The string is encoded with the
     * platform default charset.
     */
    private String convertToMD5(String string) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            byte[] digest = md.digest();
            StringBuilder result = new StringBuilder();
            for( byte b : digest) {
                result.append(Integer.toHexString(b & 0xFF));
            }
            return result.toString();
        } catch( NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";

    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUpdateUserProfileHash() {
        return this.updateUserProfileHash;
    }

    public void setUpdateUserProfileHash(String hash) {
        this.updateUserProfileHash = hash;
    }

    public void setSkipPayment(Integer value) {this.skipPayment = value;}

    /**
     * A null skipPayment, never set, is reported as 0.
     */
    public int getSkipPayment() {return skipPayment != null ? skipPayment : 0;}
}
