/*
 * Changes login details through UpdateLoginDetailsActivity, whose screens are fragments stacked in
 * one container, so top() reads the last fragment's view after settling. Each change is proven by
 * a fresh login. Jobs.login checks an email and password, and loginWithPin checks a PIN for a
 * fixed phone through RegistrationManager_, asserting that the server issued a token. A second
 * test follows the password prompt that login raises for its account through to a password that
 * logs in.
 */
package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.mm.neopanicguard.neopg.Jobs;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_;
import com.mm.neopanicguard.neopg.registrationv2.updatelogindetails.UpdateLoginDetailsActivity;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import rootservice.RootService;

/** Change login details from the side menu: a new email and a new PIN, then logins with them; the password update the login asks for. */
@RunWith(RobolectricTestRunner.class)
public class LoginDetailsJobTest {
    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() {
        RootService.stop();
        Session.ACCESS_TOKEN = null; // the next class's server knows no token
    }

    /** The view of the fragment on top (the screens stack fragments in one container). */
    static View top(AppCompatActivity a) throws Exception {
        // Settling first commits pending fragment transactions, so the list ends with the screen
        // just shown. An empty list would make get(-1) throw.
        Jobs.settle();
        List<Fragment> f = a.getSupportFragmentManager().getFragments();
        return f.get(f.size() - 1).getView();
    }

    static UpdateLoginDetailsActivity openFromMenu() throws Exception {
        ActionActivity_ main = ProfileJobsTest.open();
        // The side menu's change-login-details item starts the details activity, which next() sets
        // up.
        main.selectItem(main.sideMenuAdapter.getChangeLoginDetailsIndex());
        return ProfileJobsTest.next(main, UpdateLoginDetailsActivity.class);
    }

    static void loginWithPin(String pin) throws Exception {
        // The token is cleared first, so a non-null token afterwards can only come from this
        // login.
        Session.ACCESS_TOKEN = null;
        // A one-element array lets the callbacks, which can only read effectively final locals,
        // report completion.
        boolean[] done = {false};
        RegistrationManager_.getInstance_(RuntimeEnvironment.getApplication()).loginToAppWithPhone("44", "7700900123", pin,
                new RegistrationManager.Callback() {
                    @Override public void onSuccess() { done[0] = true; }
                    // Errors also end the wait, and the assertion that follows tells success from
                    // refusal.
                    @Override public void onError(String message) { done[0] = true; }
                });
        Jobs.until(() -> done[0]);
        assertNotNull("PIN " + pin + " refused", Session.ACCESS_TOKEN);
    }

    @Test public void newEmailAndNewPinLogIn() throws Exception {
        Jobs.login("ann@example.org", "Secret123");
        UpdateLoginDetailsActivity details = openFromMenu();
        top(details).findViewById(R.id.buttonResetEmail).performClick();
        EditText email = top(details).findViewById(R.id.editEmail);
        // The email field is changed only once the screen has filled it.
        Jobs.until(() -> email.getText().length() > 0);
        email.setText("ann.lee@example.org");
        top(details).findViewById(R.id.buttonSubmit).performClick();
        Jobs.until(details::isFinishing);
        // Dropping the token forces the next login to go to the server with the new address.
        Session.ACCESS_TOKEN = null;
        Jobs.login("ann.lee@example.org", "Secret123");

        // Logging in with the current PIN 1234 gives the session from which the menu is opened for
        // the PIN change.
        loginWithPin("1234");
        UpdateLoginDetailsActivity pinDetails = openFromMenu();
        top(pinDetails).findViewById(R.id.buttonResetPin).performClick();
        // The PIN is entered twice, as entry and then confirmation. top() is read again each time,
        // because the second round is a new fragment.
        for (int i = 0; i < 2; i++) {
            View pinScreen = top(pinDetails);
            ((EditText) pinScreen.findViewById(R.id.pinEntryView)).setText("4321");
            pinScreen.findViewById(R.id.buttonSubmit).performClick();
        }
        Jobs.until(pinDetails::isFinishing);
        loginWithPin("4321");
    }

    @Test public void theForcedPromptSetsANewPasswordThatLogsIn() throws Exception {
        Jobs.login("gil@example.org", "Reset123");
        ActionActivity_ main = ProfileJobsTest.open();
        // Logging in as this account makes the main screen show the reset-password prompt, whose
        // message is checked against the resource.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.reset_password_prompt), shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UpdateLoginDetailsActivity details = ProfileJobsTest.next(main, UpdateLoginDetailsActivity.class);
        top(details).findViewById(R.id.buttonResetPassword).performClick();
        View screen = top(details);
        ((EditText) screen.findViewById(R.id.editTextPassword)).setText("Renewed#2026");
        ((EditText) screen.findViewById(R.id.editTextConfirmPassword)).setText("Renewed#2026");
        screen.findViewById(R.id.buttonSubmit).performClick();
        Jobs.until(details::isFinishing);
        Jobs.login("gil@example.org", "Renewed#2026");
        // Once the new password is set, the login data's passwordUpdate flag is 0.
        assertEquals(0, Session.getInstance().getLoginResponse().getLoginData().passwordUpdate.intValue());
    }
}
