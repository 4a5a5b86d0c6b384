/*
 * Follows the launcher intent from the splash through to the welcome slideshow. The server is
 * stopped and the cached settings are cleared, so the splash's settings fetch fails and it shows a
 * Retry dialog. The server is then started before Retry is clicked, and the test follows the
 * started intents from the splash to the logged-out screen, to the slideshow, and to the login
 * screen. The waits idle the main looper and also sleep, because the splash does its work off the
 * main thread.
 */
package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_;
import com.mm.neopanicguard.neopg.registrationv2.SplashSlideshowActivity;
import com.mm.neopanicguard.neopg.registrationv2.login.LoginActivity;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import rootservice.RootService;

/**
 * From the launcher to the welcome slideshow, with the slides from the server's settings; with the
 * server stopped the splash offers Retry, which goes on once the server runs.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Stops the server that the test starts during Retry, so the next class starts from a stopped
     * server.
     */
    @AfterClass public static void down() { RootService.stop(); }

    @Test
    public void launcherRetriesTheSettingsThenShowsTheSlideshow() throws Exception {
        // With the server down, the first settings fetch fails and the splash has to offer Retry.
        RootService.stop();
        Context ctx = RuntimeEnvironment.getApplication();
        // the settings singleton outlives earlier tests in this JVM: start with none loaded
        Field settings = RegistrationManager.class.getDeclaredField("settingsData");
        settings.setAccessible(true);
        settings.set(RegistrationManager_.getInstance_(ctx), null);
        // The launcher intent comes from the manifest, which proves the splash is the entry point.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertEquals(SplashActivity_.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity_.class, launch).setup().get();
        AlertDialog retry = null;
        // Polls for at most 100 rounds, each running 100 ms of the main looper and then sleeping
        // 50 ms of real time.
        for (int i = 0; i < 100 && retry == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            retry = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            Thread.sleep(50);
        }
        assertNotNull("no retry dialog", retry);
        // The server is started before the click, so the retried fetch succeeds and the splash
        // goes on.
        RootService.ensureStarted();
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = nextStarted(splash);
        assertEquals(LoggedOutActivity_.class.getName(), next.getComponent().getClassName());

        Activity loggedOut = Robolectric.buildActivity(LoggedOutActivity_.class, next).setup().get();
        next = nextStarted(loggedOut);
        assertEquals(SplashSlideshowActivity.class.getName(), next.getComponent().getClassName());

        Activity slides = Robolectric.buildActivity(SplashSlideshowActivity.class, next).setup().get();
        TextView title = slides.findViewById(R.id.textViewTitle);
        // Polls for at most 50 rounds until the slide title is filled from the fetched settings.
        for (int i = 0; i < 50 && title.getText().length() == 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        // The title text comes from the server's slide settings.
        assertEquals("Help at the press of a button", title.getText().toString());

        // The login link on the slideshow opens the newer LoginActivity.
        slides.findViewById(R.id.textViewLogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(slides).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the main looper until the activity starts another one (the splash waits 3 s off the main thread). */
    private static Intent nextStarted(Activity a) throws Exception {
        // Polls for at most 150 rounds, each running 100 ms of main looper time and sleeping 100
        // ms of real time, which covers the splash's 3 s wait.
        for (int i = 0; i < 150; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(100);
        }
        // Asserting non-null on null always fails, with this message; the return after it only
        // satisfies the compiler.
        assertNotNull("no activity started by " + a.getClass().getSimpleName(), null);
        return null;
    }
}
