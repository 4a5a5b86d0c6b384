/*
 * Turns incoming push messages into tappable notifications. The payload's "data" entry is parsed
 * as JSON, and only messages whose content title is NOTIFICATION or WV_NOTIFICATION are shown,
 * with the body as their text. A link (NOTIFICATION) or url (WV_NOTIFICATION) under acme2 is
 * opened in a viewer on tap; otherwise the tap goes to NotificationActivity when a session token
 * or an active activity exists, and to the splash screen if not. The two kinds post under separate
 * ids, so each replaces only its own earlier notification; JSON errors and null values are printed
 * and the message is dropped.
 */
package com.mm.neopanicguard.neopg.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.BaseActivity;
import com.mm.neopanicguard.neopg.activity.NotificationActivity;
import com.mm.neopanicguard.neopg.activity.SplashActivity_;
import com.mm.neopanicguard.neopg.cache.Session;

import org.json.JSONException;
import org.json.JSONObject;

public class PGFirebaseMessagingService extends FirebaseMessagingService {

    public static final int NOTIFICATION_ID = 2;
    public static final int WV_NOTIFICATION_ID = 3;
    private static final String TAG = PGFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        String data = remoteMessage.getData().get("data");
        try {
            JSONObject dataNode = new JSONObject(data);
            JSONObject content = dataNode.getJSONObject("content");
            String key = content.getString("title");

            if (key.equals("NOTIFICATION") || key.equals("WV_NOTIFICATION")) {

                String text = content.getString("body");

                Intent intent;

                String url = "";

                // acme2 is optional: if it is missing or unreadable the exception is swallowed and
                // url stays empty, so the fallback targets below are used.
                try {
                    JSONObject a2 = content.getJSONObject("acme2");
                    url = a2.optString((key.equals("NOTIFICATION")) ? "link" : "url");
                } catch (Exception e) {
                }


                if (!TextUtils.isEmpty(url)) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                } else if (Session.ACCESS_TOKEN != null || BaseActivity.lastActiveActivity != null) {
                    intent = new Intent(this, NotificationActivity.class);
                } else {
                    intent = new Intent(this, SplashActivity_.class);
                }

                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Ongoing keeps the notification from being swiped away, while auto-cancel removes
                // it once tapped.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.panicguard.channel")
                        .setSmallIcon(R.drawable.ic_action_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                        .setContentTitle(getString(R.string.app_name))
                        .setTicker(text)
                        .setContentText(text)

                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setOngoing(true)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE |
                                NotificationCompat.DEFAULT_LIGHTS);

                // NOTIFICATION uses id 2 and WV_NOTIFICATION uses id 3, so a new message of one
                // kind does not replace the other kind.
                if (key.equals("NOTIFICATION")) {
                    notificationManager.notify(NOTIFICATION_ID, builder.build());

                } else if (key.equals("WV_NOTIFICATION")) {
                    notificationManager.notify(WV_NOTIFICATION_ID, builder.build());
                }
            }
        } catch (JSONException | NullPointerException ex) {
            ex.printStackTrace();
        }
    }


}
