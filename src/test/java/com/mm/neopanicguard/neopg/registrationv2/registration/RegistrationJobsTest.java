/*
 * Walks the registration activity, reached from the slideshow's Register button, through access
 * code, phone verification, account setup, PIN, plan choice, payment, coupon, start date and
 * emergency-contact screens. It checks the top fragment, alert messages and records read back
 * through Jobs.server. Standard output is copied into LOG for the whole class, and smsCode takes
 * the latest verification code from it. Every test begins with open, directly or through the chain
 * toVerification, toSetup, toPlans. Each link in that chain needs the screen the previous one
 * leaves on top.
 */
package com.mm.neopanicguard.neopg.registrationv2.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CompoundButton;
import android.widget.TextView;
import com.google.android.material.tabs.TabLayout;
import com.mm.neopanicguard.neopg.activity.ActionActivity_;
import androidx.fragment.app.Fragment;
import com.mm.neopanicguard.neopg.Jobs;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_;
import com.mm.neopanicguard.neopg.registrationv2.SplashSlideshowActivity;
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.*;
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.bio.BioAboutYouFragment;
import com.mm.neopanicguard.neopg.newregistration.freemium.SubscriptionNotStartedActivity;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettingsResponse;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import rootservice.RootService;

/** Registration from the welcome slideshow's Register button against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {
    /**
     * Static and never cleared, so it gathers output from every test in the class. That is why
     * smsCode keeps the last match, and why each test registers a different phone number.
     */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    private RegistrationActivity reg;

    @BeforeClass public static void up() throws Exception {
        // The original stream is captured first, so the replacement can still forward each byte to
        // the real output.
        PrintStream out = System.out;
        // the server's log (verification codes) is read from the standard output
        System.setOut(new PrintStream(new java.io.OutputStream() {
            // Every byte goes to both streams, so test output stays visible while LOG keeps a copy
            // to search.
            @Override public void write(int b) { out.write(b); LOG.write(b); }
        }, true));
        // Standard output is replaced before the service starts, so anything it prints from its
        // start onward reaches LOG.
        RootService.ensureStarted();
    }

    @AfterClass public static void down() { RootService.stop(); }

    /** The settings the splash loads, then Register on the slideshow. */
    private void open() throws Exception {
        // Sets the generated static field instance_ to null by reflection. The next getInstance_
        // call then does not hand back the manager object an earlier test filled in.
        Field instance = RegistrationManager_.class.getDeclaredField("instance_");
        instance.setAccessible(true);
        instance.set(null, null);
        // Clears the shared token so each registration starts logged out, whatever an earlier test
        // left.
        Session.ACCESS_TOKEN = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Jobs.settings();
        SplashSlideshowActivity slides = Robolectric.buildActivity(SplashSlideshowActivity.class).setup().get();
        // Register is the slideshow's buttonSubmit. The intent it starts is captured and replayed
        // into RegistrationActivity, since the click alone does not run the next activity under
        // Robolectric.
        slides.findViewById(R.id.buttonSubmit).performClick();
        Intent next = shadowOf(slides).getNextStartedActivity();
        reg = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
    }

    private Fragment top() {
        return reg.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void tap(int id) throws Exception {
        top().requireView().findViewById(id).performClick();
        Jobs.settle();
    }

    /**
     * Cast to TextView rather than EditText so the same helper also fills the PIN entry view.
     */
    private void type(int id, String text) {
        ((TextView) top().requireView().findViewById(id)).setText(text);
    }

    /** The message of the alert on top, if any. */
    private static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives null both when no dialog has been shown and when the latest one is already
        // dismissed, so Jobs.until(alert() != null) waits for a dialog that is actually on screen.
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Access code, accepted, on to the phone number. */
    @Test public void registerWithAccessCode() throws Exception {
        open();
        type(R.id.pinEntryView, "ACME-2024");
        tap(R.id.buttonSubmit);
        Jobs.until(() -> top() instanceof AccessCodeAcceptedFragment);
        // The arcId the server returns for this code is read back from the manager singleton.
        assertEquals(Integer.valueOf(7), RegistrationManager_.getInstance_(reg).arcId);
        tap(R.id.buttonSubmit);
        assertTrue(top() instanceof PhoneNumberRequestFragment);
    }

    /** "No" code: the phone number, the SMS code from the server's log (a wrong one first), the account setup. */
    @Test public void registerWithPhoneVerification() throws Exception {
        toVerification("7700900777");
        // A code of five zeros is typed first to draw the invalid-code alert. The real code from
        // the log follows in the same field.
        type(R.id.pinEntryView, "00000");
        Jobs.until(() -> alert() != null);
        assertEquals("Invalid verification code", alert());
        type(R.id.pinEntryView, smsCode());
        Jobs.until(() -> top() instanceof AccountSetupFragment);
    }

    /** With an access code the organisation pays: about you, the PIN, the bio skipped, the main screen; the new account logs in. */
    @Test public void accountSetupReachesTheMainScreenThenTheNewAccountLogsIn() throws Exception {
        open();
        type(R.id.pinEntryView, "ACME-2024");
        tap(R.id.buttonSubmit);
        Jobs.until(() -> top() instanceof AccessCodeAcceptedFragment);
        tap(R.id.buttonSubmit);
        phone("7700900778");
        type(R.id.pinEntryView, smsCode());
        Jobs.until(() -> top() instanceof AccountSetupFragment);
        aboutYou("zoe@acme.example");
        pin("2468", "2468");
        tap(R.id.buttonSubmit);
        Jobs.until(() -> top() instanceof BioAboutYouFragment);
        tap(R.id.textViewSkip);
        assertEquals(ActionActivity_.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

        // Clearing the token first means a non-null token afterwards can only come from this phone
        // login.
        Session.ACCESS_TOKEN = null;
        // Country code, number and the PIN chosen during setup. Both callbacks are empty because
        // success is judged by the token and the server profile.
        RegistrationManager_.getInstance_(reg).loginToAppWithPhone("44", "7700900778", "2468", new RegistrationManager.Callback() {
            @Override public void onSuccess() { }
            @Override public void onError(String message) { }
        });
        Jobs.until(() -> Session.ACCESS_TOKEN != null);
        assertEquals("zoe@acme.example", Jobs.server("user/profile").get("email").getAsString());
    }

    /** No code: after the setup the plans show; the free one goes through and Finish opens the main screen. */
    @Test public void freePlan() throws Exception {
        toPlans("7700900779", "yan@example.org");
        choose("Basic");
        Jobs.until(() -> top() instanceof ConfirmFragment);
        assertEquals("Account Created", ((TextView) top().requireView().findViewById(R.id.titleLabel)).getText().toString());
        tap(R.id.buttonSkip);
        assertEquals(ActionActivity_.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        // The first entry of the order history must carry an original price of zero for the free
        // plan.
        assertEquals(0, Jobs.server("user/ordersHistory").getAsJsonArray("orders").get(0).getAsJsonObject().get("originalPrice").getAsInt());
    }

    /** A priced plan: the card goes to the billing stand-in, which refuses it; the card screen stays with the refusal. */
    @Test public void paidPlanIsRefused() throws Exception {
        toPlans("7700900780", "xan@example.org");
        choose("Family");
        Jobs.until(() -> top() instanceof ConfirmPaymentPlansFragment);
        // On the confirm screen, submit leads straight to card entry, which the next line asserts
        // without waiting.
        tap(R.id.buttonSubmit);
        assertTrue(top() instanceof CardDetailsFragment);
        type(R.id.cardNumber, "4242424242424242");
        type(R.id.cardExpiryMonth, "12");
        type(R.id.cardExpiryYear, "2030");
        type(R.id.cardCvc, "123");
        tap(R.id.buttonSubmit);
        Jobs.until(() -> alert() != null);
        // After the refusal alert, the top fragment is still card entry, so no later screen was
        // pushed.
        assertTrue(top() instanceof CardDetailsFragment);
    }

    /** A coupon from the server takes its share off the plan's price. */
    @Test public void couponHalvesThePrice() throws Exception {
        toPlans("7700900783", "wyn@example.org");
        choose("Family");
        Jobs.until(() -> top() instanceof ConfirmPaymentPlansFragment);
        // The price is read before the coupon is applied. Expected total is price / 2 with two
        // decimals, so 20.0 gives "$10.00". String.format uses the default locale here.
        double price = RegistrationManager_.getInstance_(reg).selectedPaymentPlan.getPrice();
        tap(R.id.applyCodeButton);
        // The code field's id comes from the com.mm.safer R class, not this package's R.
        type(com.mm.safer.R.id.txt_pin_entry, "HALF50");
        Jobs.until(() -> top() instanceof ConfirmPaymentPlansFragment);
        assertEquals(String.format("$%.2f", price / 2), ((TextView) top().requireView().findViewById(R.id.totalLabel)).getText().toString());
    }

    /** A one-time plan asks for its start date, which the server keeps: logging in before it shows the not-started screen. */
    @Test public void oneTimePlanStartsOnTheChosenDate() throws Exception {
        toPlans("7700900784", "vic@example.org");
        choose("Pass");
        Jobs.until(() -> top() instanceof StartDateFragment);
        ((android.widget.DatePicker) top().requireView().findViewById(R.id.datePicker)).updateDate(2031, 0, 15);
        tap(R.id.buttonSubmit);
        assertTrue(top() instanceof ConfirmPaymentPlansFragment);
        tap(R.id.buttonSubmit);
        Jobs.until(() -> top() instanceof ConfirmFragment);
        tap(R.id.buttonSkip);
        // Read from the application's shadow rather than the activity's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubscriptionNotStartedActivity.class.getName(), next.getComponent().getClassName());
        // The activation time is a long extra, defaulting to 0 when absent. It is formatted in the
        // default time zone, so only the calendar day is compared.
        assertEquals("2031-01-15", new java.text.SimpleDateFormat("yyyy-MM-dd").format(
                new java.util.Date(next.getLongExtra(SubscriptionNotStartedActivity.getACTIVATION_DATE(), 0))));
    }

    /** A taken email is refused, and the about-you screen stays. */
    @Test public void takenEmailIsRefused() throws Exception {
        toSetup("7700900781");
        // This address is already registered at the server, which gives the taken-email alert.
        aboutYou("ann@example.org");
        Jobs.until(() -> alert() != null);
        assertEquals("Email is already taken", alert());
        assertTrue(top() instanceof AboutYouFragment);
    }

    /** The terms link of about you opens the terms' page. */
    @Test public void termsLinkOpensTheTerms() throws Exception {
        toSetup("7700900785");
        tap(R.id.buttonAboutYou);
        TextView terms = top().requireView().findViewById(R.id.termsTextView);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        assertEquals("https://www.appvendor.example/terms", shadowOf(reg).getNextStartedActivity().getDataString());
    }

    /** A confirmation that differs from the PIN is refused: no PIN is kept. */
    @Test public void pinMismatchIsRefused() throws Exception {
        toSetup("7700900782");
        pin("1234", "4321");
        assertTrue(top() instanceof ConfirmPinFragment);
        // After a mismatched confirmation, the manager's user data still holds an empty PIN.
        assertEquals("", RegistrationManager_.getInstance_(reg).getUserData().pin);
    }

    /** With the contact row on, a contact with an empty field stays on its screen; filled in, it is kept. */
    @Test public void emergencyContactWithAnEmptyFieldIsNotTaken() throws Exception {
        toVerification("7700900786");
        // The setting is flipped in the manager's settings after verification is reached but
        // before the code is entered. The account setup screen built next then shows the emergency
        // contact row.
        RegistrationManager_.getInstance_(reg).getSettingsData().getData().setDisableECInTheRegistration(false);
        type(R.id.pinEntryView, smsCode());
        Jobs.until(() -> top() instanceof AccountSetupFragment);
        tap(R.id.buttonAddEmergencyContacts);
        // With only the first name filled, submit keeps the contact screen. Last name and phone
        // are then added and the contact is accepted.
        type(R.id.editTextFirstName, "Max");
        tap(R.id.buttonSubmit);
        assertTrue(top() instanceof AddEmergencyContactFragment);
        type(R.id.editTextLastName, "Hart");
        type(R.id.editTextPhone, "7700900123");
        tap(R.id.buttonSubmit);
        assertTrue(top() instanceof AccountSetupFragment);
        assertTrue(RegistrationManager_.getInstance_(reg).getUserData().getEmergencyContact().isFilled());
    }

    private void toVerification(String phone) throws Exception {
        open();
        ((TabLayout) top().requireView().findViewById(R.id.tabLayout)).getTabAt(1).select();
        tap(R.id.buttonSubmit);
        phone(phone);
    }

    /** The phone number sent with the app's SMS hash (the package gets a signature to hash). */
    private void phone(String phone) throws Exception {
        // Reinstalls the app's own package info with one signature set, so code that hashes the
        // package signature for the SMS has one to read.
        Context ctx = RuntimeEnvironment.getApplication();
        PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        info.signatures = new Signature[]{new Signature("3082")};
        shadowOf(ctx.getPackageManager()).installPackage(info);
        assertTrue(top() instanceof PhoneNumberRequestFragment);
        type(R.id.editTextPhone, phone);
        tap(R.id.buttonSubmit);
        Jobs.until(() -> top() instanceof PhoneNumberVerificationFragment);
    }

    private void toSetup(String phone) throws Exception {
        toVerification(phone);
        type(R.id.pinEntryView, smsCode());
        Jobs.until(() -> top() instanceof AccountSetupFragment);
    }

    /**
     * Needs setup to finish on the plans screen: about you, then the PIN created and confirmed,
     * then submit.
     */
    private void toPlans(String phone, String email) throws Exception {
        toSetup(phone);
        aboutYou(email);
        pin("1357", "1357");
        tap(R.id.buttonSubmit);
        Jobs.until(() -> top() instanceof PaymentPlansFragment);
    }

    /** Scrolls the plans to the (first) one of that name and takes it. */
    private void choose(String name) throws Exception {
        DiscreteScrollView plans = top().requireView().findViewById(R.id.packagesScrollView);
        List<RegistrationSettingsResponse.PaymentPlan> list = ((PaymentPlansFragment.PackagesAdapter) plans.getAdapter()).getPlans();
        // Walks from the last plan to the first, scrolling to each title that matches. The final
        // scroll lands on the lowest matching index: matches at 1 and 4 scroll to 4, then to 1.
        for (int i = list.size() - 1; i >= 0; i--) if (list.get(i).getTitle().equals(name)) plans.scrollToPosition(i);
        Jobs.settle();
        // buttonNext is taken from the com.mm.safer R class.
        tap(com.mm.safer.R.id.buttonNext);
    }

    private void aboutYou(String email) throws Exception {
        tap(R.id.buttonAboutYou);
        type(R.id.editTextFirstName, "Zoe");
        type(R.id.editTextLastName, "Hart");
        type(R.id.editTextEmailAddress, email);
        ((CompoundButton) top().requireView().findViewById(R.id.cbTerms)).setChecked(true);
        tap(R.id.buttonSubmit);
    }

    /**
     * The PIN and its confirmation sit on separate screens, each submitted with the same button
     * id.
     */
    private void pin(String pin, String confirmation) throws Exception {
        tap(R.id.buttonCreatePincode);
        type(R.id.pinEntryView, pin);
        tap(R.id.buttonSubmit);
        type(R.id.pinEntryView, confirmation);
        tap(R.id.buttonSubmit);
    }

    private static String smsCode() {
        // Searches the whole accumulated log, every earlier test's output included.
        Matcher m = Pattern.compile("verification code (\\d+)").matcher(LOG.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }
}
