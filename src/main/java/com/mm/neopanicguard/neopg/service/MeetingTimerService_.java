/*
 * Subclass of MeetingTimerService for the AndroidAnnotations library. init_ has nothing to inject,
 * so onCreate just runs it and then the parent's onCreate. intent() returns a builder whose Intent
 * starts this subclass.
 */
package com.mm.neopanicguard.neopg.service;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class MeetingTimerService_
    extends MeetingTimerService
{


    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    public static MeetingTimerService_.IntentBuilder_ intent(Context context) {
        return new MeetingTimerService_.IntentBuilder_(context);
    }

    private void init_() {
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<MeetingTimerService_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, MeetingTimerService_.class);
        }

    }

}
