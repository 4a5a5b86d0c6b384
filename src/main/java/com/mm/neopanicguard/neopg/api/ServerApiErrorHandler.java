package com.mm.neopanicguard.neopg.api;

import com.mm.neopanicguard.neopg.util.L;

import org.androidannotations.annotations.EBean;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;

/**
 * Installed on the REST clients so that a failed call is logged and returns null instead of
 * throwing.
 */
@EBean
public class ServerApiErrorHandler implements RestErrorHandler {

    @Override
    public void onRestClientExceptionThrown(NestedRuntimeException e) {
        L.e("REST call failed: " + e.getMessage(), e);
    }
}
