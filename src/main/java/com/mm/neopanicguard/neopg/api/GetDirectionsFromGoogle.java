/*
 * Declares the directions request: origin and destination strings go in, and the parsed
 * DirectionGson reply comes out.
 */
package com.mm.neopanicguard.neopg.api;

import com.mm.neopanicguard.neopg.objects.DirectionGson;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;

/**
 * Google directions between two "lat,lng" points.
 */
public interface GetDirectionsFromGoogle extends RestClientErrorHandling {

    DirectionGson getDerections(String origin, String destination);
}
