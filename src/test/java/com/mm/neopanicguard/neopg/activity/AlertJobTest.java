package com.mm.neopanicguard.neopg.activity;

import static com.mm.neopanicguard.neopg.Jobs.login;
import static com.mm.neopanicguard.neopg.Jobs.refusal;
import static com.mm.neopanicguard.neopg.Jobs.settle;
import static com.mm.neopanicguard.neopg.Jobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.HomeFragment;
import com.mm.neopanicguard.neopg.view.TouchAndHoldView;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import rootservice.RootService;

/** Press-and-hold on the home screen raises the alert at the server; the app PIN ends it. */
@RunWith(RobolectricTestRunner.class)
public class AlertJobTest {
    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() { RootService.stop(); }

    @Test
    public void pressAndHoldRaisesTheAlertAndTheAppPinEndsIt() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        login("ann@example.org", "Secret123");
        ActionActivity_ main = Robolectric.buildActivity(ActionActivity_.class,
                ActionActivity.newIntent(ctx, false, false, false)).setup().get();
        settle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName()));

        // The held button's countdown reaches the profile's hold length.
        ctx.sendBroadcast(new Intent(TouchAndHoldView.COUNTDOWN).setPackage(ctx.getPackageName())
                .putExtra(TouchAndHoldView.COUNTDOWN, (float) TouchAndHoldView.getMaxTimeout())
                .putExtra(TouchAndHoldView.RUNNING, true));
        until(() -> main.getSupportFragmentManager().findFragmentByTag("DeterrentAlertFragment") != null);
        assertEquals(Storage.AppState.ALARM, Session.appState);
        until(() -> "An alert is already in progress".equals(quietRefusal("event/testAlert")));

        main.findViewById(R.id.cancel_alert_layout).performClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        ((TextView) main.findViewById(com.mm.safer.R.id.pinEntryView)).setText("1234");
        settle();

        assertEquals(Storage.AppState.TRACK, Session.appState);
        until(() -> "No alert in progress".equals(quietRefusal("event/closeAlert")));
    }

    static String quietRefusal(String path) {
        try {
            return refusal(path);
        } catch (Exception e) {
            return e.toString();
        }
    }
}
