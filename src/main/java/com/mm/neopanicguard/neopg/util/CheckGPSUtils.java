/*
 * Watches GPS provider state and network connectivity, and tells the user when either is lost:
 * with an in-app alert dialog while the app is visible, or a system notification otherwise.
 * subscribe registers a GNSS status callback and a broadcast receiver on the application context;
 * these feed onGpsStatusChanged or checkConnectivity, which route to the show and hide methods.
 * Tri-state flags remember what is currently displayed, so repeated events do not stack dialogs or
 * re-post notifications. mLocationManager must be assigned before subscribe, which the generated
 * subclass does in init_. Static helpers also build the app's ongoing notification and look up
 * strings in a chosen locale.
 */
package com.mm.neopanicguard.neopg.util;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.zendevan.inreachapp.service.InReachManagerPG;
import com.mm.neopanicguard.neopg.Application;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.BaseActivity;
import com.mm.neopanicguard.neopg.activity.SplashActivity_;
import com.mm.neopanicguard.neopg.cache.Session;

import java.util.Locale;

/**
 * This class is a listener of the GPS channels, used to check if the GPS is enabled.
 *
 */
public class CheckGPSUtils implements GpsStatus.Listener {
    private static final String TAG = CheckGPSUtils.class.getName();
    
    /**
     * Same action string as LocationManager.PROVIDERS_CHANGED_ACTION, broadcast when location
     * providers are switched on or off.
     */
    private static final String ACTION_GPS = "android.location.PROVIDERS_CHANGED";
    /**
     * Each notification kind has its own ID, so the GPS and connection warnings can be cancelled
     * independently of each other and of the ongoing notification (18).
     */
    private static final int GPS_NOTIFICATION_ID = 12;
    private static final int CONNECTION_NOTIFICATION_ID = 14;
    LocationManager mLocationManager;
    private Context mContext;
    private BroadcastReceiver mBroadcastReceiver;
    
    // -1: unknown, 0: hidden, 1: shown
    private int noGPSNotificationShown = -1;
    /**
     * Starts at -1, which matches neither the show guard (1) nor the hide guard (0), so the first
     * call of either acts.
     */
    private int noConnectionNotificationShown = -1;
    /**
     * Shared by the GPS and connection alerts: while one dialog is up (1), showAlert drops any
     * further alert of either kind.
     */
    private int noGPSAlertShown = -1;
    
    public CheckGPSUtils() {
    }
    
    /**
     * The show and hide methods all dereference mContext, so it must be set here or by subscribe
     * before they run.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }
    
    /**
     * Requires mLocationManager to be set already; overwrites any earlier context, and registers
     * the receiver only if none is registered yet.
     */
    public void subscribe(Context context) {
        this.mContext = context;
        // GpsStatus listeners are refused from Android 12 on; the GNSS callback hands its
        // start and stop on to onGpsStatusChanged.
        mLocationManager.registerGnssStatusCallback(gnssStatusCallback);
        registerReceiverGPS();
    }
    
    
    /**
     * Unregisters through the application context, matching registerReceiverGPS; an
     * IllegalArgumentException is printed and swallowed, leaving mBroadcastReceiver unchanged.
     */
    public void unsubscribe() {
        mLocationManager.unregisterGnssStatusCallback(gnssStatusCallback);
        try {
            mContext.getApplicationContext().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Adapts the GNSS start and stop callbacks to the older GpsStatus event codes, so one handler
     * serves both this callback and checkGPS.
     */
    private final GnssStatus.Callback gnssStatusCallback = new GnssStatus.Callback() {
        @Override public void onStarted() { onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED); }
        @Override public void onStopped() { onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED); }
    };

