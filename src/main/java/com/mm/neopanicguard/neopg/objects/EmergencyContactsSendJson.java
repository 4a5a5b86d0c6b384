package com.mm.neopanicguard.neopg.objects;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.util.ArrayList;

/**
 * An emergency contact to create or update. id is not part of the form: it goes in the path of an
 * update.
 */
public class EmergencyContactsSendJson {
    public String id;
    public String name;
    public String email;
    public String mobile;
    public String mobile_country_code;
    public String avatar;
    public ArrayList<String> groups = new ArrayList<>();

    /**
     * Form fields of the contact; unset values are left out, and every group id is one
     * "groups" entry.
     */
    public MultiValueMap<String, String> multiValueMap() {
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        if (name != null) {
            map.add("name", name);
        }
        if (email != null) {
            map.add("email", email);
        }
        if (mobile != null) {
            map.add("mobile", mobile);
        }
        if (mobile_country_code != null) {
            map.add("mobile_country_code", mobile_country_code);
        }
        if (avatar != null) {
            map.add("avatar", avatar);
        }
        for (String group : groups) {
            map.add("groups", group);
        }
        return map;
    }
}
