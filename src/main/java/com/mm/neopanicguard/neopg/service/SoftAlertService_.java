/*
 * Subclass of SoftAlertService for the AndroidAnnotations library. init_ injects nothing, so
 * onCreate runs the parent's onCreate unchanged. intent() returns a builder whose Intent starts
 * this subclass.
 */
package com.mm.neopanicguard.neopg.service;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class SoftAlertService_
    extends SoftAlertService
{


    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    public static SoftAlertService_.IntentBuilder_ intent(Context context) {
        return new SoftAlertService_.IntentBuilder_(context);
    }

    private void init_() {
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<SoftAlertService_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, SoftAlertService_.class);
        }

    }

}
