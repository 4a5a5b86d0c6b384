/*
 * Checks fall detection end to end. Before each test, the FallingSensorManager singleton is reset,
 * the state is set to TRACK with no man-down flag, a shadow accelerometer is added, and the main
 * screen opens with man-down and falling detection switched on through the settings screens.
 * fall() feeds that accelerometer a near-weightless reading, waits half a second, then sends an
 * impact. An impact of 40 must raise the alert and set MANDOWN_FLAG, while 15 must leave the state
 * at TRACK. Class teardown resets the token and the state shared with other classes.
 */
package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.Switch;
import com.mm.neopanicguard.neopg.Jobs;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.registrationv2.settings.settings.SettingsActivity_;
import com.mm.neopanicguard.neopg.sensormanagment.FallingSensorManager;
import java.lang.reflect.Field;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import rootservice.RootService;

/** Fall detection: turned on in the man-down settings, a fall the main screen's FallingSensorManager sees raises the alert. */
@RunWith(RobolectricTestRunner.class)
public class FallJobTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);

    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() {
        RootService.stop();
        Session.ACCESS_TOKEN = null;
        Session.appState = Storage.AppState.TRACK;
    }

    @Before public void fallDetectionOn() throws Exception {
        // INSTANCE is a private static field, so it is reached by reflection and set to null. A
        // new manager is then built for this test's main screen.
        Field single = FallingSensorManager.class.getDeclaredField("INSTANCE");
        single.setAccessible(true);
        single.set(null, null); // it keeps the context of an earlier test's main screen
        Session.appState = Storage.AppState.TRACK;
        Session.MANDOWN_FLAG = false;
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActionActivity_ main = ProfileJobsTest.main();
        Jobs.server("event/closeAlert");
        main.selectItem(main.sideMenuAdapter.getSettingsIndex());
        SettingsActivity_ settings = ProfileJobsTest.next(main, SettingsActivity_.class);
        ((Switch) settings.findViewById(R.id.mandown_active_button)).setChecked(true);
        settings.findViewById(R.id.customizeMandownTextView).performClick();
        // Clicking the customize link starts the man-down screen, which is built from that started
        // intent.
        ActivityController<MandownSettingsActivity_> mandown = Robolectric.buildActivity(MandownSettingsActivity_.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        ((Switch) mandown.get().findViewById(R.id.falling_enable)).setChecked(true);
        mandown.get().findViewById(R.id.save_button).performClick();
        // Only the man-down screen is paused and stopped, which leaves the main screen as the one
        // receiving sensor events.
        mandown.pause().stop();
    }

    /** Weightless for half a second, then an impact of the given strength (m/s²). */
    void fall(float impact) throws Exception {
        // A reading of (0, 0, 0.3) has a magnitude of 0.3 m/s², far below gravity's 9.8, so it
        // reads as free fall.
        feed(0, 0, 0.3f);
        // A real sleep is used because events are stamped with System.nanoTime, so the half second
        // also shows in sensor time.
        Thread.sleep(500);
        // The impact's magnitude is √(x² + 9.8²): about 41.2 m/s² for 40 and about 17.9 m/s² for
        // 15.
        feed(impact, 0, 9.8f);
        Jobs.settle();
    }

    void feed(float... values) {
        // Every listener registered on the shadowed manager gets the event, including the one the
        // fall detection registered.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setTimestamp(System.nanoTime()).setValues(values).build());
    }

    @Test public void aFallRaisesTheManDownAlert() throws Exception {
        fall(40);
        assertEquals(Storage.AppState.ALARM, Session.appState);
        assertTrue(Session.MANDOWN_FLAG);
        // With the fall's alert still open, the server refuses a test alert with this message.
        assertEquals("An alert is already in progress", Jobs.refusal("event/testAlert"));
    }

    @Test public void anImpactWeakerThanTheSensitivityRaisesNothing() throws Exception {
        fall(15);
        assertEquals(Storage.AppState.TRACK, Session.appState);
    }
}
