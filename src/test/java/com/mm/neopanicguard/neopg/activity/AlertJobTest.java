/*
 * Drives the alert flow end to end under Robolectric against the local RootService. raiseAlert
 * logs in through Jobs, opens the main screen and uses holdTheButton to broadcast a finished
 * countdown. It then waits for the alert fragment and for an open alert at the server. enterPin
 * walks the cancel path to the PIN field, and the tests check the app state, the activities or
 * services started, and the server's record read back through lastAlert and alertOpen. Before each
 * test the server is restarted and the static Session fields are reset. The last tests exercise
 * video upload, the unsent-video list and the flashlight directly.
 */
package com.mm.neopanicguard.neopg.activity;

import static com.mm.neopanicguard.neopg.Jobs.keep;
import static com.mm.neopanicguard.neopg.Jobs.login;
import static com.mm.neopanicguard.neopg.Jobs.server;
import static com.mm.neopanicguard.neopg.Jobs.settle;
import static com.mm.neopanicguard.neopg.Jobs.stopTimers;
import static com.mm.neopanicguard.neopg.Jobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.mm.neopanicguard.neopg.AppStart;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.registrationv2.SplashSlideshowActivity;
import com.mm.neopanicguard.neopg.service.UploadVideoService_;
import com.mm.neopanicguard.neopg.video.FlashlightManager;
import com.mm.neopanicguard.neopg.video.FlashlightManager_;
import com.mm.neopanicguard.neopg.view.TouchAndHoldView;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import rootservice.RootService;

/** Press-and-hold on the home screen raises the alert at the server; the PIN that is entered decides how it ends. */
@RunWith(RobolectricTestRunner.class)
public class AlertJobTest {
    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    /**
     * Stops the server and puts the static Session fields back to logged out and tracking, so
     * later test classes in the same JVM do not inherit this class's login or alarm state.
     */
    @AfterClass public static void down() {
        RootService.stop();
        Session.ACCESS_TOKEN = null;
        Session.appState = Storage.AppState.TRACK;
    }
    /**
     * Restarting gives every test an empty server, so lastAlert only ever sees this test's alerts.
     * The token is cleared because the new server would refuse the old one, and appState goes back
     * to TRACK because tests leave it in ALARM or TEST_ALARM.
     */
    @Before public void freshServer() throws Exception {
        RootService.stop();
        RootService.ensureStarted();
        Session.appState = Storage.AppState.TRACK;
        Session.ACCESS_TOKEN = null;
    }
    /**
     * Cancels the timers of whatever this test passed to keep before the next test and its fresh
     * server begin.
     */
    @After public void timers() throws Exception { stopTimers(); }

    @Test
    public void pressAndHoldRaisesTheAlertAndTheAppPinEndsIt() throws Exception {
        ActionActivity_ main = raiseAlert();
        main.sendBroadcast(new Intent("com.mm.panicguard.SHAKE_EVENT")); // a shake over the alert screen fills its wheel
        // Lets the shake broadcast be handled before the cancel flow starts.
        settle();
        // With 1234 the app leaves ALARM for TRACK at once, but the server closes the alert
        // through a background call, so that part is polled.
        enterPin(main, "1234");
        assertEquals(Storage.AppState.TRACK, Session.appState);
        until(() -> !alertOpen());
    }

