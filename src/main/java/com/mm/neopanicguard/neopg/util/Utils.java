/*
 * Static helpers that run the alert flow, plus media, file, map-geometry and server-reporting
 * tasks. Alerts enter through showAlert, which reads TestAlertCommence, the shared
 * Session.appState and Session.PROFILE_CURRENT to choose a test alarm, a deterrent screen, a
 * personal/stealth screen or the plain alarm. Each of these swaps a fragment into
 * BaseActivity.lastActiveActivity, so that activity must be set before any alert method runs. The
 * deterrent and personal/stealth paths also send an analytics event through SA and start camera
 * setup. closeAlert, sendEvent and sendLocation call ServerApiAction on a BackgroundExecutor
 * thread, and the last two return at once when Session.ACCESS_TOKEN is null.
 */
package com.mm.neopanicguard.neopg.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.mm.neopanicguard.neopg.Const;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.AlarmFragment;
import com.mm.neopanicguard.neopg.activity.BaseActivity;
import com.mm.neopanicguard.neopg.activity.DeterrentAlertFragment;
import com.mm.neopanicguard.neopg.activity.PersonalStealthAlertFragment;
import com.mm.neopanicguard.neopg.api.ServerApiAction;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.dialogs.ShowErrorFragment;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.registrationv2.ghostmode.GhostModePresenter;
import com.mm.neopanicguard.neopg.service.LocationService_;
import com.mm.neopanicguard.neopg.video.CameraManager;
import com.mm.neopanicguard.neopg.video.CameraManager_;
import com.mm.neopanicguard.neopg.video.FlashlightManager_;
import com.segment.analytics.Properties;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.androidannotations.api.BackgroundExecutor;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Utilities for alerts, media, files and server calls.
 */
public class Utils {

    /**
     * Starts alarm
     *
     * @param context application context
     */
    public static void startAlert(Context context) {
        // Broadcasts the start-alert action with the "md" extra set to false, the same as calling
        // startAlert(context, false).
        Intent i = new Intent ("com.mm.guardme.START_ALERT_");
        i.putExtra ("md", false);
        context.sendBroadcast (i);
    }

    public static void startAlert(Context context, boolean mandown) {
        Intent i = new Intent ("com.mm.guardme.START_ALERT_");
        i.putExtra("md", mandown);
        context.sendBroadcast (i);
    }

    /**
     * Showing correct alert according to the profile
     * By default we use {@link Session#PROFILE_CURRENT} for it.
     *
     * @param context application context
     */
    public static void showAlert(Context context, Storage.TriggerType triggerType) {
        // A running test-alert commence window (time left above zero) takes priority over
        // everything else. It opens the alarm screen in test mode and ignores the profile.
        if (TestAlertCommence.getInstance().getCommencePeriodLeft (context) > 0) {
            startAlarm (context, true);
        } else {
            // Only a trigger that arrives while tracking moves the state to ALARM and opens a
            // profile screen. PROFILE_CURRENT must be non-null, since equals is called on it.
            // Personal and stealth share one screen. Any other profile value still switches the
            // state to ALARM but opens nothing.
            if (Session.appState == Storage.AppState.TRACK) {
                Session.appState = Storage.AppState.ALARM;
                if (Session.PROFILE_CURRENT.equals ("deterrent")) {
                    startDeterrent (context, triggerType);
                }
                if (Session.PROFILE_CURRENT.equals ("personal")) {
                    startPersonalStealth (context, triggerType);
                }
                if(Session.PROFILE_CURRENT.equals ("stealth")) {
                    startPersonalStealth (context, triggerType);
                }
                
            } else {
                // In any state other than TRACK, for example when an alert is already running, the
                // plain alarm screen opens, except under the stealth profile, which shows nothing.
                if (!Session.PROFILE_CURRENT.equals ("stealth"))
                    startAlarm (context, false);
            }
        }
    }

