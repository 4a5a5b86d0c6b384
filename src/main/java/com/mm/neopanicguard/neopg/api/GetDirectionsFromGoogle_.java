/*
 * Requests a walking route between two places and returns the parsed DirectionGson body. It uses a
 * RestTemplate whose only converter is GsonHttpMessageConverter. A NestedRuntimeException is
 * rethrown while no RestErrorHandler is set; once one is set, the handler receives the exception
 * and the method returns null.
 */
package com.mm.neopanicguard.neopg.api;

import android.content.Context;

import com.mm.neopanicguard.neopg.objects.DirectionGson;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class GetDirectionsFromGoogle_ implements GetDirectionsFromGoogle {
    /**
     * The root already ends in "?", so the suffix built in getDerections begins directly with the
     * first parameter.
     */
    private String rootUrl = "https://maps.googleapis.com/maps/api/directions/json?";
    private RestTemplate restTemplate = new RestTemplate();
    private RestErrorHandler restErrorHandler;

    public GetDirectionsFromGoogle_(Context context) {
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());

    }

    @Override
    public void setRestErrorHandler(RestErrorHandler handler) {
        restErrorHandler = handler;
    }

    @Override
    public DirectionGson getDerections(String origin, String destination) {
        try {
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("origin", origin);
            urlVariables.put("destination", destination);

            // For origin "A" and destination "B", the template expands to rootUrl +
            // "origin=A&destination=B&sensor=true&mode=walking&key=…". Travel mode is fixed to
            // walking, and the caller cannot change it.
            ResponseEntity<DirectionGson> responseEntity = restTemplate.exchange(rootUrl.concat("origin={origin}&destination={destination}&sensor=true&mode=walking&key=YOUR_GOOGLE_MAPS_API_KEY"),
                                                                                    HttpMethod.GET, null, DirectionGson.class, urlVariables);
            return responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            // The null return in the handler branch means a caller cannot tell a failed request
            // from a missing route without checking the handler.
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
    }
}
