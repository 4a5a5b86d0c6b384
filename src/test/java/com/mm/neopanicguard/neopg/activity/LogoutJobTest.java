package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;
import android.widget.EditText;
import com.mm.neopanicguard.neopg.Jobs;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.registrationv2.SplashSlideshowActivity;
import java.io.IOException;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import rootservice.RootService;

/** Logout from the main screen: side menu, are-you-safe, the PIN, the server ends the session and the app exits; the welcome slideshow then stays. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {
    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() { RootService.stop(); }
    /**
     * Timers the main screen started are stopped after each test, so they do not fire into a later
     * one.
     */
    @After public void timers() throws Exception { Jobs.stopTimers(); }

    @Test
    public void logoutWithThePinEndsTheSession() throws Exception {
        Jobs.login("ann@example.org", "Secret123");
        Activity main = Robolectric.buildActivity(ActionActivity_.class).setup().get();
        Jobs.settle();
        main.findViewById(R.id.textViewLogout).performClick();
        Jobs.settle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.settle();
        ((EditText) main.findViewById(R.id.pinEntryView)).setText("1234");
        // Typing the PIN is enough to start the logout, and the wait ends when the shadow process
        // records the kill.
        Jobs.until(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertThrows(IOException.class, () -> Jobs.server("user/app_settings"));
        assertFalse(((ActionActivity) main).shouldAutoLogin());
        Activity slides = Jobs.keep(Robolectric.buildActivity(SplashSlideshowActivity.class).setup().get());
        Jobs.settle();
        // AlertJobTest's helper tells whether the slideshow started the main screen, which it must
        // not do after a logout.
        assertFalse("logged in by itself", AlertJobTest.startedTheMainScreen(slides));
    }
}
