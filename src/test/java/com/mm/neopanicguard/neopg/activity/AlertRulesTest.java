/*
 * Checks which alert screen a held button opens, using AlertJobTest's helpers against a server
 * restarted before each test. During the trial period AlarmFragment opens in TEST_ALARM state, and
 * the server either has no alert or one marked test. With the stealth profile saved,
 * PersonalStealthAlertFragment opens in ALARM state and the server holds an open alert. Timers of
 * kept components are cancelled after each test, and the static Session fields are reset when the
 * class ends.
 */
package com.mm.neopanicguard.neopg.activity;

import static com.mm.neopanicguard.neopg.Jobs.keep;
import static com.mm.neopanicguard.neopg.Jobs.login;
import static com.mm.neopanicguard.neopg.Jobs.settle;
import static com.mm.neopanicguard.neopg.Jobs.stopTimers;
import static com.mm.neopanicguard.neopg.Jobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.util.TestAlertCommence;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rootservice.RootService;

/** Which alert screen a held button opens: the profile's, and only test alarms during the trial period. */
@RunWith(RobolectricTestRunner.class)
public class AlertRulesTest {
    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() {
        RootService.stop();
        Session.ACCESS_TOKEN = null;
        Session.appState = Storage.AppState.TRACK;
    }
    @After public void timers() throws Exception { stopTimers(); }
    /**
     * The restart empties the server so lastAlert reflects only this test; the token and state are
     * cleared for the new login.
     */
    @Before public void freshServer() throws Exception {
        RootService.stop();
        RootService.ensureStarted();
        Session.appState = Storage.AppState.TRACK;
        Session.ACCESS_TOKEN = null;
    }

    @Test
    public void duringTheTrialPeriodEveryAlertIsATestAlarm() throws Exception {
        login("ann@example.org", "Secret123");
        // What the login stores for alert_trial_hours: 1.
        TestAlertCommence.getInstance().saveCommenceValue(RuntimeEnvironment.getApplication(), 1);
        // The commence value is saved after login, so the hold happens inside the trial period.
        ActionActivity_ main = AlertJobTest.holdTheButton();
        until(() -> main.getSupportFragmentManager().findFragmentByTag("AlarmFragment") != null);
        // The fragment is kept so stopTimers cancels its Timer fields.
        keep(main.getSupportFragmentManager().findFragmentByTag("AlarmFragment"));
        assertEquals(Storage.AppState.TEST_ALARM, Session.appState);
        settle();
        JsonObject alert = AlertJobTest.lastAlert();
        // A test alarm may never reach the server; if it does, the alert must carry a test field.
        assertTrue(alert == null || alert.has("test"));
    }

    @Test
    public void theStealthProfileOpensTheStealthScreen() throws Exception {
        login("ann@example.org", "Secret123");
        // Saved after logging in and before the hold, so the held button finds stealth as the
        // current profile.
        Storage.getInstance(RuntimeEnvironment.getApplication()).setProfile("stealth").save();
        ActionActivity_ main = AlertJobTest.holdTheButton();
        until(() -> main.getSupportFragmentManager().findFragmentByTag("PersonalStealthAlertFragment") != null);
        assertEquals(Storage.AppState.ALARM, Session.appState);
        until(AlertJobTest::alertOpen);
    }
}
