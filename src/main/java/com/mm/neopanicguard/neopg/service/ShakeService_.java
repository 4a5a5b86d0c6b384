/*
 * Subclass of ShakeService for the AndroidAnnotations library. It creates apiAction in onCreate
 * before the parent's onCreate runs, and intent() builds an Intent that starts this subclass.
 */
package com.mm.neopanicguard.neopg.service;

import android.content.Context;

import com.mm.neopanicguard.neopg.api.ServerApiAction_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class ShakeService_
    extends ShakeService
{


    @Override
    public void onCreate() {
        // apiAction must be set before super.onCreate, which gives it the root url.
        init_();
        super.onCreate();
    }

    public static ShakeService_.IntentBuilder_ intent(Context context) {
        return new ShakeService_.IntentBuilder_(context);
    }

    private void init_() {
        // Each service instance gets its own ServerApiAction_, with this service as its context.
        apiAction = new ServerApiAction_(this);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<ShakeService_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, ShakeService_.class);
        }

    }

}