    public static void startVideoRecording(Context context) {
        CameraManager cameraManager = CameraManager_.getInstance_ (context);

        CameraManager_.getInstance_ (context).setObserver (() -> {

        });
        // The camera gets true only when both the profile's recording flag and the
        // Const.VIDEO_RECORDING switch are set.
        cameraManager.init (Session.PROFILE_VIDEORECORDING && Const.VIDEO_RECORDING);
    }

    public static void startAlarm(Context context, boolean isTestAlarm) {
        // A test alarm only records TEST_ALARM in Session.appState. A real alarm leaves the state
        // as the caller set it and starts the flashlight flashing on the last active activity's UI
        // thread.
        if (isTestAlarm)
            Session.appState = Storage.AppState.TEST_ALARM;
        else {
            BaseActivity.lastActiveActivity.runOnUiThread (() -> {
                FlashlightManager_.getInstance_ (context).init ();
                FlashlightManager_.getInstance_ (context).turnFlashingOn ();

            });
        }
        AlarmFragment alarmFragment = AlarmFragment.getInstance (isTestAlarm);

        // commitAllowingStateLoss lets the swap happen even after the activity has saved its
        // instance state, in which case the transaction may be lost on restore. Adding to the back
        // stack lets Back pop the alarm screen.
        BaseActivity.lastActiveActivity
                .getSupportFragmentManager ()
                .beginTransaction ()
                .replace (android.R.id.content, alarmFragment, "AlarmFragment")
                .addToBackStack ("AlarmFragment")
                .commitAllowingStateLoss ();
    }

    public static void startDeterrent(Context context, Storage.TriggerType triggerType) {
        startDeterrent (context, triggerType, false);
    }

    /**
     * With a null trigger type the analytics event is skipped, and the fragment still receives
     * null. Otherwise the enum's toString, lower-cased, is sent as the alert type. The
     * two-argument overload passes isMandown as false.
     */
    public static void startDeterrent(Context context, Storage.TriggerType triggerType, boolean isMandown) {
        if (triggerType != null) {
            Properties properties = new Properties ();
            properties.putValue (SA.IdentifyField.alert_type.getValue (), triggerType.toString ().toLowerCase ());
            SA.INSTANCE.track (SA.Event.event_alert_started, properties);
        }
        startVideoRecording (context);
        DeterrentAlertFragment alarmFragment = DeterrentAlertFragment.getInstance (triggerType, isMandown);

        BaseActivity.lastActiveActivity
                .getSupportFragmentManager ()
                .beginTransaction ()
                .replace (android.R.id.content, alarmFragment, "DeterrentAlertFragment")
                .addToBackStack ("DeterrentAlertFragment")
                .commitAllowingStateLoss ();
    }

    public static void startPersonalStealth(Context context, Storage.TriggerType triggerType) {
        startPersonalStealth (context, triggerType, false);
    }

    public static void startPersonalStealth(Context context, Storage.TriggerType triggerType, boolean isMandown) {
        if (triggerType != null) {
            Properties properties = new Properties ();
            properties.putValue (SA.IdentifyField.alert_type.getValue (), triggerType.toString ().toLowerCase ());
            SA.INSTANCE.track (SA.Event.event_alert_started, properties);
        }
        startVideoRecording (context);
        // The same fragment class serves both the personal and the stealth profile. The
        // two-argument overload passes isMandown as false.
        PersonalStealthAlertFragment alarmFragment = PersonalStealthAlertFragment.getInstance (triggerType, isMandown);

        BaseActivity.lastActiveActivity
                .getSupportFragmentManager ()
                .beginTransaction ()
                .replace (android.R.id.content, alarmFragment, "PersonalStealthAlertFragment")
                .addToBackStack ("PersonalStealthAlertFragment")
                .commitAllowingStateLoss ();

    }

    /**
     * Each call returns a new random version-4 UUID as a 36-character hyphenated string.
     */
    public static String getEventId() {
        return UUID.randomUUID ().toString ();
    }

