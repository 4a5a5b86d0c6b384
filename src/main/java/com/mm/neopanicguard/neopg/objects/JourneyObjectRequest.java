/*
 * Holds the two ends of a journey and a note, and flattens them into bracketed keys for a form
 * request. The map keeps insertion order, so keys come out as all start fields, then all finish
 * fields, then the note.
 */
package com.mm.neopanicguard.neopg.objects;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * A journey to start: where from (and when), where to, and the user's note.
 */
public class JourneyObjectRequest {
    /**
     * Both points and their location elements start out non-null, so addPoint reads them without
     * checks; only their string fields may be null.
     */
    public JourneyPoint start = new JourneyPoint();
    public JourneyPoint finish = new JourneyPoint();
    public String note;

    public static class JourneyPoint {
        public String label;
        public String address;
        public String localDateTime;
        public LocationElement locationElement = new LocationElement();
    }

    public static class LocationElement {
        public String latitude;
        public String longitude;
    }

    /**
     * Form fields such as "start[address]" and "finish[location][latitude]"; unset values are left
     * out.
     */
    public MultiValueMap<String, String> multiValueMap() {
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        addPoint(map, "start", start);
        addPoint(map, "finish", finish);
        addIfSet(map, "note", note);
        return map;
    }

    private static void addPoint(MultiValueMap<String, String> map, String key, JourneyPoint point) {
        addIfSet(map, key + "[label]", point.label);
        addIfSet(map, key + "[address]", point.address);
        addIfSet(map, key + "[localDateTime]", point.localDateTime);
        // Coordinates are already strings and are sent exactly as set. With label "Home" and
        // latitude "51.5", the start point yields start[label]=Home and
        // start[location][latitude]=51.5.
        addIfSet(map, key + "[location][latitude]", point.locationElement.latitude);
        addIfSet(map, key + "[location][longitude]", point.locationElement.longitude);
    }

    private static void addIfSet(MultiValueMap<String, String> map, String key, String value) {
        if (value != null) {
            map.add(key, value);
        }
    }
}
