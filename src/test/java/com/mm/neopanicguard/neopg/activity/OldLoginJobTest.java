/*
 * Drives the older login screen under Robolectric against a server that RootService starts once
 * before the class and stops after it. The test waits for the screen's two tabs, types an email
 * and password into the nested edit texts, clicks the submit view, and then checks that the next
 * activity the screen started is the main ActionActivity_.
 */
package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import com.google.android.material.tabs.TabLayout;
import com.mm.neopanicguard.neopg.Jobs;
import com.mm.neopanicguard.neopg.R;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import rootservice.RootService;

/** The older login screen (reached from the older registration screens) logs a user of the server's data in. */
@RunWith(RobolectricTestRunner.class)
public class OldLoginJobTest {
    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() { RootService.stop(); }

    @Test
    public void theOldLoginReachesTheMainScreen() throws Exception {
        // Registers 100000 total, free and available blocks for the external storage path, so that
        // the shadowed StatFs reports space there while the login runs.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000); // room for evidence video
        Activity login = Robolectric.buildActivity(LoginActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity_.class)).setup().get();
        // The tabs are filled in after setup returns, so the email and password fields are looked
        // up only once both tabs exist.
        Jobs.until(() -> ((TabLayout) login.findViewById(R.id.tabLayout)).getTabCount() == 2);
        ((EditText) login.findViewById(R.id.emailViewLogin).findViewById(R.id.editText)).setText("ann@example.org");
        ((EditText) login.findViewById(R.id.passwordViewLogin).findViewById(R.id.editText)).setText("Secret123");
        // On this screen the view with id buttonSignUp is the one that submits the login.
        login.findViewById(R.id.buttonSignUp).performClick();
        // Peeking leaves the intent queued, so the loop only waits until the login has started
        // something and the next line can then take it.
        Jobs.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ActionActivity_.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
