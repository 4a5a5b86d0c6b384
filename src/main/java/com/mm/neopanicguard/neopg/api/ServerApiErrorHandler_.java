/*
 * Subclasses ServerApiErrorHandler and keeps a Context. getInstance_ builds a fresh instance on
 * every call, and rebind swaps the stored Context and reruns init_.
 */
package com.mm.neopanicguard.neopg.api;

import android.content.Context;

public final class ServerApiErrorHandler_ extends ServerApiErrorHandler {
    private Context context_;

    private ServerApiErrorHandler_(Context context) {
        context_ = context;
        init_();
    }

    public static ServerApiErrorHandler_ getInstance_(Context context) {
        return new ServerApiErrorHandler_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
