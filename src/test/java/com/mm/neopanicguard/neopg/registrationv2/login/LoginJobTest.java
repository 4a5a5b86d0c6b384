/*
 * Drives the login activity through its fragments under Robolectric against a root service started
 * once for the class, checking which fragment fills the container and which activity is started
 * next. Before each test, location permissions are granted, Jobs.settings runs and a fresh
 * LoginActivity is built. The helpers top, type and tap all act on whatever fragment is in
 * R.id.fragment_container at call time, so a tap that swaps the fragment changes what the next
 * type call reaches. The last two tests build the splash activity instead and check whether it
 * moves on.
 */
package com.mm.neopanicguard.neopg.registrationv2.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import com.mm.neopanicguard.neopg.Jobs;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.ActionActivity_;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.registrationv2.SplashSlideshowActivity;
import com.mm.neopanicguard.neopg.registrationv2.login.fragments.ResetLinkSentFragment;
import com.mm.neopanicguard.neopg.registrationv2.login.fragments.WelcomeBackPasswordFragment;
import com.mm.neopanicguard.neopg.registrationv2.login.fragments.WelcomeBackPinFragment;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import rootservice.RootService;

/** The login screen the slideshow opens: by email, by phone and PIN, the forgotten password, the harmless mistakes. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    /**
     * The service is started once for the whole class and stopped after the last test, so every
     * test talks to the same running instance and sees what earlier tests left there.
     */
    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() { RootService.stop(); }
    @After public void timers() throws Exception { Jobs.stopTimers(); }

    private LoginActivity login;

    @Before
    public void settingsThenTheLoginScreen() throws Exception {
        // Granted before the activity is built, because setup() runs the create-start-resume
        // lifecycle at once and the screen sees the permissions as they stand then.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Jobs.settings();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Returns null when the container is empty, and type and tap then fail on requireView.
     */
    private Fragment top() {
        return login.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Sets the text only, with no click, and the cast throws if the id is not an EditText in the
     * current top fragment.
     */
    private void type(int id, String text) {
        ((EditText) top().requireView().findViewById(id)).setText(text);
    }

    private void tap(int id) throws Exception {
        // Settling after the click lets the next helper call see whatever fragment or dialog the
        // click produced.
        top().requireView().findViewById(id).performClick();
        Jobs.settle();
    }

    private void reachesTheMainScreen() throws Exception {
        // Peeking leaves the intent queued, so the following getNextStartedActivity still returns
        // it.
        Jobs.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActionActivity_.class.getName(), next.getComponent().getClassName());
        // The captured intent is replayed into a real main activity, so its extras reach the
        // screen whose account name is then checked.
        Activity main = Robolectric.buildActivity(ActionActivity_.class, next).setup().get();
        Jobs.settle();
        assertEquals("Ann", ((android.widget.TextView) main.findViewById(R.id.account_name_text_view)).getText().toString());
    }

    @Test
    public void byEmailAndPassword() throws Exception {
        type(R.id.editTextEmailAddress, "ann@example.org");
        tap(R.id.buttonSubmit);
        type(R.id.editTextPassword, "Secret123");
        tap(R.id.buttonSubmit);
        reachesTheMainScreen();
    }

    @Test
    public void byPhoneAndPin() throws Exception {
        // Switches the screen from the email form to the phone form before any number is typed.
        tap(R.id.textViewLoginOtherWay);
        type(R.id.editTextPhone, "07700900123");
        tap(R.id.buttonSubmit);
        // There is no tap after the PIN. Typing the full four digits is all this test does to move
        // the flow on.
        type(R.id.pinEntryView, "1234");
        reachesTheMainScreen();
    }

    @Test
    public void aWrongPinIsAnInvalidLoginAndClears() throws Exception {
        tap(R.id.textViewLoginOtherWay);
        // Unlike the phone test above, the number is given without its leading zero, and the flow
        // still reaches the PIN screen.
        type(R.id.editTextPhone, "7700900123");
        tap(R.id.buttonSubmit);
        type(R.id.pinEntryView, "9999");
        Jobs.until(() -> ShadowAlertDialog.getLatestDialog() != null);
        // Settling after the dialog appears lets the screen finish reacting before the fragment,
        // the cleared PIN field and the absence of a started activity are checked.
        Jobs.settle();
        assertEquals(WelcomeBackPinFragment.class, top().getClass());
        assertEquals("", ((EditText) top().requireView().findViewById(R.id.pinEntryView)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anEmptyEmailIsRefused() throws Exception {
        // Only checks that the password fragment did not replace the email one. It does not look
        // for a message.
        type(R.id.editTextEmailAddress, "");
        tap(R.id.buttonSubmit);
        assertEquals(false, top() instanceof WelcomeBackPasswordFragment);
    }

    @Test
    public void aForgottenPasswordSendsTheResetLink() throws Exception {
        // Trouble logging in, then forgotten password, leads to a form whose field has the bare id
        // editText.
        tap(R.id.textViewTroubleLoggingIn);
        tap(R.id.buttonForgottenPassword);
        type(R.id.editText, "ann@example.org");
        tap(R.id.buttonSubmit);
        Jobs.until(() -> top() instanceof ResetLinkSentFragment);
    }

    @Test
    public void theNextStartLogsInByItself() throws Exception {
        Jobs.login("lou@example.org", "Again123"); // organisation 9 turns autologin on
        // The splash screen is built directly with no login screen involved, so any start of the
        // main activity must come from the splash itself.
        SplashSlideshowActivity splash = Jobs.keep(Robolectric.buildActivity(SplashSlideshowActivity.class).setup().get());
        Jobs.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(ActionActivity_.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSlideshowWithoutPagesStaysUp() throws Exception {
        // A slides value with a logo and no pages. It is reset to null before the assertion, so
        // the shared Session does not carry it into the next test.
        Session.getInstance().welcomeScreenSlides = "{\"logo\":\"\"}";
        SplashSlideshowActivity splash = Jobs.keep(Robolectric.buildActivity(SplashSlideshowActivity.class).setup().get());
        Jobs.settle(); // the first slide's fade ends after 500 ms
        Session.getInstance().welcomeScreenSlides = null;
        // isFinishing stays false when the activity has not called finish.
        assertEquals(false, splash.isFinishing());
    }
}
