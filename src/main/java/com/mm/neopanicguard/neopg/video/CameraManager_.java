/*
 * Singleton holder for CameraManager, built for the AndroidAnnotations library. The first
 * getInstance_ call builds the one instance on the application context and sets its context field.
 * Later calls return that same instance, whatever context they pass.
 */
package com.mm.neopanicguard.neopg.video;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CameraManager_
    extends CameraManager
{

    private static CameraManager_ instance_;
    private Context context_;

    private CameraManager_(Context context) {
        context_ = context;
    }

    public static CameraManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is swapped out while the bean is built and put back
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CameraManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

}
