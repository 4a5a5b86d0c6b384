/*
 * Lazily creates one shared instance bound to the application context, and fills mLocationManager
 * from the location system service for subscribe and the GPS checks. Later calls ignore their
 * context argument. context_ is separate from the parent's mContext, which callers still set
 * through setContext or subscribe.
 */
package com.mm.neopanicguard.neopg.util;

import android.content.Context;
import android.location.LocationManager;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CheckGPSUtils_
        extends CheckGPSUtils {


private Context context_;

private CheckGPSUtils_(Context context) {
        context_ = context;
        }

public static CheckGPSUtils_ getInstance_(Context context) {
        if (instance_ == null) {
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
        instance_ = new CheckGPSUtils_(context.getApplicationContext());
        instance_.init_();
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
        }

private static CheckGPSUtils_ instance_;

        private void init_() {
        mLocationManager = ((LocationManager) context_.getSystemService(Context.LOCATION_SERVICE));
        }

        }
