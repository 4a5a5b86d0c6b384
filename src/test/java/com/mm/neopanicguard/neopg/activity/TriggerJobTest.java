/*
 * Tests the alert triggers by driving the app the way a user would. A profile is saved through its
 * editor, the main screen is built, and the service it started for that trigger is run.
 * Accelerometer readings or volume broadcasts are then fed in, and the test checks whether
 * Session.appState moves from TRACK to ALARM. Session fields are static and timers outlive a test,
 * so setup resets state and the man-down flag and logs in before each test, and Jobs.stopTimers
 * runs after each. Two tests skip the services, call a sensor listener directly and count the
 * broadcasts it sends.
 */
package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.SeekBar;
import android.widget.Switch;
import androidx.core.content.ContextCompat;
import com.mm.neopanicguard.neopg.Jobs;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.receiver.ImpactSensorEvent;
import com.mm.neopanicguard.neopg.receiver.MandownSensorEvent;
import com.mm.neopanicguard.neopg.registrationv2.views.SegmentedView;
import com.mm.neopanicguard.neopg.service.MandownService;
import com.mm.neopanicguard.neopg.service.ShakeService_;
import com.mm.neopanicguard.neopg.service.SoftAlertService_;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;
import rootservice.RootService;

/** Man-down, shake and soft alert raise the alert: their services started by the main screen, readings from the host's sensor manager. */
@RunWith(RobolectricTestRunner.class)
public class TriggerJobTest {
    /**
     * The Robolectric application that every context-taking call below is given, shared by all
     * helpers in this class.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * RootService is started once for the whole class, and down stops it. down also resets the
     * token and app state, because static Session fields outlive the class.
     */
    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() {
        RootService.stop();
        Session.ACCESS_TOKEN = null;
        Session.appState = Storage.AppState.TRACK;
    }
    /**
     * Stops timers after each test so that a countdown left by one test cannot flip appState
     * during the next one.
     */
    @After public void timers() throws Exception { Jobs.stopTimers(); }

