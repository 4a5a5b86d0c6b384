package com.mm.neopanicguard.neopg.api;

import com.mm.neopanicguard.neopg.objects.AdressesGson;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;

/**
 * Google Places text search near a "lat,lng" point.
 */
public interface GetPlacecesByTextFromGoogle extends RestClientErrorHandling {

    AdressesGson getAdresses(String text, String latLng);
}
