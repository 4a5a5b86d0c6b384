/*
 * Tests what happens after a login as accounts with different subscription states: expired, free,
 * and not yet started. Jobs.login signs in; mainStarts then builds the main screen and polls its
 * started activities for the screen that state should open. That screen is built from the captured
 * intent, and its buttons are clicked. The not-started case logs in through RegistrationManager,
 * and the refusal starts its screen from the application context. RootService is started once for
 * the class.
 */
package com.mm.neopanicguard.neopg.newregistration.freemium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.mm.neopanicguard.neopg.Jobs;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.ActionActivity_;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.newregistration.ConfirmPaymentPlansFragment;
import com.mm.neopanicguard.neopg.newregistration.NewRegistrationActivity;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rootservice.RootService;

/** The subscription checks the main screen makes after a login, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionJobsTest {
    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() { RootService.stop(); }

    /** The main screen after a login; the activity it starts of the given class, or null. */
    private static Intent mainStarts(Class<?> c) throws Exception {
        // A fresh main screen on every call; the second call in the free-plan test sees whatever
        // the first one stored.
        Activity main = Robolectric.buildActivity(ActionActivity_.class).setup().get();
        Intent found = null;
        // Up to 30 rounds. Each round settles pending jobs and then drains every activity started
        // so far, skipping intents without a component.
        for (int i = 0; i < 30 && found == null; i++) {
            Jobs.settle();
            for (Intent next; found == null && (next = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(c.getName())) found = next;
            }
        }
        // Null when no matching activity appeared within the 30 rounds, which is what the
        // free-plan test expects after the popup is dismissed.
        return found;
    }

    /** A subscription date in the past: the expired screen, whose Upgrade opens the payment plans. */
    @Test public void expiredAccountSeesTheExpiredScreen() throws Exception {
        Jobs.login("dan@example.org", "Expired123");
        Intent next = mainStarts(SubscriptionExpiredActivity.class);
        Activity expired = Robolectric.buildActivity(SubscriptionExpiredActivity.class, next).setup().get();
        // The Upgrade click is checked only through the intent it starts.
        expired.findViewById(R.id.btnUpgrade).performClick();
        Intent plans = shadowOf(expired).getNextStartedActivity();
        assertEquals(NewRegistrationActivity.class.getName(), plans.getComponent().getClassName());
        // The default of -1 makes a missing extra fail, because no ordinal is negative.
        assertEquals(NewRegistrationActivity.FRAGMENT_TYPE.PAYMENT_PLANS.ordinal(), plans.getIntExtra(NewRegistrationActivity.FRAGMENT, -1));
    }

    /** Upgrade, a priced plan with a coupon, its card page: Back there shows the plan's confirmation again, discounted once. */
    @Test public void backOnTheCardPageGoesBackToThePlan() throws Exception {
        Jobs.login("dan@example.org", "Expired123");
        Intent plans = new Intent(RuntimeEnvironment.getApplication(), NewRegistrationActivity.class)
                .putExtra(NewRegistrationActivity.FRAGMENT, NewRegistrationActivity.FRAGMENT_TYPE.PAYMENT_PLANS.ordinal());
        FragmentActivity upgrade = Robolectric.buildActivity(NewRegistrationActivity.class, plans).setup().get();
        // Next, then the apply-code button, settling after each click so the following view
        // exists.
        for (int id : new int[]{R.id.buttonNext, R.id.applyCodeButton}) {
            upgrade.findViewById(id).performClick();
            Jobs.settle();
        }
        ((TextView) upgrade.findViewById(R.id.txt_pin_entry)).setText("HALF50");
        // Waits until the code entry field has left the view hierarchy, meaning the entered code
        // was handled and its entry closed.
        Jobs.until(() -> upgrade.findViewById(R.id.txt_pin_entry) == null);
        // The total is read on the plan's confirmation before going on to the card page.
        String total = ((TextView) upgrade.findViewById(R.id.totalLabel)).getText().toString();
        // Accepts the terms, confirms to reach the card page, and goes back from it, settling
        // after each click.
        for (int id : new int[]{R.id.cbTerms, R.id.buttonConfirm, R.id.buttonBack}) {
            upgrade.findViewById(id).performClick();
            Jobs.settle();
        }
        assertTrue(upgrade.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ConfirmPaymentPlansFragment);
        assertEquals("$2.50", total);
        // The total after Back must equal the one read before, so the discount is not applied a
        // second time.
        assertEquals(total, ((TextView) upgrade.findViewById(R.id.totalLabel)).getText().toString());
    }

    /** A free plan's account: the upgrade popup with its plan; after "don't show again" it no longer shows. */
    @Test public void freeAccountSeesTheUpgradePopup() throws Exception {
        Jobs.login("fay@example.org", "Free1234");
        Intent next = mainStarts(UpgradePopupActivity.class);
        Activity popup = Robolectric.buildActivity(UpgradePopupActivity.class, next).setup().get();
        assertEquals("Basic", ((TextView) popup.findViewById(R.id.textViewCurrentPlanTitle)).getText().toString());
        // After this click, a fresh main screen must not open the popup again.
        popup.findViewById(R.id.btnDoNotShowAgain).performClick();
        assertNull(mainStarts(UpgradePopupActivity.class));
    }

    /** A subscription that starts later: the login is refused and the not-started screen counts down to it. */
    @Test public void notStartedSubscriptionIsRefused() throws Exception {
        // Cleared first so that the null check below shows the refused login stored no token.
        Session.ACCESS_TOKEN = null;
        String[] error = {null, null};
        RegistrationManager rm = RegistrationManager_.getInstance_(RuntimeEnvironment.getApplication());
        // App settings are fetched before the login; error[0] records the outcome but is not
        // asserted.
        rm.getAppSettings(new RegistrationManager.Callback() {
            @Override public void onSuccess() { error[0] = ""; }
            @Override public void onError(String message) { error[0] = message; }
        });
        rm.loginToAppWithEmail("eve@example.org", "Later123", new RegistrationManager.Callback() {
            @Override public void onSuccess() { }
            @Override public void onError(String message) { error[1] = message; }
        });
        // The login ends through onError, and its message is what this wait watches for.
        Jobs.until(() -> error[1] != null);
        assertNull(Session.ACCESS_TOKEN);
        // The screen is started from the application context, so it is taken from the
        // application's shadow and not from an activity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubscriptionNotStartedActivity.class.getName(), next.getComponent().getClassName());
        Activity notStarted = Robolectric.buildActivity(SubscriptionNotStartedActivity.class, next).setup().get();
        // For this account the countdown's unit label reads "days".
        assertEquals("days", ((TextView) notStarted.findViewById(R.id.unitLabel)).getText().toString());
    }
}
