/*
 * Covers the side menu's test alarm against the locally run server. In the first test the menu
 * starts AlarmActivity_, the app enters the TEST_ALARM state, and the server holds an open alert
 * marked as a test; backing out, confirming and typing the PIN then finish the screen and close
 * the alert. The second test shows that a running meeting blocks the menu item, and the third
 * shows that pausing and resuming during the alarm's countdown still lets the alarm start. After
 * the class the server is stopped and the shared session token and app state are reset.
 */
package com.mm.neopanicguard.neopg.activity;

import static com.mm.neopanicguard.neopg.Jobs.keep;
import static com.mm.neopanicguard.neopg.Jobs.login;
import static com.mm.neopanicguard.neopg.Jobs.settle;
import static com.mm.neopanicguard.neopg.Jobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.util.TestAlertCommence;
import com.mm.neopanicguard.neopg.view.TouchAndHoldView;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import rootservice.RootService;

/** The side menu's test alarm opens a test alert at the server after its countdown; the PIN closes it. */
@RunWith(RobolectricTestRunner.class)
public class TestAlarmJobTest {
    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() {
        RootService.stop();
        Session.ACCESS_TOKEN = null;
        // Puts the app state back to TRACK, since the alarm test leaves its own state in the
        // shared session.
        Session.appState = Storage.AppState.TRACK;
    }

    @Test
    public void sideMenuTestAlarmRunsAndThePinEndsIt() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        login("ann@example.org", "Secret123");
        ActionActivity_ main = Robolectric.buildActivity(ActionActivity_.class,
                ActionActivity.newIntent(ctx, false, false, false)).setup().get();
        settle();
        // Drops the intents that the main screen started on opening, so the next started intent is
        // the one from the menu.
        shadowOf(main).clearNextStartedActivities();
        main.selectItem(main.sideMenuAdapter.getTestAlarmIndex());
        settle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AlarmActivity_.class.getName(), started.getComponent().getClassName());

        AlarmActivity_ alarm = Robolectric.buildActivity(AlarmActivity_.class, started).setup().get();
        until(() -> Session.appState == Storage.AppState.TEST_ALARM);
        // AlertJobTest's helpers read whether the server holds an open alert and what the last
        // alert was.
        until(AlertJobTest::alertOpen);
        assertTrue(AlertJobTest.lastAlert().has("test"));

        // Backing out asks for confirmation, and the positive button leads on to the PIN entry.
        alarm.onBackPressed();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        ((TextView) alarm.findViewById(com.mm.safer.R.id.pinEntryView)).setText("1234");
        until(alarm::isFinishing);
        // The alarm screen finishing is not enough on its own; the alert also has to be closed at
        // the server.
        until(() -> !AlertJobTest.alertOpen());
    }

    @Test
    public void noTestAlarmWhileAMeetingRuns() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        login("ann@example.org", "Secret123");
        ActionActivity_ main = Robolectric.buildActivity(ActionActivity_.class,
                ActionActivity.newIntent(ctx, false, false, false)).setup().get();
        settle();
        shadowOf(main).clearNextStartedActivities();
        // Session flag read by the menu; the finally block clears it so that later tests can start
        // alarms.
        Session.isMeetingRunning = true;
        try {
            main.selectItem(main.sideMenuAdapter.getTestAlarmIndex());
            settle();
            // No activity may be started while the flag is set.
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            Session.isMeetingRunning = false;
        }
    }

    @Test
    public void aTestAlarmPausedInItsCountdownStillStartsWhenResumed() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        login("ann@example.org", "Secret123");
        // Stores the commence value 1 before the main screen opens and reads it.
        TestAlertCommence.getInstance().saveCommenceValue(ctx, 1);
        ActivityController<ActionActivity_> c = Robolectric.buildActivity(ActionActivity_.class,
                ActionActivity.newIntent(ctx, false, false, false)).setup();
        settle();
        // A countdown broadcast at the maximum timeout with RUNNING true reports the alarm button
        // as held to the end, which adds the alarm fragment.
        ctx.sendBroadcast(new Intent(TouchAndHoldView.COUNTDOWN).setPackage(ctx.getPackageName())
                .putExtra(TouchAndHoldView.COUNTDOWN, (float) TouchAndHoldView.getMaxTimeout())
                .putExtra(TouchAndHoldView.RUNNING, true));
        until(() -> c.get().getSupportFragmentManager().findFragmentByTag("AlarmFragment") != null);
        // Jobs.keep wraps the fragment that the later view lookups rely on.
        Fragment alarm = keep(c.get().getSupportFragmentManager().findFragmentByTag("AlarmFragment"));
        View countdown = alarm.requireView().findViewById(R.id.countdown_container);
        // The countdown container becomes visible while the alarm's countdown runs.
        until(() -> countdown.getVisibility() == View.VISIBLE);
        c.pause().resume(); // a call or the screen going off during the five seconds
        until(() -> countdown.getVisibility() == View.INVISIBLE); // the countdown ran out and the alarm started
    }
}
