package com.mm.neopanicguard.neopg.registrationv2.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.mm.neopanicguard.neopg.Jobs;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_;
import com.mm.neopanicguard.neopg.registrationv2.SplashSlideshowActivity;
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.AccessCodeAcceptedFragment;
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.AccountSetupFragment;
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.PhoneNumberRequestFragment;
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.PhoneNumberVerificationFragment;
import java.io.ByteArrayOutputStream;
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
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    private RegistrationActivity reg;

    @BeforeClass public static void up() throws Exception {
        PrintStream out = System.out;
        // the server's log (verification codes) is read from the standard output
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override public void write(int b) { out.write(b); LOG.write(b); }
        }, true));
        RootService.ensureStarted();
    }

    @AfterClass public static void down() { RootService.stop(); }

    /** The settings the splash loads, then Register on the slideshow. */
    private void open() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Field instance = RegistrationManager_.class.getDeclaredField("instance_");
        instance.setAccessible(true);
        instance.set(null, null);
        Session.ACCESS_TOKEN = null;
        boolean[] done = {false};
        RegistrationManager_.getInstance_(ctx).getAppSettings(new RegistrationManager.Callback() {
            @Override public void onSuccess() { done[0] = true; }
            @Override public void onError(String message) { done[0] = true; }
        });
        SplashSlideshowActivity slides = Robolectric.buildActivity(SplashSlideshowActivity.class).setup().get();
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

    private void type(int id, String text) {
        ((TextView) top().requireView().findViewById(id)).setText(text);
    }

    /** The message of the alert on top, if any. */
    private static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Access code, accepted, on to the phone number. */
    @Test public void registerWithAccessCode() throws Exception {
        open();
        type(R.id.pinEntryView, "ACME-2024");
        tap(R.id.buttonSubmit);
        Jobs.until(() -> top() instanceof AccessCodeAcceptedFragment);
        assertEquals(Integer.valueOf(7), RegistrationManager_.getInstance_(reg).arcId);
        tap(R.id.buttonSubmit);
        assertTrue(top() instanceof PhoneNumberRequestFragment);
    }

    /** "No" code: the phone number, the SMS code from the server's log (a wrong one first), the account setup. */
    @Test public void registerWithPhoneVerification() throws Exception {
        toVerification("7700900777");
        type(R.id.pinEntryView, "00000");
        Jobs.until(() -> alert() != null);
        assertEquals("Invalid verification code", alert());
        type(R.id.pinEntryView, smsCode());
        Jobs.until(() -> top() instanceof AccountSetupFragment);
    }

    private void toVerification(String phone) throws Exception {
        open();
        Context ctx = RuntimeEnvironment.getApplication();
        PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        info.signatures = new Signature[]{new Signature("3082")};
        shadowOf(ctx.getPackageManager()).installPackage(info);
        ((com.google.android.material.tabs.TabLayout) top().requireView().findViewById(R.id.tabLayout)).getTabAt(1).select();
        tap(R.id.buttonSubmit);
        assertTrue(top() instanceof PhoneNumberRequestFragment);
        type(R.id.editTextPhone, phone);
        tap(R.id.buttonSubmit);
        Jobs.until(() -> top() instanceof PhoneNumberVerificationFragment);
    }

    private static String smsCode() {
        Matcher m = Pattern.compile("verification code (\\d+)").matcher(LOG.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }
}
