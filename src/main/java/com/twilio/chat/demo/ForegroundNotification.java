/*
 * Builds Android notifications along two paths. One path is a single cached, low-importance
 * notification that callers fetch and post themselves. The other is a high-importance big-text
 * notification that is posted immediately. Both paths first make sure their channel exists on
 * Android O and later. The cached notification is built once, on the first getNotification call.
 * Each big-text notification is posted under a fresh id from a shared atomic counter.
 */
package com.twilio.chat.demo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.mm.safer.R;
import com.twilio.chat.demo.activities.MessageActivity;

import java.util.concurrent.atomic.AtomicInteger;

public class ForegroundNotification {
    public static final String TAG = ForegroundNotification.class.getName();
    /**
     * Shared by every caller and null until getNotification first runs.
     */
    private static Notification mNotification;
    private static String COMMON_NOTIFICATION_CHANNEL_ID = "com.mm.safer_services_notification";
    private static final String NOTIFICATION_CHANNEL_NAME = "Background services";
    private static final String NOTIFICATION_CHANNEL_DESCRIPTION = "This channel controls the location tracking service and alert service";
    private static final String NOTIFICATION_INTERACTION_ACTION = "com.mm.safernotification_interaction";
    private static final String NOTIFICATION_INTERACTION_TYPE = "com.mm.safernotification_interaction_type";
    private static final String NOTIFICATION_INTERACTION_TYPE_OPEN = "com.mm.safernotification_interaction_type_open";

    public static int COMMON_NOTIFICATION_ID = 5057;


    public static Notification getNotification(Context context, String title, String message) {
        // Only the first call builds the notification. Later calls return the same instance and
        // ignore their title and message arguments.
        if (mNotification == null) {
            // Create notification default channel, if Android OS is higher or equal to Oreo
            if (isAndroidOOrHigher()) {
                // Low importance keeps this channel quiet. The channel is created before the
                // builder uses its id.
                createChannel(context, NotificationManager.IMPORTANCE_LOW, COMMON_NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NOTIFICATION_CHANNEL_DESCRIPTION);
            }

            // The channel id is also passed below O, where NotificationCompat does not use it.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), COMMON_NOTIFICATION_CHANNEL_ID);
            builder.setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setContentIntent(createOnOpenIntent(context))
                    .setVisibility(Notification.VISIBILITY_PUBLIC);
            mNotification = builder.build();
        }
        return mNotification;
    }

    private static boolean isAndroidOOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Create notification channel
     * <p>
     * Only API 26+
     */
    private static void createChannel(Context context, int importance, String id, String name, String description) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null result means no channel with this id exists yet. An existing channel is left as
        // it is, so a different importance or name passed later has no effect here.
        NotificationChannel notification = mNotificationManager.getNotificationChannel(id);
        if (notification == null) {
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mNotificationManager.createNotificationChannel(mChannel);
            Log.d(TAG, "createChannel: New channel created");
        } else {
            Log.d(TAG, "createChannel: Existing channel reused");
        }
    }

    /**
     * Create default "onOpen" intent
     */
    private static PendingIntent createOnOpenIntent(Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        // Uses request code 0 and no flags, and opens MessageActivity when the notification is
        // tapped.
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    private static final String FULLSCREEN_NOTIFICATION_CHANNEL_DESCRIPTION = "This channel controls fullscreen notifications";
    private static final String FULLSCREEN_NOTIFICATION_CHANNEL_NAME = "Notifications services";
    public static String FULLSCREEN_NOTIFICATION_CHANNEL_ID = "com.mm.safer_services_notification_fullscreen";
    /**
     * Starts at 0, so the first id handed out is 1.
     */
    private static AtomicInteger notificationAtomicInteger = new AtomicInteger(0);

    public static void showFullscreenNotification(Context context, String incomingMessage, PendingIntent badgePendingIntent) {
        // Passing a null intent makes the overload fall back to opening MessageActivity.
        showFullscreenNotification(context, null, incomingMessage, badgePendingIntent);

    }

    public static void showFullscreenNotification(Context context, Intent notificationIntent, String incomingMessage, PendingIntent badgePendingIntent) {
        if (isAndroidOOrHigher()) {
            createChannel(context, NotificationManager.IMPORTANCE_HIGH, FULLSCREEN_NOTIFICATION_CHANNEL_ID, FULLSCREEN_NOTIFICATION_CHANNEL_NAME, FULLSCREEN_NOTIFICATION_CHANNEL_DESCRIPTION);
        }

        if (notificationIntent == null)
            notificationIntent = new Intent(context, MessageActivity.class);
        if (badgePendingIntent == null) {
            // Only used when the caller gives no PendingIntent. It wraps either the caller's
            // intent or the default MessageActivity one.
            badgePendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, FULLSCREEN_NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_action_notification)
                        .setContentTitle(context.getResources().getString(com.hbb20.R.string.app_name))
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(incomingMessage))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(badgePendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the notification service is unavailable, nothing is posted and no error is raised.
        if (notificationManager != null) {
            // Each post takes a new id, so earlier notifications stay visible instead of being
            // replaced.
            notificationManager.notify(getNotificationId(), builder.build());
        }
    }

    /**
     * Provides unique id for each new Notification
     *
     * @return incremented unique ID
     */
    public static int getNotificationId() {
        // incrementAndGet is atomic, so concurrent callers each get a distinct value. For example,
        // three calls return 1, 2 and 3.
        return notificationAtomicInteger.incrementAndGet();
    }
}
