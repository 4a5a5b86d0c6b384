package com.mm.neopanicguard.neopg.api;

import com.mm.neopanicguard.neopg.objects.AddressName;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;

/**
 * Google geocoding: the addresses at a "lat,lng" point.
 */
public interface GetAddressFromGoogle extends RestClientErrorHandling {

    AddressName getAddresses(String latLng);
}
