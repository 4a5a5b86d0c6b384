package com.mm.neopanicguard.neopg.activity;

import static com.mm.neopanicguard.neopg.Jobs.login;
import static com.mm.neopanicguard.neopg.Jobs.refusal;
import static com.mm.neopanicguard.neopg.Jobs.server;
import static com.mm.neopanicguard.neopg.Jobs.settle;
import static com.mm.neopanicguard.neopg.Jobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.view.TouchAndHoldView;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import rootservice.RootService;

/** Press-and-hold on the home screen raises the alert at the server; the PIN that is entered decides how it ends. */
@RunWith(RobolectricTestRunner.class)
public class AlertJobTest {
    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() {
        RootService.stop();
        Session.ACCESS_TOKEN = null;
        Session.appState = Storage.AppState.TRACK;
    }
    @Before public void track() {
        Session.appState = Storage.AppState.TRACK;
        Session.ACCESS_TOKEN = null;
    }

    @Test
    public void pressAndHoldRaisesTheAlertAndTheAppPinEndsIt() throws Exception {
        ActionActivity_ main = raiseAlert("ann@example.org", "Secret123");
        enterPin(main, "1234");
        assertEquals(Storage.AppState.TRACK, Session.appState);
        until(() -> "No alert in progress".equals(quietRefusal("event/closeAlert")));
    }

    @Test
    public void aWrongPinIsRefusedAndTheAlertGoesOn() throws Exception {
        ActionActivity_ main = raiseAlert("ann@example.org", "Secret123");
        enterPin(main, "1111");
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("NewPinCodeFragment"));
        assertEquals(Storage.AppState.ALARM, Session.appState);
        assertEquals("An alert is already in progress", quietRefusal("event/testAlert"));
        ((TextView) main.findViewById(com.mm.safer.R.id.pinEntryView)).setText("1234");
        until(() -> "No alert in progress".equals(quietRefusal("event/closeAlert")));
    }

    @Test
    public void theDuressPinSendsTheDangerAlarmAndShowsTheFakeLogout() throws Exception {
        ActionActivity_ main = raiseAlert("ann@example.org", "Secret123");
        enterPin(main, "9999");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoggedOutActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("ALARM", false));
        // The server keeps a danger alarm open whatever the app then says.
        settle();
        server("event/closeAlert");
        assertEquals("An alert is already in progress", quietRefusal("event/testAlert"));
        RootService.stop();
        RootService.ensureStarted();
    }

    /** Logs in, opens the main screen and holds the button until the alert screen shows and the server has the alert. */
    static ActionActivity_ raiseAlert(String email, String password) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        login(email, password);
        ActionActivity_ main = Robolectric.buildActivity(ActionActivity_.class,
                ActionActivity.newIntent(ctx, false, false, false)).setup().get();
        settle();
        ctx.sendBroadcast(new Intent(TouchAndHoldView.COUNTDOWN).setPackage(ctx.getPackageName())
                .putExtra(TouchAndHoldView.COUNTDOWN, (float) TouchAndHoldView.getMaxTimeout())
                .putExtra(TouchAndHoldView.RUNNING, true));
        until(() -> main.getSupportFragmentManager().findFragmentByTag("DeterrentAlertFragment") != null);
        assertEquals(Storage.AppState.ALARM, Session.appState);
        settle();
        until(() -> "An alert is already in progress".equals(quietRefusal("event/testAlert")));
        return main;
    }

    /** Cancel on the alert screen, "yes" to are-you-safe, then the PIN. */
    static void enterPin(ActionActivity_ main, String pin) throws Exception {
        main.findViewById(R.id.cancel_alert_layout).performClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        ((TextView) main.findViewById(com.mm.safer.R.id.pinEntryView)).setText(pin);
        settle();
    }

    static String quietRefusal(String path) {
        try {
            return refusal(path);
        } catch (Exception e) {
            return e.toString();
        }
    }
}