    @Before public void login() throws Exception {
        // The assertions read these static fields, so they are reset before each test rather than
        // relying on the order tests run in.
        Session.appState = Storage.AppState.TRACK;
        Session.MANDOWN_FLAG = false;
        Jobs.login("ann@example.org", "Secret123");
        // Registers an accelerometer with the shadow sensor manager. Without it, getDefaultSensor
        // finds no accelerometer, and the services and the two helpers below would get null.
        shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** Opens the main screen and runs the service of the given class it starts. */
    <T extends Service> T mainScreenStarts(Class<T> service) throws Exception {
        Robolectric.buildActivity(ActionActivity_.class).setup();
        Intent i;
        // Drains the started-service queue, discarding services of other classes, and stops at the
        // first whose component names the requested class. The empty body is intended: the loop
        // condition does all the work.
        while ((i = shadowOf(app).getNextStartedService()) != null && !i.getComponent().getClassName().equals(service.getName())) { }
        // Builds the service from the intent the main screen sent, then calls create and
        // startCommand with flags 0 and start id 1, in the order the system would.
        return Robolectric.buildService(service, i).create().startCommand(0, 1).get();
    }

    /** The profile editor with the given activation (0 press, 1 shake) and soft alert, saved. */
    void profile(int activation, boolean softAlert) {
        // The segmented control and the switch are set before Save is clicked, so the saved
        // profile carries the chosen activation and soft-alert setting.
        EditAlarmProfileActivity_ e = Robolectric.buildActivity(EditAlarmProfileActivity_.class,
                new Intent(app, EditAlarmProfileActivity_.class).putExtra("ViewTag", "edit_deterrent")).setup().get();
        ((SegmentedView) e.findViewById(R.id.activationTypeControl)).setSelectedIndex(activation);
        ((Switch) e.findViewById(R.id.soft_alert_active_button)).setChecked(softAlert);
        e.findViewById(R.id.save_button).performClick();
    }

    /** Shakes the phone for about three seconds with the given swing (m/s²) on the x axis. */
    void shake(float swing) throws Exception {
        SensorManager sm = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Sends up to 60 readings 50 ms apart, about 3 s in all. The loop stops early as soon as
        // appState leaves TRACK, so no readings are sent after the alarm.
        for (int i = 0; i < 60 && Session.appState == Storage.AppState.TRACK; i++) {
            // x alternates between +swing and -swing, so each pair of readings is a full swing of
            // twice the given value. With swing 20, x goes 20, -20, 20 and so on while z holds
            // gravity at 9.8.
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(System.nanoTime()).setValues(new float[] {i % 2 == 0 ? swing : -swing, 0, 9.8f}).build());
            // Advances the main looper's clock by 50 ms so posted work runs, and the sleep lets
            // the same wall time pass, because the event timestamps come from System.nanoTime.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** One reading of the accelerometer (m/s²) handed to the listener, as the sensor manager does. */
    void reading(SensorEventListener listener, float x, float y, float z) {
        SensorManager sm = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        // Calls onSensorChanged directly instead of going through the sensor manager, so the
        // listener needs no registration. The event still names the accelerometer registered in
        // login.
        listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setTimestamp(System.nanoTime()).setValues(new float[] {x, y, z}).build());
    }

    /** A blow along z alone (the phone lying flat) is an impact: the meeting's man-down raises its alarm on it. */
    @Test public void anImpactAlongZIsAnImpact() throws Exception {
        boolean[] impact = {false};
        ContextCompat.registerReceiver(app, new BroadcastReceiver() {
            // ORs the extra into the flag, so one broadcast with impact true is enough. A
            // broadcast without the extra counts as false.
            @Override public void onReceive(Context c, Intent i) { impact[0] |= i.getBooleanExtra("impact", false); }
        }, new IntentFilter(ImpactSensorEvent.ACTION_MOVEMENT_EVENT), ContextCompat.RECEIVER_NOT_EXPORTED);
        ImpactSensorEvent listener = new ImpactSensorEvent(app);
        Thread.sleep(5_100); // readings are ignored for 5 s after it is made
        // 500 m/s² on z alone, with x and y at zero.
        reading(listener, 0, 0, 500f);
        // Lets the broadcast the listener sent be delivered to the receiver before the flag is
        // read.
        Jobs.settle();
        assertTrue(impact[0]);
    }

    /** Moving along z alone (the phone lifted from a table) is movement, which puts man-down's countdown back. */
    @Test public void movementAlongZIsMovement() throws Exception {
        int[] moves = {0};
        ContextCompat.registerReceiver(app, new BroadcastReceiver() {
            // Counts every broadcast of this action, whatever it carries.
            @Override public void onReceive(Context c, Intent i) { moves[0]++; }
        }, new IntentFilter(MandownSensorEvent.ACTION_MOVEMENT_EVENT), ContextCompat.RECEIVER_NOT_EXPORTED);
        MandownSensorEvent listener = new MandownSensorEvent(app);
        Thread.sleep(5_100); // readings are ignored for 5 s after it is made
        // 100 m/s² on z alone, a fifth of the impact test's value.
        reading(listener, 0, 0, 100f);
        Jobs.settle();
        assertTrue(moves[0] > 0);
    }

    @Test public void noMovementForTheSetMinutesRaisesTheManDownAlert() throws Exception {
        // Man-down is enabled in storage before the settings screen is built, so the screen opens
        // with the feature on.
        Storage.getInstance(app).setMandownEnabled(true).save();
        MandownSettingsActivity_ s = Robolectric.buildActivity(MandownSettingsActivity_.class).setup().get();
        ((Switch) s.findViewById(R.id.nonmovement_enable)).setChecked(true);
        ((SeekBar) s.findViewById(R.id.non_movement_seek_bar)).setProgress(0);
        s.findViewById(R.id.save_button).performClick();
        mainScreenStarts(MandownService.class);
        // Waits 55 s of real time and asserts that the state is still TRACK, so the alarm has not
        // fired that early. Jobs.until then waits for ALARM, and MANDOWN_FLAG shows that man-down
        // raised it.
        Thread.sleep(55_000);
        Jobs.settle();
        assertEquals(Storage.AppState.TRACK, Session.appState);
        Jobs.until(() -> Session.appState == Storage.AppState.ALARM);
        assertTrue(Session.MANDOWN_FLAG);
    }

    @Test public void shakingThePhoneRaisesTheAlert() throws Exception {
        Jobs.server("event/closeAlert");
        // Activation index 1 selects shake; soft alert is off so that only the shake can raise the
        // alarm.
        profile(1, false);
        mainScreenStarts(ShakeService_.class);
        // A swing of 20 m/s² is expected to reach ALARM within the 60 readings, which also stops
        // the loop early.
        shake(20);
        assertEquals(Storage.AppState.ALARM, Session.appState);
        // Waits until AlertJobTest.alertOpen holds, beyond the state change asserted above.
        Jobs.until(AlertJobTest::alertOpen);
    }

    @Test public void aShakeWeakerThanTheProfileStrengthRaisesNothing() throws Exception {
        profile(1, false);
        mainScreenStarts(ShakeService_.class);
        // Same profile and service with a swing of 8 instead of 20. With no alarm, all 60 readings
        // run, and the state must still be TRACK afterwards.
        shake(8);
        assertEquals(Storage.AppState.TRACK, Session.appState);
    }

    @Test public void sixVolumePressesRaiseTheSoftAlert() throws Exception {
        // ShadowMediaPlayer needs media info for every data source it is asked to play. This entry
        // covers the app's raw resource URI, with a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.empymp3),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        // Activation index 0 selects press, with soft alert switched on.
        profile(0, true);
        mainScreenStarts(SoftAlertService_.class);
        for (int i = 0; i < 6; i++) {
            // Six volume-changed broadcasts, 200 ms apart, about 1.2 s in all. Each step idles the
            // looper and sleeps for the same time, as in shake.
            app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(200);
        }
        assertEquals(Storage.AppState.ALARM, Session.appState);
    }
}
