/*
 * Parses JSON bodies as GsonHttpMessageConverter does, but any exception thrown while reading is
 * logged and turned into a null result. Callers then receive a null body instead of a conversion
 * error.
 */
package com.mm.neopanicguard.neopg.api;

import android.util.Log;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

public class CustomGsonHttpMessageConverter extends GsonHttpMessageConverter {

    private static final String TAG = CustomGsonHttpMessageConverter.class.getSimpleName();

    @Override
    protected Object readInternal(final Class<?> clazz, final HttpInputMessage inputMessage) {
        try {
            return super.readInternal(clazz, inputMessage);
        } catch (final Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
            return null;
        }
    }
}
