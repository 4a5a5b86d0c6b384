package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.HomeFragment;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager;
import com.mm.neopanicguard.neopg.view.TouchAndHoldView;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.HttpsURLConnection;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import rootservice.RootService;

/** Press-and-hold on the home screen raises the alert at the server; the app PIN ends it. */
@RunWith(RobolectricTestRunner.class)
public class AlertJobTest {
    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() { RootService.stop(); }

    @Test
    public void pressAndHoldRaisesTheAlertAndTheAppPinEndsIt() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The splash fetches the settings before any login.
        RegistrationManager_.getInstance_(ctx).getAppSettings(new RegistrationManager.Callback() {
            @Override public void onSuccess() { }
            @Override public void onError(String errorMessage) { }
        });
        boolean[] loggedIn = {false};
        RegistrationManager_.getInstance_(ctx).loginToAppWithEmail("ann@example.org", "Secret123", new RegistrationManager.Callback() {
            @Override public void onSuccess() { loggedIn[0] = true; }
            @Override public void onError(String errorMessage) { }
        });
        for (int i = 0; i < 100 && !loggedIn[0]; i++) settle();
        assertTrue(loggedIn[0]);

        ActionActivity_ main = Robolectric.buildActivity(ActionActivity_.class,
                ActionActivity.newIntent(ctx, false, false, false)).setup().get();
        settle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName()));

        // The held button's countdown reaches the profile's hold length.
        ctx.sendBroadcast(new Intent(TouchAndHoldView.COUNTDOWN).setPackage(ctx.getPackageName())
                .putExtra(TouchAndHoldView.COUNTDOWN, (float) TouchAndHoldView.getMaxTimeout())
                .putExtra(TouchAndHoldView.RUNNING, true));
        settle();
        Fragment alert = main.getSupportFragmentManager().findFragmentByTag("DeterrentAlertFragment");
        assertNotNull(alert);
        assertEquals(Storage.AppState.ALARM, Session.appState);
        assertEquals("An alert is already in progress", refusal("event/testAlert"));

        alert.requireView().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        ((TextView) main.findViewById(com.mm.safer.R.id.pinEntryView)).setText("1234");
        settle();

        assertEquals(Storage.AppState.TRACK, Session.appState);
        assertEquals("No alert in progress", refusal("event/closeAlert"));
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** The server's refusal of a call that only an open (or no) alert refuses. */
    private static String refusal(String path) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://api.rootservice.example/api/" + path).openConnection();
        c.setRequestProperty("Auth-Token", Session.ACCESS_TOKEN);
        String body = new String(c.getInputStream().readAllBytes());
        return com.google.gson.JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("error").get(0).getAsString();
    }
}
