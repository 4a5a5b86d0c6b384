/*
 * Subclass of ContactsService built for the AndroidAnnotations library. onCreate creates
 * apiAction, getContacts runs the inherited work on a background thread, and intent() builds an
 * Intent that starts this subclass. Starting ContactsService directly would skip this wiring.
 */
package com.mm.neopanicguard.neopg.service;

import android.content.Context;

import com.mm.neopanicguard.neopg.api.ServerApiAction_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class ContactsService_
    extends ContactsService
{


    @Override
    public void onCreate() {
        // apiAction must be set before super.onCreate, which gives it the root url.
        init_();
        super.onCreate();
    }

    public static ContactsService_.IntentBuilder_ intent(Context context) {
        return new ContactsService_.IntentBuilder_(context);
    }

    private void init_() {
        apiAction = new ServerApiAction_(this);
    }

    @Override
    void getContacts() {
        // getContacts returns at once; the inherited body runs later on the executor's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ContactsService_.super.getContacts();
                } catch (Throwable e) {
                    // Any Throwable goes to the default uncaught-exception handler, so it is not
                    // silently lost on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<ContactsService_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            // Targets the subclass so that the started service runs init_.
            super(context, ContactsService_.class);
        }

    }

}