    public static BitmapDescriptor convertToBitmap(Drawable background) {
        // Bounds must be set before draw, or the drawable paints into an empty rectangle. A
        // drawable with no intrinsic size reports -1, and then createBitmap throws
        // IllegalArgumentException.
        background.setBounds (0, 0, background.getIntrinsicWidth (), background.getIntrinsicHeight ());
        Bitmap bitmap = Bitmap.createBitmap (background.getIntrinsicWidth (), background.getIntrinsicHeight (), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas (bitmap);
        background.draw (canvas);
        return BitmapDescriptorFactory.fromBitmap (bitmap);
    }


    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable that already holds a bitmap returns that bitmap directly instead of
        // drawing into a new one.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap ();
            if (bitmap != null) return ((BitmapDrawable) drawable).getBitmap ();
        }

        Bitmap bitmap;
        // Drawables without an intrinsic size, such as a ColorDrawable (which reports -1), get a
        // 1x1 bitmap, so createBitmap never receives a non-positive size.
        if (drawable.getIntrinsicWidth () <= 0 || drawable.getIntrinsicHeight () <= 0) {
            bitmap = Bitmap.createBitmap (1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap (drawable.getIntrinsicWidth (), drawable.getIntrinsicHeight (), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas (bitmap);
        // Taking the bounds from the canvas makes the drawable fill the bitmap exactly in both the
        // 1x1 case and the full-size case.
        drawable.setBounds (0, 0, canvas.getWidth (), canvas.getHeight ());
        drawable.draw (canvas);
        return bitmap;
    }

    public static void showErrorDialog(FragmentActivity activity, String error) {
        ShowErrorFragment dialog = (ShowErrorFragment) ShowErrorFragment.newInstance (error);
        // show() commits the transaction normally, so calling this after the activity has saved
        // its state throws IllegalStateException.
        dialog.show (activity.getSupportFragmentManager (), "");
    }

    public static String ConvertImageToBase64(String path) {   //for convert image to base64 format

        // decodeFile returns null for a missing or undecodable file, and the compress call then
        // throws. JPEG quality 50 keeps the string small, and Base64.DEFAULT inserts a line break
        // every 76 output characters.
        Bitmap mBitmapImage = BitmapFactory.decodeFile (path);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream ();
        mBitmapImage.compress (Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray ();
        return Base64.encodeToString (byteArray, Base64.DEFAULT);
    }

    public static String getLocalTimeSqlformap() {
        // Formats the current moment in the device's default time zone and locale, as a four-digit
        // year, month and day, followed by a 24-hour time.
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        return sdf.format (Calendar.getInstance ().getTime ());
    }

    public static String getRealPathFromURI(Uri contentUri, Context mContext) {
        String result;
        // If the resolver returns no cursor, the URI's own path is used. Otherwise the DATA column
        // of the first row is read. An empty cursor, or a missing DATA column (index -1), makes
        // getString throw.
        Cursor cursor = mContext.getContentResolver ().query (contentUri, null, null, null, null);
        if (cursor == null) {
            result = contentUri.getPath ();
        } else {
            try {
                cursor.moveToFirst ();
                int idx = cursor.getColumnIndex (MediaStore.Images.ImageColumns.DATA);
                result = cursor.getString (idx);
            } finally {
                // The close sits in finally so the cursor is released even when reading throws.
                cursor.close ();
            }
        }
        return result;
    }

    public static void playBeep(Context mContext) {
        // MediaPlayer.create returns null if the resource cannot be prepared, and start would then
        // throw. The player releases itself when playback ends, so callers keep no reference to
        // it.
        MediaPlayer mp = MediaPlayer.create (mContext, R.raw.beep);
        mp.setOnCompletionListener (MediaPlayer::release);
        mp.start (); // no need to call prepare(); create() does that for you
    }

    public static void playBlip(Context mContext) {
        // Uses the same self-releasing pattern as playBeep, with the blip sound.
        MediaPlayer mp = MediaPlayer.create (mContext, R.raw.blip);
        mp.setOnCompletionListener (MediaPlayer::release);
        mp.start (); // no need to call prepare(); create() does that for you
    }

    public static String clearPhone(String phone) {
        // Keeps only digits, dots and plus signs, so "+1 (234) 56-7" becomes "+1234567".
        return phone.replaceAll ("[^\\d.+]", "");
    }

    public static String clearPhoneClearPlus(String phone) {
        // Works like clearPhone but also drops plus signs, so "+1 (234) 56-7" becomes "1234567".
        // Both methods keep dots.
        return phone.replaceAll ("[^\\d.]", "");
    }

    public static String DownloadFromUrlAndSaveOnSD(String DownloadUrl, Context mContext) {
        File file;
        try {
            // The target folder is emergency/<package name> under external storage. If mkdirs
            // fails, opening the file later throws an IOException, which is caught below.
            File dirToSaveTo = new File (Environment.getExternalStorageDirectory ().getAbsolutePath () + File.separator + "emergency" + File.separator + mContext.getPackageName ());
            if (!dirToSaveTo.exists ()) dirToSaveTo.mkdirs ();
            URL url = new URL (DownloadUrl);
            file = new File (dirToSaveTo, "avatar.jpg");
            // Any earlier avatar.jpg is deleted before the download starts, so a failed download
            // does not leave the old avatar in place.
            file.delete ();
            long startTime = System.currentTimeMillis ();
            try (InputStream is = url.openConnection ().getInputStream ();
                 BufferedInputStream inputStream = new BufferedInputStream (is)) {

                // The whole body is read byte by byte into memory (starting capacity 5000 bytes,
                // grown as needed). The file is created only after the stream ends.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream (5000);
                int current = 0;

                while ((current = inputStream.read ()) != -1) {
                    byteArrayOutputStream.write ((byte) current);
                }
                try (FileOutputStream outStream = new FileOutputStream (file)) {

                    outStream.write (byteArrayOutputStream.toByteArray ());
                    outStream.flush ();
                    outStream.close ();
                }
            }
            // Elapsed milliseconds are integer-divided, so a 1800 ms download logs as 1 sec.
            Log.d ("DownloadManager", "download ready in" + ((System.currentTimeMillis () - startTime) / 1000) + " sec");

        } catch (IOException e) {
            Log.d ("DownloadManager", "Error: " + e);
            // Any IOException returns an empty string, not null. A malformed URL counts too,
            // because MalformedURLException is an IOException.
            return "";
        }


        return file.getPath ();
    }

    public static String saveBitmapSdCard(Bitmap photo, Context mContext) {
        String extStorageDirectory = Environment.getExternalStorageDirectory ().toString ();
        OutputStream outStream = null;
        File dirToSaveTo = new File (extStorageDirectory + File.separator + "emergency" + File.separator + mContext.getPackageName ());
        if (!dirToSaveTo.exists ())
            dirToSaveTo.mkdirs ();
        // Writes tmp_avatar.jpg in the same folder that DownloadFromUrlAndSaveOnSD uses, so the
        // two files never overwrite each other. JPEG quality is 90 here.
        File file = new File (dirToSaveTo, "tmp_avatar.jpg");
        if (file.exists ()) {
            file.delete ();
        }
        try {
            outStream = new FileOutputStream (file);
            photo.compress (Bitmap.CompressFormat.JPEG, 90, outStream);
            outStream.flush ();
            outStream.close ();
        } catch (Exception e) {
            // Any exception, including one from a null bitmap, returns an empty string. The
            // finally block still tries to close the stream.
            return "";
        } finally {
            if (outStream != null) {
                try {
                    outStream.close ();
                } catch (IOException ignored) {
                }
            }
        }
        return file.getPath ();
    }

    /**
     * Uses even-odd ray casting on a flat latitude/longitude plane. It counts the edges crossed by
     * a ray running east from the tap, and wrapping the index to 0 adds the closing edge. Example:
     * for the square (0,0),(0,2),(2,2),(2,0) and tap (1,1), only the edge (0,2)-(2,2) counts, the
     * count is 1, and the tap is inside. An empty list gives false.
     */
    public static boolean isPointInPolygon(LatLng tap, ArrayList<LatLng> polygon) {
        int intersectCount = 0;
        for (int j = 0; j < polygon.size (); j++) {
            int temp = j + 1;
            if (temp >= polygon.size ())
                temp = 0;
            if (rayCastIntersectNew (tap, polygon.get (j), polygon.get (temp))) {
                intersectCount++;
            }
        }

        return ((intersectCount % 2) == 1); // odd = inside, even = outside;
    }


    private static boolean rayCastIntersect(LatLng tap, LatLng vertA, LatLng vertB) {

        double aY = vertA.latitude;
        double bY = vertB.latitude;
        double aX = vertA.longitude;
        double bX = vertB.longitude;
        double pY = tap.latitude;
        double pX = tap.longitude;

        if ((aY > pY && bY > pY)
                || (aY < pY && bY < pY)
                || (aX < pX && bX < pX)) {
            return false; // a and b can't both be above or below pt.y, and a or b must be east of pt.x
        }

        double m = (aY - bY) / (aX - bX); // Rise over run
        double bee = (-aX) * m + aY; // y = mx + b
        double x = (pY - bee) / m; //  algebra is neat!

        return x > pX;
    }

    private static boolean rayCastIntersectNew(LatLng tap, LatLng vertA, LatLng vertB) {

        double aY = vertA.latitude;
        double bY = vertB.latitude;
        double aX = vertA.longitude;
        double bX = vertB.longitude;
        double pY = tap.latitude;
        double pX = tap.longitude;

        if ((aY > pY && bY > pY)
                || (aY < pY && bY < pY)
                || (aX < pX && bX < pX)) {
            return false; // a and b can't both be above or below pt.y, and a or b must be east of pt.x
        }

        // edge crosses pY east of pX; multiplied through by dY squared to avoid dividing
        double dY = bY - aY;
        return dY * ((aX - pX) * dY - (aY - pY) * (bX - aX)) > 0;
    }
    /**
     * Looks up the resource id by name in the unwrapped context's package but reads the text
     * through Session.context. An unknown name gives id 0 and returns null instead of throwing.
     */
    public static String getString(String resourceName) {
        String mPackageName = Session.unwrappedContext.getPackageName ();
        Resources mResources = Session.unwrappedContext.getResources ();
        int resId = mResources.getIdentifier (resourceName, "string", mPackageName);
        return resId == 0 ? null : Session.context.getString (resId);
    }

    public static void hideKeyboard(View v) {
        InputMethodManager in = (InputMethodManager) v.getContext ().getSystemService (Context.INPUT_METHOD_SERVICE);
        // The view only supplies the window token. HIDE_NOT_ALWAYS leaves the keyboard up if the
        // user opened it explicitly.
        in.hideSoftInputFromWindow (v.getWindowToken (), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void onAudioSpeaker(Context mContext) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService (Context.AUDIO_SERVICE);
        // Switches audio to in-call mode and routes it to the loudspeaker. offAudioSpeaker
        // restores normal mode and turns the speaker off.
        audioManager.setMode (AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn (true);
    }

    public static void offAudioSpeaker(Context mContext) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService (Context.AUDIO_SERVICE);
        audioManager.setMode (AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn (false);
    }

    /**
     * Starts animation of the button between two bottom margins
     *
     * @param btn        button to animate
     * @param isCode     true to move the button back to startPoint
     * @param startPoint bottom margin of the first position
     * @param endPoint   bottom margin of the second position
     * @param minus      offset subtracted from the animated distance
     */
    public static void animateButton(final Button btn, boolean isCode, final int startPoint, final int endPoint, int minus) {
        TranslateAnimation anim;
        // With isCode, the margin jumps to startPoint at once, and the button is drawn sliding up
        // from startPoint - minus pixels below it. For example, startPoint 300 and minus 100 gives
        // a 200 px rise over 500 ms.
        if(isCode) {
            Log.d("utils", "animateSubmitButton: isChecked = true, startPoint = " +
                    startPoint + ", endPoint = " + endPoint);
                anim = new TranslateAnimation (0, 0, startPoint-minus, 0);
                anim.setDuration (500);
                btn.startAnimation (anim);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn.getLayoutParams ();
                params.bottomMargin = startPoint;
                btn.setLayoutParams (params);
        } else {
            // Arguments are passed in swapped order: inside animate, startPoint holds this
            // method's endPoint and endPoint holds this method's startPoint.
            animate(btn, endPoint, startPoint, minus);
        }
    }

    private static void animate(final Button btn, final int startPoint, final int endPoint, int minus) {
        Log.d("utils", "animateSubmitButton: isChecked = false, startPoint = " +
                startPoint + ", endPoint = " + endPoint);
            // Slides the button down by endPoint - minus and only then sets the margin, in
            // onAnimationEnd. For example, the caller's start 300, end 100 and minus 100 move the
            // button 200 px down, then its bottom margin settles at 100.
            TranslateAnimation anim = new TranslateAnimation (0, 0, 0, endPoint-minus);
            anim.setDuration (500);
            anim.setAnimationListener (new Animation.AnimationListener () {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn.getLayoutParams ();
                    params.bottomMargin = startPoint;
                    btn.setLayoutParams (params);
                    // Clearing the animation after the margin change stops the view from being
                    // drawn at the translated offset, so it appears at its new laid-out place.
                    btn.clearAnimation ();
                }
            });
            btn.startAnimation (anim);

    }


    public static void closeAlert(ServerApiAction serverApiAction) {
        // The server call runs on a background thread. The cancel analytics event is sent whether
        // the response is missing, failed or successful.
        BackgroundExecutor.execute (new BackgroundExecutor.Task ("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DefaultJsonResponse closeAlertResponse = serverApiAction.closeAlert ();
                    if (closeAlertResponse != null) {
                        if (!closeAlertResponse.isSuccess ()) {
                            L.e ("Failed to close alert:" + closeAlertResponse.flatError ());
                        }
                    }
                    Properties properties = new Properties ();
                    properties.putValue (SA.Property.confirmed.getValue (), true);
                    SA.INSTANCE.track (SA.Event.event_alert_cancelled, properties);

                } catch (Throwable e) {
                    // Any throwable, including one from the analytics call, is passed to the
                    // process-wide default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler ().uncaughtException (Thread.currentThread (), e);
                }
            }
        });
    }

    public static void sendEvent(ServerApiAction serverApiAction, Storage.AppState appState, int trigger) {
        // The location service starts before the token check, so it runs even when no event is
        // sent.
        startLocationListenerService (Session.context);
        if (Session.ACCESS_TOKEN == null) {
            return;
        }
        final int triggerType = trigger;
        BackgroundExecutor.execute (new BackgroundExecutor.Task ("", 0L, "") {
            @Override
            public void execute() {
                try {
                    Date d = new Date (Calendar.getInstance ()
                            .getTimeInMillis ());

                    // Double-brace initialisation creates an anonymous LinkedMultiValueMap
                    // subclass, so the parameters keep their insertion order. The time comes from
                    // Const.LOCATION_DATE_FORMAT applied to the moment the task runs.
                    MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>() {{
                        add ("event_type_id", String.valueOf (appState.getValue ()));
                        add ("device_utc_time", Const.LOCATION_DATE_FORMAT.format (d));
                        add("type_trigger", String.valueOf(triggerType));
                    }};
                    DefaultJsonResponse sendEventResponse = serverApiAction.sendEventApi (parameters);
                    if (sendEventResponse != null) {
                        if (!sendEventResponse.isSuccess ()) {
                            L.e ("Failed to send event:" + String.valueOf (appState) + " " + sendEventResponse.flatError ());
                        }
                    }

                } catch (Throwable e) {

                }
            }
        });
    }

    public static void sendLocation(ServerApiAction apiAction, Location location) {
        // Unlike sendEvent, this method does not start the location service. Without a token it
        // returns at once.
        if (Session.ACCESS_TOKEN == null) {
            return;
        }
        BackgroundExecutor.execute (new BackgroundExecutor.Task ("", 0L, "") {
            @Override
            public void execute() {
                try {
                    Date d = new Date (Calendar.getInstance ()
                            .getTimeInMillis ());

                    MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>() {{

                        // The ghost-mode flag is read when the background task runs, not when
                        // sendLocation is called.
                        add ("ghost_mode",GhostModePresenter.INSTANCE.getEnabled() ? "1" : "0");
                        add ("latitude", String.valueOf (location.getLatitude ()));
                        add ("longitude", String.valueOf (location.getLongitude ()));
                        add ("altitude", String.valueOf (location.getAltitude ()));
                        // Casting accuracy to int truncates it, so 12.8 m is sent as 12.
                        add ("accuracy", String.valueOf ((int) (location.getAccuracy ())));
                        add ("type", String.valueOf (1));
                        add ("device_utc_time", Const.LOCATION_DATE_FORMAT.format (d));
                    }};
                    DefaultJsonResponse sendLocationResponse = apiAction.sendLocation (parameters);
                    if (sendLocationResponse != null) {
                        if (!sendLocationResponse.isSuccess ()) {
                            L.e ("Failed to send location to server");
                        }
                    }

                } catch (Throwable e) {
                }
            }
        });
    }

    public static void startForegroundService(Context context, Intent intent) {
        // The log line calls getComponent(), so the intent must name an explicit component or this
        // line throws a NullPointerException.
        Log.d ("SERVICE", "Starting foreground service : " + intent.getComponent ()
                .flattenToShortString ());
        // On API 26 and later, ContextCompat calls startForegroundService, and the service must
        // then call startForeground within a short time limit. On earlier versions it uses
        // startService.
        ContextCompat.startForegroundService (context, intent);
    }

    public static void startLocationListenerService(Context context) {
        Utils.startForegroundService (context, new Intent (context, LocationService_.class));
    }

    public static void logout(Boolean cancelMembershipEvent, Context context) {
        // This only broadcasts the LOGOUT action with the cancelMembership flag as an extra.
        // Receivers of that action carry out the logout.
        context.sendBroadcast (new Intent ("LOGOUT").putExtra("cancelMembership", cancelMembershipEvent));
    }

    public static boolean isHollie(Context context) {
        // Compares against one exact package id, so a build whose id has a suffix returns false.
        return context.getPackageName ().equals ("com.mm.hollieguard");
    }

    public static String convertDate(String dateString) {
        String afterFormate = dateString;
        SimpleDateFormat oldDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        oldDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat newDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        oldDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The input is parsed as yyyy-MM-dd HH:mm:ss in UTC and output as day/month/year. On a
        // ParseException the input string is returned unchanged.
        try {
            afterFormate = newDate.format(oldDate.parse(dateString));
        } catch (ParseException e) {
        }
        return afterFormate;
    }

    public static boolean isSLCare(Context context) {
        return context.getPackageName().equals("com.mm.restrata");
    }

    public static boolean loadAvatarInto(ImageView imageView){
        // Requires a logged-in session, because the login response and its data are dereferenced
        // without null checks. If the avatar URL is null or empty, the method returns false and
        // leaves the ImageView untouched.
        String avatarUrl = Session.getInstance().getLoginResponse().getLoginData().getAvatar();
        if(avatarUrl != null && avatarUrl.length() > 0){
            Glide.with(Session.context)
                    .load(Uri.parse(Session.getInstance().getLoginResponse().getLoginData().getAvatar()))
                    .into(imageView);
            return true;
        }
        return false;
    }

    public static void restartApp(Context context) {
    }

}
