/*
 * Exercises jobs of the main screen against the locally run server under Robolectric. The helpers
 * log in through Jobs, build ActionActivity_, drain pending work with Jobs.settle, and turn
 * started intents into the next activity, which is then set up. Most assertions read back what the
 * server stored, through Jobs.server. Session statics and the singletons (TutorialManager,
 * GhostModePresenter, RegistrationManager_) outlive a single test, so some tests set that state
 * and then restore it. Timers are stopped after each test, and after the class the server is
 * stopped and the access token is cleared.
 */
package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.EditText;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mm.neopanicguard.neopg.Jobs;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_;
import com.mm.neopanicguard.neopg.objects.login.LoginResponse;
import com.mm.neopanicguard.neopg.registrationv2.checkin.CheckinActivity;
import com.mm.neopanicguard.neopg.registrationv2.ghostmode.GhostModeActivity;
import com.mm.neopanicguard.neopg.registrationv2.ghostmode.GhostModePresenter;
import com.mm.neopanicguard.neopg.registrationv2.journey.WebViewActivity_;
import com.mm.neopanicguard.neopg.registrationv2.rate.RateActivity;
import com.mm.neopanicguard.neopg.registrationv2.settings.profile.Profile2Activity;
import com.mm.neopanicguard.neopg.registrationv2.settings.settings.SettingsActivity_;
import com.mm.neopanicguard.neopg.registrationv2.tutorial.TutorialManager;
import com.mm.neopanicguard.neopg.service.LocationService;
import com.mm.neopanicguard.neopg.service.LocationService_;
import com.mm.neopanicguard.neopg.service.PGFirebaseMessagingService;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils;
import com.mm.neopanicguard.neopg.view.TouchAndHoldView;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import rootservice.RootService;

