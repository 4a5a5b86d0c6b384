/*
 * Singleton holder for SoundAlarmManager, built for the AndroidAnnotations library. The first
 * getInstance_ call builds the instance on the application context and sets its context field.
 * Later calls return the same object and ignore the context they pass.
 */
package com.mm.neopanicguard.neopg.video;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SoundAlarmManager_
    extends SoundAlarmManager
{

    private static SoundAlarmManager_ instance_;
    private Context context_;

    private SoundAlarmManager_(Context context) {
        context_ = context;
    }

    public static SoundAlarmManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SoundAlarmManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

}
