/*
 * Lazily creates a single RemoteConfig_ bound to the application context on the first request, and
 * returns that same instance on every later call.
 */
package com.mm.neopanicguard.neopg;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RemoteConfig_
    extends RemoteConfig
{

    private static RemoteConfig_ instance_;
    private Context context_;

    private RemoteConfig_(Context context) {
        context_ = context;
    }

    public static RemoteConfig_ getInstance_(Context context) {
        if (instance_ == null) {
            // Building the bean runs with no notifier in place, and the caller's notifier is put
            // back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RemoteConfig_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {

    }

}