/** Jobs of the side menu, the home screen and the bottom bar: support, rate, check-in, ghost mode, tutorial, profile, settings, the number check, danger zones; a push; show interest from the logged-out screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() {
        RootService.stop();
        Session.ACCESS_TOKEN = null; // the next class's server knows no token
    }
    /**
     * Stops the timers that a test's services and activities started, so that they cannot fire
     * into the next test's state.
     */
    @After public void timers() throws Exception { Jobs.stopTimers(); }

    /** Logged in as Ann, the main screen as the login opens it. */
    static ActionActivity_ main() throws Exception {
        // The login comes first so that the session already holds a token and login data when the
        // main screen reads them in its setup.
        Jobs.login("ann@example.org", "Secret123");
        return open();
    }

    static ActionActivity_ open() throws Exception {
        ActionActivity_ main = Robolectric.buildActivity(ActionActivity_.class,
                ActionActivity.newIntent(RuntimeEnvironment.getApplication(), false, false, false)).setup().get();
        // Lets the screen's asynchronous loads finish, so callers see the map, the menu and any
        // activity started on opening.
        Jobs.settle();
        return main;
    }

    /** The activity of class c that a started, set up. */
    static <T extends Activity> T next(Activity a, Class<T> c) throws Exception {
        // Settling first queues the activities that asynchronous work starts, which the loop below
        // then finds.
        Jobs.settle();
        // Takes started intents in order and drops every one that targets another class, so those
        // intents can no longer be read by the caller.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as implicit ones, are skipped rather than
            // compared.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                return Robolectric.buildActivity(c, i).setup().get();
            }
        }
        // Reached when the queue empties with no match, which fails the calling test.
        throw new AssertionError(c.getSimpleName() + " not started");
    }

    /** A GPS fix at the place. */
    static Location fix(double latitude, double longitude) {
        // The "gps" provider name only labels the fix; the tests set latitude and longitude alone.
        Location fix = new Location("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        return fix;
    }

    static JsonObject lastRecord() throws Exception {
        JsonArray r = Jobs.server("standin_records").getAsJsonArray("records");
        // Returns an empty JsonObject when the server holds no records, otherwise the most
        // recently appended record.
        return r.size() == 0 ? new JsonObject() : r.get(r.size() - 1).getAsJsonObject();
    }

    @Test public void supportOpensTheLinkTheSettingsGive() throws Exception {
        ActionActivity_ main = main();
        // The index comes from the adapter, so the test follows the menu's layout wherever the
        // support row sits.
        main.selectItem(main.sideMenuAdapter.getSupportIndex());
        WebViewActivity_ page = next(main, WebViewActivity_.class);
        // The page's WebView is the root view of the fragment placed in fragment_container.
        WebView web = (WebView) page.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        // The URL loaded must be the one that the login's settings data carries.
        assertEquals(Session.getInstance().getSettingsData().supportUrl, shadowOf(web).getLastLoadedUrl());
    }

    @Test public void rateAtTheFourthLoginSendsAReview() throws Exception {
        // Resetting and then counting four logins makes the next login count as the fourth, which
        // is when main() should open the rate screen.
        TutorialManager.INSTANCE.resetTutorial();
        for (int i = 0; i < 4; i++) TutorialManager.INSTANCE.increaseLoginCounter();
        RateActivity rate = next(main(), RateActivity.class);
        // Choosing two stars and going on leads to a free-text feedback step.
        rate.findViewById(R.id.rateStar2).performClick();
        rate.findViewById(R.id.nextButton).performClick();
        // Settles so that the feedback field is shown before text is typed into it.
        Jobs.settle();
        ((EditText) rate.findViewById(R.id.rateEditText)).setText("Too many steps");
        rate.findViewById(R.id.buttonProceed).performClick();
        // The screen finishes once the review is sent, so the server's last record is then read.
        Jobs.until(() -> rate.isFinishing());
        assertEquals("Too many steps", lastRecord().get("text").getAsString());
    }

    @Test public void checkinSendsThePlaceWithTheGeocodersAddress() throws Exception {
        ActionActivity_ main = main();
        Location fix = fix(51.5, -0.12);
        // The check-in reads the session's last location, so the fix is set before the button is
        // clicked.
        Session.lastLocation = fix;
        main.findViewById(R.id.checkinButton).performClick();
        CheckinActivity checkin = next(main, CheckinActivity.class);
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, "1 Strand, London");
        // The geocoder is stubbed after the screen exists; the wait below shows the lookup still
        // gets this address before the screen finishes.
        shadowOf(checkin.getGeocoder()).setFromLocation(java.util.List.of(address));
        Jobs.until(() -> checkin.isFinishing());
        JsonObject r = lastRecord();
        assertEquals("checkin", r.get("kind").getAsString());
        assertEquals("1 Strand, London", r.get("location_address").getAsString());
        // The latitude 51.5 from the fix is stored on the server as the string "51.5".
        assertEquals("51.5", r.get("latitude").getAsString());
    }

    /**
     * Builds CheckinActivity directly and backs out of it during its countdown, so the record
     * count must stay the same.
     */
    @Test public void checkinLeftByBackDuringTheCountdownSendsNothing() throws Exception {
        Jobs.login("ann@example.org", "Secret123");
        Session.lastLocation = fix(51.5, -0.12);
        // Counts the records before the check-in, because earlier tests leave their own records on
        // the same server.
        int before = Jobs.server("standin_records").getAsJsonArray("records").size();
        ActivityController<CheckinActivity> checkin = Robolectric.buildActivity(CheckinActivity.class).setup();
        checkin.get().onBackPressed();
        // Runs the rest of the lifecycle so that any pending send tied to the activity is torn
        // down before time passes.
        checkin.pause().stop().destroy();
        for (int i = 0; i < 8; i++) Jobs.settle(); // past the 5 s countdown
        assertEquals(before, Jobs.server("standin_records").getAsJsonArray("records").size());
    }

    @Test public void theMainScreenOpensBeforeTheRegistrationSettingsAreLoaded() throws Exception {
        Jobs.login("ann@example.org", "Secret123");
        LoginResponse ann = Session.getInstance().getLoginResponse();
        // Sets skipPayment to 0 and writes the login back to the session, so that the main screen
        // builds the menu of a paying user.
        ann.getLoginData().skipPayment = 0; // a user who pays
        Session.getInstance().setLoginResponse(ann);
        // the app restarted: the login is stored, the registration settings are not fetched yet
        ReflectionHelpers.setField(RegistrationManager_.getInstance_(RuntimeEnvironment.getApplication()), "settingsData", null);
        // Built without an intent, as the launcher's restart path would open it.
        ActionActivity_ main = Robolectric.buildActivity(ActionActivity_.class).setup().get();
        Jobs.settle();
        // The support row must still carry its label from the menu string array, which proves the
        // menu was built without the settings.
        assertEquals(main.getString(R.string.menu_array_support),
                ((TextView) main.sideMenuAdapter.getView(main.sideMenuAdapter.getSupportIndex(), null, main.drawerListView)
                        .findViewById(R.id.textView4)).getText().toString());
    }

    @Test public void profileEditReachesTheServer() throws Exception {
        ActionActivity_ main = main();
        main.selectItem(main.sideMenuAdapter.getProfileIndex());
        Profile2Activity profile = next(main, Profile2Activity.class);
        EditText phone = profile.findViewById(R.id.editPhone);
        // The phone field fills only after the profile has loaded, so the vehicle make is typed
        // after the form has been filled.
        Jobs.until(() -> phone.getText().length() > 0);
        ((EditText) profile.findViewById(R.id.editVehicleMake)).setText("Volvo");
        profile.findViewById(R.id.buttonSubmit).performClick();
        Jobs.until(() -> profile.isFinishing());
        // Reads the server's stored profile to prove the submitted make reached it.
        assertEquals("Volvo", Jobs.server("user/profile").get("vehicle_make").getAsString());
    }

    @Test public void ghostModeOnMarksTheLocationsSent() throws Exception {
        ActionActivity_ main = main();
        // Clears the stored "don't show again" flag, so the ghost mode screen opens as it would
        // for a first use.
        GhostModePresenter.INSTANCE.setDoNotShowHintAgain(false);
        main.findViewById(R.id.ghostModeImageView).performClick();
        next(main, GhostModeActivity.class).findViewById(R.id.turnOnButton).performClick();
        Location fix = fix(51.5, -0.12);
        // The service is created directly, and a fix is fed to it as the location provider would.
        Jobs.keep(Robolectric.buildService(LocationService_.class).create().get()).onLocationChanged(fix);
        Jobs.until(() -> {
            try {
                JsonArray l = Jobs.server("standin_records").getAsJsonArray("locations");
                // Waits until the newest location on the server is flagged with ghost_mode "1";
                // before any location exists the lookup throws, and that counts as not yet.
                return l.size() > 0 && "1".equals(l.get(l.size() - 1).getAsJsonObject().get("ghost_mode").getAsString());
            } catch (Exception e) {
                return false;
            }
        });
        // Turns ghost mode off again, because the presenter is a singleton that later tests share.
        GhostModePresenter.INSTANCE.setEnabled(false);
    }

    /**
     * Walks all eleven tutorial screens, using each screen's own control: next buttons, the clip
     * overlay, the shake switch, the alarm countdown and the red panels.
     */
    @Test public void tutorialRestartedFromTheMenuIsWalkedToItsEnd() throws Exception {
        ActionActivity_ main = main();
        main.selectItem(main.sideMenuAdapter.getRestartTutorialIndex());
        Jobs.settle();
        View tutorial = main.findViewById(R.id.tutorialView);
        TextView title = tutorial.findViewById(R.id.titleLabel);
        assertEquals(main.getString(R.string.tutorial_screen_1_title), title.getText().toString());
        tutorial.findViewById(R.id.nextButton).performClick();
        assertEquals(main.getString(R.string.tutorial_screen_2_title), title.getText().toString());
        tutorial.findViewById(R.id.nextButton).performClick();
        assertEquals(main.getString(R.string.tutorial_screen_3_title), title.getText().toString());
        tutorial.findViewById(R.id.clipView).performClick();
        // Screens 3 and 4 advance only when the shake switch is toggled after the clip overlay is
        // tapped.
        main.findViewById(R.id.switchImageView).performClick(); // shake on
        assertEquals(main.getString(R.string.tutorial_screen_4_title), title.getText().toString());
        tutorial.findViewById(R.id.clipView).performClick();
        main.findViewById(R.id.switchImageView).performClick(); // shake off
        assertEquals(main.getString(R.string.tutorial_screen_5_title), title.getText().toString());
        tutorial.findViewById(R.id.clipView).performClick();
        // A countdown broadcast at the maximum timeout with RUNNING true reports the alarm button
        // as held to the end, which moves the tutorial on to the red screens.
        main.sendBroadcast(new Intent(TouchAndHoldView.COUNTDOWN).setPackage(main.getPackageName())
                .putExtra(TouchAndHoldView.COUNTDOWN, (float) TouchAndHoldView.getMaxTimeout()).putExtra(TouchAndHoldView.RUNNING, true));
        Jobs.settle();
        TextView red = tutorial.findViewById(R.id.redTitle);
        // Screens 6 to 9 show their title in redTitle and advance by a click on redView.
        for (int screen : new int[] {R.string.tutorial_screen_6_title, R.string.tutorial_screen_7_title,
                R.string.tutorial_screen_8_title, R.string.tutorial_screen_9_title}) {
            assertEquals(main.getString(screen), red.getText().toString());
            tutorial.findViewById(R.id.redView).performClick();
        }
        assertEquals(main.getString(R.string.tutorial_screen_10_title), title.getText().toString());
        tutorial.findViewById(R.id.nextButton).performClick();
        assertEquals(main.getString(R.string.tutorial_screen_11_title), title.getText().toString());
        tutorial.findViewById(R.id.clipView).performClick();
        // At the end the tutorial view is hidden, completion is stored, and the app is back in the
        // TRACK state.
        assertEquals(View.INVISIBLE, tutorial.getVisibility());
        assertEquals(true, TutorialManager.INSTANCE.getTutorialCompleted());
        assertEquals(Storage.AppState.TRACK, Session.appState);
    }

    @Test public void theHomeMapDrawsTheDangerZones() throws Exception {
        ActionActivity_ main = main();
        // Reads the home fragment's private map of drawn polygons to their names, since the map
        // itself is not inspected.
        Map<?, String> drawn = ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentByTag("HomeFragment"), "mPolygonNames");
        // Comparing as sets ignores the order in which the zones were drawn.
        assertEquals(Set.of("Night-time - Camden Lock after dark", "Poorly lit - St Pancras Way", "Poorly lit - Dupont Circle underpass"),
                new HashSet<>(drawn.values()));
    }

    @Test public void aFixInsideADangerZoneNamesIt() throws Exception {
        main();
        // The coordinates 51.5413, -0.1466 lie inside the zone named in the assertion, so the
        // service's ongoing notification shows that zone's name.
        Location fix = fix(51.5413, -0.1466);
        Jobs.keep(Robolectric.buildService(LocationService_.class).create().get()).onLocationChanged(fix);
        Notification n = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getNotification(LocationService.NOTIFICATION_ID);
        assertEquals("Night-time - Camden Lock after dark", shadowOf(n).getContentText().toString());
    }

    @Test public void leavingAFootprintZoneOnTheTimersThreadShowsItsNotice() throws Exception {
        main();
        // Turns the footprint requirement on in the settings that the service reads.
        RegistrationManager_.getInstance_(RuntimeEnvironment.getApplication()).getSettingsData().getData().setRequireLoginFootprint(true);
        // Uses the danger zones as footprint zones, so that the first fix is inside one of them;
        // the finally block clears this again for later tests.
        Session.footprintsResponseJson = Session.dangerZonesResponseJson;
        try {
            LocationService_ service = Jobs.keep(Robolectric.buildService(LocationService_.class).create().get());
            service.onLocationChanged(fix(51.5413, -0.1466)); // the first entry is silent
            // Resets both throttle timestamps to 0, so that the second fix is not skipped as
            // coming too soon after the first.
            ReflectionHelpers.setField(service, "mLastTimeLocationSent", 0L);
            ReflectionHelpers.setField(service, "mLastTimeDzCheck", 0L);
            // Delivers the fix outside the zone on a separate thread and joins it, so the notice
            // must be posted from a thread other than the main one.
            Thread timer = new Thread(() -> service.onLocationChanged(fix(51.5, -0.12)));
            timer.start();
            timer.join();
            String left = RuntimeEnvironment.getApplication().getString(R.string.footprint_out_contacts_disabled);
            // Matches on the start of the big text, so the notice may add more after the
            // footprint-out message.
            assertEquals(true, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()
                    .stream().anyMatch(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)).startsWith(left)));
        } finally {
            Session.footprintsResponseJson = null;
        }
    }

    @Test public void theOngoingNotificationOpensTheSplashWhenNoScreenIsOpen() {
        // With no activity recorded as last active, the notification's intent has to name a screen
        // that still resolves.
        BaseActivity.lastActiveActivity = null;
        Notification n = CheckGPSUtils.addPersistantNotification(false, RuntimeEnvironment.getApplication());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // The saved intent must resolve to an activity in the manifest, or tapping the
        // notification would open nothing.
        assertEquals(true, RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0) != null);
    }

    @Test public void pushShowsANotificationThatOpensTheNotificationScreen() throws Exception {
        Jobs.login("ann@example.org", "Secret123");
        // The data extra holds the push as a JSON string with a title and a body.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("data", "{\"content\":{\"title\":\"NOTIFICATION\",\"body\":\"Stay safe tonight\"}}");
        // Resolves the messaging action through the manifest, which proves the service is declared
        // for it.
        String service = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(push, 0).get(0).serviceInfo.name;
        assertEquals(PGFirebaseMessagingService.class.getName(), service);
        // Delivers the push as a start command carrying that intent.
        Robolectric.buildService(PGFirebaseMessagingService.class, push).create().startCommand(0, 1);
        Notification n = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getNotification(PGFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals("Stay safe tonight", shadowOf(n).getContentText().toString());
        assertEquals(NotificationActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test public void profileRefusesAnInvalidEmail() throws Exception {
        // Logs in through the PIN flow, so the profile starts from the stored email that the last
        // assertion expects.
        LoginDetailsJobTest.loginWithPin("1234");
        ActionActivity_ main = open();
        main.selectItem(main.sideMenuAdapter.getProfileIndex());
        Profile2Activity profile = next(main, Profile2Activity.class);
        EditText email = profile.findViewById(R.id.editEmail);
        Jobs.until(() -> email.getText().length() > 0);
        // An address with no @ must be refused.
        email.setText("ann.example.org");
        profile.findViewById(R.id.buttonSubmit).performClick();
        Jobs.settle();
        // The screen stays open and the server keeps the old email, so nothing was submitted.
        assertEquals(false, profile.isFinishing());
        assertEquals("ann@example.org", Jobs.server("user/profile").get("email").getAsString());
    }

    @Test public void settingsAreKeptForTheNextStart() throws Exception {
        ActionActivity_ main = main();
        main.selectItem(main.sideMenuAdapter.getSettingsIndex());
        SettingsActivity_ settings = next(main, SettingsActivity_.class);
        // Picks the third tracking level and the second unit of measure, and the assertions below
        // find them again on a new screen.
        settings.findViewById(R.id.trackingLevelControl).findViewById(R.id.button3).performClick();
        settings.findViewById(R.id.uomControl).findViewById(R.id.button2).performClick();
        Intent location;
        // Drains the started services until the one carrying the location update request, skipping
        // any others started before it.
        do location = shadowOf(settings).getNextStartedService(); while (!location.hasExtra("UPDATE_LOCATION_REQUEST"));
        assertEquals(LocationService_.class.getName(), location.getComponent().getClassName());
        settings.finish();

        // A fresh screen has to read both choices back from storage.
        SettingsActivity_ again = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        Jobs.settle();
        assertEquals(true, again.findViewById(R.id.trackingLevelControl).findViewById(R.id.button3).isSelected());
        assertEquals(true, again.findViewById(R.id.uomControl).findViewById(R.id.button2).isSelected());
        // The second unit button stores the unit of measure as not metric.
        assertEquals(false, Storage.getInstance(again).getUOMIsMetric());
    }

    @Test public void showInterestFromTheLoggedOutScreenOpensItsPage() throws Exception {
        // Opened with no login and no intent, as after a logout.
        LoggedOutActivity_ out = Robolectric.buildActivity(LoggedOutActivity_.class).setup().get();
        out.findViewById(R.id.show_interest_button).performClick();
        ShowInterestActivity_ page = next(out, ShowInterestActivity_.class);
        // The page loads the URL from the string resource rather than one from the server.
        assertEquals(page.getString(R.string.show_interest_url), shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test public void theNumberCheckOnTheMainScreenSendsANewNumber() throws Exception {
        // Logs in as another user, whose main screen shows the number check.
        Jobs.login("fay@example.org", "Free1234");
        ActionActivity_ main = open();
        main.findViewById(R.id.check_phone).performClick();
        ConfirmNumberActivity_ confirm = next(main, ConfirmNumberActivity_.class);
        confirm.findViewById(R.id.country_codes_edittext).performClick();
        Jobs.settle();
        // Picks the first country in the dialog; with the digits typed next it gives "+44" +
        // "7700900555" = "+447700900555".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the settings' first top country
        ((EditText) confirm.findViewById(R.id.phone_2_edittext)).setText("7700900555");
        confirm.findViewById(R.id.done_button).performClick();
        // The screen finishes once the number is sent, after which both the session and the server
        // must hold it.
        Jobs.until(confirm::isFinishing);
        assertEquals("+447700900555", Session.getInstance().getLoginResponse().getLoginData().getMobileNumber());
        assertEquals("+447700900555", Jobs.server("user/profile").get("mobile_number").getAsString());
    }
}
