/*
 * Runs a place text search near a coordinate and returns the results parsed as AdressesGson.
 * Unlike the other map clients here, it reads bodies through CustomGsonHttpMessageConverter. A
 * body that cannot be parsed therefore comes back as null, not as an exception. Transport and HTTP
 * errors still go to the RestErrorHandler when one is set, and otherwise propagate.
 */
package com.mm.neopanicguard.neopg.api;

import android.content.Context;

import com.mm.neopanicguard.neopg.objects.AdressesGson;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public final class GetPlacecesByTextFromGoogle_ implements GetPlacecesByTextFromGoogle {
    private String rootUrl = "https://maps.googleapis.com/maps/api/place/textsearch/json?";
    private RestTemplate restTemplate = new RestTemplate();
    private RestErrorHandler restErrorHandler;

    public GetPlacecesByTextFromGoogle_(Context context) {
        restTemplate.getMessageConverters().clear();
        // With this converter, null from getAdresses can mean either an unparseable body or the
        // handler path.
        restTemplate.getMessageConverters().add(new CustomGsonHttpMessageConverter());

    }

    @Override
    public void setRestErrorHandler(RestErrorHandler handler) {
        restErrorHandler = handler;
    }

    @Override
    public AdressesGson getAdresses(String text, String latLng) {
        try {
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("text", text);
            urlVariables.put("latLng", latLng);

            // Text "pharmacy" with latLng "12.5,7.25" yields
            // "query=pharmacy&sensor=true&location=12.5,7.25&radius=5000&key=…". The search radius
            // is fixed at 5000.
            ResponseEntity<AdressesGson> responseEntity = restTemplate.exchange(rootUrl.concat("query={text}&sensor=true&location={latLng}&radius=5000&key=YOUR_GOOGLE_MAPS_API_KEY"), HttpMethod.GET, null, AdressesGson.class, urlVariables);
            return responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
    }
}