    @Test
    public void aWrongPinIsRefusedAndTheAlertGoesOn() throws Exception {
        ActionActivity_ main = raiseAlert();
        // 1111 is refused: the PIN fragment stays on screen, the state stays ALARM and the
        // server's alert remains open.
        enterPin(main, "1111");
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("NewPinCodeFragment"));
        assertEquals(Storage.AppState.ALARM, Session.appState);
        assertTrue(alertOpen());
        ((TextView) main.findViewById(com.mm.safer.R.id.pinEntryView)).setText("1234");
        until(() -> !alertOpen());
    }

    @Test
    public void theDuressPinSendsTheDangerAlarmAndShowsTheFakeLogout() throws Exception {
        ActionActivity_ main = raiseAlert();
        // 9999 does not end the alert. The app starts LoggedOutActivity_ flagged ALARM, and the
        // server's alert gets event type 3 while staying open.
        enterPin(main, "9999");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoggedOutActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("ALARM", false));
        // Polled because the change reaches the server through a background request; raiseAlert
        // already waited for an open alert, so lastAlert returns an object here.
        until(() -> "3".equals(lastAlert().get("event_type_id").getAsString()));
        assertTrue(alertOpen());
        // The fake logout screen is built from the intent the app sent, and the intent that screen
        // starts in turn is the slideshow.
        Intent slideshow = shadowOf(Robolectric.buildActivity(LoggedOutActivity_.class, next).setup().get()).getNextStartedActivity();
        // The slideshow is kept so stopTimers cancels its timer, and settle gives it time to act;
        // it must not start ActionActivity_ on its own.
        Activity slides = keep(Robolectric.buildActivity(SplashSlideshowActivity.class, slideshow).setup().get());
        settle();
        assertFalse("logged in by itself", startedTheMainScreen(slides));
    }

    @Test @Config(shadows = AppStart.Recorder.class) // the phone's camera leaves the clip where the app named it
    public void theAlertsVideoIsRecordedAndUploaded() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Registers camera 0 so the recorder has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Turns on the video option in the deterrent_profile preferences, committed synchronously
        // before the alert is raised.
        ctx.getSharedPreferences("deterrent_profile", Context.MODE_PRIVATE).edit().putBoolean("video", true).commit();
        ActionActivity_ main = raiseAlert();
        // The emergency_video directory must exist on external storage once the alert is up,
        // before any PIN is entered.
        File dir = new File(Environment.getExternalStorageDirectory(), "emergency_video");
        assertTrue(dir.isDirectory());
        enterPin(main, "1234");
        Intent[] upload = {null};
        // Drains started services one by one until the upload service appears.
        // getNextStartedService removes each intent it returns, so other services' intents are
        // dropped. The match is held in an array because a lambda can only capture effectively
        // final variables.
        until(() -> {
            Intent i = shadowOf((Application) ctx).getNextStartedService();
            if (i != null && UploadVideoService_.class.getName().equals(i.getComponent().getClassName())) upload[0] = i;
            return upload[0] != null;
        });
        // Robolectric records a started service but does not run it, so the service is built with
        // the captured intent (flags 0, start id 1). The test passes once the server lists one
        // piece of evidence on the alert.
        Robolectric.buildService(UploadVideoService_.class, upload[0]).create().startCommand(0, 1);
        until(() -> lastAlert().getAsJsonArray("evidence").size() == 1);
    }

    @Test
    public void aPinWithALetterIsRefusedAndTheAlertGoesOn() throws Exception {
        ActionActivity_ main = raiseAlert();
        // A PIN with a letter is treated like a wrong one: the fragment stays, the state stays
        // ALARM and the server's alert stays open.
        enterPin(main, "12a4");
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("NewPinCodeFragment"));
        assertEquals(Storage.AppState.ALARM, Session.appState);
        assertTrue(alertOpen());
    }

    @Test
    public void aHoldThatIsCancelledRaisesNoAlert() throws Exception {
        // Logs in but skips holdTheButton, because here real touch events drive the button.
        login("ann@example.org", "Secret123");
        ActionActivity_ main = Robolectric.buildActivity(ActionActivity_.class,
                ActionActivity.newIntent(RuntimeEnvironment.getApplication(), false, false, false)).setup().get();
        settle();
        // Kept so stopTimers cancels any Timer field the view holds.
        TouchAndHoldView button = keep(main.findViewById(R.id.alertButton));
        long t = SystemClock.uptimeMillis();
        // DOWN at (10,10), then CANCEL 100 ms later, as when the system takes the gesture away.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        // Waits past the whole countdown (the max timeout in seconds plus 500 ms), so a hold that
        // was not really cancelled would have completed by now.
        Thread.sleep(TouchAndHoldView.getMaxTimeout() * 1000L + 500);
        // Drawing once onto a 120x120 bitmap runs the view's draw code, and settle runs any work
        // it posted; the state must still be TRACK.
        button.draw(new Canvas(Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
        settle();
        assertEquals(Storage.AppState.TRACK, Session.appState);
    }

    @Test
    public void aVideoTheServerRefusesIsKeptForTheNextUpload() throws Exception {
        login("ann@example.org", "Secret123"); // a fresh server: no alert to attach it to
        File dir = new File(Environment.getExternalStorageDirectory(), "emergency_video");
        // A small file is written into emergency_video for the upload service to find.
        dir.mkdirs();
        File clip = new File(dir, "V1.mp4");
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'});
        // Started without an intent. Once it calls stopSelf, the clip must still exist, because
        // the fresh server has no alert to attach it to.
        UploadVideoService_ s = Robolectric.buildService(UploadVideoService_.class).create().startCommand(0, 1).get();
        until(() -> shadowOf(s).isStoppedBySelf());
        assertTrue(clip.exists());
    }

    @Test
    public void playOnAnUnsentVideoHandsItToAPlayer() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The file goes in a subfolder named after the package; an empty file is enough to give
        // the list one row.
        File dir = new File(Environment.getExternalStorageDirectory(), "emergency_video/" + ctx.getPackageName());
        dir.mkdirs();
        new File(dir, "V2.mp4").createNewFile();
        NotSentVideoActivity_ list = Robolectric.buildActivity(NotSentVideoActivity_.class).setup().get();
        ListView videos = list.findViewById(R.id.listViewVideos);
        // Row 0's view is built from the adapter so that the context-menu info can point at it.
        View row = videos.getAdapter().getView(0, null, videos);
        // The overridden getMenuInfo presents row 0 (position 0, id 0) as the item that was
        // long-pressed.
        list.onContextItemSelected(new RoboMenuItem(0) { // Play
            @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return new AdapterView.AdapterContextMenuInfo(row, 0, 0); }
        });
        // The player intent must carry a content URI, not a file path, and the generic video MIME
        // type.
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals("content", play.getData().getScheme());
        assertEquals("video/*", play.getType());
    }

    @Test
    public void aTorchThatFailsToTurnOffDoesNotCrash() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Registers a fake camera 0 that reports a flash unit with the camera2 manager.
        android.hardware.camera2.CameraManager cm = ctx.getSystemService(android.hardware.camera2.CameraManager.class);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cm).addCamera("0", flash);
        FlashlightManager_ torch = FlashlightManager_.getInstance_(ctx);
        // turnOff is also called once before init and must not throw.
        torch.turnOff();
        torch.init();
        torch.turnFlashingOn();
        // Idling the main looper lets flashing mode switch the torch on for camera 0.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(cm).getTorchMode("0"));
        shadowOf(cm).removeCamera("0"); // another app takes the camera
        // Turning off after the camera is gone must not throw and must still leave the manager in
        // the OFF state.
        torch.turnOff();
        assertEquals(FlashlightManager.FLASHLIGHT_STATE_OFF, torch.getState());
    }

    /** Logs in, opens the main screen and holds the button until the alert screen shows and the server has the alert. */
    static ActionActivity_ raiseAlert() throws Exception {
        login("ann@example.org", "Secret123");
        ActionActivity_ main = holdTheButton();
        // The deterrent profile's alert fragment must appear, the state must be ALARM, and the
        // server must hold an open alert before the caller goes on.
        until(() -> main.getSupportFragmentManager().findFragmentByTag("DeterrentAlertFragment") != null);
        assertEquals(Storage.AppState.ALARM, Session.appState);
        until(AlertJobTest::alertOpen);
        return main;
    }

    /** The main screen, its button held to the end of the countdown. */
    static ActionActivity_ holdTheButton() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ActionActivity_ main = Robolectric.buildActivity(ActionActivity_.class,
                ActionActivity.newIntent(ctx, false, false, false)).setup().get();
        // Callers must already be logged in. settle lets the screen's startup calls and receivers
        // get in place before the broadcast.
        settle();
        // A COUNTDOWN broadcast restricted to the app's package, carrying the maximum timeout as a
        // float with RUNNING true, stands in for holding the button until the end.
        ctx.sendBroadcast(new Intent(TouchAndHoldView.COUNTDOWN).setPackage(ctx.getPackageName())
                .putExtra(TouchAndHoldView.COUNTDOWN, (float) TouchAndHoldView.getMaxTimeout())
                .putExtra(TouchAndHoldView.RUNNING, true));
        return main;
    }

    /** Whether the activity started the main screen (as a login by itself does). */
    static boolean startedTheMainScreen(Activity a) {
        // Drains every recorded start, so later checks on the same activity see none of them;
        // starts without a component are skipped.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && ActionActivity_.class.getName().equals(i.getComponent().getClassName())) return true;
        }
        return false;
    }

    /** Cancel on the alert screen, "yes" to are-you-safe, then the PIN. */
    static void enterPin(ActionActivity_ main, String pin) throws Exception {
        // Each settle lets the next dialog or fragment appear before the following lookup.
        // getLatestDialog must return the are-you-safe dialog, so no other dialog may open in
        // between.
        main.findViewById(R.id.cancel_alert_layout).performClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        ((TextView) main.findViewById(com.mm.safer.R.id.pinEntryView)).setText(pin);
        settle();
    }

    /** The user's open alert at the server, else the last closed one (null when none). */
    static JsonObject lastAlert() {
        // Any failure, such as a connection error or an exception while parsing the reply, yields
        // null, so alertOpen reads it as no open alert.
        try {
            return server("standin/lastAlert").getAsJsonObject("alert");
        } catch (Exception e) {
            return null;
        }
    }

    static boolean alertOpen() {
        JsonObject a = lastAlert();
        // An alert counts as open when the server returned one without a closed_at field.
        return a != null && !a.has("closed_at");
    }
}
