/*
 * Intercepts each outgoing request of any RestTemplate it is registered on: it logs the request
 * URI at debug level, adds an Auth-Token header taken from Session.ACCESS_TOKEN when one is set,
 * then passes the request down the chain and returns the response unchanged.
 */
package com.mm.neopanicguard.neopg.api;

import android.util.Log;

import com.mm.neopanicguard.neopg.cache.Session;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class APILoggingInterceptor implements ClientHttpRequestInterceptor {


    private final String TAG = APILoggingInterceptor.class.getSimpleName();

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        logRequest(request);

        // HttpHeaders.set replaces any earlier Auth-Token value. A null token leaves the request
        // without the header.
        if (Session.ACCESS_TOKEN!=null)
            request.getHeaders().set("Auth-Token", Session.ACCESS_TOKEN);

        ClientHttpResponse response = execution.execute(request, body);
        logResponse(response);

        return response;
    }

    private void logRequest(HttpRequest request) {
        Log.d(TAG, "REQUEST_URL: " + request.getURI());
    }

    private void logResponse(ClientHttpResponse response) {
    }
}
