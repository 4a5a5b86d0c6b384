/*
 * Base for services that run in the foreground: on creation each shows the shared persistent
 * notification, and when the app's task is removed it stops itself and cancels all its
 * notifications.
 */
package com.mm.neopanicguard.neopg.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.mm.neopanicguard.neopg.util.CheckGPSUtils;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;

public class BaseForegroundService extends Service {
    public BaseForegroundService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null tells the system no binder is offered, so clients cannot bind.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(CheckGPSUtils.PERSISTANT_NOTIFICATION_ID, CheckGPSUtils.addPersistantNotification(false, this));
        Log.d("SERVICE","OnCreate foreground service : " + this.getClass().getSimpleName());

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelf();
        CheckGPSUtils_.getInstance_(this).removePersistantNotification(this);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
    }
}
