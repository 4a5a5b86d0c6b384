/*
 * Fetches a geocoding result for a coordinate string and returns it parsed as AddressName. It uses
 * a RestTemplate whose only converter is GsonHttpMessageConverter. A NestedRuntimeException
 * propagates to the caller until setRestErrorHandler supplies a handler; after that it goes to the
 * handler and the call returns null.
 */
package com.mm.neopanicguard.neopg.api;

import android.content.Context;

import com.mm.neopanicguard.neopg.objects.AddressName;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class GetAddressFromGoogle_ implements GetAddressFromGoogle {
    private String rootUrl = "https://maps.googleapis.com/maps/api/geocode/";
    private RestTemplate restTemplate = new RestTemplate();
    private RestErrorHandler restErrorHandler;

    public GetAddressFromGoogle_(Context context) {
        // Clearing the default converters first means only the Gson converter is consulted when
        // reading the body.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());

    }

    @Override
    public void setRestErrorHandler(RestErrorHandler handler) {
        restErrorHandler = handler;
    }

    @Override
    public AddressName getAddresses(String latLng) {
        try {
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("latLng", latLng);

            // {latLng} is filled from urlVariables, so "12.5,7.25" yields rootUrl +
            // "json?latlng=12.5,7.25", followed by the fixed sensor and key parameters. The null
            // request entity sends a plain GET with no body or extra headers.
            ResponseEntity<AddressName> responseEntity = restTemplate.exchange(rootUrl.concat("json?latlng={latLng}&sensor=true&key=YOUR_GOOGLE_MAPS_API_KEY"), HttpMethod.GET, null, AddressName.class, urlVariables);
            return responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            // With a handler installed, callers must be ready for a null AddressName instead of an
            // exception.
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
    }
}
