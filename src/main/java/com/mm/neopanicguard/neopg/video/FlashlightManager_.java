/*
 * Singleton holder for FlashlightManager, built for the AndroidAnnotations library. The first
 * getInstance_ call builds the instance on the application context and sets its context field.
 * Later calls return the same object and ignore the context they pass.
 */
package com.mm.neopanicguard.neopg.video;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FlashlightManager_
    extends FlashlightManager
{

    private static FlashlightManager_ instance_;
    private Context context_;

    private FlashlightManager_(Context context) {
        context_ = context;
    }

    public static FlashlightManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new FlashlightManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

}
