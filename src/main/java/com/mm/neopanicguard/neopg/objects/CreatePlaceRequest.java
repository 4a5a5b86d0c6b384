/*
 * Turns a place into form fields for the server: the name, the address and both coordinates.
 */
package com.mm.neopanicguard.neopg.objects;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * A place to save, or the new values of a saved one.
 */
public class CreatePlaceRequest {
    public String name;
    public String address;
    public double latitude;
    public double longitude;

    public MultiValueMap<String, String> multiValueMap() {
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        map.add("name", name);
        map.add("address", address);
        // Unlike the other request maps, every key is always added. Coordinates become text
        // through String.valueOf, so 51.5 is sent as "51.5".
        map.add("latitude", String.valueOf(latitude));
        map.add("longitude", String.valueOf(longitude));
        return map;
    }
}