    @Override
    public void onGpsStatusChanged(int event) {
        // Other event codes, such as first fix or satellite status, fall through without effect.
        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                hideNoGpsNotification();
                break;
            
            case GpsStatus.GPS_EVENT_STOPPED:
                // The GNSS engine can also stop while the provider stays enabled, so the warning
                // is raised only if the GPS provider is actually off.
                if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showNoGpsNotification();
                }
                break;
        }
    }
    public static final String NOTIFICATION_CHANNEL_ID = "com.panicguard.channel";
    public static final int PERSISTANT_NOTIFICATION_ID = 18;
    /**
     * Builds the ongoing app notification. On Android 8+ it creates the low-importance,
     * non-vibrating channel if absent. A tap opens the last active activity, or the splash screen
     * if there is none. The notification is posted under ID 18 only when showEarly is true;
     * otherwise it is only returned for the caller to use.
     */
    public static Notification addPersistantNotification(boolean showEarly, Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager!=null) {
            // Create the NotificationChannel
            if(mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                CharSequence name = "My Notifications";
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
                mChannel.enableVibration(false);
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }

        Intent notificationIntent = new Intent(context,
                BaseActivity.lastActiveActivity != null
                        ? BaseActivity.lastActiveActivity.getClass()
                        : SplashActivity_.class);
        // SINGLE_TOP reuses the target activity if it is already on top instead of stacking a new
        // copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every call update the same pending intent
        // rather than create another.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        Notification notification =  new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_action_notification).setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(context.getString(R.string.taskbar_message).replace("{brandname}", context.getString(R.string.app_name)))
                .setOngoing(true)
                .setContentIntent(intent).build();
        if(showEarly)
            mNotificationManager.notify(PERSISTANT_NOTIFICATION_ID, notification);
        return notification;
    }
    
    /**
     * Cancels only the ongoing notification; the GPS and connection warnings keep their own IDs.
     */
    public void removePersistantNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(PERSISTANT_NOTIFICATION_ID);
    }
    
    /**
     * Chooses by app visibility: a dialog on the last active activity when visible, otherwise a
     * vibrating, sounding, auto-cancelling notification. Only the notification branch sets
     * noGPSNotificationShown to 1. So while the app is visible, each call retries showAlert, which
     * suppresses itself if its dialog is already up.
     */
    public void showNoGpsNotification() {
        Application application = ((Application) mContext.getApplicationContext());
        boolean appVisible = application.isVisible();
        
        // Worked case: on an English device each pair of strings is equal, so the skip below never
        // triggers. It triggers on a device whose language has a tutorial_welcome translation but
        // no gps_warning_active translation.
        String activityMess = getLocaleStringResource(Locale.ENGLISH, R.string.tutorial_welcome, mContext);
        String userLangActivityMess = getLocaleStringResource(Locale.getDefault(), R.string.tutorial_welcome, mContext);
        
        String gpsMessEn = getLocaleStringResource(Locale.ENGLISH, R.string.gps_warning_active, mContext);
        String gpsMess = getLocaleStringResource(Locale.getDefault(), R.string.gps_warning_active, mContext);
        
        // skip when the app is translated but this message is not
        if(!activityMess.equals(userLangActivityMess) && gpsMessEn.equals(gpsMess))
            return;

        if (this.noGPSNotificationShown != 1) {
            if (appVisible) {
                showAlert(gpsMess, false);
            } else {
                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // Channel creation is repeated here so this path works even if
                // addPersistantNotification has never run.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager!=null) {
                    // Create the NotificationChannel
                    if(notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                        CharSequence name = "My Notifications";
                        int importance = NotificationManager.IMPORTANCE_LOW;
                        NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
                        mChannel.enableVibration(false);
                        notificationManager.createNotificationChannel(mChannel);
                    }
                }
                
                NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_action_notification)
                        .setContentTitle(mContext.getResources().getString(R.string.app_name))
                        .setContentText(gpsMess)
                        .setAutoCancel(true);
                
                // Uses Session.context, and falls back to the splash screen class when no activity
                // has been active.
                Intent intent = new Intent(Session.context,
                        BaseActivity.lastActiveActivity != null
                                ? BaseActivity.lastActiveActivity.getClass()
                                : SplashActivity_.class);
                // NEW_TASK lets the intent start an activity from outside any activity task;
                // CLEAR_TOP drops activities above the target.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(Session.context, 0, intent, 0);
                
                Notification notification = builder.setContentIntent(pendingIntent).build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_SOUND;

                notificationManager.notify(GPS_NOTIFICATION_ID, notification);
                this.noGPSNotificationShown = 1;
            }
        }
    }
    
    /**
     * Cancels whenever the flag is not already 0, so the initial -1 state also cancels any
     * leftover notification.
     */
    public void hideNoGpsNotification() {
        if (this.noGPSNotificationShown != 0) {
            ((NotificationManager) mContext.getSystemService
                    (Context.NOTIFICATION_SERVICE)).cancel(GPS_NOTIFICATION_ID);
            this.noGPSNotificationShown = 0;
        }
    }
    
    /**
     * Returns the text resourceId gives in requestedLocale, whatever the device locale. On API 17+
     * a copied Configuration feeds a separate configuration context, leaving the app's own
     * resources untouched. Older versions switch the shared Resources locale for the lookup and
     * then switch it back.
     */
    public static String getLocaleStringResource(Locale requestedLocale, int resourceId, Context context) {
        String result;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // use latest api
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(requestedLocale);
            result = context.createConfigurationContext(config).getText(resourceId).toString();
        } else { // support older android versions
            Resources resources = context.getResources();
            Configuration conf = resources.getConfiguration();
            Locale savedLocale = conf.locale;
            conf.locale = requestedLocale;
            resources.updateConfiguration(conf, null);

            // retrieve resources from desired locale
            result = resources.getString(resourceId);

            // restore original locale
            conf.locale = savedLocale;
            resources.updateConfiguration(conf, null);
        }

        return result;
    }
    
    /**
     * Shows a dialog on BaseActivity.lastActiveActivity unless one is already up. onlyOk selects a
     * single OK button; otherwise it offers Cancel plus a button that opens location settings.
     * Button clicks and dismissal all reset noGPSAlertShown to 0, so the next call may show again.
     */
    public void showAlert(String alertMessage, boolean onlyOk) {
        if (this.noGPSAlertShown == 1) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.lastActiveActivity)
                .setMessage(alertMessage)
                .setNegativeButton(onlyOk ? R.string.ok : R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        noGPSAlertShown = 0;
                    }
                });
        if (!onlyOk) {
            builder.setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            BaseActivity.lastActiveActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            noGPSAlertShown = 0;
                        }
                    }
            );
        }
        // A BadTokenException from show() is swallowed before noGPSAlertShown becomes 1, so a
        // later call can retry.
        try {
            AlertDialog alertDialog = builder.create();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    noGPSAlertShown = 0;
                }
            });

            alertDialog.show();
            this.noGPSAlertShown = 1;

            // Centers the message and gives both buttons one shared LinearLayout params object
            // with weight 10, so they split the row equally.
            int textViewId = android.R.id.message;
            TextView textView = (TextView) alertDialog.findViewById(textViewId);
            textView.setGravity(Gravity.CENTER);
            Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positive.getLayoutParams();
            layoutParams.weight = 10;
            positive.setLayoutParams(layoutParams);
            negative.setLayoutParams(layoutParams);
        }catch(WindowManager.BadTokenException e)
        {}
    }
    
    /**
     * Registers on the application context, so the receiver is not tied to an activity's lifetime;
     * the null check keeps it to one registration at a time.
     */
    private void registerReceiverGPS() {
        if (this.mBroadcastReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_GPS);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }
                    String action = intent.getAction();
                    if (action == null) {
                        return;
                    }

                    if (action.equals(ACTION_GPS)) {
                        checkGPS();
                    }
                    else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        // A missing EXTRA_NO_CONNECTIVITY reads as false, which counts as
                        // connected and hides the warning.
                        Bundle extras = intent.getExtras();
                        if (extras == null) {
                            return;
                        }
                        checkConnectivity(extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY));
                    }
                }
            };
            mContext.getApplicationContext().registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }
    
    private void checkConnectivity(boolean noConnectivity) {
        // InReachManagerPG learns about data availability before the UI reacts, so it is updated
        // even when the warning is skipped.
        InReachManagerPG.INSTANCE.setDataConnectionAvailable(!noConnectivity);
        if(noConnectivity) {
            showNoConnectionNotification();
        }
        else {
            hideNoConnectionNotification();
        }
    }



    /**
     * Needs a last active activity both for the alert and for the notification's target class, so
     * it returns at once without one. It does not create the notification channel; it posts to
     * NOTIFICATION_CHANNEL_ID as created by addPersistantNotification or showNoGpsNotification.
     */
    public void showNoConnectionNotification() {
        if(BaseActivity.lastActiveActivity == null)
            return;

        String activityMess = getLocaleStringResource(Locale.ENGLISH, R.string.tutorial_welcome, mContext);
        String userLangActivityMess = getLocaleStringResource(Locale.getDefault(), R.string.tutorial_welcome, mContext);
        
        String connectionTextMessage = getLocaleStringResource(Locale.ENGLISH, R.string.data_loss, mContext);
        String userlang = getLocaleStringResource(Locale.getDefault(), R.string.data_loss, mContext);
        
        // skip when the app is translated but this message is not
        if(!activityMess.equals(userLangActivityMess) && connectionTextMessage.equals(userlang))
            return;
        
        if (this.noConnectionNotificationShown != 1) {
            Application application = ((Application) mContext.getApplicationContext());
            boolean appVisible = application.isVisible();
            if (appVisible) {
                // In the visible case noConnectionNotificationShown keeps its value; only a posted
                // notification marks this warning as shown.
                showAlert(userlang, true);
            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_action_notification)
                        .setContentTitle(mContext.getResources().getString(R.string.app_name))
                        .setContentText(userlang)
                        .setAutoCancel(true);
                
                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                
                Intent intent = new Intent(Session.context, BaseActivity.lastActiveActivity.getClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(Session.context, 0, intent, 0);
                
                Notification notification = builder.setContentIntent(pendingIntent).build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notificationManager.notify(CONNECTION_NOTIFICATION_ID, notification);
                this.noConnectionNotificationShown = 1;
            }
        }
    }
    
    public void hideNoConnectionNotification() {
        // Same tri-state rule as the GPS flag: -1 or 1 triggers a cancel, 0 means nothing is
        // showing.
        if (this.noConnectionNotificationShown != 0) {
            ((NotificationManager) mContext.getSystemService
                    (Context.NOTIFICATION_SERVICE)).cancel(CONNECTION_NOTIFICATION_ID);
            this.noConnectionNotificationShown = 0;
        }
    }
    
    /**
     * Replays the current provider state as a start or stop event after a PROVIDERS_CHANGED
     * broadcast; does nothing until a context is set.
     */
    private void checkGPS() {
        if (mContext != null) {
            if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
            } else {
                onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
            }
        }
    }

    
}
