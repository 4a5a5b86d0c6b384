/*
 * Subclass used to run UploadVideoService: it sets up the error handler and REST client before the
 * parent's onCreate, and moves the background methods onto BackgroundExecutor.
 */
package com.mm.neopanicguard.neopg.service;

import android.content.Context;

import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class UploadVideoService_
    extends UploadVideoService
{


    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    public static UploadVideoService_.IntentBuilder_ intent(Context context) {
        return new UploadVideoService_.IntentBuilder_(context);
    }

    /**
     * Order matters: the handler must exist before setExceptionHandler attaches it, and apiAction
     * must exist before super.onCreate sets its root URL.
     */
    private void init_() {
        myErrorHandler = ServerApiErrorHandler_.getInstance_(this);
        apiAction = new ServerApiAction_(this);
        setExceptionHandler();
    }

    @Override
    public void uploadEvidenceVideo(final String mediaPath, final String imageName, final String description) {
        // Runs the parent method on a background thread and passes any Throwable to the default
        // uncaught exception handler instead of dropping it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UploadVideoService_.super.uploadEvidenceVideo(mediaPath, imageName, description);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void uploadVideos() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UploadVideoService_.super.uploadVideos();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds intents aimed at this subclass, so the service starts with its setup in place.
     */
    public static class IntentBuilder_
        extends ServiceIntentBuilder<UploadVideoService_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, UploadVideoService_.class );
        }

    }

}
