/*
 * Holds the vehicle fields typed during registration and turns them into the form body of the
 * profile update, with the registration hash first.
 */
package com.mm.neopanicguard.neopg.registration.fragment.vehicle;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * The user's vehicle, entered during registration. needSendData marks that the user confirmed it
 * and it must go to the server.
 */
public class VehicleData {
    /**
     * Fields start empty, so multiValueMap leaves them out until the user fills them.
     */
    private String make = "";
    private String model = "";
    private String colour = "";
    private String registrationPlate = "";
    /**
     * False until a caller sets it.
     */
    private boolean needSendData;

    /**
     * The hash and each vehicle field the user filled in; empty fields are left out.
     */
    public MultiValueMap<String, String> multiValueMap(String regToken) {
        // The linked map keeps insertion order, so the hash comes first and the fields follow in
        // the order added.
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        // Added even when regToken is null or empty, unlike the vehicle fields.
        map.add("data[hash]", regToken);
        addIfFilled(map, "vehicleMake", make);
        addIfFilled(map, "vehicleModel", model);
        addIfFilled(map, "vehicleColour", colour);
        // Example: make "Ford" with the rest empty gives {data[hash]: [token], vehicleMake:
        // [Ford]}.
        addIfFilled(map, "vehicleRegistrationPlate", registrationPlate);
        return map;
    }

    private static void addIfFilled(MultiValueMap<String, String> map, String key, String value) {
        // Null and empty both count as not filled; a string of spaces is still sent.
        if (value != null && !value.isEmpty()) {
            map.add(key, value);
        }
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public String getRegistrationPlate() {
        return registrationPlate;
    }

    public void setRegistrationPlate(String registrationPlate) {
        this.registrationPlate = registrationPlate;
    }

    public boolean needSendData() {
        return needSendData;
    }

    public void setNeedSendData(boolean needSendData) {
        this.needSendData = needSendData;
    }
}
